package bradezo.christmas.pack.library;

import java.util.List;

/**
 * A closed outline: its start point and the steps that lead round it back to the start.
 */
public class Path {
	private final int originX;
	private final int originY;
	private final List<Direction> directions;

	public Path(int originX, int originY, List<Direction> directions) {
		this.originX = originX;
		this.originY = originY;
		this.directions = directions;
	}

	public int getOriginX() {
		return originX;
	}

	public int getOriginY() {
		return originY;
	}

	public List<Direction> getDirections() {
		return directions;
	}
}
