/*
 * Runs one jigsaw level at a time: it takes a grid size from the level table, lays out a banner
 * ad, a preview button and a sound toggle, and passes drawing and dragging to PuzzleView through
 * static fields. PuzzleView reads RowPref, ColPref, ActiveInd, showButton, dm and adparams_height
 * to size its tiles, and sets PlayWin when the picture is whole. A 500 ms timer polls PlayWin,
 * plays the next praise sound when sound is on, and advances to the next level. On destroy the
 * highest level reached is written to preferences.
 */
package bradezo.christmas.pack;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.HeyzapAds;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

import bradezo.christmas.pack.library.GetScreenResolution;
import bradezo.christmas.pack.library.Music;
import bradezo.christmas.pack.library.Timer;

public class PuzzleMain extends Activity {
	/**
	 * Drawable of the current picture, taken from Start.Images at ActiveInd modulo the list size.
	 */
	public static int ActiveImage;
	public static int ActiveInd = 0;
	/**
	 * Praise sounds played in turn, one per completed level; ActiveSoundInd walks them and wraps
	 * to 0 after the seventh.
	 */
	public static Integer[] SoundId = { R.raw.win, R.raw.excellent, R.raw.good_job,
		R.raw.great, R.raw.perfect, R.raw.super1, R.raw.well_done };
	public static int ActiveSoundInd = 0;
	/**
	 * Index into level; the caller sets it before this activity starts, and Move2NextLevel
	 * advances it.
	 */
	public static int CurLevel;
	/**
	 * Set by PuzzleView when every part sits at its aim, then read and cleared by the timer, so
	 * advancing can lag a finished puzzle by up to 500 ms.
	 */
	public static boolean PlayWin = false;
	/**
	 * Sixty-one {columns, rows} pairs, with part counts that grow roughly level by level; index 1
	 * gives 3 columns by 2 rows, 6 parts.
	 */
	public static int[][] level = { { 2, 2 }, { 3, 2 }, { 2, 3 }, { 3, 3 },
		{ 2, 4 }, { 4, 2 }, { 4, 3 }, { 3, 4 }, { 4, 4 }, { 5, 4 },
		{ 4, 5 }, { 5, 5 }, { 6, 4 }, { 4, 6 }, { 6, 5 }, { 5, 6 },
		{ 6, 6 }, { 7, 5 }, { 5, 7 }, { 7, 6 }, { 6, 7 }, { 7, 7 },
		{ 8, 6 }, { 6, 8 }, { 8, 7 }, { 7, 8 }, { 8, 8 }, { 6, 9 },
		{ 9, 6 }, { 7, 9 }, { 9, 7 }, { 8, 9 }, { 9, 8 }, { 9, 9 },
		{ 7, 10 }, { 10, 7 }, { 8, 10 }, { 10, 8 }, { 9, 10 },
		{ 10, 9 }, { 10, 10 }, { 11, 8 }, { 8, 11 }, { 9, 11 },
		{ 11, 9 }, { 10, 11 }, { 11, 10 }, { 11, 11 }, { 9, 12 },
		{ 12, 9 }, { 10, 12 }, { 12, 10 }, { 11, 12 }, { 12, 11 },
		{ 12, 12 }, { 10, 13 }, { 13, 10 }, { 11, 13 }, { 13, 11 },
		{ 12, 13 }, { 13, 12 } };
	/**
	 * Highest level reached; onDestroy saves it.
	 */
	public static int LastOpenLevel;
	public static boolean SoundIsOn = true;
	
    MediaPlayer sound;
	static ViewGroup.LayoutParams adparams;
	/**
	 * Banner height in pixels, converted from 50, 60 or 90 dp; PuzzleView subtracts it from the
	 * screen height.
	 */
	public static int adparams_height;
	// HeyzapAds Banner
	private BannerAdView bannerAdView;
	Activity activity;
	Timer tmr;
    // AdMob banner
    public AdView admob_adview;
	/**
	 * The preview and sound buttons are squares whose side is the screen width divided by this,
	 * e.g. 1080 / 5 = 216 px.
	 */
	private int NUMBER_OF_BUTTON=5;

	public static int RowPref;
	public static int ColPref;
	static View showButton;
	static ImageView imgFill;
	static PuzzleView puzzleView;
	private static Dialog dialog;
	static DisplayMetrics dm;
    Configuration PortraitConfig;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Skipped while finishing, so a closing activity does not report focus to Music.
        if (!isFinishing()) {
            Music.setCurActivityFocus(hasFocus, this);
        }
    }

	/**
	 * Takes the banner height from the widest size Start.canFit accepts (728 gives 90 dp, 480
	 * gives 60 dp, otherwise 50 dp). It then inflates the layout for Start.ActiveBannerProvider,
	 * so it must run before any findViewById. At density 2.0, for example, a 50 dp banner reserves
	 * 100 px.
	 */
	private void SetContentViewAD(){
		try{
			try {
				int Width = 320;
				int Height = 50;
				adparams_height=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()); 

				if(Start.canFit(728, getResources())){
					Width = 728;
					Height = 90;
					adparams_height=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics()); 
				}
				else if(Start.canFit(480, getResources())){
					Width = 480;
					Height = 60;
					adparams_height=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()); 
				}
				
				// Every branch calls setContentView, so the puzzle view and buttons exist
				// whichever provider is active.
				switch (Start.ActiveBannerProvider) {
				case ADMOB:
					{
						setContentView(R.layout.game_puzzle_admob);
	                    admob_adview = new AdView(Start.getAppContext());
	                    admob_adview.setAdSize(AdSize.SMART_BANNER);
	                    admob_adview.setAdUnitId(Start.AdMobBannerId);
	                    LinearLayout adWrapper=(LinearLayout) findViewById(R.id.ad);
	                    adWrapper.addView(admob_adview);
	                    // The wrapper is forced to the computed height so that the space
	                    // PuzzleView leaves free matches the banner.
	                    adparams = adWrapper.getLayoutParams();
	                    adparams.height = adparams_height;
	                    
	                    AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
	                    admob_adview.loadAd(adRequest);
					}
					break;
				case HEYZAP:
					setContentView(R.layout.game_puzzle_admob);
					bannerAdView = new BannerAdView(activity);
					LinearLayout bannerWrapper = (LinearLayout)findViewById(R.id.ad);
					bannerWrapper.addView(bannerAdView);
					adparams=bannerWrapper.getLayoutParams();
					adparams.height=adparams_height;
					bannerAdView.load();
					break;
				case MMEDIA:
					setContentView(R.layout.game_puzzle_mmedia);
					RelativeLayout adRelativeLayout = (RelativeLayout) findViewById(R.id.adBannerRelativeLayout);
					MMAdView adView = new MMAdView(this);
					adView.setApid(Start.MMediaBannerId);
					adView.setWidth(Width);
					adView.setHeight(Height);
	
					// The ad view's own size is set in dp, and its layout gets the same width and
					// height converted to pixels.
					int mm_Width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Width, getResources().getDisplayMetrics()); 
					int mm_Height= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Height, getResources().getDisplayMetrics()); 
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mm_Width, mm_Height);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					adView.setLayoutParams(layoutParams);
					adRelativeLayout.addView(adView);
					
					MMRequest request = new MMRequest();
					adView.setMMRequest(request);
					adView.getAd();
					break;
				default:
					setContentView(R.layout.game_puzzle_admob);
					break;
				}
			} catch (Exception error) {
				setContentView(R.layout.game_puzzle_admob);
                admob_adview = new AdView(Start.getAppContext());
                admob_adview.setAdSize(AdSize.SMART_BANNER);
                admob_adview.setAdUnitId(Start.AdMobBannerId);
                LinearLayout adWrapper=(LinearLayout) findViewById(R.id.ad);
                adWrapper.addView(admob_adview);
                adparams = adWrapper.getLayoutParams();
                adparams.height = adparams_height;
                
                AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
                admob_adview.loadAd(adRequest);
			}
		} catch (Exception error) {
			finish();
			return;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Passes the configuration captured in onCreate to the superclass, not newConfig.
		super.onConfigurationChanged(PortraitConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        try{
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        PortraitConfig = getResources().getConfiguration();
		System.gc();
		activity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Each level pair is {columns, rows}.
		ColPref = level[CurLevel][0];
		RowPref = level[CurLevel][1];
		ActiveInd = CurLevel;
		PlayWin = false;
		// The picture choice cycles through Start.Images; with 4 images, level 5 uses image 1.
		ActiveImage = Start.Images.get(ActiveInd % Start.Images.size());
		
		// Both the sound path and the silent path clear PlayWin before calling Move2NextLevel, so
		// one win advances exactly one level.
		tmr = new Timer(500, new Runnable() {
			public void run() {
				try {
		        if (SoundIsOn){
	        		if (PlayWin) {
	        			PlayWin = false;
	        			// The previous praise player is released before a new one is made.
	        			if (sound != null) sound.release();
	        			// Uses the static context that PuzzleView set; if create returns null, the
	        			// level still advances, with no sound.
	        			sound = MediaPlayer.create(PuzzleView.GetContext(), SoundId[ActiveSoundInd]);
	        			ActiveSoundInd++;
	        			if (ActiveSoundInd == SoundId.length) {
	        				ActiveSoundInd = 0;
	        			}
	        			if (sound != null) {
		        			sound.start();
	        			}
	        			Move2NextLevel();
	        		}		        			
		        } else {
	        		if (PlayWin) {
	        			PlayWin = false;
	        			Move2NextLevel();
	        		}		        				
		        }
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
			}
		});
		tmr.setInterval(500);
		tmr.start();
		
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.show_tip);
		imgFill = (ImageView) dialog.findViewById(R.id.Image1);
		imgFill.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
				imgFill.destroyDrawingCache();
			}
		});
		
		// Building the tiles can run out of memory on large grids. One retry follows a garbage
		// collection, and a second failure or any other exception closes the activity with
		// RESULT_OK.
		try {
			switchToPuzzleView();
			puzzleView.SetOncePicture(); 
		} catch (OutOfMemoryError e) {
			System.gc();
			try {
				switchToPuzzleView();
				puzzleView.SetOncePicture(); 
			} catch (OutOfMemoryError e1) {
				setResult(RESULT_OK);
				finish();
			}
		} catch (Exception e) {
			setResult(RESULT_OK);
			finish();
		}
        } catch (NullPointerException e) {
			setResult(RESULT_OK);
			finish();
        }
	}
	
	/**
	 * Must run before anything reads showButton or dm. PuzzleView.SetOncePicture checks and reads
	 * the static showButton and dm that are set here.
	 */
	private void switchToPuzzleView() {
		SetContentViewAD();
		puzzleView = (PuzzleView) findViewById(R.id.puzzle);
		
		showButton = findViewById(R.id.show);
		soundButton = findViewById(R.id.sound);

		ViewGroup.LayoutParams params = showButton.getLayoutParams();
		dm = GetScreenResolution.GetDispMetrics(getWindowManager());
		params.width=dm.widthPixels/NUMBER_OF_BUTTON;
		params.height=dm.widthPixels/NUMBER_OF_BUTTON;
		params = soundButton.getLayoutParams();
		params.width=dm.widthPixels/NUMBER_OF_BUTTON;
		params.height=dm.widthPixels/NUMBER_OF_BUTTON;
		
		showButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ShowDialog();
				if (puzzleView!=null)
					puzzleView.invalidate();
			}
			
		});	
		// Only flips the flag and the icon; the timer reads SoundIsOn on its next tick.
		soundButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (SoundIsOn) {
					soundButton.setBackgroundResource(R.drawable.sound_off);
					SoundIsOn = false;
				}
				else {
					soundButton.setBackgroundResource(R.drawable.sound_on);
					SoundIsOn = true;
				}
			}
		});
	}
	
    /**
     * Called from the timer once it sees PlayWin.
     */
    private void Move2NextLevel() {
		// LastOpenLevel only grows, so replaying an earlier level never lowers it. After the last
		// level the game wraps to the first.
		CurLevel = (CurLevel + 1) % level.length;
		if (CurLevel > LastOpenLevel) {
			LastOpenLevel = CurLevel;
			levels.isLevelChanged = true;
		}
		
		ColPref = level[CurLevel][0];
		RowPref = level[CurLevel][1];
		// ActiveInd keeps counting past the table, and SetOncePicture takes it modulo the image
		// count, so pictures keep cycling across the wrap.
		ActiveInd++;
		
		puzzleView.SetOncePicture(); 
		puzzleView.invalidate();
		Start.ShowInterstitial();
    }
    
    
	@Override
    public void onDestroy(){
		
		if (bannerAdView != null)
			bannerAdView.destroy();
        if (admob_adview != null)
        	admob_adview.destroy();
		Start.ShowInterstitial();
		super.onDestroy();
		PuzzleView.MyContext = null;
        // The save and the cleanup sit in a try; a NullPointerException from Start.editor or the
        // view skips the rest.
        try{
		Start.editor.putInt("JigsawLastOpenLevel", LastOpenLevel);
		Start.editor.commit();
        if (puzzleView != null)
              puzzleView.FreeRes();
        puzzleView = null;
        System.gc();
		} catch (NullPointerException e) {
        }
	}
	
	@Override
	public void onBackPressed() {
		if (Start.ActiveInterstitialProvider == Start.AD_INTERSTITIAL_PROVIDER.HEYZAP) {
			if (HeyzapAds.onBackPressed()) {
				super.onBackPressed();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();    
		}
	}

	/**
	 * Depends on dialog, imgFill and puzzleView from onCreate, all of which quit clears except
	 * puzzleView.
	 */
	public static void ShowDialog()
	{
		Music.setBetweenActivityFocus(true, puzzleView.getContext());
		imgFill.setImageResource(ActiveImage);
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean result;
		// The back key is handled here by quit and consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, msg);
		}
		return result;
	}

	/**
	 * Strips the button backgrounds and clears the static view references before finishing, so
	 * these statics no longer hold this activity's views.
	 */
	public void quit() {
		UnloadBitmaps();
		setResult(RESULT_OK);
		showButton = null;
		soundButton = null;
		dialog = null;
		imgFill = null;
		super.finish();	
	}
	
	@Override
	public void onPause() {
        if (admob_adview != null)
            admob_adview.pause();
		super.onPause();
		// The timer stops while paused, so a win is neither announced nor advanced in the
		// background; onResume restarts it.
		tmr.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
        if (admob_adview != null)
            admob_adview.resume();
		// Backgrounds are set again here because UnloadBitmaps clears them, and the sound icon
		// follows the static SoundIsOn, which can change between visits.
		showButton.setBackgroundResource(R.drawable.preview);
		if (SoundIsOn) {
			soundButton.setBackgroundResource(R.drawable.sound_on);
		}
		else {
			soundButton.setBackgroundResource(R.drawable.sound_off);
		}
		tmr.start();
	}

	
	private View soundButton;

	/**
	 * Resource 0 removes each button's background drawable.
	 */
	private void UnloadBitmaps() {
		showButton.setBackgroundResource(0);
		soundButton.setBackgroundResource(0);
	}

}
