import static org.junit.Assert.assertFalse;

import app.Phone;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Quit, the menu's third button, stops the blink thread and ends the MIDlet. */
public class QuitByMenuTest {
    @Test
    public void quitButtonEndsTheGame() throws Exception {
        Phone.start();
        Thread blinker = (Thread) Phone.get(Phone.current(), "blinker");
        PauseMenuTest.openMenu();
        Phone.press(PauseMenuTest.DOWN, PauseMenuTest.DOWN, PauseMenuTest.SELECT);
        Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof ChinaChess));
        blinker.join(5000);
        assertFalse(blinker.isAlive());
    }
}
