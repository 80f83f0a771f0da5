/*
 * Runs a number-chain puzzle on a drawing surface: the player drags across touching grid tiles,
 * and when the finger lifts, a chain whose numbers add up to the current level earns points and
 * moves to the next level. onSurfaceReady starts a game through startNewGame, which lays out tiles
 * with createTiles and then fills them with setupTileNumbers, so the view size must be known
 * first. onTouchEvent grows or trims the chain kept in selected and lastSelected, and drawFrame
 * repaints path, tiles, score and sum from that same state on every frame.
 */
package com.bradezo.gamespack.sum_game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bradezo.framework_library.views.BaseSurfaceViewFPS;

import java.util.concurrent.CopyOnWriteArrayList;

import o4.BoardSize;

import p3.SumTile;
import p3.TileHitTester;

import r3.AppResources;
import r3.StringIds;
import r3.SumColors;

public class GameView extends BaseSurfaceViewFPS {

	/**
	 * Tiles of the current chain in the order they were touched; drawPath and drawSum read it
	 * while onTouchEvent edits it.
	 */
	private final CopyOnWriteArrayList selected = new CopyOnWriteArrayList();

	/**
	 * Indexed board[row][column]; null until createTiles runs, which isBoardMissing checks.
	 */
	private SumTile[][] board;

	private int columns = BoardSize.defaultSize[0];
	private int rows = BoardSize.defaultSize[1];

	/**
	 * Target sum for the chain; it starts at 1, rises by one per solved chain, and also widens the
	 * range of tile numbers.
	 */
	private int level = 1;
	/**
	 * Sum of the chain as it stood when the latest touch event began; kept at 0 while fewer than
	 * two tiles are chosen.
	 */
	private long selectedSum = 0;
	private int score = 0;
	private int bestScore = 0;

	/**
	 * Tail of the chain, or null when nothing is selected; a new tile must touch it to be added.
	 */
	private SumTile lastSelected = null;

	public GameView(Context context, int columns, int rows) {
		super(context);
		this.columns = columns;
		this.rows = rows;
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Colours are reassigned on every frame from the tile's sign and selection, so a deselected
	 * tile falls back to its positive or negative colour with no extra bookkeeping.
	 */
	private void drawTiles(Canvas canvas, Paint pBrush) {

		if (isBoardMissing()) {
			return;
		}

		for (int j = 0; j < rows; j++) {

			for (int i = 0; i < columns; i++) {
				SumTile tile = board[j][i];
				if (tile.getNumber() > 0) {
					tile.setColor(getResources().getColor(SumColors.positiveTile));
					tile.setTextColor(getResources().getColor(SumColors.tileText));
				} else {
					tile.setColor(getResources().getColor(SumColors.negativeTile));
					tile.setTextColor(getResources().getColor(SumColors.tileText));
				}

				if (tile.isSelected()) {
					tile.setColor(getResources().getColor(SumColors.selectedTile));
					tile.setTextColor(getResources().getColor(SumColors.selectedText));
				}

				tile.draw(canvas, pBrush);
			}
		}

	}

	/**
	 * Joins the centres of consecutive chain tiles; drawFrame calls this before drawTiles, so
	 * tiles are painted over the line ends.
	 */
	private void drawPath(Canvas canvas, Paint pBrush) {

		if (selected.size() < 2) {
			return;
		}

		// Stroke width scales with view width, e.g. 1080 px wide gives a 21.6 px line.
		pBrush.setStrokeWidth(viewWidth * 0.02f);
		pBrush.setColor(getResources().getColor(SumColors.path));

		for (int i=0; i<selected.size()-1; i++) {
			SumTile tile = (SumTile) selected.get(i);
			SumTile tileNext = (SumTile) selected.get(i+1);
			canvas.drawLine(tile.getCenterX(), tile.getCenterY(),
					tileNext.getCenterX(), tileNext.getCenterY(), pBrush);
		}
	}

	private void drawScore(Canvas canvas, Paint pBrush) {

		pBrush.setColor(getResources().getColor(SumColors.negativeTile));
		pBrush.setTextSize(viewHeight * 0.03f);
		canvas.drawText("Score: " + score + "  Best score: " + bestScore, viewWidth * 0.5f,
    			viewHeight * 0.95f, pBrush);
	}

	private void drawSum(Canvas canvas, Paint pBrush) {

		pBrush.setColor(getResources().getColor(SumColors.sumText));
		pBrush.setTextSize(viewHeight * 0.05f);

		String txt = String.valueOf(selectedSum);

		// With fewer than two tiles there is no sum to show, so the level label and number are
		// drawn instead.
		if (selected.size() < 2 ) {
			txt = getResources().getString(StringIds.levelLabel) + " " + level;
		}

		canvas.drawText(txt, viewWidth * 0.5f, viewHeight * 0.8f, pBrush);

	}


	/**
	 * Picks one square cell size that fits both the width left after side borders and the height
	 * left after fixed top and bottom padding, then centres the grid in that area. For example,
	 * 1000 px wide with 5 columns: border 40, usable width 920, cell 184; if the height allows
	 * more, the horizontal margin is 0.
	 */
	private void createTiles() {

		float border = 0.04f * viewWidth;
		float sidePadding = border * 2;
		float usableWidth = viewWidth - sidePadding;

		float topPadding = 80 * Resources.getSystem().getDisplayMetrics().density;
		float bottomPadding = 120 * Resources.getSystem().getDisplayMetrics().density;
		float usableHeight = viewHeight - topPadding - bottomPadding;

		float widthCellSize = (usableWidth / columns);
		float heightCellSize = (usableHeight / rows);

		float cellSize = Math.min(widthCellSize, heightCellSize);

		float gridWidth = cellSize * columns;
		float gridHeight = cellSize * rows;
		float horizontalMargin = (usableWidth - gridWidth) * 0.5f;
		float verticalMargin = (usableHeight - gridHeight) * 0.5f;

		board = new SumTile[rows][columns];

		for (int j = 0; j < rows; j++) {

			for (int i = 0; i < columns; i++) {
				SumTile.SumTileBuilder tileBuilder = new SumTile.SumTileBuilder();
				// Each tile is 60 percent of its cell and centred in it, leaving a gap between
				// tiles.
				SumTile tile = tileBuilder.column(i).row(j)
						.width(0.6f * cellSize)
						.height(0.6f * cellSize)
						.center(border + horizontalMargin + cellSize * (i + 0.5f),
								topPadding + verticalMargin + cellSize * (j + 0.5f))
						.build();

				board[j][i] = tile;
			}
		}

	}

	/**
	 * True before the first createTiles call or if the stored grid does not match rows and
	 * columns, so drawing and number setup skip instead of indexing a missing board.
	 */
	private boolean isBoardMissing() {

		return (board == null ||
				board.length != rows ||
				board[0].length != columns);
	}

	/**
	 * Diagonal neighbours count as adjacent, and a tile is adjacent to itself; a null on either
	 * side never is.
	 */
	private boolean areAdjacent(SumTile first, SumTile second) {

		if (first == null || second == null) {
			return false;
		}

		return (Math.abs(first.getColumn() - second.getColumn()) <= 1 &&
				Math.abs(first.getRow() - second.getRow()) <= 1);
	}
	
	/**
	 * Gives every tile a random number, then plants a guaranteed solution inside a random 2x2
	 * block. Magnitudes fall in 1 to 5 + totalNumber, so level 1 gives 1 to 6, and about 30
	 * percent are negated.
	 */
	private void setupTileNumbers(long totalNumber) {

		if (isBoardMissing()) {
			return;
		}

		for (int j = 0; j < rows; j++) {
			for (int i = 0; i < columns; i++) {
				SumTile tile = board[j][i];
				tile.setValue(0);
				long tileNumber  = (long) (Math.random() * (5L + totalNumber) + 1L);
				if (Math.random() < 0.3) {
					tileNumber = - tileNumber;
				}
				tile.setNumber(tileNumber);
			}
    	}

		// The anchor comes from the first columns-1 columns and rows-1 rows so the block's right
		// and lower tiles stay on the board; this needs at least two of each.
		int anchorColumn = (int)(Math.random() * (columns - 1));
		int anchorRow = (int)(Math.random() * (rows - 1));
		// The partner is one of the block's other three tiles, never the anchor itself.
		int partnerColumn, partnerRow;
		do {
			partnerColumn = (int)(Math.random() * 2 + anchorColumn);
			partnerRow = (int)(Math.random() * 2 + anchorRow);
		} while (partnerColumn == anchorColumn && partnerRow == anchorRow);

		SumTile partnerTile = board[partnerRow][partnerColumn];
		// Example with target 3: an anchor of 5 makes the partner -2, and the two sum to 3.
		long differenceNumber = totalNumber - board[anchorRow][anchorColumn].getNumber();
		// If the anchor alone equals the target, the tile below it gets the negation of the tile
		// to its right; those two are diagonal neighbours, so anchor, right and below form a valid
		// chain summing to the target.
		if (differenceNumber == 0) {
			board[anchorRow + 1][anchorColumn].setNumber(-board[anchorRow][anchorColumn + 1].getNumber());
		} else {
			partnerTile.setNumber(differenceNumber);
		}
    }

	@Override
	public void updateFrame() {
	}

	@Override
	public void drawFrame() {
		// draw game screen
		drawPath(surfaceCanvas, surfacePaint);
		drawTiles(surfaceCanvas, surfacePaint);
    	drawScore(surfaceCanvas, surfacePaint);
		drawSum(surfaceCanvas, surfacePaint);
	}

	@Override
	public void onSurfaceReady() {
		startNewGame();
	}

	/**
	 * Rebuilds tiles, resets level and score, and reloads the best score from preferences under
	 * the key onTouchEvent writes.
	 */
	public void startNewGame() {

		createTiles();
		level = 1;
		setupTileNumbers(level);
		score = 0;
		bestScore = AppResources.prefs.getInt("SumGameBestScore", 0);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The sum is taken from the chain before this event is handled; ACTION_UP scores exactly
		// that value.
		if (selected.size() <= 1) {
			selectedSum = 0;
		} else {
			selectedSum = 0;
			for (int i = 0; i < selected.size(); i++) {
				selectedSum = selectedSum + (((SumTile) selected.get(i)).getNumber());
			}
		}

		// get action code
		int action = event.getAction();

		float x = event.getX();
		float y = event.getY();
		
		if (action == MotionEvent.ACTION_UP) {
			//update level
			if (selectedSum == level) {
				// Points are chain length times level, e.g. three tiles at level 2 add 6.
				score = score + selected.size() * level;
				if (bestScore < score) {
					bestScore = score;
					// Written only when beaten, and committed at once so it survives a restart.
					AppResources.prefsEditor.putInt("SumGameBestScore", bestScore);
		            AppResources.prefsEditor.commit();
				}
				level = level + 1;
				setupTileNumbers(level);
			}
			selectedSum = 0;
			lastSelected = null;
			// Every finger-up, scoring or not, clears the whole chain.
			for (Object tileObject: selected) {
				SumTile tile = (SumTile) tileObject;
				tile.setSelected(false);
			}
			selected.clear();
			return true;
		}

		// else event is detected
		for (int j = 0; j < rows; j++) {
			for (int i = 0; i < columns; i++) {
				SumTile tile = board[j][i];

				// check if point is inside tile
				if (!TileHitTester.contains(tile, x, y)) {
					continue;
				}

				// else tile is detected
				if (lastSelected == null) {
					tile.setSelected(true);
					selected.add(tile);
					lastSelected = tile;
					return true;
				}
				// else last tile is not null, if tile equals last tile
				if (tile == lastSelected) {
					return true;
				}

				// if selected list contains tile,
				// remove selected tiles up to tile
				// and set lastSelected tile to tile
				if (selected.contains(tile)) {
					int pos = selected.indexOf(tile);
					pos = pos + 1;
					if (pos != (selected.size()-1)) {
						return true;
					}
					int lengthSelected = selected.size();
					for (int l=pos; l < lengthSelected; l++) {
						// Reads at pos each time because every removal shifts the next tile into
						// that index.
						SumTile tileFromSelectedList = (SumTile) selected.get(pos);
						tileFromSelectedList.setSelected(false);
						selected.remove(tileFromSelectedList);
					}

					lastSelected = tile;
					return true;
				}
				//else check if tile is neighbour of last tile
				if (areAdjacent(tile, lastSelected)) {
					tile.setSelected(true);
					selected.add(tile);
					lastSelected = tile;
				}

				return true;
			}
		}
		
		return true;
	}
}
