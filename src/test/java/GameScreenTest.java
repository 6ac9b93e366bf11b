/*
 * Drives the GameScreen with key presses in a headless MicroEmulator, then checks its private
 * fields through reflection and checks pixels from a fresh paint. Points are grid[x][y], with x
 * from 1 to 9 and y from 1 to 10. Pieces 0 to 15 are red and 16 to 31 black; 32 marks an empty
 * point, and x 0 marks a piece off the board. Each test starts from resetBoard, run once state is
 * no longer 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Phone;
import app.graphics.MoveRules;
import app.graphics.Point;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The board, played with the phone's keys in MicroEmulator. */
public class GameScreenTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
    static final int ENABLE_CURSOR = 0x00CC00, DISABLE_CURSOR = 0x888888;
    /**
     * The watcher thread in startPhone sets this; it stays false if no SplashCanvas shows in time,
     * because that thread swallows the timeout.
     */
    static boolean splashFirst;
    static GameScreen game;

    @BeforeClass
    public static void startPhone() throws Exception {
        // Runs on its own thread because Phone.start returns only after the splash has given way
        // to the board.
        new Thread(() -> {
            try {
                Phone.waitFor(() -> Phone.current() instanceof SplashCanvas);
                splashFirst = !(Phone.current() instanceof GameScreen);
            } catch (Exception e) {
            }
        }).start();
        Phone.start();
        game = (GameScreen) Phone.current();
    }

    @Before
    public void newGame() throws Exception {
        // Waiting first keeps the reset from racing a computer reply still running from the
        // previous test.
        waitForPlayer();
        java.lang.reflect.Method reset = GameScreen.class.getDeclaredMethod("resetBoard");
        reset.setAccessible(true);
        reset.invoke(game);
    }

    static void waitForPlayer() throws Exception {
        Phone.waitFor(() -> (Integer) Phone.get(game, "state") != 3);
    }

    /**
     * This is the screen's own array, so writes to it, such as those remove makes, change the live
     * game.
     */
    static byte[][] grid() throws Exception {
        return (byte[][]) Phone.get(game, "boardGrid");
    }

    static Point[] pieces() throws Exception {
        return (Point[]) Phone.get(game, "pieces");
    }

    static Point cursor() throws Exception {
        return (Point) Phone.get(game, "cursor");
    }

    static void assertAt(int x, int y, Point point) {
        assertEquals(x + "," + y, point.x + "," + point.y);
    }

    /**
     * Samples one pixel of the cursor's point; points are 19 px apart, so cursor (2,8) is read at
     * (28,153).
     */
    static int cursorColour() throws Exception {
        Point cursor = cursor();
        return Phone.rgb(Phone.screen(), (cursor.x - 1) * 19 + 9, (cursor.y - 1) * 19 + 20);
    }

    /** Moves the cursor from where it stands to (x, y) and presses select. */
    static void selectAt(int x, int y) throws Exception {
        // Presses once per point, across and then up or down; going from (2,8) to (5,10) takes
        // three RIGHT and two DOWN.
        Point cursor = cursor();
        for (int i = cursor.x; i < x; i++) Phone.press(RIGHT);
        for (int i = cursor.x; i > x; i--) Phone.press(LEFT);
        for (int i = cursor.y; i < y; i++) Phone.press(DOWN);
        for (int i = cursor.y; i > y; i--) Phone.press(UP);
        Phone.press(SELECT);
    }

    /**
     * Black's numbers are red's plus 16 on mirrored rows: 10 to 1, 7 to 4 and 8 to 3. On the odd
     * columns x/2 runs from 0 to 4, which gives soldiers 11 to 15.
     */
    static void assertOpening() throws Exception {
        byte[][] grid = grid();
        int[] backRank = { 7, 5, 3, 1, 0, 2, 4, 6, 8 };
        for (int x = 1; x <= 9; x++) {
            assertEquals(backRank[x - 1], grid[x][10]);
            assertEquals(backRank[x - 1] + 16, grid[x][1]);
            if (x % 2 == 1) {
                assertEquals(11 + x / 2, grid[x][7]);
                assertEquals(27 + x / 2, grid[x][4]);
            }
        }
        assertEquals(9, grid[2][8]);
        assertEquals(10, grid[8][8]);
        assertEquals(25, grid[2][3]);
        assertEquals(26, grid[8][3]);
        int empty = 0;
        for (int x = 1; x <= 9; x++)
            for (int y = 1; y <= 10; y++)
                if (grid[x][y] == 32) empty++;
        // Finding 58 of the 90 points empty shows that no piece stands beyond the 32 checked.
        assertEquals(90 - 32, empty);
        assertAt(2, 8, cursor());
    }

    @Test
    public void startShowsSplashThenTheOpeningBoard() throws Exception {
        assertTrue(splashFirst);
        assertOpening();
        Image screen = Phone.screen();
        assertEquals(ENABLE_CURSOR, cursorColour());
        assertEquals(0xCC0000, Phone.rgb(screen, 3 + 1, 9 * 19 + 8 + 1));
        assertEquals(0x202020, Phone.rgb(screen, 3 + 1, 8 + 1));
    }

    @Test
    public void cursorMovesOneSquareAndStopsAtTheEdges() throws Exception {
        // The cursor stops at column 1 after three presses from column 2 and at row 10 after four
        // from row 8, and twelve UP and RIGHT pairs stop it at (9,1).
        Phone.press(LEFT, LEFT, LEFT);
        assertAt(1, 8, cursor());
        Phone.press(DOWN, DOWN, DOWN, DOWN);
        assertAt(1, 10, cursor());
        for (int i = 0; i < 12; i++) Phone.press(UP, RIGHT);
        assertAt(9, 1, cursor());
        Phone.press(LEFT);
        assertAt(8, 1, cursor());
    }

    @Test
    public void cursorShowsWhereThePickedPieceMayGo() throws Exception {
        // The empty point (2,7) shows disabled before any pick. After cannon 9 is picked, (2,2)
        // stays disabled because the cannon may not jump the black cannon at (2,3) onto an empty
        // point. (2,1) is enabled because the cannon takes the black horse there over that one
        // screen.
        Phone.press(UP);
        assertEquals(DISABLE_CURSOR, cursorColour());
        Phone.press(DOWN, SELECT, UP, UP, UP, UP, UP, UP);
        assertAt(2, 2, cursor());
        assertEquals(DISABLE_CURSOR, cursorColour());
        Phone.press(UP);
        assertEquals(ENABLE_CURSOR, cursorColour());
    }

    @Test
    public void selectPicksOnlyRedPieces() throws Exception {
        // Neither the empty point nor the black cannon gets picked: state stays 1 and
        // selectedPiece stays 32. Picking a second red piece replaces the first.
        selectAt(2, 7);
        selectAt(2, 3);
        assertEquals(1, Phone.get(game, "state"));
        assertEquals((byte) 32, Phone.get(game, "selectedPiece"));
        selectAt(2, 8);
        assertEquals((byte) 9, Phone.get(game, "selectedPiece"));
        assertAt(2, 8, (Point) Phone.get(game, "selected"));
        selectAt(3, 7);
        assertEquals((byte) 12, Phone.get(game, "selectedPiece"));
        assertAt(3, 7, (Point) Phone.get(game, "selected"));
    }

    @Test
    public void pickedPieceMovesOnlyWhereTheRulesAllow() throws Exception {
        // A refused target leaves the board as it was and keeps state 2, with the cannon still
        // picked. Taking at (2,1) then removes horse 21 and empties (2,8).
        selectAt(2, 8);
        String before = Arrays.deepToString(grid());
        selectAt(2, 2);
        assertEquals(before, Arrays.deepToString(grid()));
        assertEquals(2, Phone.get(game, "state"));
        selectAt(2, 1);
        assertEquals(0, pieces()[21].x);
        assertEquals(32, grid()[2][8]);
        // Lets the computer's reply finish inside this test.
        waitForPlayer();
    }

    @Test
    public void computerRepliesWithOneBlackMove() throws Exception {
        // While state is 3, the keys change nothing: the cursor stays where it is and nothing is
        // picked.
        Phone.set(game, "state", 3);
        Phone.press(LEFT, SELECT);
        assertAt(2, 8, cursor());
        assertEquals((byte) 32, Phone.get(game, "selectedPiece"));
        Phone.set(game, "state", 1);

        selectAt(2, 8);
        selectAt(2, 1);
        waitForPlayer();
        // Black retakes with chariot 23 from (1,1): cannon 9 goes off the board and (2,1) holds
        // 23. Red may then pick again.
        Point[] pieces = pieces();
        assertEquals(0, pieces[9].x);
        assertAt(2, 1, pieces[23]);
        assertEquals(23, grid()[2][1]);
        assertEquals(32, grid()[1][1]);
        selectAt(8, 8);
        assertEquals((byte) 10, Phone.get(game, "selectedPiece"));
    }

    /** Takes pieces off the board, as captures would. */
    static void remove(int... taken) throws Exception {
        // Changes only the positions, then fillBoard rebuilds the game's own grid from them. With
        // no arguments it just rebuilds the grid after hand edits.
        for (int piece : taken) pieces()[piece].x = 0;
        MoveRules.fillBoard(grid(), pieces());
    }

    @Test
    public void takingAKingStartsAgain() throws Exception {
        // With soldiers 13 and 29 gone, nothing stands between the kings on column 5. Red's king
        // therefore takes black's at once. The second time, red moves elsewhere and black's reply
        // takes red's king; both paths return to the opening.
        remove(13, 29);
        selectAt(5, 10);
        selectAt(5, 1);
        assertOpening();

        remove(13, 29);
        selectAt(2, 8);
        selectAt(2, 7);
        waitForPlayer();
        assertOpening();
    }

    @Test
    public void computerWithNoMoveStartsAgain() throws Exception {
        // Black keeps only its king, moved to (4,1), and soldiers 27 and 28 at (5,1) and (4,2).
        // The test expects black to have no move here, so the game starts over.
        for (int piece = 17; piece < 32; piece++) pieces()[piece].x = 0;
        pieces()[16].x = 4;
        pieces()[27].x = 5;
        pieces()[27].y = 1;
        pieces()[28].x = 4;
        pieces()[28].y = 2;
        remove();
        selectAt(2, 8);
        selectAt(2, 7);
        waitForPlayer();
        assertOpening();
    }
}
