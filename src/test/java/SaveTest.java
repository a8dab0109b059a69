import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Save and continue in one JVM (memory RMS): the system menu's 保存游戏 writes "rms1";
 * after 返回主菜单, 继续游戏 puts the player back on the saved map and cell with the saved values.
 */
public class SaveTest {
    @Test
    public void saveThenContinueRestoresMapCellPlayerBagAndEquipment() {
        GameDriver.newGame();
        GameCanvas game = GameDriver.start();
        // a level 3 player with gold, hurt, on map 1 a few cells from its start (2,6), wearing the
        // weapon 1 (attack +8) taken from the bag
        GameDriver.toMap1();
        GameDriver.hold(GameDriver.RIGHT, () -> GameDriver.tileX() >= 5, 5000);
        int x = GameCanvas.player.posX / 16, y = GameCanvas.player.posY / 16;
        Actor p = GameCanvas.player;
        p.level = 3;
        p.exp = 500;
        p.gold = 1234;
        p.hp = 77;
        p.mp = 30;
        menu(1, 17);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(17, 2000);
        assertEquals(1, game.deckSlots[0]);
        int attack = p.attack;
        byte[] bag = game.bagItems.clone();
        GameDriver.press(GameDriver.RSOFT);
        GameDriver.waitScreen(16, 2000);

        // 系统 → 保存游戏 (entry 3) → 保存中... → 保存成功; any key back to the system menu
        while (game.menuIndex != 4) GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(11, 2000);
        for (int i = 0; i < 3; i++) GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(96, 3000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(11, 2000);
        // 返回主菜单, two entries below 保存游戏
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(5, game.menuIndex);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(2, 2000);
        assertNull(GameCanvas.player);

        // 继续游戏 is entry 1 now that "rms1" exists
        GameDriver.waitFor("the title to take keys", () -> ((Integer) GameDriver.field("menuTimer")).intValue() >= 115, 5000);
        GameDriver.menuTo(1);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the saved map", () -> GameCanvas.currentScreen == 6 && GameCanvas.gameState == 5, 10000);
        p = GameCanvas.player;
        assertEquals(1, GameCanvas.stages[2].value);
        assertEquals(x, p.posX / 16);
        assertEquals(y, p.posY / 16);
        assertEquals(3, p.level);
        assertEquals(500, p.exp);
        assertEquals(1234, p.gold);
        assertEquals(77, p.hp);
        assertEquals(30, p.mp);
        assertEquals(attack, p.attack);
        assertEquals(1, game.deckSlots[0]);
        assertArrayEquals(bag, game.bagItems);
        // the next map entry places the player at that map's start again
        assertEquals(0, GameCanvas.stages[25].value);
    }

    /** From the map: the game menu's tab. */
    private static void menu(int tab, int screen) {
        GameDriver.press(GameDriver.LSOFT);
        GameDriver.waitScreen(16, 2000);
        GameCanvas game = GameDriver.start();
        while (game.menuIndex != tab) GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitScreen(screen, 2000);
    }
}
