import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The script engine on map 0 of one new game: the shipped NPC's zone script, then small scripts of
 * the test's own (written into a pack folder "/t" of the test classpath) run by the game's loader.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {
    private static GameCanvas game;

    @BeforeClass
    public static void newGame() {
        GameDriver.newGame();
        game = GameDriver.start();
        // the two monsters of map 0 (actors 1 and 2) step aside for these tests: hidden actors
        // take no part in the fight
        run("calm.s", "A1,0", "A2,0");
        waitFree(2000);
        assertFalse(GameCanvas.actors[1].visible || GameCanvas.actors[2].visible);
    }

    /** Writes the script into pack folder /pack of the test classpath (CR LF lines). */
    private static void write(String pack, String name, String... lines) {
        try {
            File root = new File(ScriptTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            File f = new File(root, pack + "/" + name);
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            out.write((String.join("\r\n", lines) + "\r\n").getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs /t/name with the game's script loader, as a zone or trigger does. */
    private static void run(String name, String... lines) {
        write("t", name, lines);
        try {
            Method m = GameCanvas.class.getDeclaredMethod("startScript", ResourcePack.class, String.class);
            m.setAccessible(true);
            assertEquals(Boolean.TRUE, m.invoke(game, new ResourcePack("/t"), "/" + name));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String where() {
        Object lines = GameDriver.field("commandLines");
        return ", script line " + GameDriver.field("commandIndex") + " of " + GameDriver.field("commandCount") + " " + java.util.Arrays.toString((String[]) lines);
    }

    private static void waitFree(long ms) {
        String from = "free play on the map (from screen " + GameCanvas.currentScreen + ", state " + GameCanvas.gameState + where() + ")";
        GameDriver.waitFor(from,
                () -> GameCanvas.currentScreen == 6 && GameCanvas.gameState == 5, ms);
    }

    private static int var(String name) {
        for (int i = 0; i < GameCanvas.stages.length; i++) {
            if (GameCanvas.stages[i].name.equals(name)) return GameCanvas.stages[i].value;
        }
        throw new AssertionError("no variable " + name);
    }

    private static int count(byte item) {
        int n = 0;
        for (byte b : GameCanvas.bagIds) if (b == item) n++;
        return n;
    }

    /** Presses OK on the dialogue until it closes; returns the pages seen. */
    private static int pageThrough() {
        int pages = 1;
        while (GameCanvas.currentScreen == 8 && pages < 20) {
            int page = game.pageIndex;
            GameDriver.press(GameDriver.FIRE);
            if (GameCanvas.currentScreen == 8 && game.pageIndex == page + 1) pages++;
        }
        return pages;
    }

    @Test
    public void step1TheTownsmanInMap0sZoneTalksGivesAQuestAndAnItemOnce() {
        // walk down column 5, then right into the zone (tiles x 7..9, y 19..21 of the player's top-left)
        GameDriver.hold(GameDriver.DOWN, () -> GameCanvas.player.posY / 16 >= 19, 8000);
        GameDriver.hold(GameDriver.RIGHT, () -> GameCanvas.player.posX / 16 >= 7, 5000);
        int x = GameCanvas.player.posX / 16, y = GameCanvas.player.posY / 16;
        assertTrue("player at " + x + "," + y, x >= 7 && x <= 9 && y >= 19 && y <= 21);
        waitFree(2000);
        int pendants = count((byte) 11);

        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(8, 2000);
        assertNotNull("the portrait /h1.png", game.badgeImage);
        assertTrue("the first talk", game.dialogLines[0].startsWith("许仙：小青姑娘"));
        assertTrue("a long talk takes pages", pageThrough() > 1);
        // the script goes on: quest 1 briefing, OK returns
        GameDriver.waitScreen(-33, 2000);
        assertEquals(1, game.bonusA);
        GameDriver.press(GameDriver.FIRE);
        // the item, the flag, then the caption (-28), which OK closes
        GameDriver.waitScreen(-28, 2000);
        GameDriver.press(GameDriver.FIRE);
        waitFree(2000);
        assertEquals(pendants + 1, count((byte) 11));
        assertEquals(1, var("f12"));
        assertEquals("story step kept for map 0's exit", 8, var("step"));

        // the second talk takes the other branch: a reminder, no second pendant
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(8, 2000);
        assertTrue(game.dialogLines[0].startsWith("许仙：药材"));
        pageThrough();
        waitFree(2000);
        assertEquals(pendants + 1, count((byte) 11));
    }

    @Test
    public void step2VariablesConditionsLabelsAndEndDriveTheScript() {
        // the names come from the ? lines of /co/var.s; v3..c8 are free for the test
        run("vars.s",
                ":v3=6",
                ":v3=v3*4",            // 24
                ":v4=v3%5",            // 4
                ";v3=24 && v4=4",
                ":c5=1",
                "<",
                ";v3<5 || v4!4",       // both false: skipped
                ":c5=2",
                "<",
                ";v4]4",               // >=
                ":c6=v4",
                "<",
                "=later",
                ":c6=99",              // jumped over
                "later:",
                ";c6[3",               // <= is false: skip to <
                ":c7=1",
                ">",
                "<",
                ":c7=c6-1",            // 3
                ">",
                ":c8=1");              // after the end
        waitFree(3000);
        assertEquals(24, var("v3"));
        assertEquals(4, var("v4"));
        assertEquals(1, var("c5"));
        assertEquals(4, var("c6"));
        assertEquals(3, var("c7"));
        assertEquals(0, var("c8"));

        // a negative literal, then a variable holding -1 as an operand and as a condition's right side
        run("neg.s", ":c5=-1", ":c6=c5*3", ";c6<c5", ":c7=-2", "<");
        waitFree(3000);
        assertEquals(-1, var("c5"));
        assertEquals(-3, var("c6"));
        assertEquals(-2, var("c7"));
    }

    @Test
    public void step3CaptionsQuestAndScreenCommandsPauseAndReturn() {
        run("captions.s", "C第一日,0", ":v9=1", "I第二日,0", ":v9=2", "M2", ":v9=3", "H118", ":v9=4");
        // C: a caption over the map that closes by itself after 50 frames
        GameDriver.waitScreen(-28, 2000);
        assertEquals(0, var("v9"));
        GameDriver.waitFor("the caption to time out", () -> GameCanvas.currentScreen == 6 && var("v9") == 1, 8000);
        // I: a caption on black; OK cuts it short
        GameDriver.waitScreen(-29, 2000);
        assertEquals(1, var("v9"));
        GameDriver.press(GameDriver.FIRE);
        // well before its 50 frames are out
        GameDriver.waitFor("the script after the caption", () -> var("v9") == 2, 1000);
        // M: the quest briefing, closed by OK
        GameDriver.waitScreen(-33, 2000);
        assertEquals(2, game.bonusA);
        GameDriver.press(GameDriver.FIRE);
        // H: sets the screen (an offer screen here) and the script runs on; R-soft leaves it
        GameDriver.waitFor("the script's end", () -> var("v9") == 4 && GameCanvas.gameState == 5, 2000);
        assertEquals(118, GameCanvas.currentScreen);
        GameDriver.press(GameDriver.RSOFT);
        waitFree(2000);
    }

    @Test
    public void step4ScriptedMovesOfThePlayerCameraOneActorAndAGroupEndInFreePlay() {
        int a = GameCanvas.actorCount;
        run("spawn.s", "41,2,12,16,1,0,0", "41,2,14,16,1,0,0");
        waitFree(2000);
        assertEquals(a + 2, GameCanvas.actorCount);
        Actor one = GameCanvas.actors[a], two = GameCanvas.actors[a + 1];
        assertEquals(12 * 16, one.posX);
        int py = GameCanvas.player.posY, ox = GameCanvas.offsetX;
        int x1 = one.posX, y1 = one.posY, x2 = two.posX;

        run("moves.s", "@0,-12", "B32,0,4", "E" + a + ",16,0,2", "J" + a + ",0,8,2", "J" + (a + 1) + ",-8,0,2", "K", ":v9=5");
        waitFree(5000);
        assertEquals(5, var("v9"));
        assertEquals("the player walked up", py - 12, GameCanvas.player.posY);
        assertEquals("the camera panned right", ox - 32, GameCanvas.offsetX);
        assertEquals("one actor moved, then the group", x1 + 16, one.posX);
        assertEquals(y1 + 8, one.posY);
        assertEquals(x2 - 8, two.posX);
        assertTrue("the movers stand again", one.action <= 2 && two.action <= 2);
        // the keys work again after the scripted moves
        int px = GameCanvas.player.posX;
        GameDriver.hold(GameDriver.LEFT, () -> GameCanvas.player.posX < px, 2000);
        assertTrue(GameCanvas.player.posX < px);
    }

    @Test
    public void step5SpawnTurnHideAndPatrolActorsAndANamedNpcCallsThePlayer() {
        int a = GameCanvas.actorCount;
        int id = game.actorIdCounter + 1;
        run("actors.s", "41,4,2,15,1,0,0", "6" + id + ",u", "5u", "A" + a + ",0");
        waitFree(2000);
        Actor npc = GameCanvas.actors[a];
        assertEquals(id, npc.id);
        assertEquals(1, npc.direction);
        assertEquals(1, GameCanvas.player.direction);
        assertFalse(npc.visible);

        run("patrol.s", "A" + a + ",1", "D" + a + ",32,0,2,1");
        waitFree(2000);
        int x0 = 2 * 16;    // the patrol runs from the spawn tile 32 px to the right and back
        int[] max = {x0};
        GameDriver.waitFor("the patrol to walk 32 px and back", () -> {
            max[0] = Math.max(max[0], npc.posX);
            return max[0] >= x0 + 32 && npc.posX < x0 + 16;
        }, 5000);
        assertTrue("the patrol keeps to its range", max[0] <= x0 + 34 && npc.posX >= x0 - 2);

        // G: a townsman with his own script; patrolling, he notices the player, turns to him and talks
        write("0", "hi.s", "9路人,姑娘好。,2,0,0", ":v10=1");
        int g = GameCanvas.actorCount;
        run("named.s", "G1,4,13,20,1,/hi.s,0", "D" + g + ",16,0,1,1");
        GameDriver.waitScreen(8, 3000);
        Actor caller = GameCanvas.actors[g];
        assertEquals("/hi.s", caller.talkScript);
        assertEquals("he faces the player, on his left", 3, caller.direction);
        assertEquals("the player faces him", 4, GameCanvas.player.direction);
        assertNotNull(game.badgeImage);
        GameDriver.press(GameDriver.FIRE);
        waitFree(2000);
        assertEquals(1, var("v10"));
    }

    @Test
    public void step6RainHudAndQuestRewardCommands() {
        run("weather.s", "L1", "L10", "N12", "N5");
        // N checks for a level-up, whose caption closes by itself
        waitFree(6000);
        assertTrue(game.rainOn);
        assertNotNull("/rain.png", GameDriver.field("backgroundImage"));
        assertFalse(game.hudVisible);
        assertEquals(2, GameCanvas.player.skillLevel);
        assertEquals(1, ((int[]) GameDriver.field("rewardCounter"))[0]);
        run("clear.s", "L0", "L11");
        waitFree(2000);
        assertFalse(game.rainOn);
        assertTrue(game.hudVisible);
    }

    @Test
    public void step7ScriptsChainAcrossPacksAndReloadTheMap() {
        write("t", "b.s", ":v3=7", "0/0", "1/0.s");
        run("go.s", "2测试", "0/t", "1/b.s");
        GameDriver.waitScreen(9, 2000);
        waitFree(8000);
        assertEquals(7, var("v3"));
        assertEquals(0, var("map"));
        // map 0 again: the player, two monsters and the townsman, numbered from 1 in spawn order
        assertEquals(4, GameCanvas.actorCount);
        for (int i = 1; i < 4; i++) assertEquals(i, GameCanvas.actors[i].id);
        assertEquals(5, GameCanvas.player.posX / 16);
    }
}
