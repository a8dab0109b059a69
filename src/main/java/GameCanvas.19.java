import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GameCanvas —— 游戏画布：界面状态切换、装备与背包逻辑及渲染。
 */
public class GameCanvas extends Canvas implements Runnable {
    private Screen midlet;
    public Image cardImage;
    public static int tick;
    public byte[] recordData;
    public byte gridColumns;
    public Image highlightImage;
    public String[] detailLines; // 物品说明文本（已按宽度折行）
    private byte itemEffectCount; // 当前物品的附加效果数量
    public byte[] equippedItems; // 装备槽物品ID
    public byte[] listItems;
    public static byte[] bagEffects; // 背包物品效果码
    public static byte[] bagUpgrades; // 背包物品强化等级
    public byte[] equippedEffects; // 装备槽效果码
    public byte[] equippedUpgrades; // 装备槽强化等级
    public byte[] dropUpgrades;
    public byte[] chestEffects;
    public byte[] chestUpgrades;
    public byte[] dropEffects;
    public int cursorColumn;
    public int cursorIndex;
    public int bagIndex;
    public int listScroll;
    private int panelHeight;
    public int transitionStep; // 过渡动画步数
    public int transitionColumn;

    // 防篡改校验值，运行时与 GuardTable.entries 比对

    // 效果码是否包含第 6 种效果
    private boolean hasManaEffect(byte effect) {
        // If the guard value does not match, each method here quietly does nothing, or returns
        // false.
        if (guardKey6 != GuardTable.entries[6]) {
            return false;
        }
        if (effect != 28 && effect != 30 && effect != 32 && effect != 34 && effect != 35 && effect != 37 && effect != 38 && effect != 39) {
            return false;
        }
        return true;
    }

    /**
     * 生成物品说明文本（名称、强化、属性、效果、需求等级、价格），写入 detailLines。
     */
    private void selectItem(byte[] items, int index) {
        if (guardKey7 != GuardTable.entries[7]) {
            return;
        }
        byte itemId = items[index];
        // An id of 0 or below is an empty slot, and its detail text is cleared.
        if (itemId <= 0) {
            detailLines = wrapText("", 100, textFont, '\n');
            return;
        }
        // 按当前界面选择效果码来源
        if (currentScreen == 17) {
            if (cursorIndex < 5) {
                items = equippedEffects;
                if (currentScreen == 81) {
                    items = chestEffects;
                }
            } else {
                items = bagEffects;
            }
        } else if (currentScreen == 81) {
            if (cursorIndex < 2) {
                items = chestEffects;
            } else {
                items = bagEffects;
            }
        } else if (currentScreen == 69) {
            items = dropEffects;
        } else if (currentScreen == 57 || currentScreen == 67 || currentScreen == 19) {
            items = bagEffects;
        }
        // Effect codes map to a number of extra effects. 10-13 and 25-28 give one, 14-19 and 29-34
        // give two, 20-23 and 35-38 give three, and 24 and 39 give four. Any other code gives
        // none. Only codes 25-39 can name effects 5 and 6.
        itemEffectCount = 0;
        if (items[index] > 9 && items[index] < 14 || items[index] > 24 && items[index] < 29) {
            itemEffectCount = 1;
        } else if (items[index] > 13 && items[index] < 20 || items[index] > 28 && items[index] < 35) {
            itemEffectCount = 2;
        } else if (items[index] > 19 && items[index] < 24 || items[index] > 34 && items[index] < 39) {
            itemEffectCount = 3;
        } else if (items[index] == 24 || items[index] == 39) {
            itemEffectCount = 4;
        }
        String effect1 = null;
        String effect2 = null;
        String effect3 = null;
        String effect4 = null;
        switch (itemEffectCount) {
            case 1:
                switch (items[index]) {
                    case 10:
                    case 25:
                        effect1 = effectNames[1];
                        break;
                    case 11:
                    case 26:
                        effect1 = effectNames[2];
                        break;
                    case 12:
                        effect1 = effectNames[3];
                        break;
                    case 13:
                        effect1 = effectNames[4];
                        break;
                    case 27:
                        effect1 = effectNames[5];
                        break;
                    case 28:
                        effect1 = effectNames[6];
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (items[index]) {
                    case 14:
                    case 29:
                        effect1 = effectNames[1];
                        effect2 = effectNames[2];
                        break;
                    case 15:
                        effect1 = effectNames[1];
                        effect2 = effectNames[4];
                        break;
                    case 16:
                        effect1 = effectNames[1];
                        effect2 = effectNames[3];
                        break;
                    case 17:
                        effect1 = effectNames[2];
                        effect2 = effectNames[4];
                        break;
                    case 18:
                        effect1 = effectNames[2];
                        effect2 = effectNames[3];
                        break;
                    case 19:
                        effect1 = effectNames[3];
                        effect2 = effectNames[4];
                        break;
                    case 30:
                        effect1 = effectNames[1];
                        effect2 = effectNames[6];
                        break;
                    case 31:
                        effect1 = effectNames[1];
                        effect2 = effectNames[5];
                        break;
                    case 32:
                        effect1 = effectNames[2];
                        effect2 = effectNames[6];
                        break;
                    case 33:
                        effect1 = effectNames[2];
                        effect2 = effectNames[5];
                        break;
                    case 34:
                        effect1 = effectNames[5];
                        effect2 = effectNames[6];
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (items[index]) {
                    case 20:
                        effect1 = effectNames[1];
                        effect2 = effectNames[2];
                        effect3 = effectNames[4];
                        break;
                    case 21:
                        effect1 = effectNames[1];
                        effect2 = effectNames[2];
                        effect3 = effectNames[3];
                        break;
                    case 22:
                        effect1 = effectNames[2];
                        effect2 = effectNames[3];
                        effect3 = effectNames[4];
                        break;
                    case 23:
                        effect1 = effectNames[1];
                        effect2 = effectNames[3];
                        effect3 = effectNames[4];
                        break;
                    case 35:
                        effect1 = effectNames[1];
                        effect2 = effectNames[2];
                        effect3 = effectNames[6];
                        break;
                    case 36:
                        effect1 = effectNames[1];
                        effect2 = effectNames[2];
                        effect3 = effectNames[5];
                        break;
                    case 37:
                        effect1 = effectNames[2];
                        effect2 = effectNames[5];
                        effect3 = effectNames[6];
                        break;
                    case 38:
                        effect1 = effectNames[1];
                        effect2 = effectNames[5];
                        effect3 = effectNames[6];
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (items[index]) {
                    case 24:
                        effect1 = effectNames[1];
                        effect2 = effectNames[2];
                        effect3 = effectNames[3];
                        effect4 = effectNames[4];
                        break;
                    case 39:
                        effect1 = effectNames[1];
                        effect2 = effectNames[2];
                        effect3 = effectNames[5];
                        effect4 = effectNames[6];
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // 按当前界面选择强化等级来源
        if (currentScreen == 17) {
            if (cursorIndex < 5) {
                items = equippedUpgrades;
                if (currentScreen == 81) {
                    items = chestUpgrades;
                }
            } else {
                items = bagUpgrades;
            }
        } else if (currentScreen == 81) {
            if (cursorIndex < 2) {
                items = chestUpgrades;
            } else {
                items = bagUpgrades;
            }
        } else if (currentScreen == 69) {
            items = dropUpgrades;
        } else if (currentScreen == 57 || currentScreen == 67 || currentScreen == 19) {
            items = bagUpgrades;
        }
        // Item ids start at 1, so the stats row is id - 1. Rows 0..24 have stat columns; from row
        // 25 on, the text comes from itemDescriptions[statIndex - 25], and column [2] is used as a
        // category index instead of a level.
        byte statIndex = (byte) (itemId - 1);
        if (statIndex < 25) {
            byte labelIndex = itemStats[statIndex][0];
            if (statIndex >= 10 && statIndex <= 19) {
                labelIndex = 0;
            }
            // The upgrade line shows level + 1, so a stored 0 reads as 1. The bonus follows the
            // same formula used in equip and unequip: 2u below 6, else u*(u-3). For example u=5
            // gives +10, u=6 gives +18 and u=8 gives +40.
            detailLines = wrapText(new StringBuffer().append(cardNames[statIndex]).append("\n").append(itemLabels[2]).append("   ").append(items[index] + 1)
                    .append("\n").append(itemLabels[labelIndex]).append("   ").append(itemStats[statIndex][3])
                    .append(items[index] > 0
                    ? new StringBuffer().append("+").append(items[index] < 6 ? items[index] * 2 : items[index] * (2 + items[index] - 5))
                    .toString() : "").append("\n")
                    .append(effect1 == null ? "" : new StringBuffer().append(effect1).append("\n").toString())
                    .append(effect2 == null ? "" : new StringBuffer().append(effect2).append("\n").toString())
                    .append(effect3 == null ? "" : new StringBuffer().append(effect3).append("\n").toString())
                    .append(effect4 == null ? "" : new StringBuffer().append(effect4).append("\n").toString()).append(itemLabels[3])
                    .append("   ").append(itemStats[statIndex][2]).append("\n")
                    .append(currentScreen != 67 && (currentScreen != 19 || stages[2].value >= 2) ? ""
                    : new StringBuffer().append(itemLabels[4]).append("   ").append(itemStats[statIndex][6] * 50).toString()).toString(),
                    150, textFont, '\n');
        } else {
            detailLines = wrapText(new StringBuffer().append(cardNames[statIndex]).append("(").append(itemCategories[itemStats[statIndex][2]]).append(")").append("\n")
                    .append(itemDescriptions[statIndex - 25]).toString(), 150, textFont, '\n');
        }
    }

    // 紧凑背包：把后面的物品前移填补空位
    private void compactItems(byte[] items) {
        if (guardKey4 != GuardTable.entries[4]) {
            return;
        }
        // Storage moves its own effect and upgrade arrays along with its items.
        byte[] effects = items == storageItems ? storageAttributes : bagEffects;
        byte[] upgrades = items == storageItems ? storageGrades : bagUpgrades;
        // Ids of 0 or below count as empty. The item, effect and upgrade arrays are always moved
        // together.
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] <= 0) {
                // Each pass shifts the tail left by one. items[next] is always empty when
                // written, so no item is overwritten.
                for (int next = slot; next < items.length - 1; next++) {
                    if (items[next + 1] > 0) {
                        items[next] = items[next + 1];
                        effects[next] = effects[next + 1];
                        upgrades[next] = upgrades[next + 1];
                        items[next + 1] = 0;
                        effects[next + 1] = 0;
                        upgrades[next + 1] = 0;
                    }
                }
            }
        }
        // The list is rebuilt because bag positions have changed.
        refreshBagList(listScroll);
    }

    // 卸下装备槽物品放入背包空位，并扣除其属性加成
    private boolean unequip(int slot) {
        if (guardKey2 != GuardTable.entries[2]) {
            return false;
        }
        int placed = 0;
        int free = 0;
        // The first slot whose id is exactly 0 takes the item. If the bag has none, nothing
        // changes and false is returned.
        while (free < bagItems.length) {
            if (bagItems[free] != 0) {
                free++;
                continue;
            }
            bagItems[free] = equippedItems[slot];
            bagEffects[free] = equippedEffects[slot];
            bagUpgrades[free] = equippedUpgrades[slot];
            placed = 1;
            break;
        }
        // Stats are removed only after the item has found a bag slot, so a full bag leaves the
        // player unchanged.
        if (placed != 0) {
            applyItemStats(equippedItems[slot] - 1, -1);
            if (equippedUpgrades[slot] > 0) {
                // Upgrade bonuses go to attack for slot 0 and to defense for every other slot.
                if (slot == 0) {
                    player.attack -= equippedUpgrades[slot] < 6 ? equippedUpgrades[slot] * 2 : equippedUpgrades[slot] * (2 + equippedUpgrades[slot] - 5);
                } else {
                    player.defense -= equippedUpgrades[slot] < 6 ? equippedUpgrades[slot] * 2 : equippedUpgrades[slot] * (2 + equippedUpgrades[slot] - 5);
                }
            }
            if (hasHealthEffect(equippedEffects[slot])) {
                // After the cap drops by 100, current HP or MP is clamped so it never exceeds the
                // new maximum.
                player.maxHp -= 100;
                if (player.hp > player.maxHp) {
                    player.hp = player.maxHp;
                }
            }
            if (hasManaEffect(equippedEffects[slot])) {
                player.maxMp -= 100;
                if (player.mp > player.maxMp) {
                    player.mp = player.maxMp;
                }
            }
            equippedItems[slot] = 0;
            equippedEffects[slot] = 0;
            equippedUpgrades[slot] = 0;
            refreshBagList(listScroll);
            return true;
        }
        return false;
    }

    // 界面切换的百叶窗过渡动画，返回 false 表示动画结束
    public boolean drawFade(Graphics graphics, boolean closing) {
        if (guardKey2 != GuardTable.entries[2]) {
            return false;
        }
        graphics.setColor(0);
        transitionColumn = 0;
        while (transitionColumn < 14) {
            // There are 14 bars, 20 px apart and starting 160 px off the left edge. A bar widens
            // by 2 px per column when closing (0..26) and narrows when opening (18..-8).
            graphics.fillRect((transitionStep + transitionColumn) * 20 - 160, 0, closing ? 2 * transitionColumn : 18 - 2 * transitionColumn, screenHeight);
            transitionColumn++;
        }
        graphics.fillRect(closing ? (transitionStep + transitionColumn) * 20 - 160 : -160, 0, closing ? screenWidth + 50 : transitionStep * 20, screenHeight);
        transitionStep++;
        if (transitionStep > 14) {
            transitionStep = 0;
            if (!closing) {
                // The last opening frame blacks out the whole screen.
                graphics.fillRect(0, 0, screenWidth, screenHeight);
            }
            return false;
        }
        return true;
    }

    // 把背包中选中的物品装备到对应槽位（满足等级要求时），原装备换回背包
    private boolean equipItem(int listIndex) {
        if (guardKey6 != GuardTable.entries[6]) {
            return false;
        }
        // listItems[listIndex] and bagIndex must refer to the same item, because the effect and
        // upgrade values are taken from the bag arrays at bagIndex.
        byte slotType = itemStats[listItems[listIndex] - 1][0];
        // If the player's level is below the requirement in column [2], nothing changes and false
        // is returned.
        if (player.level >= itemStats[listItems[listIndex] - 1][2]) {
            if (equippedItems[slotType] == 0) {
                equippedItems[slotType] = listItems[listIndex];
                equippedEffects[slotType] = bagEffects[bagIndex];
                equippedUpgrades[slotType] = bagUpgrades[bagIndex];
                bagItems[bagIndex] = 0;
                bagEffects[bagIndex] = 0;
                bagUpgrades[bagIndex] = 0;
                applyItemStats(equippedItems[slotType] - 1, 1);
                if (equippedUpgrades[slotType] > 0) {
                    if (slotType == 0) {
                        player.attack += equippedUpgrades[slotType] < 6 ? equippedUpgrades[slotType] * 2 : equippedUpgrades[slotType] * (2 + equippedUpgrades[slotType] - 5);
                    } else {
                        player.defense += equippedUpgrades[slotType] < 6 ? equippedUpgrades[slotType] * 2 : equippedUpgrades[slotType] * (2 + equippedUpgrades[slotType] - 5);
                    }
                }
                if (slotType != 0) {
                    if (hasHealthEffect(equippedEffects[1])) {
                        player.maxHp += 100;
                    }
                    if (hasManaEffect(equippedEffects[1])) {
                        player.maxMp += 100;
                    }
                }
            } else {
                // Occupied slot: the old item's upgrade bonus and HP/MP caps are removed, then it
                // swaps places with the bag entry at bagIndex.
                byte oldItem = equippedItems[slotType];
                byte oldEffect = equippedEffects[slotType];
                byte oldUpgrade = equippedUpgrades[slotType];
                if (oldUpgrade > 0) {
                    if (slotType == 0) {
                        player.attack -= equippedUpgrades[slotType] < 6 ? equippedUpgrades[slotType] * 2 : equippedUpgrades[slotType] * (2 + equippedUpgrades[slotType] - 5);
                    } else {
                        player.defense -= equippedUpgrades[slotType] < 6 ? equippedUpgrades[slotType] * 2 : equippedUpgrades[slotType] * (2 + equippedUpgrades[slotType] - 5);
                    }
                }
                // Current HP and MP are saved before the old item's +100 caps are removed and the
                // values clamped. They are restored only if the new item also carries that effect,
                // so swapping between two such items keeps the player's current HP or MP instead
                // of the clamped value.
                int savedHp = player.hp;
                int savedMp = player.mp;
                if (slotType != 0) {
                    if (hasHealthEffect(oldEffect)) {
                        player.maxHp -= 100;
                        if (player.hp > player.maxHp) {
                            player.hp = player.maxHp;
                        }
                    }
                    if (hasManaEffect(oldEffect)) {
                        player.maxMp -= 100;
                        if (player.mp > player.maxMp) {
                            player.mp = player.maxMp;
                        }
                    }
                }
                equippedEffects[slotType] = bagEffects[bagIndex];
                equippedUpgrades[slotType] = bagUpgrades[bagIndex];
                // This must run before the item id is overwritten on the next line, so that the
                // outgoing item's attack or defense is the one subtracted. Swapping the two lines
                // would subtract the new item's bonus and then add it back, leaving the old bonus
                // on the player.
                applyItemStats(equippedItems[slotType] - 1, -1);
                equippedItems[slotType] = listItems[listIndex];
                bagItems[bagIndex] = oldItem;
                bagEffects[bagIndex] = oldEffect;
                bagUpgrades[bagIndex] = oldUpgrade;
                applyItemStats(equippedItems[slotType] - 1, 1);
                if (equippedUpgrades[slotType] > 0) {
                    if (slotType == 0) {
                        player.attack += equippedUpgrades[slotType] < 6 ? equippedUpgrades[slotType] * 2 : equippedUpgrades[slotType] * (2 + equippedUpgrades[slotType] - 5);
                    } else {
                        player.defense += equippedUpgrades[slotType] < 6 ? equippedUpgrades[slotType] * 2 : equippedUpgrades[slotType] * (2 + equippedUpgrades[slotType] - 5);
                    }
                }
                if (slotType != 0) {
                    if (hasHealthEffect(equippedEffects[1])) {
                        player.maxHp += 100;
                        player.hp = savedHp;
                    }
                    if (hasManaEffect(equippedEffects[1])) {
                        player.maxMp += 100;
                        player.mp = savedMp;
                    }
                }
            }
            refreshBagList(listScroll);
            return true;
        }
        return false;
    }

    // 按物品类型把属性加成加到（sign=1）或减出（sign=-1）玩家属性
    private void applyItemStats(int statIndex, int sign) {
        if (guardKey3 != GuardTable.entries[3]) {
            return;
        }
        switch (itemStats[statIndex][0]) {
            case 0:
            case 2:
            case 3:
            case 4:
                player.attack += sign * itemStats[statIndex][3];
                break;
            case 1:
                player.defense += sign * itemStats[statIndex][4];
                break;
            default:
                break;
        }
    }

    // 切换到指定界面并做一次性初始化
    private void openGameMenuItem(int screen) {
        if (guardKey1 != GuardTable.entries[1]) {
            return;
        }
        // Cursor and scroll state resets on every switch, so no screen inherits a stale selection.
        listScroll = 0;
        bagIndex = 0;
        cursorColumn = 0;
        cursorIndex = 0;
        switch (screen) {
            case 0:
                menuIndex = 0;
                returnState = 15;
                currentScreen = 16;
                break;
            case 1:
                if (equipmentImage == null) {
                    equipmentImage = loadImage("/eq.png");
                }
                refreshBagList(0);
                returnState = 15;
                listScroll = 0;
                bagIndex = 0;
                cursorColumn = 0;
                cursorIndex = 0;
                menuIndex = 0;
                compactItems(bagItems);
                arrangeItems(bagItems);
                for (int slot = 0; slot < equippedItems.length; slot++) {
                    // Icons load lazily from "/<id>.png" and are cached by id. Only equipped items
                    // not yet loaded are read.
                    if (equippedItems[slot] > 0 && itemImages[equippedItems[slot]] == null) {
                        itemImages[equippedItems[slot]] = loadImage(new StringBuffer().append("/").append(equippedItems[slot]).append(".png").toString());
                    }
                }
                if (pointerImage == null) {
                    pointerImage = loadImage("/selarr.png");
                }
                // currentScreen must be set before selectItem, because that method picks its
                // effect and upgrade arrays by the current screen.
                currentScreen = 17;
                selectItem(equippedItems, 0);
                break;
            case 2:
                arrangeItems(bagItems);
                listScroll = 0;
                bagIndex = 0;
                cursorColumn = 0;
                cursorIndex = 0;
                compactItems(bagItems);
                // The shop gets a fresh 16-slot stock each time it opens.
                shopItems = new byte[16];
                refreshBagIcons(0);
                // The caller's screen is captured before currentScreen becomes 19, so leaving the
                // shop returns there.
                returnState = currentScreen;
                menuIndex = 0;
                if (pointerImage == null) {
                    pointerImage = loadImage("/selarr.png");
                }
                currentScreen = 19;
                selectItem(shopItems, 0);
                break;
            case 3:
                menuIndex = 0;
                // The panel is taller on 240-px-wide screens.
                if (screenWidth == 240) {
                    panelHeight = 90;
                } else {
                    panelHeight = 63;
                }
                menuScroll = 0;
                updateQuestText();
                currentScreen = 21;
                break;
            case 4:
                openGameMenu();
                break;
            default:
                break;
        }
    }
}
