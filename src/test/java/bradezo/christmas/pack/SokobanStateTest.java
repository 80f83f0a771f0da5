/*
 * Exercises SokobanState directly: moving and pushing on the first two maps, refusing blocked
 * pushes, and undo and restart, including an undo history carried through Java serialization.
 * Moves take a row step and a column step, so (0, 1) goes one cell right; '*' marks a box on a
 * goal.
 */
package bradezo.christmas.pack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class SokobanStateTest {

	/**
	 * Builds the map the way getMap returns it, one char array per row.
	 */
	private static char[][] rows(String... rows) {
		char[][] map = new char[rows.length][];
		for (int r = 0; r < rows.length; r++)
			map[r] = rows[r].toCharArray();
		return map;
	}

	@Test
	public void pushingTheBoxOntoTheGoalSolvesMapOne() {
		SokobanState state = new SokobanState(0);
		assertFalse(state.isSolved());
		assertTrue(state.move(0, 1));
		assertTrue(state.move(0, 1));
		assertTrue(state.isSolved());
		// The player stands where the box was, and the box sits on the goal.
		assertArrayEquals(rows("######", "#  @*#", "######"), state.getMap());
	}

	@Test
	public void pushIntoAWallOrASecondBoxIsRefused() {
		SokobanState state = new SokobanState(0);
		state.move(0, 1);
		state.move(0, 1);
		// The box already touches the right wall, so the push is refused, and moving up hits a
		// wall; the map is unchanged.
		assertFalse(state.move(0, 1));
		assertFalse(state.move(-1, 0));
		assertArrayEquals(rows("######", "#  @*#", "######"), state.getMap());

		state.loadLevel(1);
		state.move(0, -1);
		state.move(-1, 0);
		// Map two, after moving left then up: the box to the right has a second box behind it, so
		// the push is refused.
		assertFalse(state.move(0, 1));
		assertArrayEquals(rows("######", "# .. #", "#    #", "#@$$ #", "#    #", "######"), state.getMap());
	}

	@Test
	public void undoAfterAPushRestoresPlayerAndBoxAndSurvivesSaving() throws Exception {
		SokobanState state = new SokobanState(0);
		state.move(0, 1);
		state.move(0, 1);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(state);
		// A serialize and deserialize round trip; the undo calls that follow show the history is
		// kept.
		state = (SokobanState) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		// The first undo takes back the push that solved the map: player and box each go back one
		// cell and the box leaves the goal.
		assertTrue(state.undo());
		assertFalse(state.isSolved());
		assertArrayEquals(rows("######", "# @$.#", "######"), state.getMap());
		assertTrue(state.undo());
		// Two moves mean two undos; a third finds nothing left.
		assertFalse(state.undo());
		assertArrayEquals(rows("######", "#@$ .#", "######"), state.getMap());

		state.move(0, 1);
		// Restart resets the map and clears the undo history.
		state.restart();
		assertArrayEquals(rows("######", "#@$ .#", "######"), state.getMap());
		assertFalse(state.undo());
	}
}
