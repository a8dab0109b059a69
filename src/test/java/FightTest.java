import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One game on map 0 against its two monsters (type 21: 40 points, attack 6; the player: 100 points,
 * 55 MP, attack 7). The steps run in name order and share the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {
    private static GameCanvas canvas;
    /** The monster of tile 12,6 and the one of tile 14,14. */
    private static Actor first, second;

    @BeforeClass
    public static void newGame() {
        canvas = GameDriver.start();
        GameDriver.newGame();
        for (int i = 1; i < GameCanvas.actorCount; i++) {
            Actor a = GameCanvas.actors[i];
            if (a.kind == 21 && a.posY == 6 * 16) first = a;
            if (a.kind == 21 && a.posY == 14 * 16) second = a;
        }
        assertTrue("map 0 spawns its two monsters", first != null && second != null);
    }

    @Test
    public void step1TheAimedSkillWantsALockThenSpendsMpAndHitsTheTarget() {
        Actor p = GameCanvas.player;
        // The skill screen that raises skillLevel (39) is never reached in play.
        p.skillLevel = 2;
        GameDriver.waitFor("the monster on screen", () -> canvas.isOnScreen(first), 5000);
        GameDriver.press('3');
        assertEquals("请按#号键锁定目标", banner());
        assertEquals(55, p.mp);
        GameDriver.press('#');
        assertEquals(indexOf(first), GameCanvas.focusIndex);
        // key 3 casts slot 1's skill (type 2, 2 * 3 + 5 MP): the cast sends a projectile at the
        // locked monster (25 + attack / 3 more than a blow). A monster that walked out of its way is
        // tried again.
        for (int cast = 1; cast <= 3 && first.hp == 40; cast++) {
            idle();
            int mp = p.mp;
            GameDriver.press('3');
            assertEquals(mp - 11, p.mp, 1);
            long end = System.currentTimeMillis() + 3000;
            while (first.hp == 40 && System.currentTimeMillis() < end) GameDriver.sleep(20);
        }
        assertEquals(34, first.damage);
        assertEquals(6, first.hp);
    }

    @Test
    public void step1bOtherSkillsRefuseWithoutTheirLevelOrEnoughMp() {
        Actor p = GameCanvas.player;
        idle();
        int mp = p.mp;
        // key 7 casts slot 2's skill, which needs skill level 3
        GameDriver.press('7');
        assertEquals("尚未学习此技能", banner());
        assertEquals(mp, p.mp, 1);
        // key 1 casts slot 0's skill (level 1, 1 * 3 + 5 MP)
        p.mp = 5;
        GameDriver.press('1');
        assertEquals("魔法不足", banner());
        assertTrue(p.mp == 5 || p.mp == 6);
        assertTrue(p.action < 3);
    }

    @Test
    public void step2AMonsterChasesAndItsBlowLowersThePlayersPoints() {
        Actor p = GameCanvas.player;
        // to its row, then toward it: within two tiles it closes in and strikes
        GameDriver.hold(GameDriver.DOWN, () -> p.posY >= first.posY - 3, 3000);
        GameDriver.hold(GameDriver.RIGHT, () -> first.posX - p.posX < 50 || p.hp < 100, 4000);
        GameDriver.waitFor("the monster's blow", () -> p.hp < 100, 8000);
        assertEquals(6, p.damage);
        assertTrue(p.hp == 94 || p.hp == 95);
    }

    @Test
    public void step3BlowsKillTheMonsterForExperienceAndTheFirstLevel() {
        Actor p = GameCanvas.player;
        strike(first, 15000);
        assertTrue(first.hp <= 0);
        // (35 + 2 * attack) * (multiplier 0 + 1); level 0 needs no experience, so level 1 follows
        assertEquals(47, p.exp);
        assertEquals(1, p.level);
        assertEquals("升级为1", banner());
        assertEquals(p.maxHp, p.hp);
        GameDriver.waitFor("the body to go", () -> !first.visible, 5000);
    }

    @Test
    public void step4ReachingTheLevelsThresholdRaisesTheLevel() {
        Actor p = GameCanvas.player;
        // level 1 ends at 30 * (1 + 5) - 80 = 100: the next kill (47) reaches it exactly
        p.exp = 53;
        p.mp = 20;
        idle();
        GameDriver.hold(GameDriver.RIGHT, () -> GameDriver.tileX() >= 12, 4000);
        GameDriver.hold(GameDriver.DOWN, () -> p.posY >= second.posY - 20, 5000);
        strike(second, 20000);
        assertTrue(second.hp <= 0);
        assertEquals(100, p.exp);
        assertEquals(2, p.level);
        assertEquals("升级为2", banner());
        assertEquals(p.maxMp, p.mp);
    }

    @Test
    public void step5PotionsRestoreFiftyUntilNoneAreLeftAndPointsRegenerate() {
        Actor p = GameCanvas.player;
        int[] potions = (int[]) GameDriver.field("cellMarks");
        assertEquals("a new game starts without potions", 0, potions[0]);
        potions[0] = 1;
        p.hp = 30;
        GameDriver.press('*');
        assertEquals(0, potions[0]);
        assertTrue("50 more: " + p.hp, p.hp == 80 || p.hp == 81);
        GameDriver.press('*');
        assertEquals("没有生命药水", banner());
        assertTrue(p.hp == 80 || p.hp == 81);
        potions[0] = 1;
        p.hp = p.maxHp;
        GameDriver.press('*');
        assertEquals("生命值已满", banner());
        assertEquals(1, potions[0]);
        // one point of each every 31 frames
        p.hp = 50;
        p.mp = 10;
        GameDriver.waitFor("regeneration", () -> p.hp > 50 && p.mp > 10, 5000);
    }

    @Test
    public void step6APickupIsRefusedByAFullBagAndTakenWhenThereIsRoom() {
        byte[] bag = GameCanvas.bagIds;
        byte[] before = bag.clone();
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] == 0) bag[i] = 2;
        }
        // item 5 dropped where the second monster fell
        canvas.spawnEffect(5, second);
        Effect pickup = null;
        for (int i = 0; i < GameCanvas.effects.length; i++) {
            if (GameCanvas.effects[i] != null && GameCanvas.effects[i].kind == 5) pickup = GameCanvas.effects[i];
        }
        walkTo(second.posX + 5, second.posY - 10);
        assertEquals("背包已满", banner());
        assertFalse(pickup.particles[0].dead);
        bag[bag.length - 1] = 0;
        GameDriver.waitFor("the pickup", () -> GameCanvas.bagIds[GameCanvas.bagIds.length - 1] == 5, 2000);
        assertTrue(pickup.particles[0].dead);
        assertEquals("获得" + GameCanvas.cardNames[4], banner());
        for (int i = 0; i < bag.length - 1; i++) {
            assertEquals(before[i] == 0 ? 2 : before[i], bag[i]);
        }
    }

    private static String banner() {
        return (String) GameDriver.field("bannerText");
    }

    private static int indexOf(Actor a) {
        for (int i = 0; i < GameCanvas.actorCount; i++) {
            if (GameCanvas.actors[i] == a) return i;
        }
        return -1;
    }

    /**
     * Fights as a player does: turns toward the monster (up or down when it stands in the player's
     * column, else left or right), waits until the player stands idle (a blow starts only from
     * there) and taps 5, until the monster falls.
     */
    private static void strike(Actor a, long ms) {
        Actor p = GameCanvas.player;
        long end = System.currentTimeMillis() + ms;
        while (a.hp > 0 && System.currentTimeMillis() < end) {
            int want = Math.abs(a.posX - p.posX) < 10 ? (a.posY > p.posY ? 2 : 1) : (a.posX < p.posX ? 3 : 4);
            if (p.direction != want) {
                tap(want == 1 ? GameDriver.UP : want == 2 ? GameDriver.DOWN : want == 3 ? GameDriver.LEFT : GameDriver.RIGHT);
            }
            long idle = System.currentTimeMillis() + 1500;
            while (p.action >= 3 && System.currentTimeMillis() < idle) GameDriver.sleep(20);
            tap(GameDriver.FIRE);
        }
    }

    /** Waits out the player's current action (a key held meanwhile would be dropped). */
    private static void idle() {
        GameDriver.waitFor("the player to stand", () -> GameCanvas.player.action < 3, 3000);
    }

    /** A short press: the key is down for about two frames. */
    private static void tap(int key) {
        canvas.keyPressed(key);
        GameDriver.sleep(80);
        canvas.keyReleased(key);
        GameDriver.sleep(40);
    }

    /** Walks the player's position to about x, y: rows first, then columns. */
    private static void walkTo(int x, int y) {
        Actor p = GameCanvas.player;
        idle();
        if (p.posY < y - 2) GameDriver.hold(GameDriver.DOWN, () -> p.posY >= y - 2, 4000);
        if (p.posY > y + 2) GameDriver.hold(GameDriver.UP, () -> p.posY <= y + 2, 4000);
        if (p.posX < x - 2) GameDriver.hold(GameDriver.RIGHT, () -> p.posX >= x - 2, 4000);
        if (p.posX > x + 2) GameDriver.hold(GameDriver.LEFT, () -> p.posX <= x + 2, 4000);
        GameDriver.sleep(300);
    }
}
