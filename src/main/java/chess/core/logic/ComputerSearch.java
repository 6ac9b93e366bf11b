/*
 * The computer's move: a plain negamax search on material, on the board and piece positions that
 * MoveRules uses (piece numbers 0 to 31, 32 for an empty square, x == 0 for a captured piece).
 * Only moves that MoveRules.canMove allows are tried, and taking a king ends the line.
 */
package chess.core.logic;

import app.graphics.MoveRules;
import app.graphics.Point;

public class ComputerSearch {
    private static final byte EMPTY = 32;
    /** Worth of a kind, red and black alike: king, advisor, elephant, horse, chariot, cannon, soldier. */
    private static final int[] VALUES = { 0, 2, 2, 4, 9, 5, 1 };
    private static final int KING_TAKEN = 100000;

    /**
     * Looks depth plies ahead, at most maxDepth, for player's best move. Returns { move flag,
     * captured piece, moving piece } and writes the target square into destination; the flag is 0
     * when player has no legal move. board and pieces are changed while searching and restored.
     */
    public static int[] search(int depth, byte[][] board, Point[] pieces, byte player, int maxDepth, Point destination) {
        int[] move = { 0, EMPTY, EMPTY };
        negamax(board, pieces, player, Math.min(depth, maxDepth), move, destination);
        return move;
    }

    /** The best score that side reaches in plies plies; where move is given, it gets that move. */
    private static int negamax(byte[][] board, Point[] pieces, int side, int plies, int[] move, Point destination) {
        // With no legal move the side has lost, as if its king were taken.
        int best = -2 * KING_TAKEN;
        Point target = new Point(0, 0);
        for (int piece = MoveRules.sideStarts[side]; piece <= MoveRules.sideEnds[side]; piece++) {
            Point from = pieces[piece];
            if (from.x == 0) continue;
            for (target.x = 1; target.x <= 9; target.x++)
                for (target.y = 1; target.y <= 10; target.y++) {
                    if (!MoveRules.canMove(board, piece, from, target)) continue;
                    int score = play(board, pieces, piece, target, side, plies);
                    if (score > best) {
                        best = score;
                        if (move != null) {
                            move[0] = 1;
                            move[1] = board[target.x][target.y];
                            move[2] = piece;
                            destination.x = target.x;
                            destination.y = target.y;
                        }
                    }
                }
        }
        return best;
    }

    /** Makes the move, scores it for side and takes it back. */
    private static int play(byte[][] board, Point[] pieces, int piece, Point target, int side, int plies) {
        byte captured = board[target.x][target.y];
        // Taking the king ends the game, and the sooner the better.
        if (captured == MoveRules.sideStarts[1 - side]) return KING_TAKEN + plies;
        Point from = pieces[piece];
        int fromX = from.x, fromY = from.y;
        board[fromX][fromY] = EMPTY;
        board[target.x][target.y] = (byte) piece;
        from.x = target.x;
        from.y = target.y;
        if (captured != EMPTY) pieces[captured].x = 0;
        int score = plies > 1 ? -negamax(board, pieces, 1 - side, plies - 1, null, null) : material(pieces, side);
        if (captured != EMPTY) pieces[captured].x = target.x;
        from.x = fromX;
        from.y = fromY;
        board[target.x][target.y] = captured;
        board[fromX][fromY] = (byte) piece;
        return score;
    }

    private static int material(Point[] pieces, int side) {
        int score = 0;
        for (int i = 0; i < 32; i++)
            if (pieces[i].x != 0)
                score += MoveRules.sides[i] == side ? VALUES[MoveRules.kinds[i] % 7] : -VALUES[MoveRules.kinds[i] % 7];
        return score;
    }
}
