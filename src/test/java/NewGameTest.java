/*
 * Plays one new game across map 0, each step starting where the previous one left the player. It
 * checks the start cell (5,5), walking right and down until the camera scrolls, a wall that stops
 * a walk to the left, the townsman (kind 1) blocking the player while the monsters are held still,
 * and the trigger east of the town that loads map 1. newGame runs once for the class, so the steps
 * share one player and must run in name order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game through the class: the steps run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {
    @BeforeClass
    public static void newGame() {
        GameDriver.newGame();
    }

    @Test
    public void step1PlayerStandsOnTheStartCellOfMap0() {
        assertEquals(0, GameCanvas.stages[2].value);
        assertEquals(6, GameCanvas.currentScreen);
        // posX / 16 is the tile of the player's top-left corner, unlike tileX, which uses the
        // centre.
        assertEquals(5, GameCanvas.player.posX / 16);
        assertEquals(5, GameCanvas.player.posY / 16);
    }

    @Test
    public void step2WalkingMovesTheCameraAndAWallStops() {
        int x = GameCanvas.player.posX;
        GameDriver.hold(GameDriver.RIGHT, () -> GameDriver.tileX() >= 12, 5000);
        assertTrue(GameCanvas.player.posX > x);
        GameDriver.hold(GameDriver.DOWN, () -> GameDriver.tileY() >= 10, 5000);
        assertTrue("the camera follows down the map", GameCanvas.offsetY < 0);
        // the wall of row 10 stands in columns 7 to 10
        GameDriver.hold(GameDriver.LEFT, () -> GameDriver.tileX() <= 6, 2000);
        // The walk left on row 10 starts from column 12 and halts at column 11 against the wall,
        // so the hold ends when its 2000 ms run out.
        assertEquals(11, GameDriver.tileX());
    }

    @Test
    public void step2bTheTownsmanBlocksWhereHeStandsOnceTheCameraHasScrolled() {
        Actor townsman = null;
        for (int i = 0; i < GameCanvas.actorCount; i++) {
            if (GameCanvas.actors[i].kind == 1) townsman = GameCanvas.actors[i];
        }
        GameDriver.holdMonsters();
        Actor p = GameCanvas.player;
        // down to his row (tile 9, 19), well to his right, then toward him
        GameDriver.hold(GameDriver.RIGHT, () -> GameDriver.tileX() >= 12, 3000);
        // Waits until the top edge reaches pixel 19 * 16 = 304, which is row 19.
        GameDriver.hold(GameDriver.DOWN, () -> p.posY >= 19 * 16, 8000);
        assertTrue("the camera has scrolled down", GameCanvas.offsetY < -100);
        GameDriver.hold(GameDriver.LEFT, () -> GameDriver.tileX() <= 5, 3000);
        assertTrue("stopped right of him: " + p.posX, p.posX > townsman.posX);
        // He blocks the player, so the walk left ends between 0 and 32 pixels to his right.
        assertTrue("and close to him: " + p.posX, p.posX < townsman.posX + 2 * 16);
        // back to the east gate's row
        GameDriver.hold(GameDriver.RIGHT, () -> GameDriver.tileX() >= 12, 3000);
        // Step 3 walks right from here, so the player must be back near row 10, at column 12 or
        // beyond.
        GameDriver.hold(GameDriver.UP, () -> GameDriver.tileY() <= 10, 8000);
    }

    @Test
    public void step3TheTriggerCellLoadsMap1() {
        GameDriver.hold(GameDriver.RIGHT, () -> GameCanvas.stages[2].value == 1, 8000);
        // the road's first visit opens the merchant's talk (screen 8) right after the level starts
        GameDriver.waitFor("map 1", () -> GameCanvas.currentScreen == 6 || GameCanvas.currentScreen == 8, 5000);
        assertEquals(1, GameCanvas.stages[2].value);
        // The new map places the player in column 2.
        assertEquals(2, GameCanvas.player.posX / 16);
    }
}
