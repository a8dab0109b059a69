import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** Starts ARPGMIDlet in MicroEmulator's headless device and presses keys on its canvas. */
public class GameDriver {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;
    private static GameCanvas canvas;

    public static synchronized GameCanvas start() {
        if (canvas == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ARPGMIDlet"});
            waitFor("the canvas", () -> current() instanceof GameCanvas, 10000);
            canvas = (GameCanvas) current();
        }
        return canvas;
    }

    /** From wherever the start-up is, answers the sound question with OK and skips the intro. */
    public static void toMainMenu() {
        start();
        waitFor("the sound question or the menu", () -> GameCanvas.currentScreen == 102 || GameCanvas.currentScreen == 2, 15000);
        if (GameCanvas.currentScreen == 102) {
            press(FIRE);
            waitScreen(104, 3000);
            press(RSOFT);
        }
        waitScreen(2, 3000);
        waitFor("the title to take keys", () -> ((Integer) field("menuTimer")).intValue() >= 115, 5000);
    }

    /** Reads a GameCanvas field that the tests cannot name directly. */
    public static Object field(String name) {
        try {
            java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(canvas);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Whether the screen, as the player sees it, shows a light pixel (text) in rows y0 to y1 - 1. */
    public static boolean lightIn(int y0, int y1) {
        if (y1 <= y0) return false;
        Image shot = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
        int[] rgb = new int[shot.getWidth() * (y1 - y0)];
        shot.getRGB(rgb, 0, shot.getWidth(), 0, y0, shot.getWidth(), y1 - y0);
        for (int c : rgb) {
            if ((c >> 16 & 255) > 150 && (c >> 8 & 255) > 150 && (c & 255) > 150) return true;
        }
        return false;
    }

    /** Moves the main menu's focus to entry index. */
    public static void menuTo(int index) {
        for (int i = 0; i < 8 && canvas.menuIndex != index; i++) press(RIGHT);
        if (canvas.menuIndex != index) throw new AssertionError("menu entry " + index + " not reached");
    }

    static Displayable current() {
        return MIDletBridge.getCurrentMIDlet() == null ? null : Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(String what, Condition c, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            sleep(20);
        }
    }

    public static void waitScreen(int screen, long ms) {
        waitFor("screen " + screen + " (now " + GameCanvas.currentScreen + ")", () -> GameCanvas.currentScreen == screen, ms);
    }

    /** Presses and releases a key as a player would: held for a few frames. */
    public static void press(int key) {
        canvas.keyPressed(key);
        sleep(250);
        canvas.keyReleased(key);
        sleep(150);
    }

    /** Holds a key until the condition holds (or ms pass), then releases it. */
    public static void hold(int key, Condition until, long ms) {
        long end = System.currentTimeMillis() + ms;
        canvas.keyPressed(key);
        while (!until.holds() && System.currentTimeMillis() < end) {
            sleep(20);
            if (!canvas.keyPending && GameCanvas.player.action < 6) canvas.keyPressed(key);
        }
        canvas.keyReleased(key);
        sleep(100);
    }

    /** The player's tile column and row. */
    public static int tileX() {
        return (GameCanvas.player.posX + GameCanvas.player.width / 2) / 16;
    }

    public static int tileY() {
        return (GameCanvas.player.posY + GameCanvas.player.height / 2) / 16;
    }

    /** From the main menu: new game, skip the story page, wait for the first map. */
    public static void newGame() {
        toMainMenu();
        menuTo(0);
        press(FIRE);
        waitScreen(-27, 3000);
        press(RSOFT);
        // the chapter opens with its first quest's panel
        waitScreen(-33, 10000);
        press(FIRE);
        waitFor("the first map", () -> GameCanvas.currentScreen == 6 && GameCanvas.gameState == 5, 10000);
    }

    /**
     * From map 0's start: walks to map 1 by the east gate (the town's monsters held still) and
     * answers what greets the player there: a dialogue with OK, an offer with the right soft key.
     */
    public static void toMap1() {
        holdMonsters();
        hold(RIGHT, () -> tileX() >= 12, 5000);
        hold(DOWN, () -> tileY() >= 10, 5000);
        hold(RIGHT, () -> GameCanvas.stages[2].value == 1, 8000);
        long end = System.currentTimeMillis() + 15000;
        while (!(GameCanvas.currentScreen == 6 && GameCanvas.gameState == 5) && System.currentTimeMillis() < end) {
            if (GameCanvas.currentScreen == 8) press(FIRE);
            else if (GameCanvas.currentScreen >= 112 && GameCanvas.currentScreen <= 126) press(RSOFT);
            else sleep(100);
        }
        waitFor("map 1", () -> GameCanvas.stages[2].value == 1 && GameCanvas.currentScreen == 6 && GameCanvas.gameState == 5, 1000);
    }

    /** The first bag slot holding the item id (0: the first free slot), or -1. */
    public static int indexInBag(int id) {
        for (int i = 0; i < canvas.bagItems.length; i++) if (canvas.bagItems[i] == id) return i;
        return -1;
    }

    /** The monsters of the map stand still and leave the player alone. */
    public static void holdMonsters() {
        for (int i = 0; i < GameCanvas.actorCount; i++) {
            if (GameCanvas.actors[i].kind > 20) GameCanvas.actors[i].disabled = true;
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
