import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Key handlers only set the boolean flags. handleInput consumes at most one of them per call, in a
 * fixed priority order. Every guarded method silently does nothing when its guardKeyN differs from
 * GuardTable.guards[N], so these public static keys must not be changed.
 */
public class GameCanvas extends Canvas implements Runnable {
    public boolean attackPressed;
    public boolean puzzleFailed;
    public boolean menuRequested;
    public boolean potionPressed;
    public boolean blockedRight;
    public boolean blockedLeft;
    public boolean backRequested;
    public boolean blockedUp;
    public boolean saveRequested;
    public boolean loadRequested;
    public boolean confirmPressed;
    public boolean helpRequested;
    public boolean rechargeRequested;
    public boolean cancelPressed;
    public boolean pauseRequested;
    private Screen controller;
    private byte menuState;
    private byte delay;
    private int menuY;
    private int[] cellMarks;
    private String dialogText;
    public String pendingText;
    public byte columnCount;
    public int buttonWidth;
    public int buttonHeight;
    private Image barImage;
    private Image bgImage3;
    public static String[] accessoryTypes;

    private void showPopup(int type) {
        if (guardKey0 != GuardTable.guards[0]) {
            return;
        }
        // Types -1 and 0 restart frameCounter and leave dialogText and menuState as they were.
        // Every other type keeps frameCounter running.
        if (type == -1) {
            frameCounter = 0;
            buttonWidth = smallFont.stringWidth("任务完成") + 10;
            buttonHeight = lineHeight + 8;
            currentScreen = 30;
        } else if (type == 0) {
            frameCounter = 0;
            buttonWidth = smallFont.stringWidth("任务失败") + 14;
            buttonHeight = lineHeight + 18;
            currentScreen = 13;
        } else if (type == 1) {
            buttonWidth = smallFont.stringWidth("金钱不足") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "金钱不足";
            menuState = 1;
            currentScreen = 26;
        } else if (type == 2) {
            buttonWidth = smallFont.stringWidth("等级不够") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "等级不够";
            menuState = 1;
            currentScreen = 27;
        } else if (type == 3) {
            buttonWidth = smallFont.stringWidth("背包已满") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "背包已满";
            menuState = 1;
            currentScreen = 28;
        } else if (type == 4) {
            buttonWidth = smallFont.stringWidth("正在保存数据") + 10;
            buttonHeight = lineHeight + 8;
            menuState = 0;
            dialogText = "正在保存数据";
            currentScreen = 29;
        } else if (type == 7) {
            // Types 7, 9 and 10 size the popup from statusText, itemName and attrText, not from
            // dialogText. Those fields must be set, and non-null, before the call, because
            // Font.stringWidth rejects null.
            buttonWidth = smallFont.stringWidth(statusText) + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "合成物品已满";
            menuState = 0;
            currentScreen = 35;
        } else if (type == 8) {
            buttonWidth = smallFont.stringWidth("合成物品不足") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "合成物品不足";
            menuState = 1;
            currentScreen = 32;
        } else if (type == 9) {
            buttonWidth = smallFont.stringWidth(itemName) + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "物品无变化";
            menuState = 0;
            currentScreen = 36;
        } else if (type == 10) {
            buttonWidth = smallFont.stringWidth(attrText) + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "物品属性提高";
            menuState = 2;
            currentScreen = 37;
        } else if (type == 11) {
            buttonWidth = smallFont.stringWidth("金钱不足") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "金钱不足";
            menuState = 1;
            currentScreen = 41;
        } else if (type == 12) {
            buttonWidth = smallFont.stringWidth("已具有此技能") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "已具有此技能";
            menuState = 0;
            currentScreen = 12;
        } else if (type == 13) {
            buttonWidth = smallFont.stringWidth("未具有前一等级技能") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "未具有前一等级技能";
            menuState = 1;
            currentScreen = 14;
        } else if (type == 14) {
            buttonWidth = smallFont.stringWidth("技能学习成功!") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "技能学习成功";
            menuState = 2;
            currentScreen = 7;
        } else if (type == 15) {
            buttonWidth = smallFont.stringWidth("购买成功") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "购买成功";
            menuState = 2;
            currentScreen = 68;
        } else if (type == 16) {
            buttonWidth = smallFont.stringWidth("出售成功") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "出售成功";
            menuState = 2;
            currentScreen = 18;
        } else if (type == 17) {
            buttonWidth = smallFont.stringWidth("宝石不能装备") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "宝石不能装备";
            menuState = 0;
            currentScreen = 45;
        } else if (type == 18) {
            buttonWidth = smallFont.stringWidth("存储成功") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "存储成功";
            menuState = 2;
            currentScreen = 71;
        } else if (type == 19) {
            buttonWidth = smallFont.stringWidth("银行空间已满") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "银行空间已满";
            menuState = 1;
            currentScreen = 70;
        } else if (type == 20) {
            buttonWidth = smallFont.stringWidth("支取成功") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "支取成功";
            menuState = 2;
            currentScreen = 72;
        } else if (type == 21) {
            buttonWidth = smallFont.stringWidth("背包已满") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "背包已满";
            menuState = 1;
            currentScreen = 73;
        } else if (type == 22) {
            buttonWidth = smallFont.stringWidth("清洗成功") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "清洗成功";
            menuState = 2;
            currentScreen = 76;
        } else if (type == 23) {
            buttonWidth = smallFont.stringWidth("金钱不足") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "金钱不足";
            menuState = 1;
            currentScreen = 75;
        } else if (type == 24) {
            buttonWidth = smallFont.stringWidth("物品不匹配") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "物品不匹配";
            menuState = 1;
            currentScreen = 79;
        } else if (type == 25) {
            buttonWidth = smallFont.stringWidth("等级不够") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "等级不够";
            menuState = 1;
            currentScreen = 78;
        } else if (type == 26) {
            buttonWidth = smallFont.stringWidth("背包已满") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "背包已满";
            menuState = 1;
            currentScreen = 80;
        } else if (type == 27) {
            buttonWidth = smallFont.stringWidth("物品不匹配") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "物品不匹配";
            menuState = 1;
            currentScreen = 33;
        } else if (type == 28) {
            buttonWidth = smallFont.stringWidth("物品等级已满") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "物品等级已满";
            menuState = 0;
            currentScreen = 34;
        } else if (type == 29) {
            buttonWidth = smallFont.stringWidth("已具有此属性") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "已具有此属性";
            menuState = 0;
            currentScreen = 31;
        } else if (type == 30) {
            buttonWidth = smallFont.stringWidth("设置成功") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "设置成功";
            menuState = 2;
            currentScreen = 4;
        } else if (type == 31) {
            buttonWidth = smallFont.stringWidth("保存成功") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "保存成功";
            menuState = 2;
            currentScreen = 96;
        } else if (type == 32) {
            buttonWidth = smallFont.stringWidth("金钱不足") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "金钱不足";
            menuState = 1;
            currentScreen = 98;
        } else if (type == 33) {
            buttonWidth = smallFont.stringWidth("等级不够") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "等级不够";
            menuState = 1;
            currentScreen = 99;
        } else if (type == 34) {
            buttonWidth = smallFont.stringWidth("请您先将装备卸下") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "请您先将装备卸下";
            menuState = 0;
            currentScreen = -4;
        }
        // This runs for every type, including values with no branch (such as 5, 6, or above 34).
        // For those, only delay changes and the current screen stays.
        delay = 50;
    }

    // Draws each digit by clipping one cell out of a strip of ten digit glyphs.
    public static void drawNumber(Graphics g, String str, Image img, int x, int y) {
        if (guardKey1 != GuardTable.guards[1]) {
            return;
        }
        int digit = 0;
        int height = img.getHeight();
        // The strip must be exactly ten cells of equal width. Any remainder of the width divided
        // by 10 is ignored.
        int width = img.getWidth() / 10;
        // The clip is left at the last cell on return, so callers that draw afterwards must reset
        // it themselves.
        for (int i = 0; i < str.length(); i++) {
            digit = str.charAt(i) - 48;
            g.setClip(x + (i * width), y, width, height);
            // The strip is drawn shifted so that glyph `digit` lands in cell i. For example, with
            // width 8, x 0, i 2 and digit 5, the clip covers 16..24 and the strip starts at
            // (2-5)*8 = -24, so glyph 5 (40..48 in the strip) shows at 16..24. A character outside
            // '0'..'9' gives a digit outside 0..9 and shows whatever falls in that cell, often
            // nothing.
            g.drawImage(img, x + ((i - digit) * width), y, 0);
        }
    }

    public void openGameMenu() {
        if (guardKey6 != GuardTable.guards[6]) {
            return;
        }
        menuIndex = 0;
        // Entries are separated by '\n' and wrapped to screenWidth - 35, the same width
        // setDialogMode uses.
        dialogLines = wrapText("返回游戏\n声音开关\n热键设置\n保存游戏\n游戏帮助\n返回主菜单\n", screenWidth - 35, textFont, '\n');
        currentScreen = 11;
        frameCounter = 0;
    }

    private void setDialogMode(byte mode) {
        if (guardKey6 != GuardTable.guards[6]) {
            return;
        }
        switch (mode) {
            case 23:
                dialogLines = wrapText("购买装备\n出售物品\n", screenWidth - 35, textFont, '\n');
                // menuY leaves room for one line more than the entries, plus 10 pixels. For
                // example, with two entries, height 208 and lineHeight 16: 208 - 3*16 - 10 = 150.
                menuY = screenHeight - 3 * lineHeight - 10;
                break;
            case 53:
                dialogLines = wrapText("购买武器\n购买防具\n购买宝石\n", screenWidth - 35, textFont, '\n');
                menuY = screenHeight - 4 * lineHeight - 10;
                break;
            case 54:
                dialogLines = wrapText("购买生命药水\n升级药水能力\n", screenWidth - 35, textFont, '\n');
                menuY = screenHeight - 3 * lineHeight - 10;
                cursorImage4 = loadImage("/h2.png");
                pendingText = "塔莲娜：";
                break;
            case 55:
                // Both texts reserve the same three-line height for menuY.
                if (player.cloudSkill > 0) {
                    dialogLines = wrapText("前往瑶池\n", screenWidth - 35, textFont, '\n');
                } else {
                    dialogLines = wrapText("学习驾云之术\n需等级30;金钱3000", screenWidth - 35, textFont, '\n');
                }
                menuY = screenHeight - 3 * lineHeight - 10;
                break;
            case 56:
                pendingText = "奥姆：";
                dialogLines = wrapText("银行存储\n银行支取\n", screenWidth - 35, textFont, '\n');
                menuY = screenHeight - 3 * lineHeight - 10;
                break;
            case 58:
                menuY = screenHeight - 2 * lineHeight - 10;
                dialogLines = wrapText("技能学习\n", screenWidth - 35, textFont, '\n');
                pendingText = "路易斯：";
                break;
            case 61:
                dialogLines = wrapText("我要合成\n", screenWidth - 35, textFont, '\n');
                menuY = screenHeight - 2 * lineHeight - 10;
                pendingText = "凯琳：";
                break;
            // Modes 90 and 91 only swap the portrait. dialogLines, menuY and pendingText keep
            // whatever the previous mode left.
            case 90:
                cursorImage4 = loadImage("/h9.png");
                break;
            case 91:
                cursorImage4 = loadImage("/h8.png");
                break;
        }
        returnState = 6;
        menuIndex = 0;
        badgeImage = loadImage("/h0.png");
        // The mode value doubles as the screen id, so dialog modes must not collide with other
        // currentScreen values.
        currentScreen = mode;
    }

    public void openMenu() {
        if (guardKey3 != GuardTable.guards[3]) {
            return;
        }
        currentScreen = 16;
        menuIndex = 0;
        frameCounter = 0;
    }

    public void handleInput() {
        if (guardKey3 != GuardTable.guards[3]) {
            return;
        }
        // In gameState 4 every flag stays set until its own handler runs later or keyReleased
        // clears it.
        if (gameState == 4) {
            return;
        }
        // Held direction flags advance over successive calls. The first call turns to face
        // direction 1 in state 1. Once in state 1, the next call starts state 4. While in state 4
        // and still held, each call touches that side. Any other state drops the flag.
        if (blockedUp) {
            if (player.action == 1) {
                player.setAction(4);
            } else if (player.direction != 1) {
                player.direction = 1;
                player.setAction(1);
            } else if (player.action == 4) {
                handleTouch(1);
            } else {
                blockedUp = false;
            }
        } else if (blockedRight) {
            // The sign of x is forced to match the horizontal direction before turning: positive
            // for 4, negative for 3.
            if (player.flip < 0) {
                player.flip = 1;
            }
            // This fires before the facing check, so an already-facing player in state 2 moves to
            // state 5 and touches in this same call.
            if (player.action == 2) {
                player.setAction(5);
            }
            if (player.direction != 4) {
                player.direction = 4;
                player.setAction(2);
            } else if (player.action == 5) {
                handleTouch(4);
            } else {
                blockedRight = false;
            }
        } else if (blockedLeft) {
            if (player.flip > 0) {
                player.flip = -1;
            }
            if (player.action == 2) {
                player.setAction(5);
            }
            if (player.direction != 3) {
                player.direction = 3;
                player.setAction(2);
            } else if (player.action == 5) {
                handleTouch(3);
            } else {
                blockedLeft = false;
            }
        } else if (backRequested) {
            if (player.action == 0) {
                player.setAction(3);
            } else if (player.direction != 2) {
                player.direction = 2;
                player.setAction(0);
            } else if (player.action == 3) {
                handleTouch(2);
            } else {
                backRequested = false;
            }
        } else if (confirmPressed) {
            confirmPressed = false;
        } else if (loadRequested) {
            loadRequested = false;
            // Skill keys map to slots 1, 2, 0, 3 and 4 through containsTile/indexOfTile. The slot
            // fires only if it is enabled and the player state is below 3. The flag is cleared
            // whether or not the skill fires.
            if (containsTile(1)) {
                int i = indexOfTile(1);
                if (slotEnabled[i] && player.action < 3) {
                    useSkill(i);
                }
            }
        } else if (helpRequested) {
            helpRequested = false;
            if (containsTile(2)) {
                int i = indexOfTile(2);
                if (slotEnabled[i] && player.action < 3) {
                    useSkill(i);
                }
            }
        } else if (puzzleFailed) {
            // Each facing starts its own state (10, 9 or 11), but only from the matching idle
            // state 1, 0 or 2. Otherwise the press is dropped.
            switch (player.direction) {
                case 1:
                    if (player.action == 1) {
                        player.setAction(10);
                    }
                    break;
                case 2:
                    if (player.action == 0) {
                        player.setAction(9);
                    }
                    break;
                case 3:
                case 4:
                    if (player.action == 2) {
                        player.setAction(11);
                    }
                    break;
            }
            puzzleFailed = false;
        } else if (potionPressed) {
            potionPressed = false;
            if (cellMarks[0] > 0) {
                if (player.hp < player.maxHp) {
                    // The count decremented depends on the static isMale flag.
                    int index = isMale ? 0 : 1;
                    cellMarks[index]--;
                    // Each potion restores a fixed 50 hp.
                    restoreHp(50);
                } else {
                    loadScript("生命值已满");
                }
            } else {
                loadScript("没有生命药水");
            }
        } else if (menuRequested) {
            menuRequested = false;
            int target = findNearestTarget();
            // A result of 0 or below keeps the previous focus.
            if (target > 0) {
                focusIndex = target;
            }
        } else if (saveRequested) {
            if (containsTile(0)) {
                int i = indexOfTile(0);
                if (slotEnabled[i] && player.action < 3) {
                    useSkill(i);
                }
            }
            saveRequested = false;
        } else if (rechargeRequested) {
            if (containsTile(3)) {
                int i = indexOfTile(3);
                if (slotEnabled[i] && player.action < 3) {
                    useSkill(i);
                }
            }
            rechargeRequested = false;
        } else if (cancelPressed) {
            cancelPressed = false;
        } else if (pauseRequested) {
            if (containsTile(4)) {
                int i = indexOfTile(4);
                if (slotEnabled[i] && player.action < 3) {
                    useSkill(i);
                }
            }
            pauseRequested = false;
        } else if (player.actionPending) {
            // When randomInt(3) is below 2 and the finished state was 9..11, a follow-up state
            // (16, 15 or 17) runs. Otherwise the player returns to the idle state for the current
            // facing. attackFinished is cleared either way.
            if (randomInt(3) < 2 && player.action > 8 && player.action < 12) {
                switch (player.direction) {
                    case 1:
                        player.setAction(16);
                        break;
                    case 2:
                        player.setAction(15);
                        break;
                    case 3:
                    case 4:
                        player.setAction(17);
                        break;
                }
            } else {
                switch (player.direction) {
                    case 1:
                        player.setAction(1);
                        break;
                    case 2:
                        player.setAction(0);
                        break;
                    case 3:
                    case 4:
                        player.setAction(2);
                        break;
                }
            }
            player.actionPending = false;
        }
    }

    protected void keyReleased(int keyCode) {
        if (guardKey2 != GuardTable.guards[2]) {
            return;
        }
        // Any key release clears every held flag, whatever the keyCode. Flags for one-shot actions
        // (save, load, help, recharge, pause, confirm, cancel) are not cleared here. handleInput
        // clears them once it acts on them.
        keyPending = false;
        puzzleFailed = false;
        attackPressed = false;
        menuRequested = false;
        potionPressed = false;
        blockedRight = false;
        blockedLeft = false;
        backRequested = false;
        blockedUp = false;
    }
}
