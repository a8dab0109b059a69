import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Story pages (screen -27) and the shipped chapter's end on map 2 (pack /2): one game through the
 * class, the steps run in name order. Page 0 (new game) is NewGameTest's.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
    @BeforeClass
    public static void newGame() {
        GameDriver.newGame();
    }

    private static int map() {
        return GameCanvas.stages[2].value;
    }

    /** The story page shown on screen -27. */
    private static int page() {
        return ((Byte) GameDriver.field("dialogChoice")).intValue();
    }

    private static void waitPage(int page, long ms) {
        GameDriver.waitFor("story page " + page, () -> GameCanvas.currentScreen == -27 && page() == page, ms);
    }

    /** Walks until the map id is the given one, its level has started and any talk on arrival is over. */
    private static void walkTo(int key, int mapId) {
        GameDriver.hold(key, () -> map() == mapId, 8000);
        long end = System.currentTimeMillis() + 10000;
        while (!(GameCanvas.currentScreen == 6 && GameCanvas.gameState == 5) && System.currentTimeMillis() < end) {
            if (GameCanvas.currentScreen == 8) {
                GameDriver.press(GameDriver.FIRE);
            } else if (GameCanvas.currentScreen == 118) {
                // the road's merchant (a paid offer): declined
                GameDriver.press(GameDriver.RSOFT);
            } else {
                GameDriver.sleep(20);
            }
        }
        assertEquals(6, GameCanvas.currentScreen);
        assertEquals(mapId, map());
    }

    /** From map 1's start: down to row 11, then east onto the south-east corner's exit. */
    private static void map1ToBridge() {
        GameDriver.hold(GameDriver.DOWN, () -> GameDriver.tileY() >= 11, 5000);
        walkTo(GameDriver.RIGHT, 2);
        assertEquals(2, GameCanvas.player.posX / 16);
        assertEquals(3, GameCanvas.player.posY / 16);
    }

    @Test
    public void step1MapOneLeadsToTheBrokenBridgeAndBack() {
        // map 0: below the wall of row 10, then up beside it onto the path to the east exit
        GameDriver.hold(GameDriver.DOWN, () -> GameDriver.tileY() >= 11, 5000);
        GameDriver.hold(GameDriver.RIGHT, () -> GameDriver.tileX() >= 12, 5000);
        GameDriver.hold(GameDriver.UP, () -> GameDriver.tileY() <= 10, 5000);
        walkTo(GameDriver.RIGHT, 1);
        map1ToBridge();
        // the way back north of the start is map 2's trigger 0 (triggers 0..3 fire only at step 8, v21 < 2)
        walkTo(GameDriver.UP, 1);
        assertEquals(2, GameCanvas.player.posX / 16);
        map1ToBridge();
    }

    @Test
    public void step2FireAtTheBridgesEndPlaysStory1ThenGm1AndTheEnding() {
        GameDriver.hold(GameDriver.DOWN, () -> GameCanvas.player.posY / 16 >= 17, 8000);
        GameDriver.hold(GameDriver.RIGHT, () -> GameCanvas.player.posX / 16 >= 22, 8000);
        GameDriver.press(GameDriver.FIRE);
        // /2/txf2.s: a caption, then H-31
        waitPage(1, 5000);
        GameDriver.press(GameDriver.RSOFT);
        // /2/gm1.s from the map's pack: back on the map for its caption, then H-33
        GameDriver.waitFor("the map again", () -> GameCanvas.currentScreen == 6 || GameCanvas.currentScreen == -28, 3000);
        assertEquals(2, map());
        waitPage(4, 5000);
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(2, 3000);
        assertNull(GameCanvas.player);
        assertEquals(0, GameCanvas.actorCount);
        assertNull(GameCanvas.commonPack);
    }

    @Test
    public void step3Page2ScrollsIntoPage3WhoseSkipStartsModeTwo() {
        // after the ending a new game starts afresh on map 0
        GameDriver.newGame();
        assertEquals(0, map());
        GameDriver.start().runCommand("H-32");
        waitPage(2, 2000);
        // page 2 ends by itself when its text has scrolled up under the pictures
        waitPage(3, 15000);
        GameDriver.press(GameDriver.RSOFT);
        // enterGame(2) runs /co/zsstart.s and shows no further page: the loading screen, then the town
        // with the chapter's first quest
        GameDriver.waitScreen(-33, 8000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the town", () -> GameCanvas.currentScreen == 6 && GameCanvas.gameState == 5, 8000);
        assertEquals(0, map());
        assertEquals(5, GameCanvas.player.posX / 16);
        assertEquals(5, GameCanvas.player.posY / 16);
        assertTrue("no story page is left pending", page() < 0 || page() > 4);
    }
}
