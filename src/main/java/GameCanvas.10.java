import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the scrolling tile-map buffers, the player and combat handling. Map positions are computed
 * with << 4 and >> 4 while clip sizes use tileWidth and tileHeight, so both must be 16 for cells
 * to line up.
 */
public class GameCanvas extends Canvas implements Runnable {
    /** 前/后台图形 */
    public byte cellSize;
    /** 屏幕宽高 */
    /** 地图两层瓦片索引与图块图片 */
    /**
     * Both layers are indexed [column][row]. The absolute value of an entry is a 1-based tile
     * index into mapImage, and 0 means nothing is drawn for that layer.
     */
    /** 主角 */
    /** 地图偏移与尺寸 */
    /** 上一次绘制的瓦片坐标 */
    public int lastTileX;
    public int lastTileY;
    /** 重新加载地图标志 */
    /** 加密哨兵 */

    private void updatePlayerFrame() {
        // Every method here returns without doing anything unless its guardKey field equals the
        // matching GuardTable.keys entry.
        if (guardKey7 != GuardTable.keys[7]) return;
        // Directions 3 and 4 share one action. Directions outside 1 to 4 leave the player's action
        // unchanged.
        switch (player.direction) {
            case 1: player.setAction(1); break;
            case 2: player.setAction(0); break;
            case 3:
            case 4: player.setAction(2); break;
        }
    }

    private void attack(Actor a) {
        if (guardKey2 != GuardTable.keys[2]) return;
        int st = 0;
        switch (a.direction) {
            case 1: st = 7; break;
            case 2: st = 6; break;
            case 3: st = 8; a.flip = -1; break;
            case 4: st = 8; a.flip = 1; break;
        }
        // setAction is called only when the action differs, so repeated calls with the same
        // direction leave the current action untouched.
        if (a.action != st) a.setAction(st);
    }

    /**
     * 根据状态与方向设置行走/动作帧。
     */
    public static void updateWalkFrame(Actor a) {
        if (guardKey3 != GuardTable.keys[3]) return;
        // Kinds 24 and 28 never change frame here. Kind 27 always uses action 16, but its faceX is
        // still updated from the direction.
        if (a.kind == 24 || a.kind == 28) return;
        int st = 0;
        switch (a.direction) {
            case 1: st = 10; break;
            case 2: st = 9; break;
            case 3: st = 11; a.flip = -1; break;
            case 4: st = 11; a.flip = 1; break;
        }
        if (a.kind == 27) st = 16;
        if (a.action != st) a.setAction(st);
    }

    /**
     * 命中角色时的伤害、经验与状态处理。
     */
    public static void damageEnemy(Actor a) {
        if (guardKey3 != GuardTable.keys[3]) return;
        int bonus = 0;
        if (a.hitType == 11) {
            // The bonus uses integer division, e.g. attack 30 gives 30 / 3 = 10, so skill 11 adds
            // 35.
            bonus = 25 + player.attack / 3;
            // skillType is cleared so the bonus applies to one hit only.
            a.hitType = 0;
        } else if (a.hitType == 12) {
            bonus = player.attack / 3 + 15;
            a.hitType = 0;
        } else if (a.hitType == 13) {
            bonus = player.attack / 3 + 35;
            a.hitType = 0;
        } else if (a.hitType == 14) {
            bonus = player.attack / 3 + 45;
            a.hitType = 0;
        }
        a.damage = player.attack - a.defense;
        a.damage += bonus;
        a.hp -= a.damage;
        // Division happens before multiplication, e.g. maxHp 10 gives 10 / 4 * 3 = 6, not 7. This
        // runs on every hit below the threshold, so state and counter are reset each time.
        if (a.kind == 29 && a.hp < a.maxHp / 4 * 3) {
            a.phase = 2;
            a.mode = 0;
            a.counter = 0;
        }
        a.popupTimer = 20;
        // A surviving actor only gets its hit frame; the experience and death handling below runs
        // only once hp reaches 0 or less.
        if (a.hp > 0) {
            updateWalkFrame(a);
            return;
        }
        int st = 0;
        // Only a positive focusIndex is cleared; 0 and negative values stay as they are.
        if (focusIndex > 0) focusIndex = -1;
        if (a.kind == 27) {
            if (a.action != 19) {
                a.setAction(19);
                System.out.println("dead");
            }
        } else {
            switch (a.direction) {
                case 1: st = 13; break;
                case 2: st = 12; break;
                case 3: st = 14; a.flip = -1; break;
                case 4: st = 14; a.flip = 1; break;
            }
            if (a.action != st) a.setAction(st);
        }
        int exp = 0;
        if (player.level > 5) {
            // Example: enemy attack 30, enemy level 7, player level 6 gives 60 + 50 + 10 = 120.
            exp = (a.attack << 1) + (a.level - player.level) * 50 + (a.level > 8 ? 200 : 10);
        }
        // This fallback is always used at player level 5 or below, and whenever the formula gives
        // 0 or less, e.g. against enemies far below the player's level.
        if (exp <= 0) exp = 35 + (a.attack << 1);
        int mult = expMultiplier;
        // A multiplier of 0 leaves exp unchanged, and 1 doubles it. player.counter accumulates the
        // result.
        exp = exp * (mult + 1);
        player.exp += exp;
        // When this reports true, the player plays the same directional action set as a dying
        // actor, and the level toast replaces the experience toast.
        if (isLevelUpThreshold(player.level)) {
            st = 0;
            switch (player.direction) {
                case 1: st = 13; break;
                case 2: st = 12; break;
                case 3: st = 14; player.flip = -1; break;
                case 4: st = 14; player.flip = 1; break;
            }
            player.setAction(st);
            loadScript(new StringBuffer().append("\u5347\u7ea7\u4e3a").append(player.level).toString());
            return;
        }
        loadScript(new StringBuffer().append("\u83b7\u5f97").append(exp).append("\u7ecf\u9a8c").toString());
    }

    private void setState(Actor a, int state) {
        if (guardKey0 != GuardTable.keys[0]) return;
        // counter is reset so the new state starts timing from zero.
        a.mode = state;
        a.counter = 0;
    }


    /**
     * 绘制地图。
     */
    public void prepareScene() {
        if (guardKey4 != GuardTable.keys[4]) return;
        if (textLoaded) {
            redrawTiles();
            textLoaded = false;
            return;
        }
        // The arithmetic shift floors toward negative infinity, e.g. offsetX -40 gives column 2,
        // and offsetX 8 gives column -1, not 0.
        int curCol = -offsetX >> 4;
        int curRow = -offsetY >> 4;
        int viewCols = visibleCols + 1;
        int viewRows = visibleRows + 1;
        // The buffer is only touched when the top-left tile changes. Each branch below shifts it
        // by exactly one tile, so this stays correct only while the view moves at most one tile
        // per axis between calls; textLoaded forces a full repaint.
        if (lastTileX == curCol && lastTileY == curRow) return;
        int endRow = (curRow + viewRows) - 1;
        int endCol = (curCol + viewCols) - 1;
        // This is the number of tiles per row in the tileset, e.g. a 128-pixel-wide mapImage gives
        // 8.
        int pitch = mapImage.getWidth() >> 4;
        // 裁剪到整个缓冲图
        frontGraphics.setClip(0, 0, bgImage2.getWidth(), bgImage2.getHeight());
        // 判断滚动方向，填充边缘
        if (lastTileX == curCol || lastTileY == curRow) {
            // 处理单向滚动
            if (lastTileX < curCol) {
                // 向右滚动
                for (int i = visibleRows; i >= 0; i--) {
                    // Each row is shifted left by one tile. It is staged through overlayImage2
                    // rather than drawing bgImage2 onto itself. Rows do not overlap, so the loop
                    // order does not matter here.
                    int y = i * tileWidth;
                    backGraphics.fillRect(0, 0, overlayImage2.getWidth(), overlayImage2.getHeight());
                    backGraphics.drawImage(bgImage2, -tileWidth, -y, 0);
                    frontGraphics.drawImage(overlayImage2, 0, y, 0);
                }
                // Only the newly exposed right-hand column is repainted, and it is skipped when it
                // lies outside the map.
                if (endCol >= 0 && endCol < mapCols) {
                    for (int n = curRow; n < curRow + viewRows; n++) {
                        if (n < 0 || n >= mapRows) continue;
                        // Example with pitch 8: tile 11 gives index 10, which is tileset column 2,
                        // row 1.
                        int tile = Math.abs(tileFlags[endCol][n]);
                        int x = (endCol - curCol) << 4;
                        int y = (n - curRow) << 4;
                        // The clip is narrowed to one cell so drawing the whole tileset shows only
                        // one tile. The clip is reset to the whole buffer at the start of the next
                        // call.
                        frontGraphics.setClip(x, y, tileWidth, tileHeight);
                        frontGraphics.fillRect(x, y, tileWidth, tileHeight);
                        if (tile != 0) {
                            // The tileset is shifted so the wanted tile lands on the cell, e.g.
                            // index 10 with pitch 8 draws mapImage at x - 32, y - 16.
                            frontGraphics.drawImage(mapImage, x - ((tile - 1) % pitch << 4), y - ((tile - 1) / pitch << 4), 0);
                        }
                        // The second layer is drawn over the first in the same clipped cell.
                        int overlay = Math.abs(byteTable[endCol][n]);
                        if (overlay != 0) {
                            frontGraphics.drawImage(mapImage, x - ((overlay - 1) % pitch << 4), y - ((overlay - 1) / pitch << 4), 0);
                        }
                    }
                }
                lastTileX = curCol;
                return;
            }
            if (lastTileX > curCol) {
                // 向左滚动
                for (int i = visibleRows; i >= 0; i--) {
                    backGraphics.fillRect(0, 0, overlayImage2.getWidth(), overlayImage2.getHeight());
                    // Each row is shifted right by one tile, and then column curCol on the left is
                    // repainted.
                    backGraphics.drawImage(bgImage2, 0, -(i << 4), 0);
                    frontGraphics.drawImage(overlayImage2, tileWidth, i << 4, 0);
                }
                if (curCol >= 0 && curCol < mapCols) {
                    for (int n = curRow; n < curRow + viewRows; n++) {
                        if (n < 0 || n >= mapRows) continue;
                        int tile = Math.abs(tileFlags[curCol][n]);
                        int y = (n - curRow) << 4;
                        frontGraphics.setClip(0, y, tileWidth, tileHeight);
                        frontGraphics.fillRect(0, y, tileWidth, tileHeight);
                        if (tile != 0) {
                            frontGraphics.drawImage(mapImage, -((tile - 1) % pitch << 4), y - ((tile - 1) / pitch << 4), 0);
                        }
                        int overlay = Math.abs(byteTable[curCol][n]);
                        if (overlay != 0) {
                            frontGraphics.drawImage(mapImage, -((overlay - 1) % pitch << 4), y - ((overlay - 1) / pitch << 4), 0);
                        }
                    }
                }
                lastTileX = curCol;
                return;
            }
            if (lastTileY < curRow) {
                // 向下滚动
                for (int i = 1; i <= visibleRows; i++) {
                    // Row i is copied to row i - 1, so the loop must run top to bottom; otherwise
                    // a row would be overwritten before it is read.
                    backGraphics.fillRect(0, 0, overlayImage2.getWidth(), overlayImage2.getHeight());
                    backGraphics.drawImage(bgImage2, 0, -i * tileHeight, 0);
                    frontGraphics.drawImage(overlayImage2, 0, (i - 1) * tileHeight, 0);
                }
                if (endRow >= 0 && endRow < mapRows) {
                    for (int n = curCol; n < curCol + viewCols; n++) {
                        if (n < 0 || n >= mapCols) continue;
                        int tile = Math.abs(tileFlags[n][endRow]);
                        int x = (n - curCol) << 4;
                        int y = (endRow - curRow) << 4;
                        frontGraphics.setClip(x, y, tileWidth, tileHeight);
                        frontGraphics.fillRect(x, y, tileWidth, tileHeight);
                        if (tile != 0) {
                            frontGraphics.drawImage(mapImage, x - ((tile - 1) % pitch << 4), y - ((tile - 1) / pitch << 4), 0);
                        }
                        int overlay = Math.abs(byteTable[n][endRow]);
                        if (overlay != 0) {
                            frontGraphics.drawImage(mapImage, x - ((overlay - 1) % pitch << 4), y - ((overlay - 1) / pitch << 4), 0);
                        }
                    }
                }
                lastTileY = curRow;
                return;
            }
            if (lastTileY > curRow) {
                // 向上滚动
                for (int i = visibleRows; i >= 0; i--) {
                    // Row i is copied to row i + 1, so the loop must run bottom to top to read
                    // each row before it is overwritten.
                    backGraphics.fillRect(0, 0, overlayImage2.getWidth(), overlayImage2.getHeight());
                    backGraphics.drawImage(bgImage2, 0, -(i << 4), 0);
                    frontGraphics.drawImage(overlayImage2, 0, (i + 1) << 4, 0);
                }
                if (curRow >= 0 && curRow < mapRows) {
                    for (int n = curCol; n < curCol + viewCols; n++) {
                        if (n < 0 || n >= mapCols) continue;
                        int tile = Math.abs(tileFlags[n][curRow]);
                        int x = (n - curCol) << 4;
                        frontGraphics.setClip(x, 0, tileWidth, tileHeight);
                        frontGraphics.fillRect(x, 0, tileWidth, tileHeight);
                        if (tile != 0) {
                            frontGraphics.drawImage(mapImage, x - ((tile - 1) % pitch << 4), -((tile - 1) / pitch << 4), 0);
                        }
                        int overlay = Math.abs(byteTable[n][curRow]);
                        if (overlay != 0) {
                            frontGraphics.drawImage(mapImage, x - ((overlay - 1) % pitch << 4), -((overlay - 1) / pitch << 4), 0);
                        }
                    }
                }
                lastTileY = curRow;
                return;
            }
            return;
        }
        // 斜向滚动
        frontGraphics.setColor(0);
        backGraphics.setColor(0);
        if (lastTileX > curCol && lastTileY > curRow) {
            // Rows shift one tile down and one tile right. The bottom row drops out, so the loop
            // starts at visibleRows - 1.
            for (int i = visibleRows - 1; i >= 0; i--) {
                backGraphics.fillRect(0, 0, overlayImage2.getWidth(), overlayImage2.getHeight());
                backGraphics.drawImage(bgImage2, 0, -i * tileHeight, 0);
                frontGraphics.drawImage(overlayImage2, tileWidth, (i + 1) * tileHeight, 0);
            }
            if (curCol >= 0 && curCol < mapCols) {
                for (int n = curRow; n < curRow + viewRows; n++) {
                    if (n < 0 || n >= mapRows) continue;
                    int y = (n - curRow) << 4;
                    frontGraphics.setClip(0, y, tileWidth, tileHeight);
                    frontGraphics.fillRect(0, y, tileWidth, tileHeight);
                    int tile = Math.abs(tileFlags[curCol][n]);
                    if (tile != 0) {
                        frontGraphics.drawImage(mapImage, -((tile - 1) % pitch << 4), y - ((tile - 1) / pitch << 4), 0);
                    }
                    int overlay = Math.abs(byteTable[curCol][n]);
                    if (overlay != 0) {
                        frontGraphics.drawImage(mapImage, -((overlay - 1) % pitch << 4), y - ((overlay - 1) / pitch << 4), 0);
                    }
                }
            }
            if (curRow >= 0 && curRow < mapRows) {
                // This starts at curCol + 1 because the corner cell was already painted by the
                // column loop above.
                for (int n = curCol + 1; n < curCol + viewCols; n++) {
                    if (n < 0 || n >= mapCols) continue;
                    int x = (n - curCol) << 4;
                    frontGraphics.setClip(x, 0, tileWidth, tileHeight);
                    frontGraphics.fillRect(x, 0, tileWidth, tileHeight);
                    int tile = Math.abs(tileFlags[n][curRow]);
                    if (tile != 0) {
                        frontGraphics.drawImage(mapImage, x - ((tile - 1) % pitch << 4), -((tile - 1) / pitch << 4), 0);
                    }
                    int overlay = Math.abs(byteTable[n][curRow]);
                    if (overlay != 0) {
                        frontGraphics.drawImage(mapImage, x - ((overlay - 1) % pitch << 4), -((overlay - 1) / pitch << 4), 0);
                    }
                }
            }
        } else if (lastTileX < curCol && lastTileY > curRow) {
            for (int i = visibleRows - 1; i >= 0; i--) {
                backGraphics.fillRect(0, 0, overlayImage2.getWidth(), overlayImage2.getHeight());
                backGraphics.drawImage(bgImage2, -tileWidth, -i * tileHeight, 0);
                frontGraphics.drawImage(overlayImage2, 0, (i + 1) * tileHeight, 0);
            }
            if (endCol >= 0 && endCol < mapCols) {
                // This starts at curRow + 1 because the corner cell is painted by the row loop
                // below.
                for (int n = curRow + 1; n < curRow + viewRows; n++) {
                    if (n < 0 || n >= mapRows) continue;
                    int x = (endCol - curCol) << 4;
                    int y = (n - curRow) << 4;
                    frontGraphics.setClip(x, y, tileWidth, tileHeight);
                    frontGraphics.fillRect(x, y, tileWidth, tileHeight);
                    int tile = Math.abs(tileFlags[endCol][n]);
                    if (tile != 0) {
                        frontGraphics.drawImage(mapImage, x - ((tile - 1) % pitch << 4), y - ((tile - 1) / pitch << 4), 0);
                    }
                    int overlay = Math.abs(byteTable[endCol][n]);
                    if (overlay != 0) {
                        frontGraphics.drawImage(mapImage, x - ((overlay - 1) % pitch << 4), y - ((overlay - 1) / pitch << 4), 0);
                    }
                }
            }
            if (curRow >= 0 && curRow < mapRows) {
                for (int n = curCol; n < curCol + viewCols; n++) {
                    if (n < 0 || n >= mapCols) continue;
                    int x = (n - curCol) << 4;
                    frontGraphics.setClip(x, 0, tileWidth, tileHeight);
                    frontGraphics.fillRect(x, 0, tileWidth, tileHeight);
                    int tile = Math.abs(tileFlags[n][curRow]);
                    if (tile != 0) {
                        frontGraphics.drawImage(mapImage, x - ((tile - 1) % pitch << 4), -((tile - 1) / pitch << 4), 0);
                    }
                    int overlay = Math.abs(byteTable[n][curRow]);
                    if (overlay != 0) {
                        frontGraphics.drawImage(mapImage, x - ((overlay - 1) % pitch << 4), -((overlay - 1) / pitch << 4), 0);
                    }
                }
            }
        } else if (lastTileX > curCol && lastTileY < curRow) {
            // The whole buffer is shifted one tile right and up in a single draw before the left
            // column and bottom row are refilled.
            frontGraphics.drawImage(bgImage2, tileWidth, -tileHeight, 0);
            if (curCol >= 0 && curCol < mapCols) {
                for (int n = curRow; n < curRow + viewRows; n++) {
                    if (n < 0 || n >= mapRows) continue;
                    int y = (n - curRow) << 4;
                    frontGraphics.setClip(0, y, tileWidth, tileHeight);
                    frontGraphics.fillRect(0, y, tileWidth, tileHeight);
                    int tile = Math.abs(tileFlags[curCol][n]);
                    if (tile != 0) {
                        frontGraphics.drawImage(mapImage, -((tile - 1) % pitch << 4), y - ((tile - 1) / pitch << 4), 0);
                    }
                    int overlay = Math.abs(byteTable[curCol][n]);
                    if (overlay != 0) {
                        frontGraphics.drawImage(mapImage, -((overlay - 1) % pitch << 4), y - ((overlay - 1) / pitch << 4), 0);
                    }
                }
            }
            if (endRow >= 0 && endRow < mapRows) {
                // The corner cell in column curCol was already painted by the column loop above.
                for (int n = curCol + 1; n < curCol + viewCols; n++) {
                    if (n < 0 || n >= mapCols) continue;
                    int x = (n - curCol) << 4;
                    int y = (endRow - curRow) << 4;
                    frontGraphics.setClip(x, y, tileWidth, tileHeight);
                    frontGraphics.fillRect(x, y, tileWidth, tileHeight);
                    int tile = Math.abs(tileFlags[n][endRow]);
                    if (tile != 0) {
                        frontGraphics.drawImage(mapImage, x - ((tile - 1) % pitch << 4), y - ((tile - 1) / pitch << 4), 0);
                    }
                    int overlay = Math.abs(byteTable[n][endRow]);
                    if (overlay != 0) {
                        frontGraphics.drawImage(mapImage, x - ((overlay - 1) % pitch << 4), y - ((overlay - 1) / pitch << 4), 0);
                    }
                }
            }
        } else if (lastTileX < curCol && lastTileY < curRow) {
            frontGraphics.drawImage(bgImage2, -tileWidth, -tileHeight, 0);
            if (endCol >= 0 && endCol < mapCols) {
                for (int n = curRow; n < curRow + viewRows; n++) {
                    if (n < 0 || n >= mapRows) continue;
                    int x = (endCol - curCol) << 4;
                    int y = (n - curRow) << 4;
                    frontGraphics.setClip(x, y, tileWidth, tileHeight);
                    frontGraphics.fillRect(x, y, tileWidth, tileHeight);
                    int tile = Math.abs(tileFlags[endCol][n]);
                    if (tile != 0) {
                        frontGraphics.drawImage(mapImage, x - ((tile - 1) % pitch << 4), y - ((tile - 1) / pitch << 4), 0);
                    }
                    int overlay = Math.abs(byteTable[endCol][n]);
                    if (overlay != 0) {
                        frontGraphics.drawImage(mapImage, x - ((overlay - 1) % pitch << 4), y - ((overlay - 1) / pitch << 4), 0);
                    }
                }
            }
            if (endRow >= 0 && endRow < mapRows) {
                // The loop stops before endCol because the column loop above already painted the
                // corner cell.
                for (int n = curCol; n < curCol + viewCols - 1; n++) {
                    if (n < 0 || n >= mapCols) continue;
                    int x = (n - curCol) << 4;
                    int y = (endRow - curRow) << 4;
                    frontGraphics.setClip(x, y, tileWidth, tileHeight);
                    frontGraphics.fillRect(x, y, tileWidth, tileHeight);
                    int tile = Math.abs(tileFlags[n][endRow]);
                    if (tile != 0) {
                        frontGraphics.drawImage(mapImage, x - ((tile - 1) % pitch << 4), y - ((tile - 1) / pitch << 4), 0);
                    }
                    int overlay = Math.abs(byteTable[n][endRow]);
                    if (overlay != 0) {
                        frontGraphics.drawImage(mapImage, x - ((overlay - 1) % pitch << 4), y - ((overlay - 1) / pitch << 4), 0);
                    }
                }
            }
        }
        // This point is reached only by the diagonal branches, so both axes are recorded together.
        lastTileX = curCol;
        lastTileY = curRow;
    }

    /**
     * 重绘瓦片。
     */
    public void redrawTiles() {
        if (guardKey1 != GuardTable.keys[1]) return;
        this.frontGraphics.setColor(0);
        this.frontGraphics.fillRect(0, 0, this.bgImage2.getWidth(), this.bgImage2.getHeight());
        int startCol = -offsetX >> 4;
        int startRow = -offsetY >> 4;
        // visibleCols + 1 columns and visibleRows + 1 rows are painted so partly scrolled edge
        // tiles are covered.
        int endCol = startCol + visibleCols + 1;
        int endRow = startRow + visibleRows + 1;
        int overlay;
        int pitch = mapImage.getWidth() >> 4;
        for (int row = startRow; row < endRow; ++row) {
            int y = (row - startRow) << 4;
            // Cells outside the map keep the black fill from above.
            if (row < 0 || row >= mapRows) continue;
            for (int col = startCol; col < endCol; ++col) {
                if (col < 0 || col >= mapCols) continue;
                int tile = Math.abs(tileFlags[col][row]);
                int x = (col - startCol) << 4;
                this.frontGraphics.setClip(x, y, this.tileWidth, this.tileHeight);
                int idx;
                if (tile != 0) {
                    idx = tile - 1;
                    frontGraphics.drawImage(mapImage, x - ((idx % pitch) << 4), y - ((idx / pitch) << 4), 0);
                }
                overlay = Math.abs(byteTable[col][row]);
                if (overlay != 0) {
                    idx = overlay - 1;
                    frontGraphics.drawImage(mapImage, x - ((idx % pitch) << 4), y - ((idx / pitch) << 4), 0);
                }
            }
        }
        lastTileX = startCol;
        lastTileY = startRow;
        // The clip is left at screen size, not buffer size. drawMap sets its own clip before
        // drawing.
        frontGraphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawBackground(Graphics g) {
        if (guardKey0 != GuardTable.keys[0]) return;
        int tileCol = (-offsetX) >> 4;
        int tileRow = (-offsetY) >> 4;
        // The buffer starts at a whole tile, so it is drawn shifted by the sub-tile remainder,
        // which runs from -15 to 0. For example, offsetX -40 gives 32 - 40 = -8.
        int x = tileCol << 4;
        int y = tileRow << 4;
        x += offsetX;
        y += offsetY;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(bgImage2, x, y, 0);
    }
}
