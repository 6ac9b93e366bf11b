/*
 * Base for full-screen application canvases, which subclasses fill in through drawContent, onShow,
 * handleKey and the scores, options and help screens that the menu opens. paint adds a small
 * marker after the subclass content and, during captureScreen, reads the finished frame back into
 * a shared buffer that MenuCanvas uses as its background. One key opens a lazily created
 * MenuCanvas and every other key goes to handleKey, while menuShown blocks reopening until this
 * canvas is shown again.
 */
package app.ui;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/** Base canvas class for applications, with a menu opened by the left soft key. */
public abstract class AppCanvas extends FullCanvas {
    public final static int SCREEN_WIDTH = 176;
    public final static int SCREEN_HEIGHT = 208;
    /**
     * Used as the DirectGraphics format wherever pixels are read or drawn, so all short[] buffers
     * share one layout.
     */
    public final static int PIXEL_FORMAT = 4444;
    
    private MIDlet midlet;
    private boolean capturing;
    private short[] screenBuffer = new short[AppCanvas.SCREEN_WIDTH*AppCanvas.SCREEN_HEIGHT]; // 16-bit colors
    
    // menu
    private MenuCanvas menuCanvas;
    private boolean menuShown;
    
    public AppCanvas(MIDlet midlet) {
        this.midlet = midlet;
    }

    protected abstract void drawContent(Graphics g);
    
    protected final void paint(Graphics g) {
        drawContent(g);
        
        final DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        
        // menu key indicator
        dg.drawTriangle(10, 198, 16, 198, 13, 201, 0x8FFFCCCC);

        // Reading back after drawContent and the marker makes the capture match what the user saw.
        if (capturing) dg.getPixels(screenBuffer, 0, AppCanvas.SCREEN_WIDTH, 0, 0, AppCanvas.SCREEN_WIDTH, AppCanvas.SCREEN_HEIGHT, PIXEL_FORMAT);
    }

    /**
     * serviceRepaints blocks until paint has run, so the flag is still set while pixels are
     * copied; the same array is returned each time and overwritten by each capture.
     */
    public final synchronized short[] captureScreen() {
        capturing = true;
        repaint();
        serviceRepaints();
        
        capturing = false;
        return screenBuffer;
    }
    
    protected final synchronized void keyPressed(int code) {
        // While the menu is up the menu key falls through to handleKey like any other key.
        if (code == -6 && !menuShown) {
            menuShown = true;
            // Calling hideNotify directly runs any subclass override before the screen is
            // captured.
            hideNotify();
            
            // lazy
            if (menuCanvas == null) menuCanvas = new MenuCanvas(this);
            // Capturing before setCurrent means the snapshot still shows this canvas's content.
            menuCanvas.prepareFrame();
            Display.getDisplay(midlet).setCurrent(menuCanvas);
        } else {
            handleKey(code);
        }
    }
    
    protected final void showNotify() {
        // Being shown again, via resumeGame or otherwise, re-enables the menu key.
        menuShown = false;
        
        onShow();
    }
    
    protected abstract void onShow();
 
    protected abstract void handleKey(int code);

    protected final void resumeGame() {
        Display.getDisplay(midlet).setCurrent(this);
    }

    protected final void exitApp() {
        midlet.notifyDestroyed();
    }
    
    protected abstract void showScores();
    protected abstract void showOptions();
    protected abstract void showHelp();
}
