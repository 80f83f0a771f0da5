/*
 * Runs a memory game in which cards come in triples, keeping the whole board in static fields that
 * MatchView reads to draw and writes when cards are tapped. onCreate takes the grid size from the
 * level table by CurLevel and sets a layout with a banner through SetContentViewAD. newGame then
 * sizes the cells, deals the board and scales every bitmap to the cells. A timer polling every 500
 * ms watches RemainOpen, which MatchView lowers by three per matched triple. At zero the timer
 * records the best score and, on a later tick, frees the pictures, moves to the next level and
 * deals again; onDestroy writes scores and the last open level to Start.editor.
 */
package bradezo.christmas.pack;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class MatchMain extends Activity{

	/**
	 * COMPLETE is set and consumed within one timer tick, when the score is recorded; FINISHED
	 * lasts until the next tick deals the next level, and PLAY is restored by ChangePicture.
	 */
	public enum LEVEL_STATE{
		PLAY, COMPLETE, FINISHED
	}

	/**
	 * SHIRT is face down and the only state a tap acts on, FACE is turned up, and NON_VISIBLE
	 * marks a removed card, which drawCard leaves undrawn.
	 */
	public enum CARD_STATE{
		SHIRT, FACE, NON_VISIBLE
	}
	public static LEVEL_STATE lState;

	/**
	 * Indexed [row][col]: cards holds the picture index of each cell and cardsState its state;
	 * only the first rows by cols entries are used for the current level.
	 */
	public static int[][] cards;
	public static CARD_STATE[][] cardsState;

	/**
	 * No level in the table goes above 12 columns or 12 rows.
	 */
	public static int MaxX = 12;
	public static int MaxY = 12;

	public static Paint mPaint;
	/**
	 * Number of cards not yet removed; starts at rows * cols, and once it reaches 0 the timer sets
	 * it to -1 so completion fires once per level.
	 */
	public static int RemainOpen;
	public static int rows;
	public static int cols;
	public static int CardBack;
	/**
	 * Fewest tries per level, where a try is one full triple turned; 0 means no score has been
	 * recorded yet.
	 */
	public static int[] BestScoreLevel;
	public static int LastOpenLevel;
	public static int CurLevel;
	public static int turns;
	public static int CellWidth;
	public static int CellHeight;
	public static Bitmap[] bitmaps;
	/**
	 * Pixel height of the status text strip above the grid; card rows are drawn from here down.
	 */
	public static int Y_Start;
	public static Bitmap backImage;
	static MatchView puzzleView;

	public static final int STATUS_HEIGHT = 30;
	static ViewGroup.LayoutParams adparams;
	/**
	 * Pixel height kept free for the banner, subtracted from the grid height in newGame.
	 */
	public static int adparams_height;
	Configuration PortraitConfig;

	/**
	 * Each entry is {cols, rows}, and every product is divisible by 3, so each picture is dealt
	 * exactly three times; for example {3,2} gives 6 cards showing 2 pictures.
	 */
	public static int[][] level = {
		{3,2},{3,3},{4,3},{5,3},{6,3},
		{7,3}, {8,3}, {6,4},{9,3},{10,3},
		{6,5},{9,4},{7,6},{9,5},{8,6},
		{9,6}, {10,6}, {9,7},{9,8},{9,9},
		{10,9},{12,8},{11,9},{10,12},{11,12}
	};

	Timer tmr;
	Activity activity;
	public Context MyContext;

	public AdView admob_adview;
	private BannerAdView bannerAdView;

	public void onWindowFocusChanged(final boolean hasFocus) {
		if(isFinishing() == false)
			Music.setCurActivityFocus(hasFocus, this);
	}

	/**
	 * Picks the banner size in dp by screen width (728x90, else 480x60, else 320x50) and sets the
	 * content view. It must run before newGame, which reads adparams_height. Any failure falls
	 * back to an AdMob banner, and a failure there finishes the activity.
	 */
	private void SetContentViewAD() {
		try{
			try{
				int width = 320;
				int height = 50;
				adparams_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());	
				if(Start.canFit(728, getResources())){
					width = 728;
					height = 90;
					adparams_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());	
				}else
					if (Start.canFit(480, getResources())){
						width = 480;
						height = 60;
						adparams_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());	
					}
				switch(Start.ActiveBannerProvider){
    			case ADMOB:{
    				setContentView(R.layout.game_match_admob);
    				admob_adview = new AdView(Start.getAppContext());
    				admob_adview.setAdSize(AdSize.SMART_BANNER);
    				admob_adview.setAdUnitId(Start.AdMobBannerId);
    				LinearLayout layout = (LinearLayout)findViewById(R.id.ad);
    				layout.addView(admob_adview);
    				adparams = layout.getLayoutParams();
    				adparams.height = adparams_height;
    				AdRequest adRequest = new AdRequest.Builder()
    						.tagForChildDirectedTreatment(true).build();
    				admob_adview.loadAd(adRequest);
    			}
    			break;
    			case HEYZAP:
    		    {
    		    	setContentView(R.layout.game_match_admob);
    				bannerAdView = new BannerAdView(activity);
    				LinearLayout layout = (LinearLayout) findViewById(R.id.ad);
    		    	layout.addView(bannerAdView);
    		    	adparams = layout.getLayoutParams();
    				adparams.height = adparams_height;
    		    	bannerAdView.load();
    		    }
    		    break;
    			case MMEDIA: {
    				setContentView(R.layout.game_match_mmedia);
    				RelativeLayout adRelativeLayout = (RelativeLayout) findViewById(R.id.adBannerRelativeLayout);
    				MMAdView adView = new MMAdView(this);
    				adView.setApid(Start.MMediaBannerId);
    				adView.setWidth(width);
    				adView.setHeight(height);
    				// The MMedia layout params take pixels, so the dp size is converted; for
    				// example 320 dp at density 2 gives 640 px.
    				int widthPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
    				int heightPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
    				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPx, heightPx);
    				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    				adView.setLayoutParams(layoutParams);
    				adRelativeLayout.addView(adView);
    				MMRequest request = new MMRequest();
    				adView.setMMRequest(request);
    				adView.getAd();
    			}
    			break;
    			// With no ad provider the layout has no banner, yet adparams_height still holds
    			// the banner height, so the grid leaves that space empty.
    			default:
    				setContentView(R.layout.game_match_admob);
    				break;
    		}
			}catch (Exception e) {
				setContentView(R.layout.game_match_admob);
				admob_adview =  new AdView(Start.getAppContext());
				admob_adview.setAdSize(AdSize.SMART_BANNER);
				admob_adview.setAdUnitId(Start.AdMobBannerId);
				LinearLayout layout = (LinearLayout)findViewById(R.id.ad);
				layout.addView(admob_adview);
				adparams = layout.getLayoutParams();
				adparams.height = adparams_height;
				AdRequest adRequest = new AdRequest.Builder()
						.tagForChildDirectedTreatment(true).build();
				admob_adview.loadAd(adRequest);
			}
		}
		catch(Exception e){
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// Hands the superclass the new configuration, not the one captured in onCreate.
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Needs rows, cols and adparams_height set and both card arrays allocated to at least rows by
	 * cols.
	 */
	public void newGame() {
		
		turns = 0;
		RemainOpen = rows * cols;
		Y_Start = (int) (STATUS_HEIGHT * GetScreenResolution.GetDispMetrics(getWindowManager()).density);
		CellWidth = GetScreenResolution.GetDispMetrics(getWindowManager()).widthPixels / cols ;
		// Example: a 720 x 1280 screen at density 2 gives Y_Start 60 and a 50 dp banner of 100 px,
		// so with 2 rows each cell is (1280 - 60 - 100) / 2 = 560 px tall and, with 3 cols, 240 px
		// wide.
		CellHeight = (GetScreenResolution.GetDispMetrics(getWindowManager()).heightPixels - Y_Start - adparams_height) / rows ;

		backImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
				getResources(), CardBack),
				CellWidth, CellHeight, true);
		// Picture i goes to the row-major cells i, len/3 + i and 2*len/3 + i; for 3x2, len is 6,
		// so picture 0 lands at (0,0), (0,2), (1,1) and picture 1 at (0,1), (1,0), (1,2).
		int len = rows * cols ;
		bitmaps = new Bitmap[len/3];
		for (int i = 0; i < len/3; i++) {
			
			int y1 = i / cols;
			int x1 = i % cols;
			int y2 = ((len/3) + i) / cols;
			int x2 = ((len/3)+i) % cols;
			int y3 = ((len*2/3) + i) / cols;
			int x3 = ((len*2/3)+i) % cols;
			
			cardsState[y1][x1] = CARD_STATE.SHIRT;
			cardsState[y2][x2] = CARD_STATE.SHIRT;
			cardsState[y3][x3] = CARD_STATE.SHIRT;
			
			// The picture is 3/4 of the cell tall; it is CellWidth wide in tall cells and
			// CellHeight wide otherwise, and drawCard centres it to match.
			if (CellWidth < CellHeight)
				bitmaps[i] = Bitmap.createScaledBitmap(
						BitmapLoad.decodeSampledBitmapFromResource(getResources(), Start.Pictures.get(i),
								CellWidth, CellHeight*3/4),
						CellWidth, CellHeight*3/4, true);
			else
				bitmaps[i] = Bitmap.createScaledBitmap(
						BitmapLoad.decodeSampledBitmapFromResource(getResources(), Start.Pictures.get(i),
								CellHeight, CellHeight*3/4),
						CellHeight, CellHeight*3/4, true);

			cards[y1][x1] = i;
			cards[y2][x2] = i;
			cards[y3][x3] = i;
		}

		RandomizeTable();
		turns = 0;
		RemainOpen = rows * cols;

	}

	/**
	 * Each cell is swapped with a random cell of the grid; swaps keep every picture's count at
	 * three and touch only cards, not cardsState.
	 */
	public void RandomizeTable() {
		Random rand = new Random();

		for (int y = 0; y < rows; ++y)
			for (int x = 0; x < cols; ++x) {
				int new_x = rand.nextInt(cols);
				int new_y = rand.nextInt(rows);
				int temp = cards[y][x];
				cards[y][x] = cards[new_y][new_x];
				cards[new_y][new_x] = temp;
			}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			PortraitConfig = getResources().getConfiguration();
			System.gc();
			
			activity = this;

			cols = level[CurLevel][0];
			rows = level[CurLevel][1];

			CardBack = R.drawable.card_back;

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setTextSize(25 * getResources().getDisplayMetrics().density);
			mPaint.setColor(0xFFFFFFFF);

			// Every 500 ms: a cleared board moves to COMPLETE, which records the score and becomes
			// FINISHED, and a later tick then advances the level. Because of the else-if, the
			// finished board stays on screen for at least one interval. Exceptions in a tick are
			// swallowed.
			tmr = new Timer(500, new Runnable() {
				public void run() {
					try{
						if(RemainOpen == 0){
							lState = LEVEL_STATE.COMPLETE;
							RemainOpen = -1;
						}
						if(lState == LEVEL_STATE.COMPLETE){
							lState = LEVEL_STATE.FINISHED;
							// A stored 0 means no record, so any turn count replaces it; otherwise
							// only a lower count does.
							if(BestScoreLevel[CurLevel] == 0)
								BestScoreLevel[CurLevel] = turns;
							else
								if(turns<BestScoreLevel[CurLevel])
									BestScoreLevel[CurLevel]=turns;
							puzzleView.invalidate();
						}else
							if(lState == LEVEL_STATE.FINISHED){
									// The old pictures are recycled before newGame decodes new
									// ones at the next level's cell size.
									for (int i = 0; i < (rows * cols)/3; i++) {
										bitmaps[i].recycle();
										bitmaps[i] = null;
									}
									bitmaps = null;
									// After the last level play goes back to the first, as in SokobanMain.
									CurLevel = CurLevel + 1 < level.length ? CurLevel + 1 : 0;
									// LastOpenLevel only grows, and levels.isLevelChanged is
									// raised when it does.
									if(CurLevel>LastOpenLevel){
										LastOpenLevel = CurLevel;
										levels.isLevelChanged = true;
									}
									cols = level[CurLevel][0];
									rows = level[CurLevel][1];
									Start.ShowInterstitial();
									newGame();
									puzzleView.ChangePicture();
									lState = LEVEL_STATE.PLAY;
									puzzleView.invalidate();
							}
						}
						catch(Exception ex){ }
					}
			});

			tmr.setInterval(500);
			tmr.start();
			
			// The layout set here inflates the MatchView that is looked up next and fixes
			// adparams_height, which newGame then needs.
			SetContentViewAD();

			puzzleView = (MatchView) findViewById(R.id.puzzle);

			MyContext = getApplicationContext();

			newGame();
			puzzleView.ChangePicture();
		} catch (NullPointerException e) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		if (bannerAdView != null) {
			bannerAdView.destroy();
		}
		if (admob_adview != null) {
			admob_adview.destroy();
		}
		Start.ShowInterstitial();
	  super.onDestroy();
	  try{
			//Save bestscore
			Start.editor.putInt("MatchLastOpenLevel", LastOpenLevel);
			// Scores are stored under 1-based keys, so level index 0 is saved as
			// MatchBestScoreLevel1.
			for(int i=0; i<level.length;i++)
				Start.editor.putInt("MatchBestScoreLevel"+(i+1), BestScoreLevel[i]);
			Start.editor.commit();
	  	  System.gc();
	  }
	  catch(NullPointerException ex){}
	}

	/**
	 * The back key goes to quit, which drops the static references and finishes.
	 */
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean res;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	public void onBackPressed() {
		if(Start.ActiveInterstitialProvider == Start.AD_INTERSTITIAL_PROVIDER.HEYZAP
				&& HeyzapAds.onBackPressed())
		{
			super.onBackPressed();
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Releases the static paint, view, back image and view context so they do not outlive the
	 * activity.
	 */
	public void quit() {
		mPaint = null;
		puzzleView = null;
		if (backImage != null)
			backImage.recycle();
		backImage = null;
		MatchView.MyContext = null;
		setResult(RESULT_OK);
		super.finish();
	}

	/**
	 * The timer stops while paused, so a pending level change waits until onResume starts it
	 * again.
	 */
	public void onPause() {
		if (admob_adview != null) {
			admob_adview.pause();
		}
		super.onPause();
		tmr.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (admob_adview != null) {
			admob_adview.resume();
		}
		tmr.start();
	}
}
