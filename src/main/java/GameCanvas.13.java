import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    private Image bridgeImage;
    private Image enemyImage;
    /**
     * offsetX and offsetY are static, so every GameCanvas instance shares them. drawEntities adds
     * them to every sprite position.
     */
    /**
     * The bob in drawEntities reads this static counter. Advancing it by one changes the bob only
     * every second frame.
     */
    /**
     * drawEntities uses stages[2].value as the scene selector. It also reads entries 0, 1, 5, 20
     * and 21, each through its state field, so those entries must be non-null when their branch
     * runs.
     */
    /**
     * drawEntities compares this with GuardTable.keys[3]. If either changes without the other,
     * every entity stops being drawn.
     */

    /**
     * Draws the per-scene sprites for the scene picked by stages[2].value, at tile-grid positions
     * shifted by the static offsetX/offsetY. Calls run in order and later images paint over
     * earlier ones, so reordering changes what overlaps what. It needs stages to have at least 3
     * entries whenever the guard passes, and up to 22 entries on branches that read stages[20] or
     * stages[21]; a shorter array throws ArrayIndexOutOfBoundsException. In MIDP, drawImage throws
     * NullPointerException for a null image, so every image field read on the taken branch must be
     * loaded first.
     */
    private void drawForeground(Graphics graphics) {
        // Draw nothing unless the guard value matches the shared table.
        if (guardKey3 != GuardTable.keys[3]) return;

        // Scene states with no case here (37 to 39, 48, 51, anything negative or above 60) fall
        // through the switch and draw nothing.
        switch (stages[2].value) {
            case 0:
                // This break leaves the whole switch, so scene 0 draws nothing at all while
                // stages[0].value is 0 or 1.
                if (stages[0].value < 2) break;
                // (frameCounter / 2) % 3 gives a bob of 0, 1 or 2 pixels, each value held for two
                // frames, which makes a six-frame cycle: frameCounter 0..5 gives 0,0,1,1,2,2. If
                // frameCounter ever goes negative, the Java remainder is 0, -1 or -2, so the bob
                // flips direction. Anchor 0 is treated as TOP|LEFT by MIDP, so x and y are the
                // image's top-left corner. Example with tileWidth 16, tileHeight 16 and zero
                // offsets at frameCounter 4: x = 4*16 + 8 = 72 and y = 9*16 + 2 + 3 = 149.
                graphics.drawImage(enemyImage, offsetX + 4 * tileWidth + 8, offsetY + 9 * tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(enemyImage, offsetX + 29 * tileWidth + 8, offsetY + 9 * tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(enemyImage, offsetX + 37 * tileWidth + 8, offsetY + 9 * tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(enemyImage, offsetX + 31 * tileWidth + 8, offsetY + 21 * tileHeight + (frameCounter / 2) % 3 + 3, 0);
                // The extra -3 and -7 pixels move this sprite off the tile grid, unlike the +8
                // used by its neighbours; the same position is used again in the stages[1] branch
                // below.
                graphics.drawImage(enemyImage, offsetX + 14 * tileWidth - 3, offsetY + 25 * tileHeight + (frameCounter / 2) % 3 - 7, 0);
                // The bob is subtracted here, so this bridge image moves left as the counter
                // advances, while the drawImageMirror calls add it and move right.
                graphics.drawImage(bridgeImage, offsetX + 48 * tileWidth - (frameCounter / 2) % 3, offsetY + 23 * tileHeight, 0);
                // This drawImageMirror call and the one below sit in column 1 at different rows;
                // only the row differs between them.
                drawImageMirror(graphics, this.bridgeImage, offsetX + 1 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 13 * this.tileHeight, 0);
                drawImageMirror(graphics, this.bridgeImage, offsetX + 1 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 21 * this.tileHeight, 0);
                graphics.drawImage(this.bannerImage, offsetX + 35 * this.tileWidth, offsetY + 7 * this.tileHeight, 0);
                // The state-8 branch takes precedence: when stages[0].value is 8, the stages[1]
                // test below is never evaluated, even if it would hold.
                if (stages[0].value == 8) {
                    // The group is drawn only while stages[20].value is below 2; at 2 or above,
                    // state 8 still breaks out without drawing anything extra.
                    if (stages[20].value < 2) {
                        graphics.drawImage(this.enemyImage, offsetX + 16 * this.tileWidth, offsetY + 3 * this.tileHeight + (frameCounter / 2) % 3 + 2, 0);
                        // Row -1 places this image above the map origin. With tileHeight 16 and a
                        // bob of 2: y = offsetY - 16 - 2 + 3 = offsetY - 15.
                        graphics.drawImage(this.arrowImage, offsetX + 16 * this.tileWidth, offsetY + -1 * this.tileHeight - (frameCounter / 2) % 3 + 3, 0);
                        // The two bridge images move in opposite directions on the same bob. The
                        // drawImageMirror one gains 0..2 pixels and the plain one loses 0..2, so
                        // over a cycle the pair spreads by up to 4 pixels and then closes.
                        drawImageMirror(graphics, this.bridgeImage, offsetX + 18 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 2 * this.tileHeight - 8, 0);
                        graphics.drawImage(this.bridgeImage, offsetX + 14 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 2 * this.tileHeight - 8, 0);
                    }
                    break;
                } else if (stages[1].value > 0 && stages[1].value < 3) {
                    // Reached only when stages[0].value is not 8 and stages[1].value is 1 or 2.
                    // The sprite lands on the same spot as the one drawn above, so it is painted
                    // again on top.
                    graphics.drawImage(this.enemyImage, offsetX + 14 * this.tileWidth - 3, offsetY + 25 * this.tileHeight + (frameCounter / 2) % 3 - 7, 0);
                    graphics.drawImage(this.arrowImage, offsetX + 14 * this.tileWidth - 3, offsetY + 23 * this.tileHeight - (frameCounter / 2) % 3, 0);
                    drawImageMirror(graphics, this.bridgeImage, offsetX + 15 * this.tileWidth - 3 + (frameCounter / 2) % 3, offsetY + 24 * this.tileHeight, 0);
                    graphics.drawImage(this.bridgeImage, offsetX + 13 * this.tileWidth - 3 - (frameCounter / 2) % 3, offsetY + 24 * this.tileHeight, 0);
                    break;
                }
                break;
            case 1:
                graphics.drawImage(this.enemyImage, offsetX + 30 * this.tileWidth + 8, offsetY + 5 * this.tileHeight + (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 44 * this.tileWidth + 8, offsetY + 17 * this.tileHeight + (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 6 * this.tileWidth + 8, offsetY + 5 * this.tileHeight + (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 12 * this.tileWidth + 8, offsetY + 13 * this.tileHeight + (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.bridgeImage, offsetX + 48 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 9 * this.tileHeight, 0);
                graphics.drawImage(this.bridgeImage, offsetX + 48 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 25 * this.tileHeight, 0);
                graphics.drawImage(this.arrowImage, offsetX + 24 * this.tileWidth + 8, offsetY + 25 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.bannerImage, offsetX + 14 * this.tileWidth, offsetY + 11 * this.tileHeight, 0);
                // Both conditions must hold. If stages[5].value reaches 2, this group disappears
                // even while stages[0].value is 8.
                if (stages[0].value == 8 && stages[5].value < 2) {
                    graphics.drawImage(this.enemyImage, offsetX + 46 * this.tileWidth, offsetY + 8 * this.tileHeight + (frameCounter / 2) % 3, 0);
                    graphics.drawImage(this.arrowImage, offsetX + 46 * this.tileWidth, offsetY + 4 * this.tileHeight - (frameCounter / 2) % 3 + 3, 0);
                    // Columns 48 and 44 bracket the sprite at column 46. They move in opposite
                    // directions, as in the other bridge pairs.
                    drawImageMirror(graphics, this.bridgeImage, offsetX + 48 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 7 * this.tileHeight - 8, 0);
                    graphics.drawImage(this.bridgeImage, offsetX + 44 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 7 * this.tileHeight - 8, 0);
                    break;
                }
                break;
            case 2:
                graphics.drawImage(this.arrowImage, offsetX + 6 * this.tileWidth, offsetY + 26 * this.tileHeight + (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 18 * this.tileWidth + 8, offsetY + 10 * this.tileHeight + (frameCounter / 2) % 3, 0);
                drawImageMirror(graphics, this.bridgeImage, offsetX + 1 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 14 * this.tileHeight, 0);
                graphics.drawImage(this.arrowImage, offsetX + 24 * this.tileWidth, offsetY + 28 * this.tileHeight + (frameCounter / 2) % 3, 0);
                // As in scene 0, state 8 wins over the state-12 branch. Here stages[21] gates the
                // group instead of stages[20].
                if (stages[0].value == 8) {
                    if (stages[21].value < 2) {
                        graphics.drawImage(this.enemyImage, offsetX + 28 * this.tileWidth, offsetY + 3 * this.tileHeight + (frameCounter / 2) % 3, 0);
                        graphics.drawImage(this.arrowImage, offsetX + 28 * this.tileWidth, offsetY + -1 * this.tileHeight - (frameCounter / 2) % 3 + 3, 0);
                        drawImageMirror(graphics, this.bridgeImage, offsetX + 30 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 2 * this.tileHeight - 8, 0);
                        graphics.drawImage(this.bridgeImage, offsetX + 26 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 2 * this.tileHeight - 8, 0);
                    }
                    break;
                } else if (stages[0].value == 12 && stages[1].value > 3 && stages[1].value < 6) {
                    // Reached only when stages[0].value is 12 and stages[1].value is 4 or 5. The
                    // enemy is redrawn at the same spot as the one above.
                    graphics.drawImage(this.enemyImage, offsetX + 18 * this.tileWidth + 8, offsetY + 10 * this.tileHeight + (frameCounter / 2) % 3, 0);
                    graphics.drawImage(this.arrowImage, offsetX + 18 * this.tileWidth + 8, offsetY + 8 * this.tileHeight - (frameCounter / 2) % 3, 0);
                    drawImageMirror(graphics, this.bridgeImage, offsetX + 20 * this.tileWidth - 4 + (frameCounter / 2) % 3, offsetY + 9 * this.tileHeight, 0);
                    graphics.drawImage(this.bridgeImage, offsetX + 17 * this.tileWidth + 3 - (frameCounter / 2) % 3, offsetY + 9 * this.tileHeight, 0);
                    break;
                }
                break;
            case 3:
                graphics.drawImage(this.arrowImage, offsetX + 12 * this.tileWidth + 8, offsetY + 24 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 4:
            // Scenes 4 and 12 share one layout, so editing this line changes both.
            case 12:
                graphics.drawImage(this.arrowImage, offsetX + 8 * this.tileWidth + 8, offsetY + 18 * this.tileHeight + (frameCounter / 2) % 3, 0);
                break;
            case 5:
                graphics.drawImage(this.arrowImage, offsetX + 9 * this.tileWidth, offsetY + 24 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 6:
                graphics.drawImage(this.enemyImage, offsetX + 37 * this.tileWidth + 8, offsetY + 2 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 27 * this.tileWidth + 8, offsetY + 28 * this.tileHeight + (frameCounter / 2) % 3, 0);
                break;
            case 7:
                graphics.drawImage(this.arrowImage, offsetX + 1 * this.tileWidth + 8, offsetY + 21 * this.tileHeight + (frameCounter / 2) % 3, 0);
                break;
            case 8:
                graphics.drawImage(this.enemyImage, offsetX + 8 * this.tileWidth + 8, offsetY + 33 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 3 * this.tileWidth + 8, offsetY + 19 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 13 * this.tileWidth + 8, offsetY + 19 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 8 * this.tileWidth + 8, offsetY + 48 * this.tileHeight + (frameCounter / 2) % 3, 0);
                break;
            case 9:
                graphics.drawImage(this.enemyImage, offsetX + 2 * this.tileWidth + 8, offsetY + 2 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 16 * this.tileWidth + 8, offsetY + 2 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 10:
                graphics.drawImage(this.enemyImage, offsetX + 8 * this.tileWidth + 8, offsetY + 27 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 8 * this.tileWidth + 8, offsetY + 38 * this.tileHeight + (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 8 * this.tileWidth + 8, offsetY + 21 * this.tileHeight + (frameCounter / 2) % 3, 0);
                break;
            case 11:
                graphics.drawImage(this.enemyImage, offsetX + 9 * this.tileWidth + 8, offsetY + 3 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 9 * this.tileWidth + 8, offsetY + 23 * this.tileHeight + (frameCounter / 2) % 3, 0);
                break;
            case 13:
                graphics.drawImage(this.arrowImage, offsetX + 9 * this.tileWidth + 8, offsetY + 20 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 14:
                graphics.drawImage(this.arrowImage, offsetX + 13 * this.tileWidth + 8, offsetY + 18 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 15:
                graphics.drawImage(this.arrowImage, offsetX + 38 * this.tileWidth + 8, offsetY + 28 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 16:
                graphics.drawImage(this.enemyImage, offsetX + 9 * this.tileWidth, offsetY + 1 * this.tileHeight + (frameCounter / 2) % 3, 0);
                break;
            case 17:
                graphics.drawImage(this.enemyImage, offsetX + 27 * this.tileWidth + 8, offsetY + 10 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 14 * this.tileWidth + 8, offsetY + 28 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 18:
                graphics.drawImage(this.arrowImage, offsetX + 28 * this.tileWidth + 8, offsetY + 13 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 19:
                graphics.drawImage(this.arrowImage, offsetX + 12 * this.tileWidth + 8, offsetY + 23 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 20:
                graphics.drawImage(this.arrowImage, offsetX + 16 * this.tileWidth, offsetY + 18 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 21:
                graphics.drawImage(this.arrowImage, offsetX + 9 * this.tileWidth + 8, offsetY + 18 * this.tileHeight - (frameCounter / 2) % 3, 0);
                // The banner shows only at exactly state 51. The image below stays for states 51
                // through 64, and both are drawn at column 7, one row apart.
                if (stages[0].value == 51) graphics.drawImage(this.bannerImage, offsetX + 7 * this.tileWidth, offsetY + 3 * this.tileHeight, 0);
                // The lower bound is inclusive and the upper bound exclusive: state 65 no longer
                // draws it.
                if (stages[0].value >= 51 && stages[0].value < 65) graphics.drawImage(this.bgImage, offsetX + 7 * this.tileWidth, offsetY + 4 * this.tileHeight, 0);
                break;
            case 22:
                graphics.drawImage(this.enemyImage, offsetX + 6 * this.tileWidth + 8, offsetY + 4 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 22 * this.tileWidth + 8, offsetY + 11 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 21 * this.tileWidth + 8, offsetY + 22 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 8 * this.tileWidth + 8, offsetY + 25 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 27 * this.tileWidth + 8, offsetY + 3 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 23:
                graphics.drawImage(this.arrowImage, offsetX + 7 * this.tileWidth + 8, offsetY + 16 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 24:
                graphics.drawImage(this.arrowImage, offsetX + 26 * this.tileWidth + 8, offsetY + 3 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 25:
            // Scenes 25 and 27 share this layout, and scenes 29 and 31 do the same below.
            case 27:
                graphics.drawImage(this.arrowImage, offsetX + 3 * this.tileWidth + 8, offsetY + 15 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 26 * this.tileWidth + 8, offsetY + 12 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 26:
                graphics.drawImage(this.enemyImage, offsetX + 9 * this.tileWidth + 8, offsetY + 6 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 28:
                graphics.drawImage(this.arrowImage, offsetX + 21 * this.tileWidth + 8, offsetY + 28 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 3 * this.tileWidth, offsetY + 3 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 24 * this.tileWidth, offsetY + 3 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 29:
            case 31:
                graphics.drawImage(this.arrowImage, offsetX + 3 * this.tileWidth, offsetY + 18 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 3 * this.tileWidth, offsetY + 1 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 30:
                graphics.drawImage(this.arrowImage, offsetX + 7 * this.tileWidth, offsetY + 23 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 11 * this.tileWidth, offsetY + 1 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 32:
                graphics.drawImage(this.arrowImage, offsetX + 9 * this.tileWidth + 8, offsetY + 18 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 9 * this.tileWidth, offsetY + 5 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                // The boss image gets a fixed +10 pixel drop and no bob, so it stays still while
                // the sprites around it move.
                graphics.drawImage(this.bossImage, offsetX + 8 * this.tileWidth, offsetY + 1 * this.tileHeight + 10, 0);
                break;
            case 33:
                graphics.drawImage(this.arrowImage, offsetX + 14 * this.tileWidth, offsetY + 28 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 9 * this.tileWidth + 8, offsetY + 5 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 34:
                graphics.drawImage(this.arrowImage, offsetX + 7 * this.tileWidth + 10, offsetY + 16 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 35:
                graphics.drawImage(this.arrowImage, offsetX + 6 * this.tileWidth, offsetY + 28 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 10 * this.tileWidth + 8, offsetY + 3 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                // The -8 pixel shift raises this bridge image half a tile when tileHeight is 16,
                // for example row 5 gives y = offsetY + 80 - 8 = offsetY + 72.
                graphics.drawImage(this.bridgeImage, offsetX + 28 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 5 * this.tileHeight - 8, 0);
                break;
            case 36:
                graphics.drawImage(this.bridgeImage, offsetX + 28 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 15 * this.tileHeight - 8, 0);
                // tileImages must have at least one element here and in scenes 40, 50 and 55, or
                // ArrayIndexOutOfBoundsException is thrown. This image has no bob.
                graphics.drawImage(this.tileImages[0], offsetX + 11 * this.tileWidth, offsetY + 17 * this.tileHeight, 0);
                graphics.drawImage(this.enemyImage, offsetX + 15 * this.tileWidth, offsetY + 17 * this.tileHeight + (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 15 * this.tileWidth, offsetY + 15 * this.tileHeight - (frameCounter / 2) % 3, 0);
                // The -12 and -5 pixel nudges keep the pair three tile columns apart minus 7
                // pixels, so they stay close to the sprite at column 15.
                drawImageMirror(graphics, this.bridgeImage, offsetX + 17 * this.tileWidth - 12 + (frameCounter / 2) % 3, offsetY + 16 * this.tileHeight, 0);
                graphics.drawImage(this.bridgeImage, offsetX + 14 * this.tileWidth - 5 - (frameCounter / 2) % 3, offsetY + 16 * this.tileHeight, 0);
                break;
            case 40:
                graphics.drawImage(this.enemyImage, offsetX + 3 * this.tileWidth + 8, offsetY + 12 * this.tileHeight + (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 3 * this.tileWidth + 8, offsetY + 10 * this.tileHeight - (frameCounter / 2) % 3, 0);
                drawImageMirror(graphics, this.bridgeImage, offsetX + 5 * this.tileWidth - 4 + (frameCounter / 2) % 3, offsetY + 11 * this.tileHeight, 0);
                graphics.drawImage(this.bridgeImage, offsetX + 2 * this.tileWidth + 3 - (frameCounter / 2) % 3, offsetY + 11 * this.tileHeight, 0);
                graphics.drawImage(this.enemyImage, offsetX + 21 * this.tileWidth + 8, offsetY + 3 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.tileImages[0], offsetX + 0 * this.tileWidth, offsetY + 14 * this.tileHeight, 0);
                break;
            case 41:
                graphics.drawImage(this.arrowImage, offsetX + 6 * this.tileWidth, offsetY + 28 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 28 * this.tileWidth + 8, offsetY + 3 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 9 * this.tileWidth + 8, offsetY + 2 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 42:
                graphics.drawImage(this.arrowImage, offsetX + 26 * this.tileWidth, offsetY + 18 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 3 * this.tileWidth + 8, offsetY + 1 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 43:
                graphics.drawImage(this.arrowImage, offsetX + 12 * this.tileWidth, offsetY + 18 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.bridgeImage, offsetX + 28 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 16 * this.tileHeight - 8, 0);
                // This extra group depends only on stages[0].value being exactly 36. No other
                // stage entry gates it.
                if (stages[0].value == 36) {
                    graphics.drawImage(this.enemyImage, offsetX + 14 * this.tileWidth, offsetY + 15 * this.tileHeight + (frameCounter / 2) % 3, 0);
                    graphics.drawImage(this.arrowImage, offsetX + 14 * this.tileWidth, offsetY + 13 * this.tileHeight - (frameCounter / 2) % 3, 0);
                    drawImageMirror(graphics, this.bridgeImage, offsetX + 16 * this.tileWidth - 12 + (frameCounter / 2) % 3, offsetY + 14 * this.tileHeight, 0);
                    graphics.drawImage(this.bridgeImage, offsetX + 13 * this.tileWidth - 5 - (frameCounter / 2) % 3, offsetY + 14 * this.tileHeight, 0);
                    break;
                }
                break;
            case 44:
                drawImageMirror(graphics, this.bridgeImage, offsetX + 1 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 15 * this.tileHeight, 0);
                graphics.drawImage(this.bridgeImage, offsetX + 28 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 15 * this.tileHeight - 8, 0);
                break;
            case 45:
                drawImageMirror(graphics, this.bridgeImage, offsetX + 1 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 16 * this.tileHeight, 0);
                drawImageMirror(graphics, this.bridgeImage, offsetX + 1 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 7 * this.tileHeight, 0);
                break;
            case 46:
                graphics.drawImage(this.arrowImage, offsetX + 14 * this.tileWidth + 8, offsetY + 28 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 26 * this.tileWidth + 8, offsetY + 4 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 14 * this.tileWidth + 8, offsetY + 4 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 2 * this.tileWidth + 8, offsetY + 4 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 47:
                graphics.drawImage(this.arrowImage, offsetX + 7 * this.tileWidth + 8, offsetY + 23 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 10 * this.tileWidth + 8, offsetY + 2 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 49:
                graphics.drawImage(this.arrowImage, offsetX + 9 * this.tileWidth + 8, offsetY + 9 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 9 * this.tileWidth + 8, offsetY + 28 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 9 * this.tileWidth + 8, offsetY + 17 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 9 * this.tileWidth + 8, offsetY + 2 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 50:
            case 55:
                graphics.drawImage(this.arrowImage, offsetX + 9 * this.tileWidth + 8, offsetY + 18 * this.tileHeight - (frameCounter / 2) % 3, 0);
                // The +4 pixel shift in column 8 is applied in both scenes 50 and 55, since they
                // share this case.
                graphics.drawImage(this.tileImages[0], offsetX + 8 * this.tileWidth + 4, offsetY + 1 * this.tileHeight, 0);
                break;
            case 52:
                drawImageMirror(graphics, this.bridgeImage, offsetX + 1 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 15 * this.tileHeight - 8, 0);
                graphics.drawImage(this.bridgeImage, offsetX + 38 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 15 * this.tileHeight - 8, 0);
                break;
            case 53:
                graphics.drawImage(this.arrowImage, offsetX + 6 * this.tileWidth + 8, offsetY + 28 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 4 * this.tileWidth + 8, offsetY + 2 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 54:
                graphics.drawImage(this.arrowImage, offsetX + 6 * this.tileWidth + 8, offsetY + 28 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 56:
                graphics.drawImage(this.arrowImage, offsetX + 5 * this.tileWidth, offsetY + 18 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 57:
                graphics.drawImage(this.arrowImage, offsetX + 2 * this.tileWidth + 8, offsetY + 17 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 16 * this.tileWidth + 8, offsetY + 2 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 58:
                graphics.drawImage(this.arrowImage, offsetX + 2 * this.tileWidth, offsetY + 18 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 6 * this.tileWidth + 8, offsetY + 2 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 59:
                graphics.drawImage(this.arrowImage, offsetX + 7 * this.tileWidth + 8, offsetY + 29 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.bridgeImage, offsetX + 28 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 27 * this.tileHeight - 8, 0);
                break;
            case 60:
                graphics.drawImage(this.enemyImage, offsetX + 28 * this.tileWidth, offsetY + 2 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                // Row 1 minus 8 pixels puts this image half a tile below the top edge when
                // tileHeight is 16. The bob still moves it horizontally.
                drawImageMirror(graphics, this.bridgeImage, offsetX + 1 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 1 * this.tileHeight - 8, 0);
                break;
        }
    }
}
