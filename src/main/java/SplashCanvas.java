/*
 * Shows a startup logo that fades in from the top down over 16 frames. It then shows a second logo
 * image for one second and asks the midlet to show the game. On the first frame it starts the
 * midlet's thread at top priority, so the game canvas is built while the fade runs. All state is
 * static and shared between the animation thread and the paint calls. hideNotify stops the
 * animation and frees the pixels, and showNotify reloads them and starts over.
 */
import app.ui.DigitImages;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas implements Runnable {
    private static int imageWidth;
    private static int imageHeight;
    private static int drawWidth;
    private static int drawHeight;
    /**
     * Pixels as read from the logo, kept unchanged so that each frame is rebuilt from them.
     */
    private static short[] sourcePixels;
    /**
     * The frame being drawn; it points to sourcePixels until the first fadePixels call gives it
     * its own array.
     */
    private static short[] pixels;
    /**
     * Cleared by hideNotify, which ends the frame loop in run at its next check.
     */
    private static Thread animThread;
    private static ChinaChess midlet;
    private static boolean introDone;
    private static boolean logoPending;
    private static Image logoImage;
    protected static boolean loadDone;
    protected static boolean backEnabled;

    public SplashCanvas( ChinaChess _midlet ) {
        super();
        midlet = _midlet;
        loadLogo();
    }

    public void run() {
        try {
            // The loop stops early if animThread is cleared; even then, the rest of run still
            // shows the logo and asks for the game.
            for ( int i = 0; i < 16 && animThread != null; i++ ) {
                repaint();
                serviceRepaints();
                if ( i == 0 ) {
                    logoPending = true;
                    Thread thread = new Thread ( midlet );
                    thread.setPriority ( Thread.MAX_PRIORITY );
                    thread.start();
                }
                fadePixels( i );
                Thread.sleep( 10L );
            }

            introDone = true;
            repaint();
            serviceRepaints();
            Thread.sleep( 1000L );
            // This is set before showGame, which may block until the midlet's thread has built the
            // game canvas.
            loadDone = true;
            midlet.showGame ();
            repaint ();
            serviceRepaints ();
        } catch ( Exception exception ) {
        }
    }

    protected void showNotify() {
        // The buffers and logo that hideNotify freed are loaded again before the fade restarts.
        if ( sourcePixels == null ) {
            loadLogo();
            logoPending = true;
        }
        animThread = new Thread( this );
        animThread.start();
    }

    protected void hideNotify() {
        // When hidden, the animation stops and the pixel buffers are freed until showNotify.
        animThread = null;
        releasePixels();
        System.gc();
    }

    // Sets the top four bits of each pixel from the frame number and the row.
    private static void fadePixels ( int fade ) {
        // A fresh array each frame, so sourcePixels keeps the original low 12 bits of each pixel.
        pixels = new short[imageWidth * imageHeight];
        for ( int y = 0; y < imageHeight; y++ ) {
            for ( int x = 0; x < imageWidth; x++ ) {
                // The top nibble is the frame number minus the row band, with 16 bands down the
                // image. On frame 8 the top row gets 8 and lower bands get less, down to none, so
                // the image appears from the top down.
                int alpha = Math.max( 0, fade - y * 16 / imageHeight ) << 12;
                pixels[y * imageWidth + x] =
                (short)(sourcePixels[y * imageWidth + x] & 0xfff | alpha);
            }
        }
    }

    protected void paint( Graphics graphics ) {
        // The logo is loaded inside paint whenever the flag is set; on a failed load, logoImage
        // stays null.
        if (logoPending) {
            try {
                logoImage = Image.createImage("/logo.png");
            } catch (IOException e) {
            }
            logoPending = false;
        }
        if (introDone) {
            graphics.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }
        graphics.setColor(0xffffff);
        graphics.fillRect( 0, 0, getWidth(), getHeight() );
        DirectGraphics directgraphics = DirectUtils.getDirectGraphics( graphics );
        // The frame is drawn centred with transparency on, over a white fill, so rows whose top
        // nibble is still 0 leave white showing.
        directgraphics.drawPixels( pixels,
                                                true,
                                                0,
                                                drawWidth,
                                                (getWidth() - drawWidth) / 2,
                                                (getHeight() - drawHeight) / 2,
                                                drawWidth,
                                                drawHeight,
                                                0,
                                                directgraphics.getNativePixelFormat() );
    }

    /**
     * Reads the logo's pixels in the native format into sourcePixels and sets both the image and
     * draw sizes from it. Any failure is dropped, leaving the earlier values in place.
     */
    private static void loadLogo() {
        try {
            Image image = DigitImages.loadImage ("/DownGame_LOGO.png", 3642);
            DirectGraphics directgraphics = DirectUtils.getDirectGraphics( image.getGraphics() );
            drawWidth = imageWidth = image.getWidth();
            drawHeight = imageHeight = image.getHeight();
            sourcePixels = new short[imageWidth * imageHeight];
            directgraphics.getPixels( sourcePixels,
                                                    0,
                                                    imageWidth,
                                                    0,
                                                    0,
                                                    imageWidth,
                                                    imageHeight,
                                                    directgraphics.getNativePixelFormat() );
            pixels = sourcePixels;
        } catch ( Exception exception ) {
        }
    }

    /**
     * Frees the buffers and the logo image and clears animThread; showNotify sees the null
     * sourcePixels and calls loadLogo again.
     */
    static void releasePixels() {
        sourcePixels = null;
        pixels = null;
        logoImage = null;
        animThread = null;
    }

    protected void keyPressed ( int keyCode ) {
        // Only this key, and only while backEnabled is set, marks loading as done.
        if ( keyCode == -6 && backEnabled )
        loadDone = true;
    }
}
