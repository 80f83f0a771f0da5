/*
 * Runs a pair-matching card game whose state lives in static fields that MemoryView reads when
 * drawing and changes on taps. onCreate takes the grid size from level at CurLevel, builds the
 * layout with an ad banner, then calls newGame, which sizes cells from the screen, scales the card
 * images, deals the pairs and shuffles them. A polling timer watches RemainOpen: when it reaches
 * zero the best turn count is recorded, and on a later tick the level's bitmaps are freed, the
 * next level is unlocked and dealt. onPause and onResume stop and restart that timer, and
 * onDestroy saves LastOpenLevel and every best score through Start.editor.
 */
package bradezo.christmas.pack;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.HeyzapAds;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;

import java.util.Random;

import bradezo.christmas.pack.library.BitmapLoad;
import bradezo.christmas.pack.library.GetScreenResolution;
import bradezo.christmas.pack.library.Music;
import bradezo.christmas.pack.library.Timer;

public class MemoryMain extends Activity {
	static MemoryView puzzleView;
	private static int CardBack;
	public static int MaxX = 13;
	public static int MaxY = 13;
	public static Bitmap backImage;

	/**
	 * Height in dp of the text strip above the grid; newGame multiplies it by screen density to
	 * get Y_Start, the pixel offset of row 0.
	 */
	public static final int STATUS_HEIGHT = 30;
	public static int Y_Start;

	public static int cols;
	public static int rows;

	public static LEVEL_STATE lState;
	/**
	 * Indexed [row][col]; each value is an index into bitmaps, and newGame places each index in
	 * exactly two cells.
	 */
	public static int[][] cards;
	public static CARD_STATE[][] cardsState;

	public static Paint mPaint;
	public static Bitmap[] bitmaps;

	/**
	 * Fewest turns per level, indexed like level; 0 means no finished game yet, which is why the
	 * timer and onDraw treat 0 specially.
	 */
	public static int[] BestScoreLevel;
	/**
	 * Cards still in play; each match subtracts 2, and the timer sets it to -1 after completion so
	 * the completion branch runs once.
	 */
	public static int RemainOpen;
	public static int turns;
	public static int CurLevel;
	public static int LastOpenLevel;
	Timer tmr;
	Activity activity;
	public static int adparams_height;

	public static int CellWidth;
	public static int CellHeight;

	Configuration PortraitConfig;
	public static enum LEVEL_STATE {
		PLAY, COMPLETE, FINISHED
	}
	
	public static enum CARD_STATE {
		SHIRT, FACE, NON_VISIBLE
	};

	/**
	 * Each entry is {cols, rows}, and every product is even so the cards form whole pairs; for
	 * example {3, 2} gives 6 cards and 3 pictures.
	 */
	public static int[][] level = {
			{2, 2},

			{3, 2}, 
			{2, 3}, 
			{2, 4}, 
			{4, 2}, 
			{4, 3}, 
			{3, 4}, 
			{4, 4}, 
			{5, 4}, 
			{4, 5}, 
			{6, 4}, 
			{4, 6}, 
			{6, 5}, 
			{5, 6}, 
			{6, 6}, 
			{7, 6}, 
			{6, 7}, 
			{8, 6}, 
			{6, 8}, 
			{8, 7}, 
			{7, 8}, 
			{6, 9}, 
			{9, 6}, 
			{8, 8},

			{8, 9},
			{9, 8},			
			
			{7, 10},
			{10, 7},
			{8, 10},
			{10, 8},
			{9, 10},
			{10, 9},
			{10, 10},

			{11, 8},
			{8, 11},
			{10, 11},
			{11, 10}, 
			{10, 12},
			{12, 10},
			{10, 13},
			{13, 10},
			{11, 12}, 
			{12, 11}, 
			{12, 12},
			
	} ;
	
	public Context MyContext;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Passes focus changes to Music so it can react when the game gains or loses focus, but
		// not while the activity is finishing.
		if (!isFinishing())
			Music.setCurActivityFocus(hasFocus, this);
	}

	
	static ViewGroup.LayoutParams adparams;

	private BannerAdView bannerAdView;
	 public AdView admob_adview;
	/**
	 * Chooses the banner size by screen width: 728x90 dp if it fits, else 480x60, else 320x50.
	 * adparams_height keeps that height in pixels, and newGame subtracts it from the grid height.
	 * If building the chosen banner throws, the inner catch falls back to the default layout with
	 * a smart banner; if that also throws, the activity finishes.
	 */
	private void SetContentViewAD() {
		try {
		try {
			
			int placement_x=320;
			int placement_y=50; 
			
			// Converts dp to pixels; at density 2 the 50 dp default becomes 100 px.
			adparams_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

			if (Start.canFit(728, getResources())){
				placement_x=728;
				placement_y=90;
				adparams_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
			} else if (Start.canFit(480, getResources())){
				placement_x=480;
				placement_y=60;
				adparams_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			}
			// Every branch calls setContentView with a layout that has the puzzle view, so
			// findViewById(R.id.puzzle) in onCreate works whichever provider is active.
			switch (Start.ActiveBannerProvider ) {
				case ADMOB: {
					setContentView(R.layout.game_memory_admob);
					admob_adview = new AdView(Start.getAppContext());
					admob_adview.setAdSize(AdSize.SMART_BANNER);
					admob_adview.setAdUnitId(Start.AdMobBannerId);
					LinearLayout adContainer = (LinearLayout) findViewById(R.id.ad);
					adContainer.addView(admob_adview);
					adparams = adContainer.getLayoutParams();
					adparams.height = adparams_height;
					AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
					admob_adview.loadAd(adRequest);
				}
				break;
				
				case HEYZAP : {
					setContentView(R.layout.game_memory_admob);
					this.bannerAdView = new BannerAdView(activity);
					LinearLayout adContainer = (LinearLayout) findViewById(R.id.ad);
					adContainer.addView(bannerAdView);
					adparams = adContainer.getLayoutParams();
					adparams.height = adparams_height;
					bannerAdView.load();
				}
				break;
				
				case MMEDIA: 
				{
					setContentView(R.layout.game_memory_mmedia);
					RelativeLayout adRelativeLayout = (RelativeLayout) findViewById(R.id.adBannerRelativeLayout);
					MMAdView adView = new MMAdView(this);
					adView.setApid(Start.MMediaBannerId);
					
					/* The ad size is set explicitly because the view is placed
					 * with custom RelativeLayout parameters.
					 */
					adView.setWidth(placement_x);
					adView.setHeight(placement_y);
					
					   // setWidth and setHeight above take the dp values, while the layout
					   // parameters need pixels, hence the second conversion.
					   int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placement_x, getResources().getDisplayMetrics());
					   int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placement_y, getResources().getDisplayMetrics());
					   
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,  height);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					adView.setLayoutParams(params);
		
					adRelativeLayout.addView(adView);
		
					MMRequest request = new MMRequest();
					adView.setMMRequest(request);
		
					adView.getAd();
				}
				break;

				default: setContentView(R.layout.game_memory_admob); break;
			}

		} catch (Exception e) {
			setContentView(R.layout.game_memory_admob);
					admob_adview = new AdView(Start.getAppContext());
					admob_adview.setAdSize(AdSize.SMART_BANNER);
					admob_adview.setAdUnitId(Start.AdMobBannerId);
					LinearLayout adContainer = (LinearLayout) findViewById(R.id.ad);
					adContainer.addView(admob_adview);
					adparams = adContainer.getLayoutParams();
					adparams.height = adparams_height;
					
						AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
					
					admob_adview.loadAd(adRequest);			
		}
		} catch (Exception e) {
			finish();
		}
		
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Requires cols and rows to be set and cards and cardsState to hold at least rows by cols
	 * cells; adparams_height must already be set by SetContentViewAD.
	 */
	public void newGame() {
		int len;
		int row;
		int col;

		turns = 0;
		RemainOpen = rows*cols;
		
		Y_Start = (int) (STATUS_HEIGHT * GetScreenResolution.GetDispMetrics(this.getWindowManager()).density);
		// For example 720 px wide with 4 columns gives cells 180 px wide.
		CellWidth = GetScreenResolution.GetDispMetrics(this.getWindowManager()).widthPixels / cols;
		// For example 1280 px tall at density 2: Y_Start 60, ad 100, leaving 1120 px, so 4 rows
		// give 280 px cells.
		CellHeight = (GetScreenResolution.GetDispMetrics(this.getWindowManager()).heightPixels - Y_Start - adparams_height) / rows;
		
		backImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), CardBack), CellWidth, CellHeight, true);

		
		len = rows*cols;
		bitmaps = new Bitmap[len / 2];
		// Deals pair i to flat positions i and len/2 + i; on a 4x3 grid (len 12) pair 0 goes to
		// (row 0, col 0) and to flat 6, which is row 1, col 2.
		for (int i=0; i < len / 2; i++) {
			row = i / cols;
			col = i % cols;
			int row2 = (len / 2 + i) / cols;
			int col2 = (len / 2 + i) % cols;
			cardsState[row][col] = CARD_STATE.SHIRT;
			cardsState[row2][col2] = CARD_STATE.SHIRT;

			// The face image is 3/4 of the cell height. Its width is the cell width in a tall
			// cell, or the cell height in a wide one; drawCard centres it with matching offsets.
			if (CellWidth < CellHeight) {
				
				bitmaps[i] = Bitmap.createScaledBitmap(BitmapLoad.decodeSampledBitmapFromResource(getResources(), Start.Pictures.get(i), CellWidth, CellHeight*3/4), CellWidth, CellHeight * 3/4, true);
			} else {
				bitmaps[i] = Bitmap.createScaledBitmap(BitmapLoad.decodeSampledBitmapFromResource(getResources(), Start.Pictures.get(i), CellHeight, CellHeight*3/4), CellHeight, CellHeight * 3/4, true);
			}
			cards[row][col] = cards[row2][col2] = i;
		}
		RandomizeTable();
		turns = 0;
		RemainOpen = rows * cols;
	}
	
	/**
	 * Swaps each cell with a randomly chosen cell; because only values move, each picture still
	 * appears exactly twice, and cardsState, all SHIRT after dealing, is left alone.
	 */
	public void RandomizeTable() {
		Random rand = new Random();

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				int new_col = rand.nextInt(cols);
				int new_row = rand.nextInt(rows);
				int temp = cards[i][j];

				cards[i][j] = cards[new_row][new_col];
				cards[new_row][new_col] = temp;
			}
		}
		
	}	

	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
		    // Volume keys control the music/sound FX stream
		    setVolumeControlStream(AudioManager.STREAM_MUSIC);		 
		        
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
			// The configuration at startup.
			PortraitConfig= getResources().getConfiguration();
		
			System.gc();
			activity = this;
			// CurLevel is static, so the level chosen before this activity started decides the
			// grid.
			cols = level[CurLevel][0];
			rows = level[CurLevel][1];
			
			CardBack = R.drawable.card_back;
		
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	
			
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG );
		
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setTextSize(25 * getResources().getDisplayMetrics().density);
			mPaint.setColor(Color.WHITE);
			
			// The runnable works in two ticks: one marks the level COMPLETE and records the score;
			// the next sees FINISHED and sets up the next level. Exceptions are swallowed so a
			// failure does not stop the polling.
			tmr = new Timer(500,new Runnable() {
		    	@Override
				public void run() {
		    		try {
		    			if (RemainOpen ==0) {
		    				lState = LEVEL_STATE.COMPLETE;
		    				RemainOpen = -1;
		    				
		    			}
		    			if (lState == LEVEL_STATE.COMPLETE) {
		    				lState = LEVEL_STATE.FINISHED;
		    				// A stored 0 means no score yet, so the first finish always counts;
		    				// after that only fewer turns replace it.
		    				if (BestScoreLevel[CurLevel] == 0)
		    					BestScoreLevel[CurLevel] = turns;
		    				else
		    					if (turns < BestScoreLevel[CurLevel])
		    						BestScoreLevel[CurLevel] = turns;
		    					
		    				puzzleView.invalidate();
		    			} else {
		    				if (lState == LEVEL_STATE.FINISHED) {
								// Frees the finished level's pictures using the old rows and cols,
								// before they are changed to the next level's size.
								for (int i=0; i < (rows*cols) / 2; i++) {
									bitmaps[i].recycle();
									bitmaps[i] = null;
								}
								bitmaps = null;

		    					// After the last level play goes back to the first, as in SokobanMain.
		    					CurLevel = CurLevel + 1 < level.length ? CurLevel + 1 : 0;
		    					// Moving past LastOpenLevel unlocks the new level and sets
		    					// levels.isLevelChanged.
		    					if (CurLevel > LastOpenLevel) {
		    						LastOpenLevel = CurLevel;
		    						levels.isLevelChanged = true;
		    					}
		    					cols = level[CurLevel][0];
		    					rows = level[CurLevel][1];
								Start.ShowInterstitial();
		    					// newGame must run before ChangePicture, which clears any open
		    					// selection in the view and sets PLAY for the fresh deal.
		    					newGame();
		    					puzzleView.ChangePicture();
		    					lState = LEVEL_STATE.PLAY;
		    					puzzleView.invalidate();
		    				}
		    			}
		    			
		    		} catch (Exception ex) {
		    			
		    		}
				}
		    	});
		    tmr.setInterval(500);
		    tmr.start();
			
			// The layout must be set before the view lookup, and the ad height must be known
			// before newGame computes cell sizes.
			SetContentViewAD();
			puzzleView = (MemoryView)findViewById(R.id.puzzle);
			MyContext = getApplicationContext();
			newGame();
			puzzleView.ChangePicture();
		

		} catch (NullPointerException e) {
			// A null anywhere during setup ends the activity instead of leaving a half-built game.
			setResult(RESULT_OK);
			finish();
		}
	}
		  	    
		

	@Override
	public void onDestroy() {
		if (bannerAdView != null)
			bannerAdView.destroy();
		if (admob_adview != null) {
			admob_adview.destroy();
		}
		Start.ShowInterstitial();
		super.onDestroy();
		try {
			Start.editor.putInt("LastOpenLevel", LastOpenLevel);
			for (int i=0;i<level.length;i++)
				Start.editor.putInt("BestScoreLevel"+(i+1), BestScoreLevel[i]);
			Start.editor.commit();
			System.gc();
		} catch (NullPointerException ex) {
			
		}
		
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rv = false;
		// Back is consumed here and handled by quit, which clears the shared static state before
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			rv = true;
			quit();
		} else 
			rv = super.onKeyDown(keyCode, event);
		return rv;
	}
	
	@Override
	public void onBackPressed() {
		if (Start.ActiveInterstitialProvider == Start.AD_INTERSTITIAL_PROVIDER.HEYZAP) {
			HeyzapAds.onBackPressed();
			super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	public void quit() {
		mPaint = null;
		puzzleView = null;
		
		if (backImage != null) 
			backImage.recycle();
		
		backImage = null;
		
		// Drops the view's static context reference along with the other statics cleared here.
		MemoryView.MyContext = null;
		
		setResult(RESULT_OK);
		super.finish();
	}	
	
	@Override
	public void onPause() {
		if (admob_adview != null) 
			admob_adview.pause();
		super.onPause();
		// Stopping the timer keeps levels from advancing while the activity is paused; onResume
		// restarts it.
		tmr.stop();
	}	
	
	
	@Override
	public void onResume() {
		super.onResume();
		if (admob_adview != null) 
			admob_adview.resume();
		tmr.start();
	}

}
