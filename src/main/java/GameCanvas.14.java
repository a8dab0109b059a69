import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    public Image screenImage;
    public Image[] spriteImages;
    private byte fireKey;
    public static Image commonImage;
    private Image extraImage;
    private Image flashImage;
    public byte rightKey;
    public int blockerType;
    public int lastTileIndex;

    public static int guardKey5 = 38333;

    private void drawHud(Graphics g) {
        // Every method here returns early, doing nothing or giving its default, unless its static
        // guard key equals the GuardTable entry at the same index.
        if (GameCanvas.guardKey2 != GuardTable.values[2]) {
            return;
        }
        // The HUD is not drawn when stages[2].value is above 99.
        if (GameCanvas.stages[2].value > 99) {
            return;
        }
        // The full-screen clip comes first because the bar clips below narrow it.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(barImage, 0, GameCanvas.screenHeight - 3, Graphics.LEFT | Graphics.TOP);
        g.drawImage(frameImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(backImage, 30, 25, Graphics.LEFT | Graphics.TOP); //血蓝底框
        g.drawImage(backImage, 23, 32, Graphics.LEFT | Graphics.TOP); //血蓝底框
        // Bar width is hp * 43 / maxHp pixels: hp 50 of maxHp 100 gives 21. A maxHp or maxMp of 0
        // throws ArithmeticException.
        g.setClip(34, 25, player.hp * 43 / player.maxHp, 5);
        g.drawImage(hpImage, 34, 27, Graphics.LEFT | Graphics.TOP); //血量

        g.setClip(27, 34, player.mp * 43 / player.maxMp, 5);
        g.drawImage(mpImage, 27, 34, Graphics.LEFT | Graphics.TOP); //蓝量
        drawLoadingBar(g);
    }

    /**
     * index must point at a non-null itemNames entry, since the name becomes the resource path "/"
     * + name.
     */
    private void loadResource(int index) {
        if (GameCanvas.guardKey0 != GuardTable.values[0]) {
            return;
        }
        currentScreen = 42;
        menuIndex = 0;
        loadText(soundManager, new StringBuffer().append("/").append(itemNames[index]).toString());
        gameState = 3;
    }

    /**
     * Returns the first index whose id matches and whose name is not null, and -1 when there is
     * none. A guard mismatch returns 0, which is also a valid index.
     */
    public int findResourceIndex(int resId) {
        if (guardKey5 != GuardTable.values[5]) {
            return 0;
        }
        for (int i = 0; i < itemIds.length; i++) {
            if (resId == itemIds[i]) {
                if (itemNames[i] != null) {
                    return i;
                }

            }
        }
        return -1;
    }

    private void placeActor(int index) {
        if (guardKey4 != GuardTable.values[4]) {
            return;
        }
        lastTileIndex = index;
        // The direction is saved before the step and restored after it, so the player faces the
        // same way whichever way the step resolves.
        byte dirBak = player.direction;
        player.moveStep(player.direction);
        if (canMove(player)) {
            // The camera follows only when canMove accepts the step.
            updateCamera(player.direction);
        }
        player.setDir(dirBak);
    }

    public void handleTouch(int action) {
        if (GameCanvas.guardKey1 != GuardTable.values[1]) {
            return;
        }
        player.setDir(action);   //根据触摸事件改变方向
        blockerType = -1;
        // Picks the tile under the player's centre, row-major: with posY+offsetY 40, height 16,
        // tileHeight 16, mapCols 20 and an x centre of 24 with tileWidth 16, the row is 3 and the
        // tile is 3*20+1 = 61.
        int nextTile = (player.posY + player.offsetY + player.height / 2) / tileHeight * mapCols + (player.posX + player.offsetX + player.width / 2) / tileWidth;
        int resIndex = findResourceIndex(nextTile);
        // A tile fires only once per entry: lastTileIndex must differ, so standing still on a
        // trigger tile does not repeat it. Triggers also need gameState 5.
        if (resIndex != -1 && lastTileIndex != nextTile && gameState == 5) {
            if (stages[2].value == 5) {
                // Each stage branch below follows one pattern. If any item name starts with "e",
                // the story check either loads the text for resIndex or just walks onto the tile.
                // The loop only tests whether such a name exists; index i is never used to pick
                // the text.
                if (resIndex == 0 || resIndex == 1) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 2) {
                                loadText(soundManager, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                // placeActor records nextTile, so the tile will not fire again
                                // until the player leaves it.
                                placeActor(nextTile);
                            }
                            return;
                        }
                    }
                }
            } else if (stages[2].value == 3) {
                if (resIndex < 4) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 5) {
                                loadText(soundManager, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                placeActor(nextTile);
                            }
                            return;
                        }
                    }
                }
            } else if (stages[2].value == 1) {
                if (resIndex > 5 && resIndex < 14) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 8 && stages[5].value < 2) {
                                loadText(soundManager, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                placeActor(nextTile);
                            }
                            return;
                        }
                    }
                    // With no "e" item, this range blocks the step and plays nothing. Stages 5 and
                    // 3 have no such return and fall through to loadResource instead.
                    return; //不能移动
                }
            } else if (stages[2].value == 0) {
                if (resIndex < 4) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 8 && stages[20].value < 2) {
                                loadText(soundManager, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                placeActor(nextTile);
                            }
                            return;
                        }
                    }
                    return; //不能移动
                }
            } else if (stages[2].value == 2) {
                if (resIndex < 4) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 8 && stages[21].value < 2) {
                                loadText(soundManager, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                placeActor(nextTile);
                            }
                            return;
                        }
                    }
                    return; //不能移动
                }
            } else if (stages[2].value == 35) {
                if (resIndex == 5 || resIndex == 7) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 15) {
                                loadText(soundManager, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                placeActor(nextTile);
                            }
                            return;
                        }
                    }
                    return; //不能移动
                }
            } else if (stages[2].value == 32) {
                if (resIndex > 2 && resIndex < 7) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 25) {
                                loadText(soundManager, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                placeActor(nextTile);
                            }
                            return;
                        }
                    }
                    return;
                }
            } else if (stages[2].value == 43) {
                if (resIndex < 3) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 36) {
                                loadText(soundManager, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                placeActor(nextTile);
                            }
                            return;
                        }
                    }
                    return;
                }
            } else if (stages[2].value == 9) {
                if (resIndex > 7 && resIndex < 11) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 40) {
                                loadText(soundManager, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                placeActor(nextTile);
                            }
                            return;
                        }
                    }
                    return; //不能移动
                }
            } else if (stages[2].value == 49) {
                if (resIndex == 7 || resIndex == 6) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 42) {
                                loadText(soundManager, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                placeActor(nextTile);
                            }
                            return;
                        }
                    }
                    return; //不能移动
                }
            } else if (stages[2].value == 21) {
                if (resIndex == 3 || resIndex == 1) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 51) {
                                loadText(soundManager, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                placeActor(nextTile);
                            }
                            return;
                        }
                    }
                    return; //不能移动
                }
                if (resIndex == 0 || resIndex == 2) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 57) {
                                loadText(soundManager, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                placeActor(nextTile);
                            }
                            return;
                        }
                    }
                    return; //不能移动
                }
            } else if (stages[2].value == 46) {
                if (resIndex >= 6 && resIndex <= 9) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 69) {
                                loadText(soundManager, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                placeActor(nextTile);
                            }
                            return;
                        }
                    }
                    return; //不能移动
                }
            }
            // Any found resource not caught above opens its text through loadResource, which also
            // switches the screen and game state.
            loadResource(resIndex);
            return;
        }
        // Same step sequence as placeActor. Recording the tile here keeps the trigger check from
        // firing on the tile just walked onto.
        lastTileIndex = nextTile;
        byte dirBak = player.direction;
        player.moveStep(player.direction);
        if (canMove(player)) {
            updateCamera(player.direction);
        }
        player.setDir(dirBak);
    }

    /**
     * Prints only when the guard entry matches.
     */
    public void logMessage(String text) {
        if (guardKey6 != GuardTable.values[6]) {
            return;
        }
        System.out.println(text);
    }

    /**
     * Only actor.attack is read; the damage always goes to the player. Nothing happens while
     * cooldown is above 0.
     */
    public static void stepActor(Actor actor) {
        if (GameCanvas.guardKey1 != GuardTable.values[1]) {
            return;
        }
        if (cooldown > 0) {
            return;
        }
        int stepSize = actor.attack - player.defense;
        // When defense is at least attack, damage falls back to 0..3 from frameCounter; abs keeps
        // a negative counter in range. For example, attack 12 and defense 9 deal 3, while attack 5
        // and defense 9 with frameCounter 10 deal 2.
        if (stepSize <= 0) {
            stepSize = Math.abs(frameCounter % 4);
        }
        player.hp -= stepSize; //血-
        player.damage = stepSize;
        player.popupTimer = 20; //显示血条
        int targetFrame = 0;
        if (player.hp > 0) {
            // Directions 1, 2, 3 and 4 map to hurt frames 7, 6, 8 and 8, with 3 and 4 also setting
            // facingX to -1 and 1. Any other direction leaves the frame at 0.
            switch (player.direction) {
                case 1:
                    targetFrame = 7;
                    break;
                case 2:
                    targetFrame = 6;
                    break;
                case 3:
                    targetFrame = 8;
                    player.flip = -1;
                    break;
                case 4:
                    targetFrame = 8;
                    player.flip = 1;
                    break;
            }
            // The animation is set only when it differs, so a hurt frame already playing is not
            // restarted.
            if (player.action != targetFrame) {
                player.hurt = true;
                player.setAction(targetFrame);
            }
            player.hurt = true;
            return;
        }
        switch (player.direction) {
            case 1:
                targetFrame = 7;
                break;
            case 2:
                targetFrame = 6;
                break;
            case 3:
                targetFrame = 8;
                player.flip = -1;
                break;
            case 4:
                targetFrame = 8;
                player.flip = 1;
                break;
        }
        if (player.action != targetFrame) {
            player.hurt = true;
            player.setAction(targetFrame);
        }
        // On death hp is clamped to 0 rather than left negative, mp is halved, and the screen
        // switches to 13.
        frameCounter = 0;
        player.hp = 0;
        player.mp /= 2;
        currentScreen = 13;
    }

    /**
     * Returns false when the player's tile lies outside the inclusive box left..right,
     * top..bottom. Otherwise it returns true, even when no zone below fires, except in stage 43
     * before stages[0] reaches 38.
     */
    public boolean isPlayerInArea(int left, int right, int top, int bottom) {
        if (GameCanvas.guardKey3 != GuardTable.values[3]) {
            return false;
        }
        int targetStage = 0;
        int targetZone = 0;
        // Both the column and the row are divided by tileWidth; the zone bounds below are in these
        // tile units.
        int curX = player.posX / tileWidth;
        int curY = player.posY / tileWidth;
        if (curX < left || curX > right || curY < top || curY > bottom) {
            return false;
        }

        // Zones are inclusive tile ranges, mostly 3x3, and each depends on the stage in stages[2]
        // and often on the story step in stages[0].
        switch (stages[2].value) {
            case 0:
                if (curX >= 7 && curX <= 9 && curY >= 19 && curY <= 21) {
                    loadText(soundManager, "/txf.s");
                }
                break;
            case 1:
                if (curX >= 28 && curX <= 30 && curY >= 11 && curY <= 13) {
                    loadText(soundManager, "/txf.s");
                }
                break;
            case 2:
                if (curX >= 38 && curX <= 40 && curY >= 15 && curY <= 17) {
                    loadText(soundManager, "/txf0.s");
                } else if (curX >= 48 && curX <= 50 && curY >= 15 && curY <= 17) {
                    loadText(soundManager, "/txf1.s");
                } else if (curX >= 22 && curX <= 24 && curY >= 16 && curY <= 18) {
                    loadText(soundManager, "/txf2.s");
                }
                break;
            case 3:
                if (curX >= 12 && curX <= 14 && curY >= 13 && curY <= 15) {
                    if (stages[1].value == 6) {
                        loadText(soundManager, "/mdxxx.s");
                    } else {
                        if (stages[0].value == 19) {
                            loadText(soundManager, "/nayao0.s");
                        } else if (stages[0].value == 21) {
                            loadText(soundManager, "/nayao1.s");
                        } else if (stages[0].value == 22) {
                            loadText(soundManager, "/mnayao1.s");
                        } else if (stages[0].value == 23) {
                            loadText(soundManager, "/nayao2.s");
                        } else if (stages[0].value == 31) {
                        }
                    }
                }
                break;

            case 4:
                if (curX >= 9 && curX <= 11 && curY >= 3 && curY <= 5) {
                    menuIndex = 0;
                    setDialogMode((byte) 56);
                    // This break skips the second zone, so the first zone wins when both match.
                    break;
                }

                if (curX >= 2 && curX <= 4 && curY >= 8 && curY <= 10) {
                    menuIndex = 0;
                    setDialogMode((byte) 54);
                }
                break;

            case 6:
                if (curX >= 28 && curX <= 30 && curY >= 3 && curY <= 5) {
                    if (stages[0].value == 48) {
                        loadText(soundManager, "/jq48.s");
                    } else {
                        loadText(soundManager, "/ps.s");
                    }
                }
                break;

            case 7:
                if (curX >= 12 && curX <= 15 && curY >= 3 && curY <= 5) {
                    if (stages[0].value == 52) {
                        loadText(soundManager, "/jq52.s");
                    } else if (stages[0].value == 54) {
                        loadText(soundManager, "/jq54.s");
                    } else {
                        loadText(soundManager, "/ps.s");
                    }
                }
                break;

            case 12:
                if (curX >= 8 && curX <= 10 && curY >= 7 && curY <= 9) {
                    menuIndex = 0;
                    setDialogMode((byte) 23);
                    break;
                }
                if (curX >= 2 && curX <= 4 && curY >= 8 && curY <= 10) {
                    menuIndex = 0;
                    setDialogMode((byte) 61);
                }
                break;

            case 14:
                if (curX >= 9 && curX <= 12 && curY >= 3 && curY <= 5) {
                    if (stages[0].value == 55) {
                        loadText(soundManager, "/jq55.s");
                    } else if (stages[0].value == 58) {
                        loadText(soundManager, "/jq58.s");
                    } else if (stages[0].value < 59) {
                        loadText(soundManager, "/ps.s");
                    } else {
                        setDialogMode((byte) 55);
                    }
                }
                break;
            case 17:
                if (curX >= 9 && curX <= 11 && curY >= 10 && curY <= 12) {
                    if (stages[1].value == 5) {
                        loadText(soundManager, "/mdx.s");
                    }
                    // Both checks run, but stages[1] cannot equal 5 and 6 at once, so at most one
                    // text loads.
                    if (stages[1].value == 6) {
                        loadText(soundManager, "/wuliao.s");
                    }
                }
                break;
            case 19:
                if (curX >= 10 && curX <= 12 && curY >= 4 && curY <= 6) {
                    if (stages[0].value == 14) {
                        loadText(soundManager, "/jq14.s");
                    }

                }
                break;
            case 21:
                if (curX >= 7 && curX <= 9 && curY >= 7 && curY <= 9) {
                    if (stages[0].value == 39) {
                        loadText(soundManager, "/shandg.s");
                    } else if (stages[0].value == 41) {
                        loadText(soundManager, "/qufjg.s");
                    }
                } else if (curX >= 6 && curX <= 8 && curY >= 3 && curY <= 5) {
                    if (stages[0].value == 47) {
                        loadText(soundManager, "/caigou.s");
                    } else if (stages[0].value == 49) {
                        loadText(soundManager, "/cgwc.s");
                    }
                }
                break;
            case 34:
                if (curX >= 6 && curX <= 8 && curY >= 3 && curY <= 5) {
                    if (stages[0].value == 19 || stages[0].value == 21) {
                        loadText(soundManager, "/mnayao0.s");
                    } else if (stages[0].value == 24) {
                        loadText(soundManager, "/nayao2.s");
                    } else if (stages[0].value == 27) {
                        loadText(soundManager, "/chjia.s");
                    }
                }
                break;
            case 43:
                if (stages[0].value != 38) {
                    return false;
                }
                if (curX >= 1 && curX <= 3 && curY >= 2 && curY <= 6) {
                    // Each of the six spots sets its own flag in stages[12..17] to 1 and hides
                    // actors[1..6] once. The flag stops a repeat hide and stage event.
                    if (stages[12].value == 0) {
                        stages[12].value = 1;
                        actors[1].visible = false;  //不显示
                        triggerStageEvent(8);
                    }
                } else if (curX >= 10 && curX <= 12 && curY >= 2 && curY <= 6) {
                    if (stages[13].value == 0) {
                        stages[13].value = 1;
                        actors[2].visible = false;  //不显示
                        triggerStageEvent(8);
                    }
                } else if (curX >= 20 && curX <= 22 && curY >= 2 && curY <= 6) {
                    if (stages[14].value == 0) {
                        stages[14].value = 1;
                        actors[3].visible = false;  //不显示
                        triggerStageEvent(8);
                    }
                } else if (curX >= 5 && curX <= 7 && curY >= 1 && curY <= 3) {
                    if (stages[15].value == 0) {
                        stages[15].value = 1;
                        actors[4].visible = false;  //不显示
                        triggerStageEvent(8);
                    }
                } else if (curX >= 15 && curX <= 17 && curY >= 1 && curY <= 3) {
                    if (stages[16].value == 0) {
                        stages[16].value = 1;
                        actors[5].visible = false;  //不显示
                        triggerStageEvent(8);
                    }
                } else if (curX >= 25 && curX <= 27 && curY >= 1 && curY <= 3) {
                    if (stages[17].value == 0) {
                        stages[17].value = 1;
                        actors[6].visible = false;  //不显示
                        triggerStageEvent(8);
                    }
                }
                break;
            case 55:
                if (curX >= 11 && curX <= 14 && curY >= 6 && curY <= 8) {
                    if (stages[0].value == 56) {
                        loadText(soundManager, "/jq56.s");
                    } else {
                        loadText(soundManager, "/ps.s");
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }


}
