package o4;

/**
 * Size of the Sum board.
 */
public class BoardSize {

    /** {columns, rows}; at least 2 each, as the deal picks a 2x2 block. */
    public static final int[] defaultSize = {5, 6};
}
