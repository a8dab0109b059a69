import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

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

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
