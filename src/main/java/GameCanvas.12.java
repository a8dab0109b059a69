import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable{ 
        
    
    
    //Offset base
    /**
     * This is the pixel origin of the tile grid. Every decor position adds it, so changing it
     * moves all decor together.
     */
    
    
    /**
     * Resources
     */
    /**
     * drawStageDecor reads indexes 0 to 6, so the array needs seven entries before state 2 is
     * drawn.
     */
    
    /**
     * This is the cell size in pixels, and decor positions scale with it.
     */

    
    
    /**
     * Draws the fixed decoration images of the current stage.
     * @param g target graphics
     */
    private void drawGround(Graphics g){
        // Draws nothing unless the guard key matches the table value
        if (guardKey1 != GuardTable.keys[1]) return;
        // Resets any clip left by earlier drawing so decor is not cut off; the clip stays at full
        // screen after this method returns.
        g.setClip(0,0, screenWidth, screenHeight);
        // Only the listed states draw decor, and any other state of stages[2] draws nothing.
        switch (stages[2].value){
            case 0:
                // Each position is offsetX plus column times tileWidth plus a 2-pixel inset. With
                // offsetX 0 and 16-pixel tiles, column 20 gives x = 322. Anchor 0 puts the image's
                // top-left corner at that point.
                g.drawImage(tileImages[0], offsetX + 20 * tileWidth + 2, offsetY + 4 * tileHeight + 2, 0);
                g.drawImage(tileImages[0], offsetX + 26 * tileWidth + 2, offsetY + 4 * tileHeight + 2, 0);
                g.drawImage(tileImages[0], offsetX + 0 * tileWidth + 2, offsetY + 23* tileHeight + 2, 0);
                g.drawImage(tileImages[1], offsetX + 35 * tileWidth + 2, offsetY + 4 * tileHeight + 2, 0);
                g.drawImage(tileImages[1], offsetX + 39 * tileWidth + 2, offsetY + 26 * tileHeight + 2, 0);
                break;
            case 1:
                g.drawImage(tileImages[0], offsetX + 1 * tileWidth + 2, offsetY + 8 * tileHeight + 2, 0);
                g.drawImage(tileImages[0], offsetX + 22 * tileWidth + 2, offsetY + 26 * tileHeight + 2, 0);
                g.drawImage(tileImages[1], offsetX + 10 * tileWidth + 2, offsetY + 8 * tileHeight + 2, 0);
                g.drawImage(tileImages[3], offsetX + 23 * tileWidth + 2, offsetY + 17 * tileHeight + 2, 0);
                g.drawImage(tileImages[3], offsetX + 42 * tileWidth + 2, offsetY + 19 * tileHeight + 2, 0);
                g.drawImage(tileImages[3], offsetX + 4 * tileWidth + 2, offsetY + 1 * tileHeight + 2, 0);
                g.drawImage(tileImages[4], offsetX + 28 * tileWidth + 2, offsetY + 2 * tileHeight + 2, 0);
                break;
            case 2:
                // These y positions have no 2-pixel inset, so the images sit flush with the top of
                // their row.
                g.drawImage(tileImages[6], offsetX + 18 * tileWidth + 2, offsetY + 26* tileHeight, 0);
                g.drawImage(tileImages[6], offsetX + 22 * tileWidth + 2, offsetY + 26* tileHeight, 0);
                g.drawImage(tileImages[6], offsetX + 26 * tileWidth + 2, offsetY + 26* tileHeight, 0);
                g.drawImage(tileImages[6], offsetX + 30 * tileWidth + 2, offsetY + 26* tileHeight, 0);
                g.drawImage(tileImages[6], offsetX + 22 * tileWidth + 2, offsetY + 22* tileHeight, 0);
                g.drawImage(tileImages[6], offsetX + 26 * tileWidth + 2, offsetY + 22* tileHeight, 0);
                g.drawImage(tileImages[1], offsetX + 2 * tileWidth + 2, offsetY + 27 * tileHeight + 2, 0);
                g.drawImage(tileImages[3], offsetX + 4 * tileWidth + 2, offsetY + 22 * tileHeight + 2, 0);
                g.drawImage(tileImages[4], offsetX + 21 * tileWidth + 2, offsetY + 21 * tileHeight + 2, 0);
                g.drawImage(tileImages[4], offsetX + 17 * tileWidth + 2, offsetY + 24 * tileHeight + 2, 0);
                g.drawImage(tileImages[4], offsetX + 25 * tileWidth + 2, offsetY + 24 * tileHeight + 2, 0);
                g.drawImage(tileImages[5], offsetX + 38 * tileWidth + 2, offsetY + 10 * tileHeight + 2, 0);
                break;
            case 8:
                g.drawImage(tileImages[0], offsetX + 1 * tileWidth + 2, offsetY + 14 * tileHeight + 2, 0);
                g.drawImage(tileImages[0], offsetX + 11 * tileWidth + 2, offsetY + 14 * tileHeight + 2, 0);
                g.drawImage(tileImages[5], offsetX + 5 * tileWidth + 2, offsetY + 42 * tileHeight + 2, 0);
                break;
            case 9:
                g.drawImage(tileImages[0], offsetX + 2 * tileWidth + 2, offsetY + 6 * tileHeight + 2, 0);
                g.drawImage(tileImages[0], offsetX + 15 * tileWidth + 2, offsetY + 16 * tileHeight + 2, 0);
                g.drawImage(tileImages[5], offsetX + 12 * tileWidth + 2, offsetY + 3 * tileHeight + 2, 0);
                break;
            case 10:
                g.drawImage(tileImages[5], offsetX + 5 * tileWidth + 2, offsetY + 33 * tileHeight + 2, 0);
                break;
            case 46:
                // The x inset here is 8 pixels, not 2.
                g.drawImage(tileImages[0], offsetX + 9 * tileWidth + 8, offsetY + 10* tileHeight, 0);
                g.drawImage(tileImages[0], offsetX + 18* tileWidth + 8, offsetY + 10* tileHeight, 0);
                break;
            case 49:
                g.drawImage(tileImages[0], offsetX + 6 * tileWidth + 8, offsetY + 27* tileHeight, 0);
                g.drawImage(tileImages[0], offsetX + 11* tileWidth + 8, offsetY + 27* tileHeight, 0);
                break;
        }
    }
        
}
