/*
 * Opens the menu after a fresh start, sends key code '1' straight to the display, and waits until
 * the running MIDlet is no longer a ChinaChess.
 */
import app.Phone;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The '1' key in the menu ends the MIDlet. */
public class QuitByKeyTest {
    @Test
    public void oneKeyInTheMenuEndsTheGame() throws Exception {
        Phone.start();
        PauseMenuTest.openMenu();
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed('1');
        Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof ChinaChess));
    }
}
