import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite sheet's animation data, read from a .dat stream:
 * short cells; per cell short x, y, w, h, ox, oy (top-left of the cell's picture relative to the
 * anchor, facing right); short sequences; per sequence short frames, per frame short cell, short hold.
 * frameData[seq] holds the pairs [cell, hold]; a frame shows hold + 1 ticks.
 */
public class Animation {
    public short[][] cells;
    public int[][] frameData;
    public int[] frameCounts;
    public int sequence;
    public int frame;
    public int tick;
    public boolean finished;

    public void load(DataInputStream in) {
        try {
            cells = new short[in.readShort()][6];
            for (int i = 0; i < cells.length; i++)
                for (int j = 0; j < 6; j++)
                    cells[i][j] = in.readShort();
            int count = in.readShort();
            frameData = new int[count][];
            frameCounts = new int[count];
            for (int i = 0; i < count; i++) {
                frameCounts[i] = in.readShort();
                frameData[i] = new int[frameCounts[i] * 2];
                for (int j = 0; j < frameData[i].length; j++)
                    frameData[i][j] = in.readShort();
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Draws cell at anchor (x, y), x the centre line and y the bottom; dir below 0 mirrors it. */
    public void drawFrame(Graphics g, Image sheet, int x, int y, int cell, int dir) {
        if (sheet == null || cell < 0 || cell >= cells.length) return;
        short[] c = cells[cell];
        int left = dir < 0 ? x - c[4] - c[2] : x + c[4];
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.setClip(left, y + c[5], c[2], c[3]);
        g.drawRegion(sheet, c[0], c[1], c[2], c[3], dir < 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, left, y + c[5], 0);
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
