/*
 * Tests perimeter tracing on small masks drawn as text. trace turns rows of '#' and '.' into an
 * ARGB pixel array and runs MarchingSquares.identifyPerimeter on it. end replays the returned
 * directions from the path's origin. The tests use it to check that the walk comes back to where
 * it began.
 */
package bradezo.christmas.pack.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MarchingSquaresTest {
    /** ARGB pixels as DotView passes them: '#' opaque, '.' transparent. */
    private static Path trace(String... rows) {
        // Every row is taken to be as long as the first. Pixel i maps to row i / w and column i %
        // w, so with w = 6, i = 13 is row 2, column 1.
        int w = rows[0].length();
        int[] pixels = new int[w * rows.length];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = rows[i / w].charAt(i % w) == '#' ? 0xFFFF0000 : 0;
        return new MarchingSquares(w, rows.length, pixels).identifyPerimeter();
    }

    /** Walks the path as DotView does and returns where it ends. */
    private static int[] end(Path path) {
        // N decreases y and S increases it, so y grows downward as in screen coordinates.
        int x = path.getOriginX(), y = path.getOriginY();
        for (Direction d : path.getDirections()) {
            if (d == Direction.N) y--;
            else if (d == Direction.S) y++;
            else if (d == Direction.E) x++;
            else if (d == Direction.W) x--;
        }
        return new int[] {x, y};
    }

    @Test
    public void tracesTheFilledShapeRoundToItsStart() {
        Path path = trace(
                "......",
                ".##...",
                ".####.",
                ".####.",
                "......");
        assertArrayEquals(new int[] {1, 1}, new int[] {path.getOriginX(), path.getOriginY()});
        // This staircase shape has a 4 by 3 bounding box, and its unit-step perimeter equals the
        // box's, 2 * (4 + 3) = 14. SurfaceLen is static, so it holds the length from the trace
        // just made.
        assertEquals(2 * (4 + 3), MarchingSquares.SurfaceLen);
        assertEquals(MarchingSquares.SurfaceLen, path.getDirections().size());
        assertArrayEquals(new int[] {1, 1}, end(path));
    }

    /**
     * The timeout fails the test if tracing a diagonal-only contact has not returned within two
     * seconds.
     */
    @Test(timeout = 2000)
    public void pixelsTouchingOnlyAtACornerStillClose() {
        Path path = trace(
                "#..",
                ".#.",
                "...");
        // Only the top-left pixel's four edges are walked: the pixel touching it at a corner is
        // not joined to it, and the path ends at (0, 0).
        assertEquals(4, path.getDirections().size());
        assertArrayEquals(new int[] {0, 0}, end(path));
    }
}
