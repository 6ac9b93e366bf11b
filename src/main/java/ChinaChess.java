/*
 * Shows a splash screen first and then switches to the game canvas. The splash starts a thread on
 * this object. Its run method builds the GameScreen and wakes any caller waiting in showGame, so
 * the canvas is built off the UI thread and showGame blocks until it exists.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ChinaChess extends MIDlet implements Runnable {
    private static Display display = null;
    private static Canvas gameCanvas = null;
    private static ChinaChess instance = null;
    private SplashCanvas splash = null;

    public ChinaChess() {
        // GameScreen's constructor reads this through getInstance, so it must be set before the
        // canvas is built.
        instance = this;
        splash = new SplashCanvas( this );
    }

    public static Display getDisplay() {
        return display;
    }

    public synchronized void run() {
        gameCanvas = new GameScreen();
        notifyAll();
    }

    public synchronized void showGame() {
        // The splash may ask before the canvas is built; it then waits for run to finish.
        while ( gameCanvas == null ) try { wait(); } catch ( InterruptedException e ) { }
        display.setCurrent( gameCanvas );
    }

    protected void destroyApp( boolean unconditional ) throws MIDletStateChangeException {
        quitApp();
    }

    public void quitApp() {
        notifyDestroyed();
    }

    public void onSplashDone() {
    }

    public static ChinaChess getInstance() {
        return instance;
    }

    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
        // Display is null only on the first start, which shows the splash; later starts after a
        // pause return to the game canvas.
        if ( display == null ) {
            display = Display.getDisplay( this );
            display.setCurrent( splash );
        } else {
            display.setCurrent( gameCanvas );
        }

    }
}
