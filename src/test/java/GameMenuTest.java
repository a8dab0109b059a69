import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game menu through one game: the left soft key on the map opens the tabs 属性 装备
 * 道具 任务 系统. The new game's bag holds items 1 (weapon, level 1, attack 8), 21 (armour),
 * 3 (weapon, level 10), 4, 34 and 34 (回城石). The steps run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest {
    private static GameCanvas game;

    @BeforeClass
    public static void newGame() {
        GameDriver.newGame();
        game = GameDriver.start();
        // A new player is level 0 until the first experience (checkLevelUp); the steps
        // play a level 1 player, who may wear the level 1 items.
        GameCanvas.player.level = 1;
        GameDriver.holdMonsters();
    }

    @Test
    public void step1EachTabOpensAndReturns() throws Exception {
        giveQuest(1);
        GameDriver.press(GameDriver.LSOFT);
        GameDriver.waitScreen(16, 2000);
        assertEquals(0, game.menuIndex);
        int[] screens = {17, 19, 21, 11};
        for (int tab = 1; tab <= 4; tab++) {
            GameDriver.press(GameDriver.RIGHT);
            assertEquals(tab, game.menuIndex);
            GameDriver.press(GameDriver.FIRE);
            GameDriver.waitScreen(screens[tab - 1], 2000);
            assertPainting();
            if (tab == 3) {
                // the quest's text, scrolled by the held key
                assertTrue(game.dialogLines.length > 0);
                int y = menuY();
                GameDriver.hold(GameDriver.DOWN, () -> menuY() < y - 10, 2000);
                assertTrue(menuY() < y);
            }
            GameDriver.press(GameDriver.RSOFT);
            GameDriver.waitScreen(16, 2000);
            assertEquals(tab, game.menuIndex);
        }
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(0, game.menuIndex);
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(6, 2000);
    }

    @Test
    public void step2EquippingRaisesAttackAndUnequippingRestoresIt() {
        int attack = GameCanvas.player.attack;
        openTab(1, 17);
        // up from the first slot reaches the bag row; its first item is the weapon 1
        GameDriver.press(GameDriver.UP);
        assertEquals(5, game.cursor);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(-11, 2000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(-12, 2000);
        assertEquals("承影（武器）", game.dialogLines[0]);
        secondEntry(-11, 17);
        assertEquals(1, game.deckSlots[0]);
        assertEquals(0, game.bagItems[0]);
        assertEquals(attack + 8, GameCanvas.player.attack);
        // reopened, the cursor stands on the weapon slot
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(17, 2000);
        assertEquals(0, game.cursor);
        secondEntry(-10, 17);
        assertEquals(0, game.deckSlots[0]);
        assertEquals(attack, GameCanvas.player.attack);
        assertEquals(1, countInBag(1));
        closeMenu();
    }

    @Test
    public void step2bOnlyTheItemThatCarriesHpRaisesTheCapOnceAndNoWeaponDoes() {
        int maxHp = GameCanvas.player.maxHp;
        // the armour 21 carrying 生命+100 (effect 27), then two pendants 11 (slot 2) without it
        equip(give(21, 27));
        assertEquals(maxHp + 100, GameCanvas.player.maxHp);
        equip(give(11, 0));
        equip(give(11, 0));
        assertEquals(maxHp + 100, GameCanvas.player.maxHp);
        // a weapon with the effect neither raises nor lowers it
        int weapon = GameDriver.indexInBag(1);
        GameCanvas.bagEffects[weapon] = 27;
        equip(weapon);
        assertEquals(1, game.deckSlots[0]);
        openTab(1, 17);
        secondEntry(-10, 17);
        assertEquals(0, game.deckSlots[0]);
        assertEquals(maxHp + 100, GameCanvas.player.maxHp);
        GameCanvas.bagEffects[GameDriver.indexInBag(1)] = 0;
        closeMenu();
    }

    @Test
    public void step3AnItemAboveThePlayersLevelIsRefused() {
        int attack = GameCanvas.player.attack;
        openTab(1, 17);
        GameDriver.press(GameDriver.UP);
        // the bag row scrolls to the weapon 3 (level 10); the player is level 1
        for (int i = 0; i < 8 && game.bagItems[game.bagCursor] != 3; i++) GameDriver.press(GameDriver.RIGHT);
        assertEquals(3, game.bagItems[game.bagCursor]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(78, 2000);
        assertEquals(0, game.deckSlots[0]);
        assertEquals(attack, GameCanvas.player.attack);
        assertEquals(1, countInBag(3));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(17, 2000);
        closeMenu();
    }

    @Test
    public void step4DiscardingEmptiesTheSlotAndTheBagCompacts() {
        byte first = game.bagItems[0];
        int count = countInBag(first);
        openTab(2, 19);
        secondEntry(-13, 19);
        assertEquals(0, game.bagItems[0]);
        assertEquals(count - 1, countInBag(first));
        // the next slot too: the two gaps close up when the bag opens again
        byte third = game.bagItems[2];
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(-13, 2000);
        // the popup keeps its pointer on 丢弃
        assertEquals(1, game.menuIndex);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(19, 2000);
        assertEquals(0, game.bagItems[1]);
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(19, 2000);
        assertEquals(third, game.bagItems[0]);
        assertEquals(third, GameCanvas.visibleItems[0]);
        closeMenu();
    }

    @Test
    public void step5TheReturnStoneTakesThePlayerBackToTown() {
        GameDriver.toMap1();
        int stones = countInBag(34);
        openTab(2, 19);
        for (int i = 0; i < 3 && game.bagItems[game.bagCursor] != 34; i++) GameDriver.press(GameDriver.RIGHT);
        assertEquals(34, game.bagItems[game.bagCursor]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(-13, 2000);
        assertEquals("使用", game.optionLines[1]);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("map 0", () -> GameCanvas.stages[2].value == 0 && GameCanvas.currentScreen == 6 && GameCanvas.gameState == 5, 8000);
        assertEquals(5, GameCanvas.player.posX / 16);
        assertEquals(5, GameCanvas.player.posY / 16);
        assertEquals(stones - 1, countInBag(34));
        GameDriver.holdMonsters();
        // the player walks on from there
        GameDriver.hold(GameDriver.RIGHT, () -> GameDriver.tileX() >= 7, 5000);
        assertEquals(7, GameDriver.tileX());
    }

    @Test
    public void step6AHotkeySetInTheSystemMenuCastsTheChosenSkill() {
        // a new player knows the first skill (灵蛇破云剑, 8 mana); key 0 holds the fifth
        int mp = GameCanvas.player.mp;
        GameDriver.press('0');
        assertEquals(mp, GameCanvas.player.mp);
        openTab(4, 11);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(46, 2000);
        assertPainting();
        assertHints();
        // skill 0, then the first key (0) of 0/1/3/7/9
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(40, 2000);
        assertPainting();
        assertHints();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(4, 2000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(40, 2000);
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(46, 2000);
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(11, 2000);
        assertPainting();
        // 返回游戏
        assertEquals(0, game.menuIndex);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(6, 2000);
        GameDriver.press('0');
        // 8 mana, less what the regeneration gave back meanwhile
        assertTrue(GameCanvas.player.mp <= mp - 7);
    }

    @Test
    public void step7SystemMenuSoundAndHelp() {
        openTab(4, 11);
        GameDriver.press(GameDriver.DOWN);
        int sound = GameCanvas.soundOn;
        GameDriver.press(GameDriver.FIRE);
        assertNotEquals(sound, GameCanvas.soundOn);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(sound, GameCanvas.soundOn);
        assertEquals("the music plays again", Player.STARTED, game.musicPlayer.getState());
        // 游戏帮助 and back
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(3, 2000);
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(11, 2000);
        assertEquals("返回主菜单", game.dialogLines[5]);
        assertPainting();
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(16, 2000);
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(6, 2000);
    }

    @Test
    public void step8ReturnToMainMenuClearsTheGame() {
        openTab(4, 11);
        GameDriver.press(GameDriver.UP);
        assertEquals(5, game.menuIndex);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(2, 2000);
        assertNull(GameCanvas.player);
        assertEquals(0, GameCanvas.actorCount);
    }

    /** From the map: opens the game menu and the given tab. */
    private static void openTab(int tab, int screen) {
        GameDriver.press(GameDriver.LSOFT);
        GameDriver.waitScreen(16, 2000);
        while (game.menuIndex != tab) GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(screen, 2000);
    }

    /** Puts the item with the effect into the bag's first free slot, and returns the slot. */
    private static int give(int id, int effect) {
        int free = GameDriver.indexInBag(0);
        game.bagItems[free] = (byte) id;
        GameCanvas.bagEffects[free] = (byte) effect;
        return free;
    }

    /** Equips the bag slot's item from the equipment tab, back on the map after. */
    private static void equip(int slot) {
        openTab(1, 17);
        GameDriver.press(GameDriver.UP);
        for (int i = 0; i < 8 && game.bagCursor != slot; i++) GameDriver.press(GameDriver.RIGHT);
        assertEquals(slot, game.bagCursor);
        secondEntry(-11, 17);
        closeMenu();
    }

    /** Fire opens the popup, whose second entry is chosen; then the screen comes. */
    private static void secondEntry(int popup, int then) {
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(popup, 2000);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(then, 2000);
    }

    /** Back to the game menu and the map. */
    private static void closeMenu() {
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(16, 2000);
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(6, 2000);
    }

    private static int menuY() {
        return ((Integer) GameDriver.field("menuY")).intValue();
    }

    private static int countInBag(int id) {
        int n = 0;
        for (int i = 0; i < game.bagItems.length; i++) if (game.bagItems[i] == id) n++;
        return n;
    }

    /** The frames go on: paint ran without an exception (run() waits for each frame). */
    private static void assertPainting() {
        int tick = GameCanvas.gameTick;
        GameDriver.waitFor("frames on screen " + GameCanvas.currentScreen, () -> GameCanvas.gameTick > tick + 5, 2000);
    }

    /** The hotkey screens' two hint lines stand one above the other over the bottom edge. */
    private static void assertHints() {
        int h = GameCanvas.screenHeight, line = game.lineHeight;
        assertTrue(GameDriver.lightIn(h - 4 * line + 5, h - 3 * line + 5));
        assertTrue(GameDriver.lightIn(h - 3 * line + 5, h - 2 * line + 5));
    }

    /** No map of the chapter gives a quest before the story does: the quest panel (script M). */
    private static void giveQuest(int id) throws Exception {
        Method m = GameCanvas.class.getDeclaredMethod("showQuest", int.class);
        m.setAccessible(true);
        m.invoke(game, id);
        GameDriver.waitScreen(-33, 2000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(6, 2000);
    }
}
