package com.bradezo.gamespack.mahjong;

import java.util.Vector;

/**
 * Records the matched pairs of a MahjongMain board for undo and redo, and locks the win and
 * no-moves checks while the board is being dealt.
 */
public class MatchController {
    private final MahjongMain game;
    /** Each match as id, layer, column, row of both tiles; entries from removedCount on are undone. */
    private final Vector<int[]> matches = new Vector<int[]>();
    private int removedCount;
    private boolean locked;

    public MatchController(MahjongMain game) {
        this.game = game;
    }

    /** A deal follows, so the recorded matches are dropped as well. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        matches.clear();
        removedCount = 0;
    }

    public boolean isLocked() {
        return locked;
    }

    /** Pairs now removed; the level is cleared at GameUtils.tileTypeCount * 2. */
    public int getRemovedCount() {
        return removedCount;
    }

    /** The caller has emptied both cells and redraws itself. Any undone matches are dropped. */
    public void recordMatch(int id1, int layer1, int column1, int row1,
            int id2, int layer2, int column2, int row2) {
        matches.setSize(removedCount);
        matches.add(new int[]{id1, layer1, column1, row1, id2, layer2, column2, row2});
        removedCount++;
    }

    /** The ids were permuted, so the recorded matches no longer fit the board; checks run again. */
    public void onShuffled() {
        setLocked(false);
    }

    /** Puts the last removed pair back. */
    public void undo() {
        if (removedCount > 0) {
            int[] match = matches.get(--removedCount);
            game.board[match[1]][match[3]][match[2]] = match[0];
            game.board[match[5]][match[7]][match[6]] = match[4];
            game.clearSelection();
            game.updateState();
        }
    }

    /** Takes the last undone pair off again; the hint button calls it. */
    public void redo() {
        if (removedCount < matches.size()) {
            int[] match = matches.get(removedCount++);
            game.board[match[1]][match[3]][match[2]] = -4;
            game.board[match[5]][match[7]][match[6]] = -4;
            game.clearSelection();
            game.updateState();
        }
    }
}
