import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game state lives in static fields. Each method returns early when its guard key differs from the
 * matching GuardTable.keys entry.
 */
public class GameCanvas extends Canvas implements Runnable {

    /**
     * Experience gains are multiplied by expMultiplier + 1.
     */
    // 校验值：与 GuardTable.keys 中对应项不一致时，各方法直接返回
    public int bgOffsetX;
    public int bgOffsetY;
    /**
     * bagIds, bagCounts and bagDurability are parallel by slot, and an id of 0 marks an empty
     * slot.
     */
    public int tileWidth3;
    private int frameRows;
    private int clipStep;





    private Image frameImage3;


    private int splashTimer;






    private void drawBackdrop(Graphics graphics, int selectedIndex) {
        if (guardKey3 != GuardTable.keys[3])
            return;
        graphics.setColor(0x225c29);

        graphics.fillRect(0, 0, screenWidth, screenHeight);

        // Tabs are 35 pixels wide with a 1-pixel gap, so tab k starts at x = 36k - 1 and its label
        // at 36k + 4. The fifth tab ends at x = 178.
        int i = 35;
        int gap = 1;
        String[] tabNames = {"属性", "装备", "道具", "任务", "系统"};
        graphics.setColor(0x3faa4b);
        graphics.drawLine(0, 0, screenWidth, 0);
        graphics.drawLine(0, 5 + this.lineHeight, screenWidth, 5 + this.lineHeight);
        graphics.setColor(0x317e3a);
        graphics.fillRect(0, 2, screenWidth, this.lineHeight + 2);
        //绘制顶部标签栏
        for (int k = 0; k < 5; k++) {
            drawPanel(graphics, -1 + (i + gap) * k, 0, i, this.lineHeight + 5, false);
            if (selectedIndex != k) {
                graphics.setColor(0xffffff);
                graphics.drawString(tabNames[k], 4 + (i + gap) * k, 3, Graphics.LEFT | Graphics.TOP);

            } else {
                graphics.setColor(0xfcc01d);
                graphics.drawString(tabNames[k], 4 + (i + gap) * k, 3, Graphics.LEFT | Graphics.TOP);

            }
        }


    }

    /**
     * 绘制多层边框，isFull 为 true 时在四角绘制角饰图片
     */
    private void drawPanel(Graphics graphics, int x, int y, int w, int h, boolean isFull) {
        if (guardKey0 != GuardTable.keys[0])
            return;
        // Four 1-pixel outlines are inset by 1 to 4 pixels, then a fill from inset 5 ends just
        // inside the innermost outline.
        graphics.setColor(0);
        graphics.drawRect(x + 1, y + 1, w - 2, h - 2);
        graphics.setColor(0x858a85);
        graphics.drawRect(x + 2, y + 2, w - 4, h - 4);
        graphics.setColor(0);
        graphics.drawRect(x + 3, y + 3, w - 6, h - 6);
        graphics.setColor(0x5a625f);
        graphics.drawRect(x + 4, y + 4, w - 8, h - 8);
        graphics.setColor(0x07413a);
        graphics.fillRect(x + 5, y + 5, w - 9, h - 9);
        if (isFull) {
            graphics.drawImage(this.frameImage3, x, y, Graphics.TOP | Graphics.LEFT);
            // 24, 36 and 40 equal the Graphics anchor bits TOP|RIGHT, BOTTOM|LEFT and
            // BOTTOM|RIGHT, matching the corner each image is placed at.
            drawImageMirror(graphics, this.frameImage3, x + w, y, 24);
            drawImageRot90(graphics, this.frameImage3, x, y + h, 36);
            drawImageRot180(graphics, this.frameImage3, x + w, y + h, 40);
        }
    }

    /**
     * 绘制对话框/信息栏，有徽章图片时画在左侧文字区上方
     */
    private void drawDialogBox(Graphics graphics, int x, int y, int w, int h, int frameStyle) {
        if (guardKey6 != GuardTable.keys[6])
            return;
        graphics.setFont(this.textFont);
        drawPanel(graphics, x, y, w, h, true);
        // The badge is placed at x 0 with its bottom edge 2 * lineHeight + 15 above the screen
        // bottom, whatever x and y are passed.
        if (this.badgeImage != null) {
            graphics.drawImage(this.badgeImage, 0, screenHeight - 2 * this.lineHeight - 15 - this.badgeImage.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
    }

    private void drawGameEnd(Graphics graphics, int param1, int param2) {
        if (guardKey0 != GuardTable.keys[0])
            return;
        graphics.setColor(0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // The screen is a grid of 16-pixel cells. Each cell gets a black block at its origin plus
        // (bgOffsetX, bgOffsetY), tileWidth3 wide and selectIndex tall. Screen sizes that are not
        // multiples of 16 leave the last partial row and column uncovered.
        for (int k = 0; k < screenWidth / 16; k++) {
            for (int j2 = 0; j2 < screenHeight / 16; j2++) {
                graphics.fillRect(this.bgOffsetX + k * 16, this.bgOffsetY + j2 * 16, this.tileWidth3, this.selectIndex);
            }
        }
        // Mode 0 grows the blocks three steps per call toward 16 pixels, so the screen goes black
        // in about six calls. Mode 1 shrinks them back to 0 and moves the offsets up to 8.
        if (param1 == 0) {
            for (int j2 = 0; j2 < 3; j2++) {
                if (this.bgOffsetX >= 0) {
                    this.bgOffsetX--;
                }
                if (this.tileWidth3 < 16) {
                    this.tileWidth3++;
                }
                if (this.bgOffsetY >= 0) {
                    this.bgOffsetY--;
                }
                if (this.selectIndex < 16) {
                    this.selectIndex++;
                } else {
                    // This is reached on every remaining pass once selectIndex is 16, so a single
                    // call can run it more than once.
                    loadMap(0);
                    cooldown = -1;
                    player.setAction(0);
                }
            }
            return;
        } else if (param1 == 1) {
            for (int k2 = 0; k2 < 3; k2++) {
                if (this.bgOffsetX < 8) {
                    this.bgOffsetX++;
                }
                if (this.tileWidth3 > 0) {
                    this.tileWidth3--;
                }
                if (this.bgOffsetY < 8) {
                    this.bgOffsetY++;
                }
                if (this.selectIndex > 0) {
                    this.selectIndex--;
                }
            }
            return;
        }
    }


    /**
     * Returns an actor index, -1 when no actor qualifies, or 0 when guardKey1 does not match.
     * Candidates are actors 1 to actorCount-1 with type above 20 other than 25 and 27, active, on
     * screen and not at focusIndex.
     */
    private int findNearestTarget() {
        if (guardKey1 != GuardTable.keys[1])
            return 0;
        // Slot j holds j for a candidate and 0 otherwise. The scan starts at 1, so index 0 is
        // never a candidate and 0 can mark an empty slot.
        int[] nearbyActors = new int[actorCount];
        int actorIndex = 0;
        int maxDistance = 0;
        int nearbyIndex = 0;
        for (int j = 1; j < actorCount; j++) {
            if (actors[j].kind > 20 && actors[j].kind != 25 && actors[j].kind != 27 && actors[j].visible && isOnScreen(actors[j]) && j != focusIndex) {
                nearbyActors[j] = j;
                actorIndex++;
            }
        }
        if (actorIndex == 0) {
            return -1;
        }
        // 在候选目标中取与玩家距离平方最大的一个
        for (int j = 0; j < nearbyActors.length; j++) {
            if (nearbyActors[j] > 0) {
                int tempDistance = (player.getLeft() - actors[nearbyActors[j]].getLeft()) * (player.getLeft() - actors[nearbyActors[j]].getLeft())
                        + (player.getTop() - actors[nearbyActors[j]].getTop()) * (player.getTop() - actors[nearbyActors[j]].getTop());
                if (tempDistance > maxDistance) {
                    maxDistance = tempDistance;
                    nearbyIndex = nearbyActors[j];
                }
            }
        }
        return nearbyIndex;
    }

    private void drawCentered(Graphics graphics, Image image) {
        if (guardKey7 != GuardTable.keys[7])
            return;
        this.splashTimer++;
        // Integer division drops the last rows below a multiple of 6, and an image under 6 pixels
        // tall draws nothing.
        this.frameRows = image.getHeight() / 6;
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // 按 6 像素一行的条带绘制图片，条带高度随计时变化
        for (int k = 0; k < this.frameRows; k++) {
            // Subtraction binds tighter than >>, so each offset is (screen - image) / 2 and the
            // image is centred. Each pass clips to a strip that starts every 6 pixels and is
            // clipStep pixels tall. At 6 the strips join into the whole image, and at 0 nothing
            // shows.
            graphics.setClip(screenWidth - image.getWidth() >> 1, (screenHeight - image.getHeight() >> 1) + 6 * k, screenWidth, this.clipStep);
            graphics.drawImage(image, screenWidth - image.getWidth() >> 1, screenHeight - image.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);

        // The step is chosen after drawing, so each frame shows the value picked on the previous
        // frame. Strips grow 1, 2, 3 from tick 11 to 40, jump to 6 at 41 and hold to 90, then
        // shrink by one every 10 ticks until they reach 0 after 140. Ticks 1 to 10 keep whatever
        // clipStep already held.
        if (this.splashTimer > 140) {
            this.clipStep = 0;
        } else if (this.splashTimer > 130) {
            this.clipStep = 1;
        } else if (this.splashTimer > 120) {
            this.clipStep = 2;
        } else if (this.splashTimer > 110) {
            this.clipStep = 3;
        } else if (this.splashTimer > 100) {
            this.clipStep = 4;
        } else if (this.splashTimer > 90) {
            this.clipStep = 5;
        } else if (this.splashTimer > 60) {
            this.clipStep = 6;
        } else if (this.splashTimer > 50) {
            this.clipStep = 6;
        } else if (this.splashTimer > 40) {
            this.clipStep = 6;
        } else if (this.splashTimer > 30) {
            this.clipStep = 3;
        } else if (this.splashTimer > 20) {
            this.clipStep = 2;
        } else if (this.splashTimer > 10) {
            this.clipStep = 1;
        }
    }

    public static int readInt32(byte[] bytes) {
        if (guardKey2 != GuardTable.keys[2])
            return 0;
        // Big-endian. bytes[0] is not masked because shifting it by 24 discards its sign-extended
        // bits. For example, {0x12, 0x34, 0x56, 0x78} gives 0x12345678. At least four bytes are
        // needed.
        return bytes[0] << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | bytes[3] & 0xff;
    }

    public void drawTextBlock(Graphics graphics, String[] textLines, int x, int y, int width, int height) {
        if (guardKey0 != GuardTable.keys[0])
            return;
        int backupColor = graphics.getColor();
        graphics.setColor(0xd8d8d8);

        // Draws only when currentScreen is 3 or 44. Lines are drawn at x 5 regardless of x. The
        // clip set here is left in place, and only the colour is restored.
        if (currentScreen == 3 || currentScreen == 44) {
            graphics.setClip(x, y, width, height);
            // Once the last line has scrolled above y 30, the block restarts three quarters of the
            // way down the screen, which is 156 on a 208-pixel screen.
            if (this.textY + this.lineHeight * textLines.length < 30) {
                this.textY = screenHeight / 4 * 3;
            }
            for (int k = 0; k < textLines.length; k++) {
                graphics.drawString(textLines[k], 5, y + this.textY + k * this.lineHeight, Graphics.TOP | Graphics.LEFT);
            }
        }

        graphics.setColor(backupColor);
    }

    public boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (guardKey0 != GuardTable.keys[0])
            return false;
        // Comparisons are strict, so rectangles that only share an edge, or have zero width or
        // height, do not overlap. (0,0,10,10) against (10,0,5,5) gives false.
        if (x1 < x2 + w2 && x1 + w1 > x2 && y1 + h1 > y2 && y1 < y2 + h2) {
            return true;
        }
        return false;
    }

    private void updateCollisions(Actor actor) {

        if (guardKey4 != GuardTable.keys[4])
            return;
        switch (actor.kind) {
            // Type 0 builds the player's attack box from direction and action. Directions other
            // than 1 to 4 leave the previous box in place.
            case 0:
                switch (player.direction) {
                    case 1:
                        if (player.action == 22) {
                            player.attackX = player.screenX - 40;
                            player.attackY = player.getTop() - 8;
                            player.attackWidth = 58;
                            player.attackHeight = 49;
                        } else {
                            player.attackX = player.screenX - 13;
                            player.attackY = player.screenY + player.depthOffset - 54;
                            player.attackWidth = player.width + 10;
                            player.attackHeight = 40;
                        }
                        break;
                    case 2:
                        if (player.action == 21) {
                            player.attackX = player.screenX - 33;
                            player.attackY = player.getTop() - 20;
                            player.attackWidth = 58;
                            player.attackHeight = 49;
                        } else {
                            player.attackX = player.screenX - 13;
                            player.attackY = offsetY + player.posY + player.depthOffset - 16;
                            player.attackWidth = player.width + 10;
                            player.attackHeight = 36;
                        }
                        break;
                    case 3:
                        if (player.action == 23) {
                            player.attackX = player.screenX - 23;
                            player.attackY = player.getTop() - 15;
                            player.attackWidth = 58;
                            player.attackHeight = 49;
                        } else {
                            player.attackX = player.screenX - 55;
                            player.attackY = offsetY + player.posY + 5;
                            player.attackWidth = 55;
                            player.attackHeight = 28;
                        }
                        break;
                    case 4:
                        if (player.action == 23) {
                            player.attackX = player.screenX;
                            player.attackY = player.getTop() - 15;
                            player.attackWidth = 58;
                            player.attackHeight = 49;
                        } else {
                            player.attackX = player.screenX;
                            player.attackY = offsetY + player.posY + 5;
                            player.attackWidth = 55;
                            player.attackHeight = 28;
                        }
                        break;
                }
                int count = 0;
                for (int j = 1; j < actorCount; j++) {
                    // Targets are skipped when they are type 20 or lower, still in hurt time,
                    // dead, inactive, or in action 6 or above. The exceptions are type 28 in
                    // actions 15 to 17, type 24 in 6 to 8 and type 27 in 12 to 14, which stay
                    // hittable.
                    if (actors[j].kind <= 20 || actors[j].popupTimer >= 1 || !isOnScreen(actor) || actors[j].hp <= 0 || !actors[j].visible ||
                            actors[j].action >= 6 &&
                                    (actors[j].kind != 28 || actors[j].action < 15 || actors[j].action > 17) &&
                                    (actors[j].kind != 24 || actors[j].action < 6 || actors[j].action > 8) &&
                                    (actors[j].kind != 27 || actors[j].action < 12 || actors[j].action > 14))
                        continue;
                    // Only player actions 9 to 11, or 15 and above, deal damage.
                    if ((player.action < 9 || player.action > 11) && player.action < 15)
                        continue;
                    // Actions 21 to 23 hit any overlapping target except type 24, with no facing
                    // check. The later branches need the target on the side the player faces. For
                    // directions 3 and 4 that is measured from drawX and bodyWidth, and for 1 and
                    // 2 from posY plus depthOffset.
                    if (player.action >= 21 && player.action <= 23 && actors[j].kind != 24 && rectsOverlap(player.attackX, player.attackY, player.attackWidth, player.attackHeight, actors[j].getLeft(), actors[j].getTop(), actors[j].getWidth(), actors[j].getHeight())) {
                        actors[j].hitType = 13;
                        damageEnemy(actors[j]);
                    } else if (actors[j].kind != 24 && rectsOverlap(player.attackX, player.attackY, player.attackWidth, player.attackHeight, actors[j].getLeft(), actors[j].getTop(), actors[j].getWidth(), actors[j].getHeight()) &&
                            (player.direction == 3 && player.screenX + player.width >= actors[j].screenX ||
                                    player.direction == 4 && player.screenX - player.width <= actors[j].screenX ||
                                    player.direction == 1 && player.posY + player.depthOffset >= actors[j].posY + actors[j].depthOffset ||
                                    player.direction == 2 && player.posY + player.depthOffset <= actors[j].posY + actors[j].depthOffset)) {
                        // Actions 9 to 11 and 15 to 17 match none of these ranges, so hitType
                        // keeps its earlier value.
                        if (player.action >= 21 && player.action <= 23) {
                            actors[j].hitType = 13;
                        } else if (player.action >= 18 && player.action <= 20) {
                            actors[j].hitType = 12;
                        } else if (player.action >= 24 && player.action <= 26) {
                            actors[j].hitType = 14;
                        }
                        damageEnemy(actors[j]);
                    } else if (actors[j].kind == 24 && actors[j].action >= 6 && actors[j].action <= 8 &&
                            ((player.action >= 21 && player.action <= 23) && rectsOverlap(player.attackX, player.attackY, player.attackWidth, player.attackHeight, actors[j].getLeft(), actors[j].getTop(), actors[j].getWidth(), actors[j].getHeight()) ||
                                    rectsOverlap(player.attackX, player.attackY, player.attackWidth, player.attackHeight, actors[j].getLeft(), actors[j].getTop(), actors[j].getWidth(), actors[j].getHeight()) &&
                                            (player.direction == 3 && player.screenX + player.width >= actors[j].screenX ||
                                                    player.direction == 4 && player.screenX - player.width <= actors[j].screenX ||
                                                    player.direction == 1 && player.posY + player.depthOffset >= actors[j].posY + actors[j].depthOffset ||
                                                    player.direction == 2 && player.posY + player.depthOffset <= actors[j].posY + actors[j].depthOffset))
                    ) {
                        if (player.action >= 21 && player.action <= 23) {
                            actors[j].hitType = 13;
                        } else if (player.action >= 18 && player.action <= 20) {
                            actors[j].hitType = 12;
                        } else if (player.action >= 24 && player.action <= 26) {
                            actors[j].hitType = 14;
                        }
                        damageEnemy(actors[j]);
                    } else if (actors[j].kind == 27 && actors[j].popupTimer < 1 && rectsOverlap(player.attackX, player.attackY, player.attackWidth, player.attackHeight, actors[j].getLeft(), actors[j].getTop(), actors[j].getWidth(), actors[j].getHeight())) {
                        if (player.action >= 21 && player.action <= 23) {
                            actors[j].hitType = 13;
                        } else if (player.action >= 18 && player.action <= 20) {
                            actors[j].hitType = 12;
                        } else if (player.action >= 24 && player.action <= 26) {
                            actors[j].hitType = 14;
                        }
                        damageEnemy(actors[j]);
                    }
                }
                break;
            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
            case 29:
                // Horizontal attacks also need the two depths within 10 pixels of each other.
                // Vertical ones only need the player on the facing side. No hit lands while
                // player.hurtTimer is above 0.
                if (actor.action >= 6 && actor.action <= 8 && actor.frame > 3 && isOnScreen(actor) && rectsOverlap(actor.getAttackX(), actor.getAttackY(), actor.getAttackWidth(),
                        actor.getAttackHeight(), player.getLeft(), player.getTop(), player.getWidth(), player.getHeight()) &&
                        (actor.direction == 4 && actor.screenX - actor.width <= player.screenX && Math.abs(actor.posY + actor.depthOffset - player.posY - player.depthOffset) < 10 ||
                                actor.direction == 3 && actor.screenX + actor.width >= player.screenX && Math.abs(actor.posY + actor.depthOffset - player.posY - player.depthOffset) < 10 ||
                                actor.direction == 1 && actor.posY + actor.depthOffset >= player.posY + player.depthOffset ||
                                actor.direction == 2 && actor.posY + actor.depthOffset <= player.posY + player.depthOffset) && player.popupTimer <= 0) {
                    stepActor(actor);
                }
                break;
            case 24:
                // Type 24 only hurts during frames 8 to 13 of actions 6 to 8.
                if (actor.action >= 6 && actor.action <= 8 && actor.frame > 7 && actor.frame < 14 && isOnScreen(actor) && rectsOverlap(actor.getAttackX(), actor.getAttackY(), actor.getAttackWidth(),
                        actor.getAttackHeight(), player.getLeft(), player.getTop(), player.getWidth(), player.getHeight()) &&
                        (actor.direction == 4 && actor.screenX - actor.width <= player.screenX && Math.abs(actor.posY + actor.depthOffset - player.posY - player.depthOffset) < 10 ||
                                actor.direction == 3 && actor.screenX + actor.width >= player.screenX && Math.abs(actor.posY + actor.depthOffset - player.posY - player.depthOffset) < 10 ||
                                actor.direction == 1 && actor.posY + actor.depthOffset >= player.posY + player.depthOffset ||
                                actor.direction == 2 && actor.posY + actor.depthOffset <= player.posY + player.depthOffset) && player.popupTimer <= 0) {
                    stepActor(actor);
                }
                break;
            // Type 27 falls through and shares the type 28 test: action 9 and overlap, with no
            // facing check.
            case 27:

            case 28:
                if (actor.action == 9 && rectsOverlap(actor.getAttackX(), actor.getAttackY(), actor.getAttackWidth(), actor.getAttackHeight(),
                        player.getLeft(), player.getTop(), player.getWidth(), player.getHeight()) && player.popupTimer <= 0) {
                    stepActor(actor);
                }
                break;
        }
    }

    public void grantExperience(Actor actor) {
        if (guardKey1 != GuardTable.keys[1])
            return;
        // Example: baseExp 30, actor level 5 and player level 3 give 60 + 100 + 10 = 170, and an
        // expMultiplier of 1 doubles that to 340. A much lower-level actor drives the sum to zero
        // or below, which falls back to randomInt(10).
        int expgain = (actor.attack << 1) + (actor.level - player.level) * 50 + (actor.level > 8 ? 200 : 10);
        if (expgain <= 0) {
            expgain = randomInt(10);
        }
        expgain = expgain * (expMultiplier + 1);
        player.exp += expgain;
        // The check runs after exp has been added. Directions 3 and 4 also set facing to 1 and -1,
        // and any other direction uses action 0.
        if (isLevelUpThreshold(player.level)) {
            int actionCode = 0;
            switch (player.direction) {
                case 1:
                    actionCode = 16;
                    break;
                case 2:
                    actionCode = 15;
                    break;
                case 3:
                    actionCode = 17;
                    player.flip = 1;
                    break;
                case 4:
                    actionCode = 17;
                    player.flip = -1;
                    break;
            }

            player.setAction(actionCode);
            loadScript("升级为" + player.level);
        } else {
            loadScript("获得" + expgain + "经验");
        }
    }

    public void addEffect(Effect effect) {
        if (guardKey5 != GuardTable.keys[5])
            return;
        boolean added = false;
        // The first null slot below effectCount is reused. Otherwise the effect is appended, which
        // needs effects to be longer than effectCount, or the store throws
        // ArrayIndexOutOfBoundsException.
        for (int j = 0; j < effectCount; j++) {
            if (effects[j] == null) {
                effects[j] = effect;
                added = true;
                break;
            }
        }
        if (!added) {
            effects[effectCount] = effect;

            effectCount++;
        }
    }

    public void spawnEffect(int effectId, Actor actor) {
        if (guardKey0 != GuardTable.keys[0])
            return;
        int effectY;
        // Every case yields actor.posY, so the stage number does not change the result, but
        // stages[2] must still exist.
        switch (stages[2].value) {
            case 2:
            case 3:
                effectY = actor.posY;
                break;
            case 6:
            case 7:
                effectY = actor.posY;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
                effectY = actor.posY;
                break;
            default:
                effectY = actor.posY;
                break;
        }
        // Ids 0 to 99 spawn at the actor, and 101 and 108 at a fixed offset from the player. 102
        // to 107 spawn at the actor shifted in tileWidth units. 100, ids above 108 and negative
        // ids other than -1 and -2 add nothing.
        if (effectId >= 0) {
            if (effectId < 100) {
                addEffect(new Effect(actor.posX, effectY, 0, effectId, actor.layer));
            } else if (effectId == 101) {
                addEffect(new Effect(player.posX - 20, player.posY - 120, 0, effectId, actor.layer));
            } else if (effectId == 102) {
                addEffect(new Effect(actor.posX, actor.posY, 0, effectId, actor.layer));
            } else if (effectId == 103) {
                addEffect(new Effect(actor.posX, actor.posY + 10 * this.tileWidth, 0, effectId, actor.layer));
            } else if (effectId == 104) {
                addEffect(new Effect(actor.posX + 4 * this.tileWidth, actor.posY + 10 * this.tileWidth, 0, effectId, actor.layer));
            } else if (effectId == 105) {
                addEffect(new Effect(actor.posX - 4 * this.tileWidth, actor.posY + 10 * this.tileWidth, 0, effectId, actor.layer));
            } else if (effectId == 106) {
                addEffect(new Effect(actor.posX - 7 * this.tileWidth, actor.posY + 3 * this.tileWidth, 0, effectId, actor.layer));
            } else if (effectId == 107) {
                addEffect(new Effect(actor.posX + 7 * this.tileWidth, actor.posY + 3 * this.tileWidth, 0, effectId, actor.layer));
            } else if (effectId == 108) {
                addEffect(new Effect(player.posX - 20, player.posY - 120, 0, effectId, actor.layer));
            }
        } else {
            int effectX = 0;
            int sum = 0;
            switch (player.direction) {
                case 1:
                case 2:
                case 3:
                case 4:
                    // The effect goes on the player's edge nearer the focused actor, so
                    // actors[focusIndex] must exist. A direction outside 1 to 4 leaves both
                    // coordinates at 0.
                    if (player.posX <= actors[focusIndex].posX) {
                        effectX = player.getLeft() - offsetX + 6;
                        sum = player.posY + 24;
                    } else {
                        effectX = player.getLeft() + player.width - offsetX - 6;
                        sum = player.posY + 24;
                    }
                    break;
            }
            if (effectId == -1) {
                addEffect(new Effect(effectX, sum, 0, effectId, actor.layer));
            } else if (effectId == -2) {
                addEffect(new Effect(effectX, sum, 0, effectId, actor.layer));
            }
        }

    }

    public static boolean addItem(byte itemType) {
        if (guardKey0 != GuardTable.keys[0])
            return false;
        if (itemType == 0) {
            // Integer division makes the gold step every ten stages. Stage 8 gives 0 * 200 + 20 =
            // 20, stage 9 gives 220 and stage 19 gives 420.
            int goldAmount = (stages[2].value + 1) / 10 * 200 + 20;
            loadScript("获得金币" + goldAmount);
            player.gold += goldAmount;
            return true;
        } else {
            boolean foundSlot = false;
            // A slot with id 0 is empty, and the new item starts with count and durability 0.
            // itemType must lie in 1..cardNames.length, because the name is read at itemType - 1.
            for (int k = 0; k < bagIds.length; k++) {
                if (bagIds[k] == 0) {
                    bagIds[k] = itemType;
                    bagCounts[k] = 0;
                    bagDurability[k] = 0;
                    loadScript("获得" + cardNames[itemType - 1]);
                    foundSlot = true;
                    return true;
                }
            }
            if (!foundSlot) {
                loadScript("背包已满");
                return false;
            } else {
                return false;
            }
        }
    }

}
