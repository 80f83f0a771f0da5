package bradezo.christmas.pack;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One Sokoban map in play: the cells of SokobanLevels, the player, the boxes and the moves made.
 * Serializable, so SokobanMain can keep it in the saved instance state.
 */
public class SokobanState implements Serializable {

	private static final long serialVersionUID = 1L;

	private int level;
	/** Cells in SokobanLevels notation, plus '*' for a box standing on a goal. */
	private char[][] map;
	private int playerRow;
	private int playerCol;
	/** One entry per move: {rowStep, colStep, 1 if a box was pushed}. */
	private final ArrayList<int[]> history = new ArrayList<int[]>();

	public SokobanState(int level) {
		loadLevel(level);
	}

	/** Reads map level of SokobanLevels.levels_map and forgets the moves. */
	public void loadLevel(int level) {
		this.level = level;
		String[] rows = SokobanLevels.levels_map.get(level);
		map = new char[rows.length][];
		for (int r = 0; r < rows.length; r++) {
			map[r] = rows[r].toCharArray();
			for (int c = 0; c < map[r].length; c++) {
				if (map[r][c] == '@' || map[r][c] == '+') {
					playerRow = r;
					playerCol = c;
				}
			}
		}
		history.clear();
	}

	public void restart() {
		loadLevel(level);
	}

	/** The cells for drawing, indexed [row][column]. */
	public char[][] getMap() {
		return map;
	}

	/**
	 * Steps the player one cell, pushing the box there when the cell behind it is free. Returns
	 * false, and changes nothing, when a wall, a second box or the map's edge is in the way.
	 */
	public boolean move(int rowStep, int colStep) {
		int r = playerRow + rowStep;
		int c = playerCol + colStep;
		boolean push = isBox(r, c);
		if (push ? !isFree(r + rowStep, c + colStep) : !isFree(r, c))
			return false;
		if (push)
			shift(r, c, r + rowStep, c + colStep);
		shift(playerRow, playerCol, r, c);
		playerRow = r;
		playerCol = c;
		history.add(new int[]{rowStep, colStep, push ? 1 : 0});
		return true;
	}

	/** Takes back the last move, pulling back the box it pushed. False when there is none. */
	public boolean undo() {
		if (history.isEmpty())
			return false;
		int[] last = history.remove(history.size() - 1);
		int r = playerRow - last[0];
		int c = playerCol - last[1];
		shift(playerRow, playerCol, r, c);
		if (last[2] == 1)
			shift(playerRow + last[0], playerCol + last[1], playerRow, playerCol);
		playerRow = r;
		playerCol = c;
		return true;
	}

	/** Solved when no goal is left without a box. */
	public boolean isSolved() {
		for (char[] row : map)
			for (char cell : row)
				if (cell == '.' || cell == '+')
					return false;
		return true;
	}

	/** Moves the box or the player on one cell to another; a goal stays where it was. */
	private void shift(int fromRow, int fromCol, int toRow, int toCol) {
		char from = map[fromRow][fromCol];
		boolean box = from == '$' || from == '*';
		map[fromRow][fromCol] = isGoal(from) ? '.' : ' ';
		if (isGoal(map[toRow][toCol]))
			map[toRow][toCol] = box ? '*' : '+';
		else
			map[toRow][toCol] = box ? '$' : '@';
	}

	private static boolean isGoal(char cell) {
		return cell == '.' || cell == '*' || cell == '+';
	}

	private boolean isBox(int r, int c) {
		return inMap(r, c) && (map[r][c] == '$' || map[r][c] == '*');
	}

	private boolean isFree(int r, int c) {
		return inMap(r, c) && (map[r][c] == ' ' || map[r][c] == '.');
	}

	private boolean inMap(int r, int c) {
		return r >= 0 && r < map.length && c >= 0 && c < map[r].length;
	}
}
