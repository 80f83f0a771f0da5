/*
 * Runs a puzzle screen. It lays out a RotatePuzzleView under an ad banner, sizes the preview and
 * sound buttons, and keeps the level and progress in static fields. The grid size for CurLevel
 * comes from the level table. A 500 ms library Timer polls PlayWin. When PlayWin is set, the
 * runnable clears it, plays the next praise sound if sound is on, and moves to the next level,
 * which reloads the picture and shows an interstitial. onDestroy saves the furthest level reached,
 * and the preview button opens a dialog with the full image.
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

public class RotatePuzzleMain extends Activity {
	MediaPlayer sound;
	Timer tmr;
	private static Dialog dialog;
	static ImageView imgFill;
	static DisplayMetrics dm;
	public static int ActiveImage;
	/**
	 * Each square button is sized as the screen width divided by this count.
	 */
	private int NUMBER_OF_BUTTON = 5;
	Activity activity;
	public AdView admob_adview;
	private BannerAdView bannerAdView;
	
	/**
	 * Praise sounds played in turn after each solved level. ActiveSoundInd indexes this array and
	 * wraps to 0 after the last entry.
	 */
	public static Integer[] SoundId = {
		R.raw.win, R.raw.excellent,	R.raw.good_job, R.raw.great, R.raw.perfect, R.raw.super1, R.raw.well_done 
	};
	/**
	 * These are static, so level and progress outlive a single activity instance within the
	 * process.
	 */
	public static int ColPref, RowPref, CurLevel, LastOpenLevel, ActiveInd = 0, ActiveSoundInd = 0, adparams_height;
	public static boolean PlayWin = false;
	static ViewGroup.LayoutParams adparams;
	/**
	 * One row per level. Index 0 becomes ColPref and index 1 becomes RowPref; this class does not
	 * read the third value. With 90 rows, CurLevel runs from 0 to 89.
	 */
	public static int[][] level = {
		{2,2,0},{2,2,1},{2,2,2},{2,2,3}, 
		{3,3,0},{3,3,1},{3,3,2},{3,3,3},
		{4,4,1},{4,4,2},{4,4,3},{4,4,4}, 
		{5,5,1},{5,5,2},{5,5,4},{5,5,6},{5,5,8},{5,5,10},{5,5,12},{5,5,14}, 
		{6,6,2},{6,6,5},{6,6,8},{6,6,11},{6,6,13},{6,6,15},{6,6,17},{6,6,19},{6,6,20}, 
		{7,7,4},{7,7,6},{7,7,8},{7,7,10},{7,7,12},{7,7,14},{7,7,16},{7,7,18},{7,7,20},{7,7,22},{7,7,24}, 
		{8,8,2},{8,8,6},{8,8,10},{8,8,14},{8,8,18},{8,8,22},{8,8,26},{8,8,30},{8,8,34},{8,8,38}, 
		{9,9,5},{9,9,10},{9,9,15},{9,9,20},{9,9,25},{9,9,30},{9,9,35},{9,9,40},{9,9,45},{9,9,50}, 
		{10,10,6},{10,10,12},{10,10,18},{10,10,24},{10,10,30},{10,10,36},{10,10,42},{10,10,48},{10,10,54},{10,10,60}, 
		{11,11,7},{11,11,14},{11,11,21},{11,11,28},{11,11,35},{11,11,42},{11,11,49},{11,11,56},{11,11,63},{11,11,70},
		{12,12,8},{12,12,16},{12,12,24},{12,12,32},{12,12,40},{12,12,48},{12,12,56},{12,12,64},{12,12,72},{12,12,80}
	};
	
	/**
	 * Static, so the sound choice carries over to later instances, and onResume sets the button
	 * icon from it.
	 */
	public static boolean SoundIsOn = true;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (this.isFinishing() == false) 
			Music.setCurActivityFocus(hasFocus, this);
    }
	/**
	 * Picks the banner from Start.ActiveBannerProvider. The size is 728x90 dp if canFit(728)
	 * holds, else 480x60 if canFit(480), else 320x50. adparams_height holds that height in pixels,
	 * so at density 2.0 a 90 dp banner gives 180 px. If the provider branch throws, the AdMob
	 * layout and banner are set up instead. If that also fails, the activity finishes.
	 */
	private void SetContentViewAD() {
		try {
			try {
				int width = 320, height = 50;
				adparams_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()); 
				if (Start.canFit(728, getResources())) {
					width = 728;
					height = 90;
					adparams_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
				}
				else if (Start.canFit(480, getResources())) {
					width = 480;
					height = 60;
					adparams_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
				}
				switch (Start.ActiveBannerProvider) {
				case ADMOB:
					setContentView(R.layout.game_rotate_puzzle_admob);
					admob_adview = new AdView(Start.getAppContext());       
					admob_adview.setAdSize(AdSize.SMART_BANNER);
					admob_adview.setAdUnitId(Start.AdMobBannerId);
					LinearLayout adWrapper = (LinearLayout)findViewById(R.id.ad);
					adWrapper.addView(admob_adview);
					adparams = adWrapper.getLayoutParams();
					adparams.height = adparams_height;
					AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
					admob_adview.loadAd(adRequest);
					break;
				case HEYZAP:
					setContentView(R.layout.game_rotate_puzzle_admob);
					// This reads the activity field, which onCreate sets before switchToPuzzleView
					// calls this method.
					bannerAdView = new BannerAdView(activity);
					LinearLayout bannerWrapper = (LinearLayout)findViewById(R.id.ad);
					bannerWrapper.addView(bannerAdView);
					adparams = bannerWrapper.getLayoutParams();
					adparams.height = adparams_height;				
					bannerAdView.load();
					break;
				case MMEDIA:
					setContentView(R.layout.game_rotate_puzzle_mmedia);
					RelativeLayout adRelativeLayout = (RelativeLayout) findViewById(R.id.adBannerRelativeLayout);
					MMAdView adView = new MMAdView(this);
					adView.setApid(Start.MMediaBannerId);
					adView.setWidth(width);
					adView.setHeight(height);
					// The layout params take the same banner size converted from dp to pixels.
					int widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
					int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPx,heightPx);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					adView.setLayoutParams(layoutParams);
					adRelativeLayout.addView(adView);
					MMRequest request = new MMRequest();
					adView.setMMRequest(request);
					adView.getAd(); 
					break;
				// An unknown provider gets the layout with no banner added.
				default:
					setContentView(R.layout.game_rotate_puzzle_admob);				
					break;
				}
			}
			catch (Exception ex) {
				setContentView(R.layout.game_rotate_puzzle_admob);
				admob_adview = new AdView(Start.getAppContext());       
				admob_adview.setAdSize(AdSize.SMART_BANNER);
				admob_adview.setAdUnitId(Start.AdMobBannerId);
				LinearLayout adWrapper = (LinearLayout)findViewById(R.id.ad);
				adWrapper.addView(admob_adview);
				adparams = adWrapper.getLayoutParams();
				adparams.height = adparams_height;
				AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
				admob_adview.loadAd(adRequest);
			}					
	    }
	    catch (Exception ex) {
	    	finish();	    	
	    }				   
	}	
	
	Configuration PortraitConfig;
	@Override
    public void onConfigurationChanged(Configuration newConfig) {		
        // The superclass receives the configuration saved in onCreate, not newConfig.
        super.onConfigurationChanged(PortraitConfig);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
        try {
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // Window features must be requested before setContentView, which runs later in
            // switchToPuzzleView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	PortraitConfig = this.getResources().getConfiguration();
        	System.gc();
        	activity = this;
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	// Example: CurLevel 9 reads {4,4,2} and gives a 4 x 4 grid.
	    	ColPref = level[CurLevel][0];
	    	RowPref = level[CurLevel][1];	    	
	    	ActiveInd = CurLevel;
	    	PlayWin = false;
	    	// Images cycle by index: with 10 images, level 23 uses image 3.
	    	ActiveImage = Start.Images.get(ActiveInd % Start.Images.size());
	        
	        tmr = new Timer(500, new Runnable(){
				@Override
				public void run() {
					try {
						if (SoundIsOn) {
							if (PlayWin) {
								// PlayWin is cleared first, so a later tick does not advance a
								// second time for the same win.
								PlayWin = false;									
								// The previous praise player is released before a new one is made.
								if (sound != null) sound.release();
								// MediaPlayer.create returns null when the sound cannot be
								// prepared, hence both null checks.
								sound = MediaPlayer.create(RotatePuzzleView.GetContext(), SoundId[ActiveSoundInd]); 
			        			ActiveSoundInd++;
			        			if (ActiveSoundInd == SoundId.length) ActiveSoundInd = 0;
			        			if (sound != null) sound.start();
								Move2NextLevel();
							}
						}
						else
						{
							// With sound off the level still advances, only silently.
							if (PlayWin) {
								PlayWin = false;
								Move2NextLevel();
							}
						}
						
					} catch (Exception ex) { }
				}
	        });        
	        tmr.setInterval(500);
			tmr.start();	
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setContentView(R.layout.show_tip);
	        imgFill = (ImageView) dialog.findViewById(R.id.Image1);
	        imgFill.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					imgFill.destroyDrawingCache();								
				}
			});			
	        // On OutOfMemoryError, one retry follows a garbage collection. A second failure, or
	        // any other exception, finishes the activity with RESULT_OK.
	        try {
	        	switchToPuzzleView();
	        	puzzleView.SetOncePicture();
	        } 
	        catch (OutOfMemoryError e) {
	        	System.gc();	        	
        		try {        			
        			switchToPuzzleView();
    	        	puzzleView.SetOncePicture();		        			
        		}
        		catch (OutOfMemoryError oome) {
        			setResult(RESULT_OK);
        			finish();
        		}	        		
			}
	        catch (Exception ex) {
	        	setResult(RESULT_OK);
    			finish();
	        }
	   }
	   catch (NullPointerException npe) {	
		   setResult(RESULT_OK);
		   finish();
	   }
	}
	   
	/**
	 * Static so that ShowDialog can reach the view. onDestroy frees its resources and then clears
	 * it.
	 */
	static RotatePuzzleView puzzleView;
    static View showButton;
    private View soundButton; 
    /**
     * Calls SetContentViewAD first, because the puzzle view and buttons are found in the layout it
     * sets.
     */
    private void switchToPuzzleView() {    		    			    	
    	SetContentViewAD();
		puzzleView = (RotatePuzzleView)findViewById(R.id.puzzle);				
    	showButton = findViewById(R.id.show);
    	soundButton = findViewById(R.id.sound);
    	ViewGroup.LayoutParams params = showButton.getLayoutParams();
    	dm = GetScreenResolution.GetDispMetrics(getWindowManager());
		// Square buttons at a fifth of the width: a 1080 px screen gives 216 x 216.
		params.width = dm.widthPixels / NUMBER_OF_BUTTON;
		params.height = dm.widthPixels / NUMBER_OF_BUTTON;	
		params = soundButton.getLayoutParams();
    	params.width = dm.widthPixels / NUMBER_OF_BUTTON;
		params.height = dm.widthPixels / NUMBER_OF_BUTTON;
		showButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {												
				ShowDialog();
				if (puzzleView != null) puzzleView.invalidate();
			}
		});	
		soundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the static flag and its icon. The Timer runnable reads SoundIsOn on its
				// next tick.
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
     * Called by the Timer runnable after a win. It reloads the picture for the new grid size and
     * redraws. Example: from the last index 89, (89 + 1) % 90 gives 0.
     */
    private void Move2NextLevel() {
    	CurLevel = (CurLevel + 1) % level.length;
		// LastOpenLevel only grows. levels.isLevelChanged is set only when a new level is
		// unlocked. After the last level the game wraps to the first.
		if (CurLevel > LastOpenLevel) {								
			LastOpenLevel = CurLevel;
			levels.isLevelChanged = true;
		}
		ColPref = level[CurLevel][0];
    	RowPref = level[CurLevel][1];
    	ActiveInd++;
    	
		puzzleView.SetOncePicture();
		puzzleView.invalidate();		
		Start.ShowInterstitial();
	}
    /**
     * Ad views are destroyed before super.onDestroy. LastOpenLevel is then stored under
     * "JigsawLastOpenLevel" with a blocking commit, and a NullPointerException while saving or
     * freeing is swallowed.
     */
    @Override
	public void onDestroy() {
    	if (bannerAdView != null) bannerAdView.destroy();
		if (admob_adview != null) admob_adview.destroy();
    	Start.ShowInterstitial();
    	super.onDestroy();
		try {
			Start.editor.putInt("JigsawLastOpenLevel", LastOpenLevel);
		    Start.editor.commit();
			if (puzzleView != null) puzzleView.FreeRes();	
			puzzleView = null;	
			System.gc();
        }
		catch (NullPointerException npe) { }
	}
    
    /**
     * Needs puzzleView, imgFill and dialog to be set. quit clears the last two.
     */
    public static void ShowDialog() {
    	Music.setBetweenActivityFocus(true, puzzleView.getContext());
		imgFill.setImageResource(ActiveImage);
		dialog.show();		
	}	
    /**
     * The back key always goes to quit and reports the key handled. Other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    	
        boolean result = true;
        switch (keyCode) { 
            case KeyEvent.KEYCODE_BACK:
            	quit();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
       
         return result;
    }
    
    /**
     * Clears button backgrounds and the static references to the dialog, image and buttons before
     * finishing. RotatePuzzleView.MyContext is nulled as well.
     */
    public void quit() {
    	UnloadBitmaps();
    	RotatePuzzleView.MyContext = null;
    	this.setResult(RESULT_OK);
    	this.showButton = null;
    	this.soundButton = null; 
    	this.dialog = null;
    	this.imgFill = null;
    	super.finish();
    }
    
    @Override
    public void onBackPressed() {
    	// Both branches end in the default back handling. Only with the Heyzap interstitial
    	// provider is HeyzapAds told first.
    	if (Start.ActiveInterstitialProvider == Start.AD_INTERSTITIAL_PROVIDER.HEYZAP) {
    		HeyzapAds.onBackPressed();
    		super.onBackPressed();
    	}
    	else super.onBackPressed();
    }
    
    @Override
    public void onPause() {
    	if (admob_adview != null) admob_adview.pause();    	
    	super.onPause();    	
    	// The win-polling Timer is stopped here, and onResume starts it again.
    	tmr.stop();
    }
    
    
    @Override
    public void onResume() {
    	super.onResume();
    	if (admob_adview != null) admob_adview.resume();
		// Backgrounds are set again here because UnloadBitmaps clears them. The sound icon follows
		// the static SoundIsOn.
		showButton.setBackgroundResource(R.drawable.preview);
		if (SoundIsOn) soundButton.setBackgroundResource(R.drawable.sound_on);
		else soundButton.setBackgroundResource(R.drawable.sound_off);
		tmr.start();
    }
    
     private void UnloadBitmaps(){
    	this.showButton.setBackgroundResource(0);
    	this.soundButton.setBackgroundResource(0);
    }
}
