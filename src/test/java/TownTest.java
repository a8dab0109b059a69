import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The town services through one game: the equipment shop and synthesis on map 12, the
 * potion seller and the bank on map 4, cloud riding on map 14 and the trip to map 57. The steps
 * run in name order; each one reaches its map through map 1's exits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TownTest {
    private static final long WAIT = 5000, WALK = 20000;
    private static GameCanvas game;

    @BeforeClass
    public static void newGame() {
        GameDriver.newGame();
        game = GameDriver.start();
    }

    @Test
    public void step1ShopSellsAWeaponForGold() {
        toMap(12);
        walkTo(9, 8);
        GameCanvas.player.gold = 1000;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(23, WAIT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(53, WAIT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(22, WAIT);
        // the first weapon of the list: item 1, price itemStats[0][6] * 100 = 400
        int free = firstFree();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(68, WAIT);
        assertEquals(600, GameCanvas.player.gold);
        assertEquals(1, game.bagItems[free]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(22, WAIT);
        // the fourth row turns the page: the second page starts with item 4 (price 2000)
        for (int i = 0; i < 3; i++) GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(22, GameCanvas.currentScreen);
        GameCanvas.player.gold = 2000;
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(68, WAIT);
        assertEquals(0, GameCanvas.player.gold);
        assertEquals(4, game.bagItems[firstFree() - 1]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(6, WAIT);
    }

    @Test
    public void step2ShopRefusesWithoutGoldOrRoomInTheBag() {
        openShop(2);
        GameDriver.waitScreen(25, WAIT);
        // a gem 26 costs 3500
        GameCanvas.player.gold = 3499;
        int free = firstFree();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(26, WAIT);
        assertEquals(3499, GameCanvas.player.gold);
        assertEquals(0, game.bagItems[free]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(25, WAIT);
        byte[] bag = game.bagItems.clone();
        for (int i = 0; i < game.bagItems.length; i++) if (game.bagItems[i] == 0) game.bagItems[i] = 34;
        GameCanvas.player.gold = 5000;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(28, WAIT);
        assertEquals(5000, GameCanvas.player.gold);
        System.arraycopy(bag, 0, game.bagItems, 0, bag.length);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(25, WAIT);
        // with room and gold the gem is bought: the synthesis step uses it
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(68, WAIT);
        assertEquals(1500, GameCanvas.player.gold);
        assertEquals(26, game.bagItems[free]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(6, WAIT);
    }

    @Test
    public void step3SellingPaysHalfThePrice() {
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(23, WAIT);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(67, WAIT);
        // the grid starts on slot 0 of the compacted bag
        int id = game.bagItems[0];
        int gold = GameCanvas.player.gold;
        int count = count(id);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(-20, WAIT);
        choose(1);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(18, WAIT);
        assertEquals(gold + game.itemStats[id - 1][6] * 50, GameCanvas.player.gold);
        assertEquals(count - 1, count(id));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(67, WAIT);
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(6, WAIT);
    }

    @Test
    public void step4SynthesisRaisesAWeaponWithAGem() {
        walkTo(3, 9);
        openForge();
        int weapon = GameDriver.indexInBag(1);
        int gem = GameDriver.indexInBag(26);
        int grade = game.bagGrades[weapon];
        intoForge(gem);
        intoForge(GameDriver.indexInBag(1));
        assertEquals(26, game.forgeItems[0]);
        assertEquals(1, game.forgeItems[1]);
        combineWithLuck();
        GameDriver.waitScreen(37, WAIT);
        assertEquals("the gem is used up", 0, game.forgeItems[0]);
        assertEquals(grade + 1, game.forgeGrades[1]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(81, WAIT);
        // the right soft key gives the weapon back to the bag and closes the screen
        int before = count(1);
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(6, WAIT);
        assertEquals(before + 1, count(1));
        assertEquals(grade + 1, game.bagGrades[indexOfLast(1)]);
    }

    @Test
    public void step5SynthesisRefusesTwoItemsWithoutAGem() {
        openForge();
        intoForge(GameDriver.indexInBag(1));
        intoForge(GameDriver.indexInBag(21));
        GameDriver.press(GameDriver.LSOFT);
        GameDriver.waitScreen(32, WAIT);
        assertEquals(1, game.forgeItems[0]);
        assertEquals(21, game.forgeItems[1]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(81, WAIT);
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(6, WAIT);
        assertArrayEquals(new byte[2], game.forgeItems);
    }

    @Test
    public void step5bACardJoinsItsEffectToTheOneTheWeaponHas() {
        // the weapon 1 carries card 30's effect (12); card 31 adds its own, giving the pair 19
        GameCanvas.bagEffects[GameDriver.indexInBag(1)] = 12;
        game.bagItems[firstFree()] = 31;
        openForge();
        intoForge(GameDriver.indexInBag(31));
        intoForge(GameDriver.indexInBag(1));
        combineWithLuck();
        GameDriver.waitScreen(37, WAIT);
        assertEquals(19, game.forgeAttributes[1]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(81, WAIT);
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(6, WAIT);
    }

    @Test
    public void step6PotionSellerSellsPotionsByTheCount() {
        toMap(4);
        walkTo(3, 9);
        int[] potions = (int[]) GameDriver.field("hpPotionCounts");
        int had = potions[0];
        GameCanvas.player.gold = 150;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(54, WAIT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(66, WAIT);
        for (int i = 0; i < 3; i++) GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(had + 3, potions[0]);
        assertEquals(0, GameCanvas.player.gold);
        // the stock that stops the count short of 99 is the HP potions' own
        potions[0] = 97;
        GameCanvas.player.gold = 150;
        for (int i = 0; i < 3; i++) GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(99, potions[0]);
        assertEquals(50, GameCanvas.player.gold);
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(6, WAIT);
    }

    @Test
    public void step7PotionLevelRisesForGoldAndThenHealsMore() {
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(54, WAIT);
        choose(1);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(92, WAIT);
        assertEquals(1, game.potionLevel);
        // level 1 to 2 asks level 10 and 10000 gold
        GameCanvas.player.level = 10;
        GameCanvas.player.gold = 10000;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(93, WAIT);
        assertEquals(2, game.potionLevel);
        assertEquals(0, GameCanvas.player.gold);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(92, WAIT);
        // level 2 to 3 asks 40000 gold
        GameCanvas.player.level = 20;
        GameCanvas.player.gold = 39999;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(94, WAIT);
        assertEquals(2, game.potionLevel);
        assertEquals(39999, GameCanvas.player.gold);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(6, WAIT);
        // a potion (*) now restores 2 x 50 (HP's own slow regeneration may add a point or two)
        GameCanvas.player.maxHp = 500;
        GameCanvas.player.hp = 100;
        GameDriver.press('*');
        assertTrue(GameCanvas.player.hp >= 200 && GameCanvas.player.hp < 205);
    }

    @Test
    public void step8BankKeepsAnItemApartFromTheBag() {
        walkTo(9, 4);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(56, WAIT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(57, WAIT);
        int id = game.bagItems[0];
        int count = count(id);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(-16, WAIT);
        choose(1);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(71, WAIT);
        assertEquals(count - 1, count(id));
        assertEquals(id, game.storageItems[0]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(57, WAIT);
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(6, WAIT);
        // withdrawing puts it back into the first free bag slot
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(56, WAIT);
        choose(1);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(69, WAIT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(-18, WAIT);
        choose(1);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(72, WAIT);
        assertEquals(count, count(id));
        assertEquals(0, game.storageItems[0]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(69, WAIT);
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(6, WAIT);
    }

    @Test
    public void step9CloudMasterTeachesForGoldAndFliesToMap57() {
        toMap(14);
        walkTo(9, 4);
        // below story step 59 the master only talks (/14/ps.s), which opens the teaching
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(8, WAIT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the talk's end", () -> GameCanvas.currentScreen == 6 && GameCanvas.gameState == 5, WAIT);
        assertEquals(59, GameCanvas.stages[0].value);
        assertEquals(8, GameCanvas.stages[22].value);
        GameCanvas.player.level = 25;
        GameCanvas.player.gold = 2999;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(55, WAIT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(98, WAIT);
        assertEquals(0, GameCanvas.player.cloudSkill);
        assertEquals(2999, GameCanvas.player.gold);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(6, WAIT);
        GameCanvas.player.gold = 3000;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(55, WAIT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(98, WAIT);
        assertEquals(1, GameCanvas.player.cloudSkill);
        assertEquals(0, GameCanvas.player.gold);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(6, WAIT);
        // learnt, the same menu flies to 瑶池
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(55, WAIT);
        GameDriver.press(GameDriver.FIRE);
        arrive(57);
        // back by 云台 to the road: the story step is given back for map 0's exit
        runScript("/e14.s");
        arrive(14);
        runScript("/e1.s");
        arrive(1);
        assertEquals(8, GameCanvas.stages[0].value);
        assertEquals(0, GameCanvas.stages[22].value);
    }

    /** Leaves the synthesis cursor on the bag row and moves the bag slot into a forge slot. */
    private static void intoForge(int slot) {
        GameDriver.press(GameDriver.DOWN);
        for (int i = 0; i < 40 && game.bagCursor > slot; i++) GameDriver.press(GameDriver.LEFT);
        for (int i = 0; i < 40 && game.bagCursor < slot; i++) GameDriver.press(GameDriver.RIGHT);
        assertEquals(slot, game.bagCursor);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(-24, WAIT);
        choose(1);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(81, WAIT);
    }

    /** Opens synthesis (61, then 81) from beside its keeper. */
    private static void openForge() {
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(61, WAIT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(81, WAIT);
    }

    /** Presses the left soft key on the synthesis screen with a random source whose roll succeeds. */
    private static void combineWithLuck() {
        Random rng = game.rng;
        game.rng = new Random() {
            public int nextInt() {
                return 0;
            }
        };
        try {
            GameDriver.press(GameDriver.LSOFT);
        } finally {
            game.rng = rng;
        }
    }

    /** Opens the equipment shop's list: 0 weapons, 1 armour, 2 gems. */
    private static void openShop(int list) {
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(23, WAIT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(53, WAIT);
        for (int i = 0; i < list; i++) GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
    }

    /** Moves a popup's or menu's pointer down to the entry. */
    private static void choose(int index) {
        for (int i = 0; i < 4 && game.menuIndex != index; i++) GameDriver.press(GameDriver.DOWN);
        assertEquals(index, game.menuIndex);
    }

    private static int firstFree() {
        return GameDriver.indexInBag(0);
    }

    private static int indexOfLast(int id) {
        for (int i = game.bagItems.length - 1; i >= 0; i--) if (game.bagItems[i] == id) return i;
        return -1;
    }

    private static int count(int id) {
        int n = 0;
        for (int i = 0; i < game.bagItems.length; i++) if (game.bagItems[i] == id) n++;
        return n;
    }

    /** Walks along the row, then the column, toward (x, y) until posX/16, posY/16 lie in the service's box. */
    private static void walkTo(int x, int y) {
        if (GameCanvas.player.posX / 16 < x) GameDriver.hold(GameDriver.RIGHT, () -> GameCanvas.player.posX / 16 >= x, WALK);
        if (GameCanvas.player.posX / 16 > x) GameDriver.hold(GameDriver.LEFT, () -> GameCanvas.player.posX / 16 <= x, WALK);
        if (GameCanvas.player.posY / 16 < y) GameDriver.hold(GameDriver.DOWN, () -> GameCanvas.player.posY / 16 >= y, WALK);
        if (GameCanvas.player.posY / 16 > y) GameDriver.hold(GameDriver.UP, () -> GameCanvas.player.posY / 16 <= y, WALK);
        assertTrue("column " + GameCanvas.player.posX / 16, Math.abs(GameCanvas.player.posX / 16 - x) <= 1);
        assertTrue("row " + GameCanvas.player.posY / 16, Math.abs(GameCanvas.player.posY / 16 - y) <= 1);
    }

    /** Runs a script of the current map pack through the game's own loader. */
    private static void runScript(String name) {
        GameDriver.waitFor("free play", () -> GameCanvas.currentScreen == 6 && GameCanvas.gameState == 5, 10000);
        try {
            Method m = GameCanvas.class.getDeclaredMethod("startScript", ResourcePack.class, String.class);
            m.setAccessible(true);
            m.invoke(game, GameCanvas.currentPack, name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Takes the current map's exit to map 1 (each map here has /e1.s), then map 1's exit to the map. */
    private static void toMap(int id) {
        if (GameCanvas.stages[2].value != 1) {
            runScript("/e1.s");
            arrive(1);
        }
        runScript("/e" + id + ".s");
        arrive(id);
    }

    /** Waits for the map, paging any dialogue on the way and declining the road's paid offer (118). */
    private static void arrive(int id) {
        long end = System.currentTimeMillis() + 15000;
        while (!(GameCanvas.stages[2].value == id && GameCanvas.currentScreen == 6 && GameCanvas.gameState == 5)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("map " + id + " not reached (screen " + GameCanvas.currentScreen + ")");
            if (GameCanvas.currentScreen == 8) GameDriver.press(GameDriver.FIRE);
            else if (GameCanvas.currentScreen == 118) GameDriver.press(GameDriver.RSOFT);
            else GameDriver.sleep(50);
        }
    }
}
