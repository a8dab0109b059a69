/*
 * Stand-in for the Nokia UI API's DirectGraphics: drawImage with a flip or a counter-clockwise
 * rotation, done with MIDP 2.0's Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int t = manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR
                : manipulation == 90 ? Sprite.TRANS_ROT270
                : manipulation == 180 ? Sprite.TRANS_ROT180
                : manipulation == 270 ? Sprite.TRANS_ROT90 : Sprite.TRANS_NONE;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), t, x, y, anchor);
    }
}
