package bradezo.christmas.pack.library;

/**
 * One step of a traced outline in screen terms: N is up (y - 1), E is right (x + 1).
 */
public enum Direction {
	N, NE, E, SE, S, SW, W, NW
}
