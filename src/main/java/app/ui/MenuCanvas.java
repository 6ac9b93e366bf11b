/*
 * Pause menu drawn over a dimmed snapshot of the owning canvas. prepareFrame must run before the
 * menu is displayed, because it fills a background capture and a framed overlay. showNotify slices
 * the shared button images on first use. paint stacks the background, the overlay, the four
 * buttons (the selected one in its highlighted variant) and an optional caption. Keys move the
 * selection with wrap-around or hand control back to the owner, and hideNotify resets the
 * selection so each opening starts at the first item.
 */
package app.ui;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends FullCanvas {
    private AppCanvas owner;
    
    // screenshot
    private short[] background;
    /**
     * Full-screen pixel buffer that is drawn with transparency; entries outside the 20-pixel frame
     * stay zero.
     */
    private short[] overlay;
    
    private boolean waiting;
    
    private int scrollKey;
    
    private int selected;
    private static int itemWidth;
    private static int itemHeight;
    /**
     * These arrays are static, so the images are sliced once and shared by every menu; [i][0] is
     * the normal button and [i][1] the highlighted one.
     */
    private static short[][][] menuItems = new short[4][2][]; // [item][selected]

    private static String caption;
    
    public MenuCanvas(AppCanvas owner) {
        this.owner = owner;
    }
    
    /** Loads the menu images if needed and repaints. */
    protected void showNotify() {
        // Checking only slot [0][0] is enough because loadMenuImages fills every slot in one pass.
        if (menuItems[0][0] == null) loadMenuImages();
        repaint();
        serviceRepaints();
    }
    
    protected void hideNotify() {
        waiting = false;
        scrollKey = 0;
        selected = 0;
    }

    protected void paint(Graphics g) {
        // Nothing is drawn until prepareFrame has built both buffers; background is the owner's
        // own capture array, not a copy, so a later capture by the owner changes what is painted
        // here.
        if (background == null || overlay == null) return;
        
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        
        // copy background
        dg.drawPixels(background, false, 0, AppCanvas.SCREEN_WIDTH, 0, 0, AppCanvas.SCREEN_WIDTH, AppCanvas.SCREEN_HEIGHT, 0, AppCanvas.PIXEL_FORMAT);

        // overlay
        dg.drawPixels(overlay, true, 0, AppCanvas.SCREEN_WIDTH, 0, 0, AppCanvas.SCREEN_WIDTH, AppCanvas.SCREEN_HEIGHT, 0, AppCanvas.PIXEL_FORMAT);
        
        // buttons
        for (int i = 0; i < 4; i++) {
            // Buttons are centred as a column with 15-pixel gaps; for example, with itemHeight 25
            // the column is (25+15)*4 = 160 tall, so the top is (208-160)/2 = 24 and the rows
            // start at y 24, 64, 104 and 144.
            dg.drawPixels(menuItems[i][i == selected ? 1 : 0], true, 0, itemWidth, (AppCanvas.SCREEN_WIDTH-itemWidth)/2, (AppCanvas.SCREEN_HEIGHT-(itemHeight+15)*4)/2 + i*(itemHeight+15), itemWidth, itemHeight, 0, AppCanvas.PIXEL_FORMAT);
        }

        // draw name
        if (caption != null) {
            g.setColor(0xFFFFFF);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL));
            g.fillRect(0, 0, AppCanvas.SCREEN_WIDTH, 60);
            
            g.setColor(0xFF0000);
            // Each copy of the caption sits 20 pixels lower and 100 pixels further left inside
            // the 60-pixel white band.
            g.drawString(caption, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawString(caption, -100, 20, Graphics.TOP | Graphics.LEFT);
            g.drawString(caption, -200, 40, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /** Dims the screen */
    public void prepareFrame() {
        // load background
        background = owner.captureScreen();

        // load overlay
        overlay = new short[AppCanvas.SCREEN_WIDTH*AppCanvas.SCREEN_HEIGHT];

        // Only the interior is written: on the 176x208 screen x runs from 20 to 155 and y from 20
        // to 187, and the top/left test comes first, so a corner such as (20,187) takes the
        // top/left colour.
        for (int y = 20; y < AppCanvas.SCREEN_HEIGHT-20; y++)
            for (int x = 20; x < AppCanvas.SCREEN_WIDTH-20; x++) {
                int index = y*AppCanvas.SCREEN_WIDTH + x;
                
                if (x == 20 || y == 20) {
                    overlay[index] = (short) 0xAEEE;
                } else if (x == AppCanvas.SCREEN_WIDTH-21 || y == AppCanvas.SCREEN_HEIGHT-21) {
                    overlay[index] = (short) 0xA000;
                } else {
                    overlay[index] =(short) 0x4222;
                }
            }
    }
    
    // commands
    protected void keyPressed(int code) {
        switch(code) {
        case KEY_NUM1:
            owner.exitApp();
            break;
            
        case -5:
            activateSelection();
            break;
            
        case -1: // up
            moveSelection(false);
            break;
            
        case -2: // down
            moveSelection(true);
            break;
        }
    }
    
    private synchronized void activateSelection() {
        if (waiting) return;
        // Indices follow the painted buttons from top to bottom, each opening one owner screen.
        switch(selected) {
        case 0:
            owner.resumeGame();
            break;
        case 1:
            owner.showOptions();
            break;

        case 2:
            owner.showScores();
            break;

        case 3:
            owner.showHelp();
            break;
        }
    }

    private void moveSelection(boolean down) {
        selected += down ? 1 : -1;
        // The selection wraps, so moving up from 0 gives -1, which becomes 3, and moving down from
        // 3 returns to 0.
        if (selected < 0) selected = 3;
        else if (selected > 3) selected = 0;

        // serviceRepaints forces the new highlight to paint before the key handler returns.
        repaint();
        serviceRepaints();
    }

    private void loadMenuImages() {
        Image image = DigitImages.loadImage("/menu.png", 1553);
        
        Graphics g = image.getGraphics();
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        
        final int loadedImageWidth = image.getWidth();
        final int loadedImageHeight = image.getHeight();
        final int itemCount = 4;
        
        // one selected, one deselected
        short[] src = new short[loadedImageWidth*loadedImageHeight];
        
        dg.getPixels(src, 0, loadedImageWidth, 0, 0, loadedImageWidth, loadedImageHeight, AppCanvas.PIXEL_FORMAT);
        
        itemWidth = loadedImageWidth;
        // The sheet is four equal strips stacked vertically, one per button, each as wide as the
        // image.
        itemHeight = loadedImageHeight/itemCount;
        
        for (int i = 0; i < itemCount; i++) {
            menuItems[i][0] = new short[loadedImageWidth*loadedImageHeight/itemCount];
            menuItems[i][1] = new short[loadedImageWidth*loadedImageHeight/itemCount];
            
            for (int y = 0; y < loadedImageHeight/itemCount; y++)
                for (int x = 0; x < loadedImageWidth; x++) {
                    // For example, with a sheet 100 tall, button 2 at strip row 3 reads sheet row
                    // 2*100/4+3 = 53.
                    int loc = (i*loadedImageHeight/itemCount+y)*loadedImageWidth+x;
                    int newLoc = y*loadedImageWidth+x;
                    
                    short pixel = src[loc];
                    menuItems[i][0][newLoc] = pixel;
                    // The highlighted copy differs only where a pixel is exactly 0xFFF0; every
                    // other value is copied unchanged.
                    menuItems[i][1][newLoc] = (short) (pixel == (short) 0xFFF0 ? 0xF0F0 : pixel);
                }
        }

        // Dropping the sheet and the full pixel array before gc lets them be reclaimed, so only
        // the per-button strips stay in memory.
        image = null;
        src = null;
        System.gc();
    }
}
