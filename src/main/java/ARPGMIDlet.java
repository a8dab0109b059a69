import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The game's MIDlet: shows the one GameCanvas and ends when the game's loop ends. */
public class ARPGMIDlet extends MIDlet {
    private static ARPGMIDlet instance;
    private GameCanvas canvas;

    protected void startApp() {
        instance = this;
        if (canvas == null) canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
