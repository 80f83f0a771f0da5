package bradezo.christmas.pack.library;

import java.util.ArrayList;
import java.util.List;

/**
 * Traces the outline of the shape in a picture: a pixel belongs to the shape when it is not fully
 * transparent.
 */
public class MarchingSquares {
	/**
	 * Number of steps of the last outline traced.
	 */
	public static int SurfaceLen;
	private final int width;
	private final int height;
	private final int[] pixels;

	public MarchingSquares(int width, int height, int[] pixels) {
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}

	private int isSet(int x, int y) {
		return x >= 0 && y >= 0 && x < width && y < height && (pixels[y * width + x] >>> 24) != 0 ? 1 : 0;
	}

	/**
	 * Walks the corners between pixels round the shape that holds the first set pixel (row by
	 * row), keeping the shape on its left, until it is back at that pixel's top-left corner.
	 * Returns null when no pixel is set.
	 */
	public Path identifyPerimeter() {
		int start = 0;
		while (start < width * height && isSet(start % width, start / width) == 0)
			start++;
		if (start == width * height)
			return null;
		int x0 = start % width, y0 = start / width, x = x0, y = y0;
		List<Direction> directions = new ArrayList<Direction>();
		Direction dir = null;
		do {
			// the four pixels round corner (x, y): 1 up-left, 2 up-right, 4 down-left, 8 down-right
			switch (isSet(x - 1, y - 1) + 2 * isSet(x, y - 1) + 4 * isSet(x - 1, y) + 8 * isSet(x, y)) {
				case 1: case 5: case 13: dir = Direction.N; break;
				case 2: case 3: case 7: dir = Direction.E; break;
				case 4: case 12: case 14: dir = Direction.W; break;
				case 8: case 10: case 11: dir = Direction.S; break;
				// two pixels touching only at the corner: stay with the one followed so far
				case 6: dir = dir == Direction.N ? Direction.W : Direction.E; break;
				case 9: dir = dir == Direction.E ? Direction.N : Direction.S; break;
			}
			directions.add(dir);
			if (dir == Direction.N) y--;
			else if (dir == Direction.S) y++;
			else if (dir == Direction.E) x++;
			else x--;
		} while (x != x0 || y != y0);
		SurfaceLen = directions.size();
		return new Path(x0, y0, directions);
	}
}
