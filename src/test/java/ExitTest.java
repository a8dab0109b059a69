/*
 * Drives the game to its main menu, picks the exit entry and checks that the canvas stops running
 * and the MIDlet then ends.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEntryEndsTheMidlet() {
        GameDriver.toMainMenu();
        GameCanvas game = GameDriver.start();
        GameDriver.menuTo(5);
        GameDriver.press(GameDriver.FIRE);
        assertFalse(game.running);
        // The MIDlet's end can come after the press returns, so it is polled for up to five
        // seconds.
        GameDriver.waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof ARPGMIDlet), 5000);
    }
}
