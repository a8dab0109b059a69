/*
 * Checks the title menu's entries, each test starting from a fresh main menu: without a save, left
 * and right skip the continue entry; the help and about pages open at their own text position and
 * the right soft key returns to screen 2; the sound entry flips soundOn and flips it back.
 * GameDriver.toMainMenu also waits for menuTimer to reach 115, so the first key press is not lost.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    private GameCanvas game;

    @Before
    public void atMainMenu() {
        GameDriver.toMainMenu();
        game = GameDriver.start();
    }

    @Test
    public void continueIsSkippedWithoutASave() {
        GameDriver.menuTo(0);
        // From entry 0, one press lands on entry 2 because entry 1 is skipped; LEFT then lands
        // straight back on 0.
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(2, game.menuIndex);
        GameDriver.press(GameDriver.LEFT);
        assertEquals(0, game.menuIndex);
    }

    @Test
    public void helpScrollsAndGoesBack() {
        GameDriver.menuTo(4);
        // No waitScreen follows the presses in this class; the 400 ms that press sleeps is what
        // lets the screen change before the assertion.
        GameDriver.press(GameDriver.FIRE);
        assertEquals(3, GameCanvas.currentScreen);
        assertTrue(game.dialogLines.length > 0);
        // the page opens at its own first line, wherever another page left the text
        assertEquals(45, game.textY);
        GameDriver.press(GameDriver.RSOFT);
        assertEquals(2, GameCanvas.currentScreen);
    }

    @Test
    public void aboutOpensAndGoesBack() {
        GameDriver.menuTo(3);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(44, GameCanvas.currentScreen);
        assertEquals(35, game.textY);
        GameDriver.press(GameDriver.RSOFT);
        assertEquals(2, GameCanvas.currentScreen);
    }

    @Test
    public void soundEntryTogglesMusic() {
        GameDriver.menuTo(2);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(103, GameCanvas.currentScreen);
        int before = GameCanvas.soundOn;
        // Each FIRE on screen 103 flips soundOn, so two presses restore it, and the music player
        // must be in STARTED state again.
        GameDriver.press(GameDriver.FIRE);
        assertNotEquals(before, GameCanvas.soundOn);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(before, GameCanvas.soundOn);
        assertEquals("the music plays again", Player.STARTED, game.musicPlayer.getState());
        GameDriver.press(GameDriver.RSOFT);
        assertEquals(2, GameCanvas.currentScreen);
    }
}
