/*
 * Searches two plies ahead for black, side 1, on boards that hold only the kings at (4,10) and
 * (5,1) plus the pieces a case adds. A maxDepth of 32 leaves the depth at 2.
 */
package chess.core.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.graphics.MoveRules;
import app.graphics.Point;

import org.junit.Before;
import org.junit.Test;

public class ComputerSearchTest {
    static final int RED_KING = 0, RED_HORSE = 5, RED_CHARIOT = 7, BLACK_KING = 16, BLACK_HORSE = 21, BLACK_CHARIOT = 23,
            BLACK_SOLDIER = 27;
    Point[] pieces = new Point[32];
    byte[][] board = new byte[11][12];
    Point destination = new Point(0, 0);

    @Before
    public void emptyBoard() {
        for (int i = 0; i < 32; i++) pieces[i] = new Point(0, 0);
        put(RED_KING, 4, 10);
        put(BLACK_KING, 5, 1);
    }

    void put(int piece, int x, int y) {
        pieces[piece] = new Point(x, y);
        MoveRules.fillBoard(board, pieces);
    }

    int[] blackMove() {
        return ComputerSearch.search(2, board, pieces, (byte) 1, 32, destination);
    }

    @Test
    public void takesAFreePiece() {
        // Taking the undefended horse gains material, so the move reads flag 1, captured 5, mover
        // 23 and target (1,6).
        put(BLACK_CHARIOT, 1, 1);
        put(RED_HORSE, 1, 6);
        int[] move = blackMove();
        assertEquals(1, move[0]);
        assertEquals(RED_HORSE, move[1]);
        assertEquals(BLACK_CHARIOT, move[2]);
        assertEquals("1,6", destination.x + "," + destination.y);
    }

    @Test
    public void leavesNoWayToItsKing() {
        put(RED_CHARIOT, 5, 7);
        put(BLACK_HORSE, 5, 3);
        put(RED_HORSE, 4, 5);
        int[] move = blackMove();
        assertEquals(1, move[0]);
        // Only the mover is placed on its target before the check. Every red piece still on the
        // board must then be unable to reach the black king.
        pieces[move[2]] = new Point(destination.x, destination.y);
        MoveRules.fillBoard(board, pieces);
        for (int red = 0; red < 16; red++)
            if (pieces[red].x != 0)
                assertFalse(MoveRules.canMove(board, red, pieces[red], pieces[BLACK_KING]));
    }

    @Test
    public void reportsNoMoveWhenNothingCanMove() {
        // put moves the king away from (5,1), so the two soldiers stand at (5,1) and (4,2), beside
        // it.
        put(BLACK_KING, 4, 1);
        put(BLACK_SOLDIER, 5, 1);
        put(BLACK_SOLDIER + 1, 4, 2);
        assertEquals(0, blackMove()[0]);
    }
}
