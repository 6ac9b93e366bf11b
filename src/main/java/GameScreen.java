/*
 * Runs a two-sided board game on a canvas: the player moves side 0 pieces with the cursor keys,
 * and the computer replies through ComputerSearch. Positions live in two places, the 32-entry
 * pieces table and the boardGrid of piece numbers. Each move writes the table first and then
 * passes it with the grid to MoveRules.fillBoard. Keys are handled on the UI thread, while
 * BlinkThread both blinks the selection and runs the computer's reply. The two hand off through
 * aiPending and STATE_COMPUTER_TURN, which blocks keys until the reply is done.
 */
import app.graphics.MoveRules;
import app.graphics.Point;
import app.ui.AppCanvas;
import chess.core.logic.ComputerSearch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends AppCanvas implements CommandListener {
    public static final byte PIECE_CODE_K = 19;
    public static final byte PIECE_CODE_N = 0;
    public static final byte PIECE_CODE_V = 19;
    public static final byte PIECE_CODE_J = -85;
    public static final byte PIECE_CODE_Z = -66;
    private static final int SELECT_KEY = -5;
    private Alert infoAlert;
    private static final int STATE_IDLE = 1;
    private static final int STATE_PIECE_PICKED = 2;
    private static final int STATE_COMPUTER_TURN = 3;
    private static final int BOARD_LIMIT = 8;
    private static Image boardImage = null;
    private static Image disableCursorImage = null;
    private static Image enableCursorImage = null;
    /**
     * Indices 0 to 6 hold the r_ images and 7 to 13 the b_ images; drawContent picks one through
     * MoveRules.kinds.
     */
    private static Image pieceImages[] = new Image[14];
    /**
     * Indexed by piece number; an x of 0 marks a captured piece.
     */
    private Point pieces[] = new Point[32];
    /**
     * Indexed [x][y], with squares at x 1 to 9 and y 1 to 10; each cell holds a piece number used
     * to index pieces, or 0x20 when empty.
     */
    private byte boardGrid[][] = new byte[11][12];
    /**
     * Copies of the pieces table and grid handed to the search, so it works apart from the live
     * position.
     */
    private Point savedPieces[] = new Point[32];
    private byte savedBoardGrid[][] = new byte[11][12];
    /**
     * 0 while the player is to move and 1 for the computer; movePiece flips it after each move.
     */
    private int turn;
    Point lastFrom;
    Point lastTo;
    /**
     * The picked piece number, or 0x20 (32, one past the last index) when none is picked.
     */
    private byte selectedPiece;
    private static final byte EMPTY_CELL = 0;
    private boolean gameOver;
    private Point cursor;
    /**
     * Set to (-1, -1) when nothing is selected; the blinker works only while both coordinates are
     * at least 0.
     */
    private Point selected;
    private int state;
    /**
     * Toggled by the blinker; when false, drawContent skips the piece on the selected square so it
     * flashes.
     */
    private boolean cursorVisible;
    private int searchDepth;
    /**
     * Set on the UI thread and read and cleared by the blinker thread.
     */
    private volatile boolean aiPending;
    private BlinkThread blinker;

    public GameScreen() {
        super(ChinaChess.getInstance());

        infoAlert = null;
        turn = 0;
        lastFrom = new Point(0, 0);
        lastTo = new Point(0, 0);

        selectedPiece = 0x20;
        gameOver = false;
        cursor = null;
        selected = null;
        state = STATE_IDLE;
        cursorVisible = true;
        searchDepth = 2;
        aiPending = false;
        blinker = new BlinkThread(this);
        try {
            for(int i = 0; i < 32; i++) {
                pieces[i] = new Point(0, 0);
                savedPieces[i] = new Point(0, 0);
            }

            boardImage = Image.createImage("/board.png");
            disableCursorImage = Image.createImage("/DisableCursor.png");
            enableCursorImage = Image.createImage("/EnableCursor.png");
            pieceImages[0] = Image.createImage("/r_k.png");
            pieceImages[1] = Image.createImage("/r_s.png");
            pieceImages[2] = Image.createImage("/r_x.png");
            pieceImages[3] = Image.createImage("/r_m.png");
            pieceImages[4] = Image.createImage("/r_j.png");
            pieceImages[5] = Image.createImage("/r_p.png");
            pieceImages[6] = Image.createImage("/r_b.png");
            pieceImages[7] = Image.createImage("/b_k.png");
            pieceImages[8] = Image.createImage("/b_s.png");
            pieceImages[9] = Image.createImage("/b_x.png");
            pieceImages[10] = Image.createImage("/b_m.png");
            pieceImages[11] = Image.createImage("/b_j.png");
            pieceImages[12] = Image.createImage("/b_p.png");
            pieceImages[13] = Image.createImage("/b_b.png");
            // This must run before the blinker starts, because cursor and selected stay null until
            // resetBoard creates them.
            resetBoard();
            blinker.start();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void commandAction(Command command, Displayable displayable) {
    }

    protected void drawContent(Graphics graphics) {
        graphics.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Each occupied cell is drawn except the selected one while the blink is off.
        for(int i = 0; i < 11; i++)
            for(int j = 0; j < 12; j++)
                if(boardGrid[i][j] != 0x20 && (i != selected.x || j != selected.y || cursorVisible)) {
                    byte k = MoveRules.kinds[boardGrid[i][j]];
                    // Kinds above 13 have no image and are not drawn.
                    if(k <= 13)
                        graphics.drawImage(pieceImages[k], (i - 1) * 19 + 3, (j - 1) * 19 + 8, Graphics.TOP | Graphics.LEFT);
                }

        // The frame is drawn 2 and 8 pixels in from the square. At the starting cursor (2, 8) it
        // lands at (24, 149). The enabled frame shows on an own piece or on a legal target of the
        // picked piece, and the disabled frame shows anywhere else.
        if(cursor.x >= 0 && cursor.y >= 0)
            if(MoveRules.sides[boardGrid[cursor.x][cursor.y]] == 0)
                graphics.drawImage(enableCursorImage, (cursor.x - 1) * 19 + 3 + 2, (cursor.y - 1) * 19 + 8 + 8, Graphics.TOP | Graphics.LEFT);
            else if(selectedPiece != 0x20 && MoveRules.canMove(boardGrid, selectedPiece, pieces[selectedPiece], cursor))
                graphics.drawImage(enableCursorImage, (cursor.x - 1) * 19 + 3 + 2, (cursor.y - 1) * 19 + 8 + 8, Graphics.TOP | Graphics.LEFT);
            else
                graphics.drawImage(disableCursorImage, (cursor.x - 1) * 19 + 3 + 2, (cursor.y - 1) * 19 + 8 + 8, Graphics.TOP | Graphics.LEFT);
    }

    protected void handleKey (int key) {
        // Keys are ignored while the computer is thinking or once the game is over.
        if ( state != STATE_COMPUTER_TURN && !gameOver ) {
            // Copy of the cursor before it moves, so the old square is repainted along with the
            // new one.
            Point point = new Point( cursor );
            if ( key == SELECT_KEY ) {
                selectPiece();
                repaintSquare( point );
                repaintSquare( cursor );
                return;
            }
            switch ( getGameAction( key ) ) {
            case LEFT:
                if ( cursor.x > 1 ) {
                    cursor.x--;
                    repaintCursor( point );
                    repaintCursor( cursor );
                }
                break;

            case RIGHT:
                // This keeps x in 1 to 9: RIGHT moves only from 8 or less, so 8 becomes 9 and 9
                // stays put.
                if ( cursor.x <= BOARD_LIMIT ) {
                    cursor.x++;
                    repaintCursor( point );
                    repaintCursor( cursor );
                }
                break;

            case UP:
                if ( cursor.y > 1 ) {
                    cursor.y--;
                    repaintCursor( point );
                    repaintCursor( cursor );
                }
                break;

            case DOWN:
                // Likewise y stays in 1 to 10.
                if ( cursor.y <= 9 ) {
                    cursor.y++;
                    repaintCursor( point );
                    repaintCursor( cursor );
                }
                break;
            default:
                break;
            }
            return;
        } else {
            return;
        }
    }

    /**
     * STATE_IDLE waits for a side 0 piece. In STATE_PIECE_PICKED, choosing another own piece
     * reselects it, and a legal target makes the move and hands the turn to the computer.
     */
    private void selectPiece() {
        // The old selection is kept so its square can be repainted once the selection moves.
        Point point = new Point( selected );
        if ( state == STATE_IDLE ) {
            if ( MoveRules.sides[boardGrid[cursor.x][cursor.y]] == 0 ) {
                selected.x = cursor.x;
                selected.y = cursor.y;
                selectedPiece = boardGrid[cursor.x][cursor.y];
                state = STATE_PIECE_PICKED;
                repaintSquare( point );
                repaintSquare( selected );
            }
            return;
        }
        if ( state == STATE_PIECE_PICKED ) {
            if ( MoveRules.sides[boardGrid[cursor.x][cursor.y]] == 0 ) {
                selected.x = cursor.x;
                selected.y = cursor.y;
                selectedPiece = boardGrid[cursor.x][cursor.y];
                state = STATE_PIECE_PICKED;
                repaintSquare( point );
                repaintSquare( selected );
            } else if ( MoveRules.canMove( boardGrid, selectedPiece, pieces[selectedPiece],
                                          cursor ) ) {
                movePiece ( selectedPiece, cursor );
                // A move that ends the game resets the board at once, so the computer does not
                // reply.
                if ( gameOver ) {
                    resetBoard ();
                    repaint ();
                    return;
                }
                // Keys stay blocked until computerMove, run by the blinker on seeing aiPending,
                // sets the state back to idle.
                state = STATE_COMPUTER_TURN;
                selected.x = -1;
                selected.y = -1;
                aiPending = true;
            }
            return;
        }
    }

    protected void stopGame() {
        // Stopping the blink loop before quitting ends the second thread too.
        blinker.stopBlinking();
        ChinaChess.getInstance().quitApp();
    }
    protected void resetAndReturn() {
        resetBoard();
        ChinaChess.getInstance().showGame();
    }

    protected void showScores() {
        stopGame();
    }

    protected void showOptions() {
        resetAndReturn();
    }

    protected void showHelp() {
        if (infoAlert == null) {
            infoAlert = new Alert("说明");
            infoAlert.setString("玩家执红,手机执黑,\n用方向杆向四个方向\n移动来选择落点，然\n后按下方向杆落子。" + "\n" + "http://wap.mobilegames.example");
        }
        ChinaChess.getDisplay().setCurrent(infoAlert);
    }

    protected void onShow() {
    }

    /**
     * Pieces 0 to 15 start on rows 7 to 10 and pieces 16 to 31 on rows 1 to 4, with matching
     * columns across the two sets, such as 0 at (5, 10) and 16 at (5, 1). The cursor starts on
     * piece 9's square at (2, 8). This also clears the selection, the last move and the game-over
     * flag, so a new game can start from any state.
     */
    private void resetBoard() {
        pieces[0].x = 5;
        pieces[0].y = 10;
        pieces[1].x = 4;
        pieces[1].y = 10;
        pieces[2].x = 6;
        pieces[2].y = 10;
        pieces[3].x = 3;
        pieces[3].y = 10;
        pieces[4].x = 7;
        pieces[4].y = 10;
        pieces[5].x = 2;
        pieces[5].y = 10;
        pieces[6].x = 8;
        pieces[6].y = 10;
        pieces[7].x = 1;
        pieces[7].y = 10;
        pieces[8].x = 9;
        pieces[8].y = 10;
        pieces[9].x = 2;
        pieces[9].y = 8;
        pieces[10].x = 8;
        pieces[10].y = 8;
        pieces[11].x = 1;
        pieces[11].y = 7;
        pieces[12].x = 3;
        pieces[12].y = 7;
        pieces[13].x = 5;
        pieces[13].y = 7;
        pieces[14].x = 7;
        pieces[14].y = 7;
        pieces[15].x = 9;
        pieces[15].y = 7;
        pieces[16].x = 5;
        pieces[16].y = 1;
        pieces[17].x = 4;
        pieces[17].y = 1;
        pieces[18].x = 6;
        pieces[18].y = 1;
        pieces[19].x = 3;
        pieces[19].y = 1;
        pieces[20].x = 7;
        pieces[20].y = 1;
        pieces[21].x = 2;
        pieces[21].y = 1;
        pieces[22].x = 8;
        pieces[22].y = 1;
        pieces[23].x = 1;
        pieces[23].y = 1;
        pieces[24].x = 9;
        pieces[24].y = 1;
        pieces[25].x = 2;
        pieces[25].y = 3;
        pieces[26].x = 8;
        pieces[26].y = 3;
        pieces[27].x = 1;
        pieces[27].y = 4;
        pieces[28].x = 3;
        pieces[28].y = 4;
        pieces[29].x = 5;
        pieces[29].y = 4;
        pieces[30].x = 7;
        pieces[30].y = 4;
        pieces[31].x = 9;
        pieces[31].y = 4;
        turn = 0;
        MoveRules.fillBoard( boardGrid, pieces );
        lastFrom.x = 0;
        lastFrom.y = 0;
        lastTo.x = 0;
        lastTo.y = 0;
        selectedPiece = 0x20;
        gameOver = false;
        cursor = new Point( 2, 8 );
        selected = new Point( -1, -1 );
        state = STATE_IDLE;
        cursorVisible = true;
        aiPending = false;
    }

    /**
     * Returns false without changes when the game is over or MoveRules rejects the move; otherwise
     * it applies the move and returns true.
     */
    private boolean movePiece (int piece, Point destination) {
        if (gameOver) return false;
        if (!MoveRules.canMove( boardGrid, piece, pieces[piece],
                                                   destination )) {
            return false;
        }
        // a captured piece gets x = 0
        if (boardGrid[destination.x][destination.y] != 0x20) pieces[boardGrid[destination.x][destination.y]].x = 0;
        Point oldTo = new Point (lastTo);
        lastFrom.x = pieces[piece].x;
        lastFrom.y = pieces[piece].y;
        lastTo.x = destination.x;
        lastTo.y = destination.y;
        Point oldPos = new Point (pieces[piece]);
        pieces[piece].x = destination.x;
        pieces[piece].y = destination.y;
        MoveRules.fillBoard( boardGrid, pieces );
        selectedPiece = 0x20;
        turn = turn == 0 ? 1 : 0;
        selected.x = destination.x;
        selected.y = destination.y;
        // The old square and the previous move's target are repainted.
        repaintSquare( oldPos );
        repaintSquare( oldTo );
        // the game ends once the king of the side to move has been captured
        if ( pieces[MoveRules.sideStarts[turn]].x == 0 )
            gameOver = true;
        return true;
    }

    /**
     * Runs on the blinker thread, and only when turn is 1. It copies the position, asks the search
     * for a move at searchDepth, and applies it with movePiece.
     */
    private void computerMove() {
        if (turn == 0) return;
        for (int i = 0; i < 32; i++) {
            savedPieces[i].x = pieces[i].x;
            savedPieces[i].y = pieces[i].y;
        }
        byte aiPlayer = (byte) turn;
        for (int i = 0; i < 11; i++) {
            for (int j = 0; j < 12; j++) {
                savedBoardGrid[i][j] = boardGrid[i][j];
            }
        }
        int maxDepth = 32;
        Point destination = new Point (0, 0);

        // The destination Point passed in here is the same one movePiece then uses as the target,
        // and result[2] is the piece number to move.
        int[] result = ComputerSearch.search(searchDepth, savedBoardGrid, savedPieces, aiPlayer, maxDepth, destination);
        // A zero result[0] means no move was returned, and the board is reset for a new game; a
        // move that ends the game also resets it.
        if (result[0] != 0) {
            movePiece (result[2], destination);
            if (gameOver) {
                resetBoard ();
                gameOver = false;
                repaint ();
            }
        } else {
            gameOver = true;
            resetBoard ();
            gameOver = false;
            repaint ();
        }
        // Setting the state back to idle lets handleKey accept keys again.
        state = STATE_IDLE;
    }


    private void repaintSquare( Point point ) {
        // Squares at (-1, -1), as used for no selection, are skipped. Otherwise a repaint is asked
        // for from the square's top-left pixel, using the same mapping as drawContent.
        if ( point.x < 0 || point.y < 0 ) {
            return;
        } else {
            repaint( ( point.x - 1 ) * 19 + 3,
                     ( point.y - 1 ) * 19 + 8,
                     point.x * 19 + 3,
                     point.y * 19 + 8 );
            return;
        }
    }

    private void repaintCursor (Point point) {
        // This uses the same offsets as the cursor frame in drawContent, 2 pixels right and 8
        // down.
        if (point.x < 0 || point.y < 0) return;
        repaint ((point.x - 1) * 19 + 3 + 2,
                 (point.y - 1) * 19 + 8 + 8,
                 point.x * 19 + 3 + 2,
                 point.y * 19 + 8 + 8);
    }

    /**
     * Loops until stopBlinking. A pending computer reply is run first on each pass. Otherwise,
     * while a selection exists, it sleeps 300 ms, flips cursorVisible and repaints the selected
     * square.
     */
    static class BlinkThread extends Thread {
        private boolean running;
        private final GameScreen game;

        BlinkThread(GameScreen _game) {
                game = _game;
                running = true;
        }

        public void run () {
                Point point = new Point (0, 0);
                while (running) {
                        if (game.aiPending) {
                                game.aiPending = false;
                                game.computerMove ();
                                continue;
                        }
                        if (game.selected.x >= 0 && game.selected.y >= 0) {
                                try {
                                        point.x = game.selected.x;
                                        point.y = game.selected.y;
                                        sleep (300);
                                        game.cursorVisible = !game.cursorVisible;
                                        // The saved square is repainted only if the selection did
                                        // not change during the sleep; the current selection is
                                        // always repainted.
                                        if (point.x == game.selected.x && point.y == game.selected.y) game.repaintSquare (point);
                                        game.repaintSquare (game.selected);
                                } catch (Exception exception) {}
                        }
                }
        }

        public void stopBlinking () {
                running = false;
        }
    }
}
