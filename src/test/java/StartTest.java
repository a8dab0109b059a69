/*
 * Starts the game and follows its opening. After the splash, FIRE on screen 102 turns sound on and
 * opens the intro (104), whose poem must appear below the header before the intro hands over to
 * the main menu (screen 2) with entry 0 selected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void soundQuestionAndIntroLeadToTheMainMenu() {
        GameCanvas game = GameDriver.start();
        GameDriver.waitFor("leaving the splash", () -> GameCanvas.currentScreen != 1, 10000);
        GameDriver.waitScreen(102, 10000);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(104, GameCanvas.currentScreen);
        assertEquals(1, GameCanvas.soundOn);
        // the poem scrolls up under the header (start0.png), then the intro ends by itself
        int header = ((javax.microedition.lcdui.Image[]) GameDriver.field("cachedImages"))[0].getHeight();
        boolean poem = false;
        while (GameCanvas.currentScreen == 104) {
            // Checks the band between the header's bottom and one text line above the screen's
            // bottom about every 40 ms. The |= keeps a single sighting, so the poem only needs to
            // appear once.
            poem |= GameDriver.lightIn(header, GameCanvas.screenHeight - game.lineHeight);
            GameDriver.sleep(40);
        }
        assertTrue("a line of the poem on screen", poem);
        GameDriver.waitScreen(2, 3000);
        assertEquals(0, game.menuIndex);
    }
}
