/*
 * Drives the pause menu by keys and reads from screen pixels which button is highlighted. It
 * shares the one running GameScreen with GameScreenTest, whose helpers read and move on the board.
 * Before each test, backToTheBoard waits until the board is current again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.Phone;
import app.ui.MenuCanvas;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The pause menu, played with the phone's keys in MicroEmulator. */
public class PauseMenuTest {
    static final int UP = -1, DOWN = -2, SELECT = -5, MENU = -6;
    static GameScreen game;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        // GameScreenTest's helpers read its own static field, so that field is pointed at this
        // game too.
        game = GameScreenTest.game = (GameScreen) Phone.current();
    }

    @Before
    public void backToTheBoard() throws Exception {
        Phone.waitFor(() -> Phone.current() == game);
    }

    static void openMenu() throws Exception {
        Phone.press(MENU);
        Phone.waitFor(() -> Phone.current() instanceof MenuCanvas);
    }

    /** Which of the four buttons is drawn highlighted. */
    static int highlighted() throws Exception {
        Image screen = Phone.screen();
        int found = -1;
        // Samples button i at (88, 36 + 40i). Finding green on two buttons fails the test, and -1
        // means no button is green.
        for (int i = 0; i < 4; i++)
            if (Phone.rgb(screen, 88, 36 + 40 * i) == 0x00FF00) {
                assertEquals(-1, found);
                found = i;
            }
        return found;
    }

    @Test
    public void menuShowsOverTheDimmedBoardAndWraps() throws Exception {
        openMenu();
        Image screen = Phone.screen();
        // The pixel at x 5 keeps the board colour, while the one at x 30 is darkened, with its red
        // channel between 0x80 and 0xEE.
        assertEquals(0xEECC88, Phone.rgb(screen, 5, 100));
        int dimmed = Phone.rgb(screen, 30, 100);
        assertTrue(Integer.toHexString(dimmed), dimmed != 0xEECC88 && dimmed >> 16 < 0xEE && dimmed >> 16 > 0x80);
        assertEquals(0xFFFF00, Phone.rgb(screen, 88, 76));
        assertEquals(0, highlighted());
        Phone.press(DOWN);
        assertEquals(1, highlighted());
        // From button 1, two UP presses wrap past 0 to 3, and DOWN from 3 wraps back to 0.
        Phone.press(UP, UP);
        assertEquals(3, highlighted());
        Phone.press(DOWN);
        assertEquals(0, highlighted());
        Phone.press(SELECT);
    }

    @Test
    public void resumeReturnsToTheBoardAsItWas() throws Exception {
        String board = Arrays.deepToString(GameScreenTest.grid());
        openMenu();
        Phone.press(SELECT);
        Phone.waitFor(() -> Phone.current() == game);
        assertEquals(board, Arrays.deepToString(GameScreenTest.grid()));
        openMenu();
        Phone.press(SELECT);
    }

    @Test
    public void newGameSetsTheBoardBack() throws Exception {
        GameScreenTest.selectAt(2, 8);
        GameScreenTest.selectAt(5, 8);
        GameScreenTest.waitForPlayer();
        assertNotEquals(9, GameScreenTest.grid()[2][8]);
        openMenu();
        // DOWN then SELECT picks button 1, which sets the opening again.
        Phone.press(DOWN, SELECT);
        Phone.waitFor(() -> Phone.current() == game);
        GameScreenTest.assertOpening();
    }

    @Test
    public void helpShowsUntilDismissed() throws Exception {
        openMenu();
        // UP from button 0 wraps to button 3, which shows the help Alert.
        Phone.press(UP, SELECT);
        Phone.waitFor(() -> Phone.current() instanceof Alert);
        Alert help = (Alert) Phone.current();
        assertTrue(help.getString().startsWith("玩家执红"));
        // Dismissing the Alert through the display returns to the menu.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, help);
        Phone.waitFor(() -> Phone.current() instanceof MenuCanvas);
        Phone.press(SELECT);
    }

    @Test
    public void pauseAndStartBringBackTheBoard() throws Exception {
        openMenu();
        // A pause and restart while the menu shows brings back the board itself, not the menu.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        Phone.waitFor(() -> !(Phone.current() instanceof MenuCanvas));
        assertSame(game, Phone.current());
    }
}
