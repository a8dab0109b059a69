import static org.junit.Assert.assertEquals;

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
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(2, 3000);
        assertEquals(0, game.menuIndex);
    }
}
