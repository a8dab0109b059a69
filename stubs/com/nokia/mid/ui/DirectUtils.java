/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry here serves: only the member
 * GameCanvas calls, backed by MIDP 2.0's Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
