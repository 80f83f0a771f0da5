package com.bradezo.gamespack.gomoku;

/**
 * Rules of Gomoku, player ('\u0001') against the phone ('\u0002'): five or more in a row wins.
 */
public class GomokuGame {
    /** [col][row][0], 1-based; index 0 and the last index are an empty border. '\0' is empty. */
    public static char[][][] board;
    /** 1: the game is over. */
    public static int state = 0;
    /** Cells of the last and the previous move; lastCol 0 means no move yet. */
    public static int lastCol, lastRow, prevCol, prevRow;
    /** The five winning cells, {col, row}. */
    public static int[][] winLine = new int[5][2];

    private static final int[][] directions = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
    // Worth of a cell by the stones it joins in one line; four of the phone's own (a five) beats
    // everything, four of the player's (a block) beats all the rest.
    private static final int[] ownValue = {0, 2, 20, 200, 1000000};
    private static final int[] playerValue = {0, 1, 10, 100, 10000};

    /** Clears the board for the current GomokuView.columns and rows. */
    public static void newGame() {
        board = new char[GomokuView.columns + 2][GomokuView.rows + 2][1];
        state = 0;
        lastCol = lastRow = prevCol = prevRow = 0;
        GomokuMain.soundToPlay = 0;
    }

    public static void setCell(int col, int row, char piece) {
        board[col][row][0] = piece;
    }

    /** The player taps pixel (x, y): places a stone there, and the phone answers unless that won. */
    public static void onTouch(int x, int y) {
        if (state == 1 || GomokuMain.cellWidth == 0 || GomokuMain.cellHeight == 0) {
            return;
        }
        int col = x / GomokuMain.cellWidth + 1;
        int row = y / GomokuMain.cellHeight + 1;
        if (!onBoard(col, row) || board[col][row][0] != '\0') {
            return;
        }
        if (move(col, row, '\u0001')) {
            GomokuMain.soundToPlay = 1;
            return;
        }
        int[] reply = chooseMove();
        if (reply != null && move(reply[0], reply[1], '\u0002')) {
            GomokuMain.soundToPlay = 2;
        }
    }

    /** Places piece and returns true when it makes five; then state is 1 and winLine is set. */
    private static boolean move(int col, int row, char piece) {
        prevCol = lastCol;
        prevRow = lastRow;
        lastCol = col;
        lastRow = row;
        setCell(col, row, piece);
        for (int[] d : directions) {
            int back = count(col, row, -d[0], -d[1], piece);
            if (back + 1 + count(col, row, d[0], d[1], piece) >= 5) {
                for (int i = 0; i < 5; i++) {
                    winLine[i][0] = col + (i - back) * d[0];
                    winLine[i][1] = row + (i - back) * d[1];
                }
                state = 1;
                return true;
            }
        }
        return false;
    }

    /** Stones of piece in a row from the cell after (col, row) on, in one direction. */
    private static int count(int col, int row, int dCol, int dRow, char piece) {
        int n = 0;
        for (col += dCol, row += dRow; onBoard(col, row) && board[col][row][0] == piece;
                col += dCol, row += dRow) {
            n++;
        }
        return n;
    }

    private static boolean onBoard(int col, int row) {
        return col >= 1 && col <= GomokuView.columns && row >= 1 && row <= GomokuView.rows;
    }

    /** The phone's best empty cell, ties broken at random; null when the board is full. */
    private static int[] chooseMove() {
        int[] best = null;
        int bestScore = -1;
        int ties = 0;
        for (int col = 1; col <= GomokuView.columns; col++) {
            for (int row = 1; row <= GomokuView.rows; row++) {
                if (board[col][row][0] != '\0') {
                    continue;
                }
                int score = 0;
                for (int[] d : directions) {
                    score += ownValue[Math.min(4, count(col, row, d[0], d[1], '\u0002')
                            + count(col, row, -d[0], -d[1], '\u0002'))];
                    score += playerValue[Math.min(4, count(col, row, d[0], d[1], '\u0001')
                            + count(col, row, -d[0], -d[1], '\u0001'))];
                }
                if (score > bestScore) {
                    bestScore = score;
                    best = new int[]{col, row};
                    ties = 1;
                } else if (score == bestScore && GomokuMain.random.nextInt(++ties) == 0) {
                    best = new int[]{col, row};
                }
            }
        }
        return best;
    }
}
