import app.Phone;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The splash, hidden and shown again while it fades in, still ends on the board. */
public class SplashHiddenTest {
    @Test
    public void splashHiddenDuringTheFadeStillShowsTheBoard() throws Exception {
        new Thread(() -> {
            try {
                Phone.waitFor(() -> Phone.current() instanceof SplashCanvas);
                SplashCanvas splash = (SplashCanvas) Phone.current();
                // Hidden on the event thread while the fade waits there for its next frame.
                MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay().callSerially(() -> {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    splash.hideNotify();
                    splash.showNotify();
                });
            } catch (Exception e) {
            }
        }).start();
        Phone.start();
    }
}
