package p3;

/**
 * Hit test of a touch on a Sum tile.
 */
public class TileHitTester {

    /** True when (x, y) lies on the tile's own box, edges included; the gaps between tiles hit none. */
    public static boolean contains(SumTile tile, float x, float y) {
        return Math.abs(x - tile.centerX) <= tile.width / 2
                && Math.abs(y - tile.centerY) <= tile.height / 2;
    }
}
