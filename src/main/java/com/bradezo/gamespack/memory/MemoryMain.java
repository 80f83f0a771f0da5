/*
 * Runs a memory game in which pairs of card faces are laid out on a grid sized by a level table,
 * then shuffled. Board state lives in static fields shared with the board view: card states, face
 * index per cell, tile sizes, move count and tiles left. A timer polls every half second. When no
 * tiles are left it records the best score for the level, moves to the next level and shows an
 * interstitial; onMessage then lays out the new board. Exiting frees the bitmaps and stops the
 * timer, and destroying the activity saves the unlocked level and best scores to preferences.
 */
package com.bradezo.gamespack.memory;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import java.util.Random;

import n3.ActivityHelper;
import n3.BitmapLoader;
import n3.DisplayUtil;
import n3.LoopTimer;

import r3.AppResources;
import r3.LayoutIds;
import r3.ViewIds;

/**
 * Memory card matching game.
 */
public class MemoryMain extends Activity implements ActivityHelper.ActivityListener {

	/**
	 * Created in onCreate and stopped in onPause. It is started again in onResume and dropped in
	 * finishGame.
	 */
	LoopTimer ticker;
	/**
	 * Moves PLAY, then COMPLETE when tilesLeft reaches 0, then FINISHED on the next tick.
	 * onMessage sets it back to PLAY.
	 */
	public static GamePhase phase;
	public Context appContext;

	// Configuration for running on different devices.
	Configuration config;
	private AdView adView;
	public static int adBannerHeight;
	
	static MemoryView boardView;

	/**
	 * Sized 13 by 13 in onCreate, the largest size any level uses. Only the first nRow rows and
	 * nCol columns are in play.
	 */
	public static CardState cards[][];
	public static Bitmap back;
	
	public static Bitmap[] faces;
	public static Paint paint;
	
	public static int initNCol = 13, initNRow = 13;
	static Random random;
	/**
	 * Holds the face number for each cell, indexed [row][col]. Each number from 0 to faceCount-1
	 * appears in exactly two cells.
	 */
	public static int cardIndex[][];
	public static int nCol, nRow, tileWidth, tileHeight, topPad, moves, tilesLeft;
	
	/**
	 * A best score of 0 in bestScore means the level has no score yet.
	 */
	public static int currentLevel, lastOpenLevel, bestScore[];
	/**
	 * Lets registerView hand the board view to onCreate, which reads it back on the same thread.
	 */
	public static final ThreadLocal viewHolder = new ThreadLocal();
	public static int level[][] = { 																									//columns x rows
			{2,2}, {3,2}, {2,3}, {2,4}, {4,2}, {4,3}, {3,4}, {4,4}, {5,4}, {4,5}, {6,4}, {4,6}, {6,5}, {5,6},
			{6,6}, {7,6}, {6,7}, {8,6}, {6,8}, {8,7}, {7,8}, {6,9}, {9,6}, {8,8}, {8,9}, {9,8}, {7,10}, {10,7},
			{8,10}, {10,8}, {9,10}, {10,9}, {10, 10}, {11, 8}, {8, 11}, {10, 11}, {11, 10}, {10, 12}, {12, 10}, 
			{10, 13}, {13, 10}, {11, 12}, {12, 11}, {12, 12}
		};
	
	public enum CardState {
		SHIRT, FACE, NON_VISIBLE
	}
	
	public enum GamePhase {
		PLAY, COMPLETE, FINISHED
	}
	
	/**
	 * Sets up the ad banner and stores its height.
	 */
	private void setupAds() {
		this.adView = new AdView(this);
		MemoryMain.adBannerHeight = Start.setupBannerAd(
				LayoutIds.memoryAdLayout, LayoutIds.memoryLayout, this.adView, this);
	}
	
	/**
	 * Swaps every active cell with a randomly chosen active cell, so pairs stay intact. For
	 * example, on a 2x2 board, cell (0,0) might swap with (1,1) and then (0,1) with (0,1), which
	 * leaves it in place.
	 */
	public void shuffleCards() {
		int col = 0, row = 0, colRandom = 0, rowRandom = 0;
		for (row = 0; row < MemoryMain.nRow; row++) {
			for (col = 0; col < MemoryMain.nCol; col++) {
				colRandom = MemoryMain.random.nextInt(MemoryMain.nCol);
				rowRandom = MemoryMain.random.nextInt(MemoryMain.nRow);
				int tmpCardIndex = MemoryMain.cardIndex[row][col];
				MemoryMain.cardIndex[row][col] = MemoryMain.cardIndex[rowRandom][colRandom];
				MemoryMain.cardIndex[rowRandom][colRandom] = tmpCardIndex;
			}
		}
	}
	
	@Override
	public void onMessage(String message) {
		// The message text is ignored. Any message rebuilds the board for the current nCol and
		// nRow, then returns the game to PLAY and redraws it.
		layoutBoard();
		
		boardView.reset();
		phase=GamePhase.PLAY;
		
		boardView.invalidate();

	}
	
	public void layoutBoard() {
		DisplayMetrics metrics = null;
		int col = 0, row = 0, faceCount = 0, pairRow = 0, pairCol = 0;

		MemoryMain.moves = 0;
		// tilesLeft starts at the full cell count. The timer treats 0 as a cleared board.
		MemoryMain.tilesLeft = MemoryMain.nCol * MemoryMain.nRow;

		metrics = DisplayUtil.getMetrics(getWindowManager());
		
		// The top padding is 30 dp. At a density of 3.0 that is 90 px.
		MemoryMain.topPad = (int)(30.0f * metrics.density);
		// Tiles share the full width. For example, 1080 px across 4 columns gives 270 px per tile.
		MemoryMain.tileWidth = DisplayUtil.getMetrics(getWindowManager()).widthPixels / MemoryMain.nCol;
		// The ad height is subtracted, so setupAds must run before this. For example, with a
		// height of 1920, a padding of 90, an ad of 150 and 6 rows, the tile height is 280.
		MemoryMain.tileHeight = (DisplayUtil.getMetrics(getWindowManager()).heightPixels-MemoryMain.topPad - MemoryMain.adBannerHeight)/ MemoryMain.nRow;

		Bitmap backImage = BitmapFactory.decodeResource(getResources(), AppResources.cardBackImage);
		MemoryMain.back = Bitmap.createScaledBitmap(backImage, MemoryMain.tileWidth, MemoryMain.tileHeight, true);

		// Half the cells, e.g. 4x5 gives 10 faces. The 12x12 level needs 72, so puzzleImages
		// must hold at least that many.
		faceCount = MemoryMain.nCol * MemoryMain.nRow / 2;
		MemoryMain.faces = new Bitmap[faceCount];
		
		// Each face goes on two cells: one in the first half of the board, one in the second half
		for (int i = 0; i < faceCount; i++) {
			// Example: 4 columns and 6 faces. i=0 fills (0,0) and (1,2), because 6/4=1 and 6%4=2.
			row = i / MemoryMain.nCol;
			col = i % MemoryMain.nCol;
			pairRow = (i + faceCount) / MemoryMain.nCol;
			pairCol = (i + faceCount) % MemoryMain.nCol;
			MemoryMain.cards[row][col] = MemoryMain.cards[pairRow][pairCol] = CardState.SHIRT ;
			// Faces are 3/4 of the tile height. Their width is the tile width when tiles are
			// taller than wide, otherwise the tile height.
			if (MemoryMain.tileWidth < MemoryMain.tileHeight) {
				MemoryMain.faces[i] =Bitmap.createScaledBitmap(BitmapLoader.decodeSampled(getResources(), AppResources.puzzleImages.get(i),
						MemoryMain.tileWidth,MemoryMain.tileHeight*3/4), MemoryMain.tileWidth, MemoryMain.tileHeight*3/4, true);
			} else {
				MemoryMain.faces[i] =Bitmap.createScaledBitmap(BitmapLoader.decodeSampled(getResources(), AppResources.puzzleImages.get(i),
						MemoryMain.tileHeight,MemoryMain.tileHeight*3/4), MemoryMain.tileHeight, MemoryMain.tileHeight*3/4, true);
				}
			MemoryMain.cardIndex[row][col] = i;
			MemoryMain.cardIndex[pairRow][pairCol] = i;
		}
		// Shuffling comes after the pairs are placed in order, so every face is still on exactly
		// two cells.
		this.shuffleCards();
		
		MemoryMain.moves = 0;
		MemoryMain.tilesLeft = MemoryMain.nCol * MemoryMain.nRow;
		
	}
	
	public void finishGame() {
		// Frees the ad, the board view, the bitmaps and the timer, then finishes with RESULT_OK.
		Start.destroyAd(this.adView);
		
		MemoryMain.paint = null;
		
		if (MemoryMain.boardView != null) {
			boardView.release();
			MemoryMain.boardView = null;
		}
		
		if (MemoryMain.back != null) {
			MemoryMain.back.recycle();
		}
		MemoryMain.back = null;
		
		if (MemoryMain.faces != null) {
			for (int i = 0; i < MemoryMain.faces.length; i++) {
				if (MemoryMain.faces[i] != null) {
					MemoryMain.faces[i].recycle();
					MemoryMain.faces[i] = null;
				}
			}
			MemoryMain.faces = null;
		}
		
		if (ticker != null) {
			ticker.stop();
			ticker = null;
		}
		
		this.setResult(Activity.RESULT_OK);
		super.finish();
	}
	
	public void registerView(MemoryView gView) {
		MemoryMain.viewHolder.set(gView);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(this.config);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
			this.config = getResources().getConfiguration();
	
			// Registers this activity as the listener that receives onMessage calls.
			ActivityHelper.register(this, this);
			
			MemoryMain.random = new Random();

			System.gc();
			
			// The current level must be a valid index into the level table, or this throws.
			MemoryMain.nCol = MemoryMain.level[MemoryMain.currentLevel][0];
			MemoryMain.nRow = MemoryMain.level[MemoryMain.currentLevel][1];
			
			MemoryMain.cards = new CardState[this.initNCol][this.initNRow];
			MemoryMain.cardIndex = new int[this.initNCol][this.initNRow];
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.paint.setStyle(Paint.Style.FILL);
			this.paint.setTextSize(
				25.0f * getResources().getDisplayMetrics().density);
			this.paint.setColor(Color.WHITE);
			// Polls the game state; records the best score and moves on to the next level once the board is cleared
			this.ticker = new LoopTimer(500, () -> {
				try{
					if (MemoryMain.tilesLeft == 0) {
						phase = GamePhase.COMPLETE;
						MemoryMain.tilesLeft = -1;
					}
					if (phase==GamePhase.COMPLETE) {
						phase=GamePhase.FINISHED;
						// The first finish of a level always stores its move count. Later finishes
						// store it only if it is lower.
						if(MemoryMain.bestScore[MemoryMain.currentLevel]==0) {
							MemoryMain.bestScore[MemoryMain.currentLevel] = moves;
						}else if(moves < MemoryMain.bestScore[MemoryMain.currentLevel]) {
							MemoryMain.bestScore[MemoryMain.currentLevel] = moves;
						}
						boardView.invalidate();
					} else if (phase==GamePhase.FINISHED) {
						// Recycles only the faces of the finished board, nCol*nRow/2 of them,
						// before nCol and nRow change to the next level's size.
						for (int i = 0; i < MemoryMain.nCol * MemoryMain.nRow / 2; i++) {
							MemoryMain.faces[i].recycle();
							MemoryMain.faces[i] = null;
						}
						faces = null;
						
						// After the last level play goes back to the first, as in SokobanMain.
						MemoryMain.currentLevel = (MemoryMain.currentLevel + 1 < MemoryMain.level.length) ? MemoryMain.currentLevel + 1 : 0;
						
						// Reaching a level beyond lastOpenLevel unlocks it and flags the level
						// list to refresh.
						if (MemoryMain.currentLevel > MemoryMain.lastOpenLevel) {
							MemoryMain.lastOpenLevel  = MemoryMain.currentLevel;
							levels.isLevelChanged = true;
						}
						
						MemoryMain.nCol = MemoryMain.level[MemoryMain.currentLevel][0];
						MemoryMain.nRow = MemoryMain.level[MemoryMain.currentLevel][1];
						
						ActivityHelper.showInterstitial(MemoryMain.this);
					}
				
				}
				catch (Exception e) {
				}
			});
			
			this.ticker.setDelay(500);
			this.ticker.start();
			// Must run before layoutBoard, which reads adBannerHeight.
			setupAds();
			this.registerView((MemoryView)findViewById(ViewIds.memoryView));
			// The board view has to be set before layoutBoard and reset, which draw on it.
			this.boardView = ((MemoryView)MemoryMain.viewHolder.get());
			
			this.appContext = getApplicationContext();

			layoutBoard();
			
			boardView.reset();
			
		}
		catch (NullPointerException e) {
			this.setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			AppResources.prefsEditor.putInt("MemoryLastOpenLevel", MemoryMain.lastOpenLevel);
			for (int i = 0; i< MemoryMain.level.length; i++) {
				// Preference keys count levels from 1, so index 0 is stored as
				// "MemoryBestScoreLevel1".
				AppResources.prefsEditor.putInt("MemoryBestScoreLevel"+(i+1), MemoryMain.bestScore[i]);
			}		
			// commit writes the saved values synchronously. A null editor or bestScore array is
			// swallowed by the catch below.
			AppResources.prefsEditor.commit();
			System.gc();
			} catch (NullPointerException e) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here and ends the game through finishGame, so the system's default
			// Back handling does not run.
			this.finishGame();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		Start.pauseAd(this.adView);
		super.onPause();
		if (ticker != null) {
			// Stopping the timer while the activity is paused keeps it from advancing levels in
			// the background.
			ticker.stop();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Start.resumeAd(this.adView);
		if (ticker != null) {
			ticker.start();
		}
	}
}
