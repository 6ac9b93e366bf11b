/*
 * Tests MoveRules.canMove piece by piece on an 11×12 board, so points with x from 1 to 9 and y
 * from 1 to 10 index it directly. Every case starts with only the two kings, on different files.
 * put moves a piece by replacing its Point and refilling the board, so a piece put twice leaves
 * its first point. Red advances toward y 1 and black toward y 10.
 */
package app.graphics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Each kind's steps and blocks, on boards that hold only the pieces a case places. */
public class MoveRulesTest {
    static final int RED_KING = 0, RED_ADVISOR = 1, RED_ELEPHANT = 3, RED_HORSE = 5, RED_CHARIOT = 7,
            RED_CANNON = 9, RED_SOLDIER = 11, BLACK_KING = 16, BLACK_HORSE = 21, BLACK_SOLDIER = 27;
    Point[] pieces = new Point[32];
    byte[][] board = new byte[11][12];

    @Before
    public void emptyBoard() {
        for (int i = 0; i < 32; i++) pieces[i] = new Point(0, 0);
        put(RED_KING, 4, 10);
        put(BLACK_KING, 6, 1);
    }

    void put(int piece, int x, int y) {
        pieces[piece] = new Point(x, y);
        MoveRules.fillBoard(board, pieces);
    }

    boolean moves(int piece, int x, int y) {
        return MoveRules.canMove(board, piece, pieces[piece], new Point(x, y));
    }

    @Test
    public void kingStepsOnceInsideItsPalace() {
        assertTrue(moves(RED_KING, 4, 9));
        assertTrue(moves(RED_KING, 5, 10));
        // A diagonal step and a step to column 3 are refused. The palace ends at row 8 for red and
        // at row 3 for black.
        assertFalse(moves(RED_KING, 5, 9));
        assertFalse(moves(RED_KING, 3, 10));
        put(RED_KING, 4, 8);
        assertFalse(moves(RED_KING, 4, 7));
        put(BLACK_KING, 5, 3);
        assertTrue(moves(BLACK_KING, 5, 2));
        assertFalse(moves(BLACK_KING, 5, 4));
    }

    @Test
    public void kingsFacingOnAnOpenFileMayTakeEachOther() {
        // With nothing between them on file 4, each king may take the other from end to end; a
        // chariot placed between them blocks both.
        put(BLACK_KING, 4, 2);
        assertTrue(moves(RED_KING, 4, 2));
        assertTrue(moves(BLACK_KING, 4, 10));
        put(RED_CHARIOT, 4, 5);
        assertFalse(moves(RED_KING, 4, 2));
        assertFalse(moves(BLACK_KING, 4, 10));
    }

    @Test
    public void advisorStepsDiagonallyOnPalacePoints() {
        put(RED_ADVISOR, 4, 8);
        assertTrue(moves(RED_ADVISOR, 5, 9));
        assertFalse(moves(RED_ADVISOR, 4, 9));
        assertFalse(moves(RED_ADVISOR, 3, 7));
        put(RED_ADVISOR, 5, 9);
        assertTrue(moves(RED_ADVISOR, 6, 8));
        // (4,10) holds the red king, and no piece may take one of its own side.
        assertFalse(moves(RED_ADVISOR, 4, 10));
    }

    @Test
    public void elephantNeedsAnEmptyEyeAndStaysHome() {
        put(RED_ELEPHANT, 3, 10);
        assertTrue(moves(RED_ELEPHANT, 5, 8));
        assertFalse(moves(RED_ELEPHANT, 4, 9));
        // Any piece on the eye (4,9) blocks the move, even one of the other side.
        put(BLACK_HORSE, 4, 9);
        assertFalse(moves(RED_ELEPHANT, 5, 8));
        // Moving from (3,6) to (5,4) would cross the river, which lies between rows 5 and 6.
        put(RED_ELEPHANT, 3, 6);
        assertFalse(moves(RED_ELEPHANT, 5, 4));
    }

    @Test
    public void horseLeapsUnlessItsLegIsBlocked() {
        put(RED_HORSE, 2, 10);
        assertTrue(moves(RED_HORSE, 3, 8));
        assertTrue(moves(RED_HORSE, 4, 9));
        assertFalse(moves(RED_HORSE, 4, 8));
        // A soldier on the leg (2,9) blocks only the leap to (3,8).
        put(BLACK_SOLDIER, 2, 9);
        assertFalse(moves(RED_HORSE, 3, 8));
        assertTrue(moves(RED_HORSE, 4, 9));
        // Moved to (3,10), the soldier frees the first leg and blocks the leap to (4,9) instead.
        put(BLACK_SOLDIER, 3, 10);
        assertFalse(moves(RED_HORSE, 4, 9));
    }

    @Test
    public void chariotSlidesToTheFirstPieceAndTakesOnlyTheOtherSide() {
        put(RED_CHARIOT, 1, 10);
        assertTrue(moves(RED_CHARIOT, 1, 1));
        assertTrue(moves(RED_CHARIOT, 3, 10));
        // A diagonal target is refused even on an empty board.
        assertFalse(moves(RED_CHARIOT, 2, 9));
        put(BLACK_HORSE, 1, 5);
        assertTrue(moves(RED_CHARIOT, 1, 5));
        assertFalse(moves(RED_CHARIOT, 1, 4));
        // (4,10) holds the red king.
        assertFalse(moves(RED_CHARIOT, 4, 10));
    }

    @Test
    public void cannonMovesFreelyAndTakesOverExactlyOneScreen() {
        put(RED_CANNON, 2, 8);
        put(BLACK_HORSE, 2, 1);
        // With no screen, the cannon may move to (2,2) but not take at (2,1). With the soldier at
        // (2,4) as a screen it may take, but it may not move to (2,3) beyond that screen. A second
        // screen at (2,6) stops the take.
        assertTrue(moves(RED_CANNON, 2, 2));
        assertFalse(moves(RED_CANNON, 2, 1));
        put(BLACK_SOLDIER, 2, 4);
        assertTrue(moves(RED_CANNON, 2, 1));
        assertFalse(moves(RED_CANNON, 2, 3));
        assertFalse(moves(RED_CANNON, 2, 4));
        put(RED_SOLDIER, 2, 6);
        assertFalse(moves(RED_CANNON, 2, 1));
        // Moving soldier 27 to (9,8) clears column 2. The red soldier now at (5,8) screens the
        // take along row 8, so a screen of the cannon's own side counts.
        put(BLACK_SOLDIER, 9, 8);
        put(RED_SOLDIER, 5, 8);
        assertTrue(moves(RED_CANNON, 9, 8));
    }

    @Test
    public void soldierGoesSidewaysOnlyAfterTheRiver() {
        // Red crosses the river at row 5 and black at row 6. Only after crossing may a soldier
        // step sideways, and neither side's soldiers step back.
        put(RED_SOLDIER, 3, 7);
        assertTrue(moves(RED_SOLDIER, 3, 6));
        assertFalse(moves(RED_SOLDIER, 4, 7));
        assertFalse(moves(RED_SOLDIER, 3, 8));
        put(RED_SOLDIER, 3, 5);
        assertTrue(moves(RED_SOLDIER, 4, 5));
        assertTrue(moves(RED_SOLDIER, 3, 4));
        assertFalse(moves(RED_SOLDIER, 3, 6));
        put(BLACK_SOLDIER, 3, 4);
        assertTrue(moves(BLACK_SOLDIER, 3, 5));
        assertFalse(moves(BLACK_SOLDIER, 2, 4));
        put(BLACK_SOLDIER, 3, 6);
        assertTrue(moves(BLACK_SOLDIER, 2, 6));
        assertFalse(moves(BLACK_SOLDIER, 3, 5));
    }
}
