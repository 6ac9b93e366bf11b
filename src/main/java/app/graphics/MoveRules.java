/*
 * Checks whether a move is legal in Chinese chess on a board of 9 files by 10 ranks, using 1-based
 * coordinates. Each cell holds a piece number from 0 to 31, or 32 when empty. fillBoard builds
 * such a board from one position per piece. canMove looks up the piece's kind and side in the
 * tables, checks the target square with isAllowedSquare, rejects captures of its own side, then
 * applies the step and blocking rules for that kind.
 */
package app.graphics;

public class MoveRules {
	public final static byte redKing = 0;
	public final static byte redAdvisor = 1;
	public final static byte redElephant = 2;
	public final static byte redHorse = 3;
	public final static byte redChariot = 4;
	public final static byte redCannon = 5;
	public final static byte redSoldier = 6;
	public final static byte blackKing = 7;
	public final static byte blackAdvisor = 8;
	public final static byte blackElephant = 9;
	public final static byte blackHorse = 10;
	public final static byte blackChariot = 11;
	public final static byte blackCannon = 12;
	public final static byte blackSoldier = 13;
	
	// Kind of each of the 32 pieces, indexed by piece number.
	public final static byte[] kinds = {
		redKing, redAdvisor, redAdvisor, redElephant, redElephant,
		redHorse, redHorse, redChariot, redChariot, redCannon,
		redCannon, redSoldier, redSoldier, redSoldier, redSoldier,
		redSoldier, blackKing, blackAdvisor, blackAdvisor, blackElephant,
		blackElephant, blackHorse, blackHorse, blackChariot, blackChariot,
		blackCannon, blackCannon, blackSoldier, blackSoldier, blackSoldier,
		blackSoldier, blackSoldier, -1
	};
	// Side of each piece: 0 for red, 1 for black.
	public final static byte[] sides = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -1 };
	/**
	 * Red pieces are numbers 0 to 15 and black pieces are 16 to 31, matching the index ranges of
	 * sides.
	 */
	public final static byte[] sideStarts = { 0, 16 };
	public final static byte[] sideEnds = { 15, 31 };

	// Board squares hold a piece number, or 32 when empty.
	public static boolean canMove(byte[][] board, int piece, Point pos, Point target) {
		boolean kingsFace = false;
		int i = 0, j = 0;
		// A failed square check ends the call here, so the own-side capture test further down
		// never runs for this path.
		if (!isAllowedSquare(kinds[piece], target)) {
			// A king may only leave its palace to capture the facing enemy king.
			if ((kinds[piece] == redKing) || (kinds[piece] == blackKing)) {
				// Scans the king's own column toward smaller y, from pos.y-1 down to 1, and stops
				// at the first occupied cell. The move is true only if that cell holds the black
				// king. For example, a red king at (5,10) and a black king at (5,1) with nothing
				// between them gives true.
				if ((kinds[piece] == redKing) && (kinds[board[target.x][target.y]] == blackKing)) {
					for (j = pos.y - 1; j > 0; j--) {
						if (board[pos.x][j] == 32)
							continue;
						if (kinds[board[pos.x][j]] == blackKing)
							kingsFace = true;
						break;
					}
					if (kingsFace)
						return true;
					return false;
				}
				// Mirrors the red case: it scans toward larger y, from pos.y+1 up to 10, looking
				// for the red king.
				if (kinds[board[target.x][target.y]] == redKing)
					for (j = pos.y + 1; j < 11; j++) {
						if (board[pos.x][j] == 32)
							continue;
						if (kinds[board[pos.x][j]] == redKing)
							kingsFace = true;
						break;
					}
				else
					return false;
				if (kingsFace)
					return true;
				return false;
			}
			return false;
		}
		if (sides[piece] == 0) {
			// The empty test comes first because sides has no entry for the value 32 at index 32.
			if ((board[target.x][target.y] != 32)
					&& (sides[board[target.x][target.y]] == 0))
				return false;
		} else if ((sides[piece] == 1) && (board[target.x][target.y] != 32)
				&& (sides[board[target.x][target.y]] == 1)) {
			return false;
		}
		switch(kinds[piece])
		{
		case redKing: 
		case blackKing:
			// A move is accepted when the Manhattan distance is at most 1. This allows one
			// orthogonal step, and also zero movement if nothing else rejects it.
			if (Math.abs(pos.y - target.y) + Math.abs(target.x - pos.x) > 1)
				return false;
			break;
		case redAdvisor:
		case blackAdvisor:
			// This only limits each axis to one step. The diagonal shape comes from
			// isAllowedSquare allowing just the five palace points, so (4,10) to (5,9) passes.
			if ((Math.abs(pos.y - target.y) > 1)
					|| (Math.abs(target.x - pos.x) > 1))
				return false;
			break;
		case redElephant:
		case blackElephant:
			if ((Math.abs(pos.x - target.x) != 2)
					|| (Math.abs(pos.y - target.y) != 2))
				return false;
			// The midpoint is the elephant's eye. For example, (3,10) to (5,8) is blocked by any
			// piece on (4,9).
			if (board[(pos.x + target.x) / 2][(pos.y + target.y) / 2] != 32)
				return false;
			break;
		case redHorse:
		case blackHorse:
			if (((Math.abs(target.x - pos.x) == 1) && (Math
					.abs(target.y - pos.y) == 2))
					|| ((Math.abs(target.x - pos.x) == 2) && (Math
							.abs(target.y - pos.y) == 1))) {
				// The leg square is one step from pos along the axis that moves by 2. For example,
				// (2,10) to (3,8) takes the last branch and checks (2,9).
				if (target.x - pos.x == 2) {
					i = pos.x + 1;
					j = pos.y;
				} else if (pos.x - target.x == 2) {
					i = pos.x - 1;
					j = pos.y;
				} else if (target.y - pos.y == 2) {
					i = pos.x;
					j = pos.y + 1;
				} else if (pos.y - target.y == 2) {
					i = pos.x;
					j = pos.y - 1;
				}
				if (board[i][j] != 32)
					return false;
				else
					break;
			}
			return false;
		case redChariot:
		case blackChariot:
			// Only the squares strictly between pos and target are checked. If the target is
			// occupied, it was already checked for side, so a plain move and a capture follow the
			// same path.
			if ((pos.y != target.y) && (pos.x != target.x)) {
				return false;
			}else if ((pos.y == target.y) && (pos.x < target.x)) {
				for (i = pos.x + 1; i < target.x; i++) {
					if (board[i][pos.y] != 32)
						return false;
				}
			} else if ((pos.y == target.y) && (pos.x > target.x)) {
				for (i = target.x + 1; i < pos.x; i++)
					if (board[i][pos.y] != 32)
						return false;
			} else if ((pos.x == target.x) && (pos.y < target.y)) {
				for (j = pos.y + 1; j < target.y; j++)
					if (board[pos.x][j] != 32)
						return false;
			} else if ((pos.x == target.x) && (pos.y > target.y)) {
				for (j = target.y + 1; j < pos.y; j++) {
					if (board[pos.x][j] != 32)
						return false;
				}
			}
			break;
		case redCannon:
		case blackCannon:
			if ((pos.y != target.y) && (pos.x != target.x)) {
				return false;
			}
			// On an empty target the cannon moves like a chariot. On an occupied target, which by
			// now holds an enemy piece, exactly one piece must sit between the two squares.
			if (board[target.x][target.y] == 32) {
				if ((pos.y == target.y) && (pos.x < target.x)) {
					for (i = pos.x + 1; i < target.x; i++)
						if (board[i][pos.y] != 32)
							return false;
				} else if ((pos.y == target.y) && (pos.x > target.x)) {
					for (i = target.x + 1; i < pos.x; i++)
						if (board[i][pos.y] != 32)
							return false;
				} else if ((pos.x == target.x) && (pos.y < target.y)) {
					for (j = pos.y + 1; j < target.y; j++)
						if (board[pos.x][j] != 32)
							return false;
				} else if ((pos.x == target.x) && (pos.y > target.y)) {
					for (j = target.y + 1; j < pos.y; j++)
						if (board[pos.x][j] != 32)
							return false;
				}
			} else {
				// A capture needs exactly one piece to jump over.
				int count = 0;
				if ((pos.y == target.y) && (pos.x < target.x)) {
					for (i = pos.x + 1; i < target.x; i++) {
						if (board[i][pos.y] != 32)
							count++;
					}
					if (count != 1)
						return false;
				} else if (pos.y == target.y) {
					for (i = target.x + 1; i < pos.x; i++) {
						if (board[i][pos.y] != 32)
							count++;
					}
					if (count != 1)
						return false;
				} else if ((pos.x == target.x) && (pos.y < target.y)) {
					for (j = pos.y + 1; j < target.y; j++) {
						if (board[pos.x][j] != 32)
							count++;
					}
					if (count != 1)
						return false;
				} else if ((pos.x == target.x) && (pos.y > target.y)) {
					for (j = target.y + 1; j < pos.y; j++) {
						if (board[pos.x][j] != 32)
							count++;
					}
					if (count != 1)
						return false;
				}
			}
			break;
		case redSoldier:
			// Red advances toward smaller y. The limit of one step forward or sideways, together
			// with isAllowedSquare, restricts sideways moves: before y 5 is reached, only odd
			// files on ranks 6 and 7 are allowed, so (3,6) to (4,6) is rejected.
			if (target.y > pos.y) {
				return false;
			}
			if (pos.y - target.y + Math.abs(target.x - pos.x) > 1) {
				return false;
			}
			break;
		case blackSoldier:
			// Black advances toward larger y. Ranks 4 and 5 allow only odd files, which stops
			// sideways moves before the soldier crosses the river.
			if (target.y < pos.y) {
				return false;
			}
			if (target.y - pos.y + Math.abs(target.x - pos.x) > 1) {
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}

	// Whether a piece of the given kind may stand on the given square.
	public static boolean isAllowedSquare(int kind, Point pos) {
		// Squares outside x 1 to 9 and y 1 to 10 are rejected for every kind.
		if ((pos.x < 1) || (pos.x > 9) || (pos.y < 1) || (pos.y > 10))
			return false;
		switch (kind) {
		case redKing:
			// The red palace covers x 4 to 6 and y 8 to 10. The black palace mirrors it at y 1 to
			// 3.
			if ((pos.x > 6) || (pos.x < 4) || (pos.y < 8))
				return false;
			break;
		case redAdvisor:
			if (((pos.x != 4) || (pos.y != 10)) && ((pos.x != 4) || (pos.y != 8))
					&& ((pos.x != 5) || (pos.y != 9))
					&& ((pos.x != 6) || (pos.y != 10))
					&& ((pos.x != 6) || (pos.y != 8)))
				return false;
			break;
		case redElephant:
			// Lists the seven elephant points on the red half, y 6 to 10.
			if (((pos.x != 1) || (pos.y != 8)) && ((pos.x != 3) || (pos.y != 10))
					&& ((pos.x != 3) || (pos.y != 6))
					&& ((pos.x != 5) || (pos.y != 8))
					&& ((pos.x != 7) || (pos.y != 10))
					&& ((pos.x != 7) || (pos.y != 6))
					&& ((pos.x != 9) || (pos.y != 8)))
				return false;
			break;
		case redSoldier:
			if (pos.y > 7)
				return false;
			if ((pos.y > 5) && (pos.x % 2 == 0))
				return false;
			break;
		case blackKing:
			if ((pos.x > 6) || (pos.x < 4) || (pos.y > 3))
				return false;
			break;
		case blackAdvisor:
			if (((pos.x != 4) || (pos.y != 1)) && ((pos.x != 4) || (pos.y != 3))
					&& ((pos.x != 5) || (pos.y != 2))
					&& ((pos.x != 6) || (pos.y != 1))
					&& ((pos.x != 6) || (pos.y != 3)))
				return false;
			break;
		case blackElephant:
			if (((pos.x != 1) || (pos.y != 3)) && ((pos.x != 3) || (pos.y != 1))
					&& ((pos.x != 3) || (pos.y != 5))
					&& ((pos.x != 5) || (pos.y != 3))
					&& ((pos.x != 7) || (pos.y != 1))
					&& ((pos.x != 7) || (pos.y != 5))
					&& ((pos.x != 9) || (pos.y != 3)))
				return false;
			break;
		case blackSoldier:
			if (pos.y < 4)
				return false;
			if ((pos.y < 6) && (pos.x % 2 == 0))
				return false;
		default:
			break;
		}
		return true;
	}

	public static void fillBoard(byte board[][], Point[] pos) {
        // The loops clear indices 0 to 10 by 0 to 11, so the board must be at least 11 by 12. Row
        // and column 0 are cleared as well, even though play uses only 1 to 9 and 1 to 10.
        for (int i = 0; i < 11; i++) {
            for (int j = 0; j < 12; j++) {
                board[i][j] = 32;
            }
        }
        Point point = null;
        // pos needs at least 32 non-null points. If two pieces share a square, the higher piece
        // number overwrites the lower one.
        for (int i = 0; i < 32; i++) {
            point = pos[i];
            // x == 0 marks a captured piece
            if (point.x != 0)
            	board[point.x][point.y] = (byte) i;
        }
    }
}
