/*
 * Runs one Sokoban game screen: it picks and loads an ad banner, sizes the board tiles from the
 * screen, wires the restart and back buttons, and keeps play state across recreation and exit.
 * Game data lives in public static fields such as gameState, CurLevel, LastOpenLevel, view and
 * win, so it outlives any single instance and is cleared by hand in onDestroy and quit. onCreate
 * must call SetContentViewAD before looking up R.id.puzzle and the buttons, because that method is
 * where the layout is set. NewLevel moves through SokobanLevels.levels_map, and onDestroy stores
 * LastOpenLevel through Start.editor.
 */
package bradezo.christmas.pack;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.HeyzapAds;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;

import bradezo.christmas.pack.library.Music;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

public class SokobanMain extends Activity  {

	// global constants;
	private static final String GAME_KEY = "GAME";
	private static final String LEVEL_KEY = "LEVEL";
	/**
	 * Tile edge in pixels, set in onCreate; it stays zero until the first onCreate runs.
	 */
	public static int IMAGE_SIZE;

	public static SokobanState gameState;
	static SokobanView view;
	public static Bitmap win;

	public static Button restartButton;
	public static Button backButton;

	/**
	 * Highest level index unlocked so far. NewLevel raises it and onDestroy writes it to
	 * preferences.
	 */
	public static int LastOpenLevel = 0;
	/**
	 * Index into SokobanLevels.levels_map of the map being played. It is static, so it carries
	 * across activity instances.
	 */
	public static int CurLevel = 0;

	/**
	 * Banner height in pixels: the chosen dp height times screen density.
	 */
	public static int adparams_height = 0;

	private BannerAdView bannerAdView;
	public AdView admob_adview;

	static ViewGroup.LayoutParams adparams;

	/**
	 * configuration captured at creation
	 */
	Configuration PortraitConfig;

	/**
	 * current activity
	 */
	Activity activity;
	
	private void SetContentViewAD()
	{
		try {
		try {

			// These sizes are in dp. Only the MMEDIA branch passes them on; the other providers
			// size from adparams_height or their own banner size.
			int adwidth = 320;
			int adheight = 50;
			
			// applyDimension turns dp into pixels by screen density, so 50 dp at density 2.0 gives
			// 100 px. The larger sizes below replace this value when the screen fits them.
			adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()); 		
			
			// Sizes are tried widest first: a screen that fits 728 gets 728x90, else one that fits
			// 480 gets 480x60, else 320x50 stays.
			if ( Start.canFit(728,getResources()) ) {
				adwidth = 728;
				adheight = 90;
				adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics()); 
			}
			else if ( Start.canFit(480,getResources()) ) {
				adwidth = 480;
				adheight = 60;
				adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()); 
			}
							
			switch ( Start.ActiveBannerProvider ) {
			case HEYZAP:
				// The AdMob layout is reused as the host, and its R.id.ad container takes the
				// Heyzap banner.
				setContentView(R.layout.game_socoban_admob);
			
				bannerAdView = new BannerAdView(this.activity);

				// Find the Ad Container
			    LinearLayout bannerWrapper = (LinearLayout) findViewById(R.id.ad);
			     
			    // Add the banner to our container
			    bannerWrapper.addView(bannerAdView);
								
				// This fixes the container at the chosen height, whatever size the loaded ad turns
				// out to be.
				adparams = bannerWrapper.getLayoutParams();
				adparams.height = adparams_height;

				bannerAdView.load();
				break;
				
			case ADMOB:
				setContentView(R.layout.game_socoban_admob);				
				admob_adview = new AdView(Start.getAppContext());
				admob_adview.setAdSize(AdSize.SMART_BANNER);
				admob_adview.setAdUnitId(Start.AdMobBannerId);
				
			    // Find the Ad Container
			    LinearLayout adContainer = (LinearLayout) findViewById(R.id.ad);
			     
			    // Add the adView to it
			    adContainer.addView(admob_adview);
			    adparams = adContainer.getLayoutParams();
			    
				adparams.height = adparams_height;
				
    		    // Initiate a generic request to load it with an ad
				AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
			    admob_adview.loadAd(adRequest);
			    break;
			    
			case MMEDIA:
				setContentView(R.layout.game_socoban_mmedia);								
				RelativeLayout adRelativeLayout = (RelativeLayout) findViewById(R.id.adBannerRelativeLayout);		
								
				MMAdView adView = new MMAdView(this);				
				adView.setApid(Start.MMediaBannerId); //APID of the inline ad being requested.				
				adView.setWidth(adwidth);
				adView.setHeight(adheight);
				
				// MMAdView takes the dp sizes, while its layout params need pixels, hence this
				// second conversion.
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adwidth, getResources().getDisplayMetrics()); 				
				int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adheight, getResources().getDisplayMetrics());				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				adView.setLayoutParams(params);

				adRelativeLayout.addView(adView);
				
				MMRequest request = new MMRequest();
				adView.setMMRequest(request);				
				adView.getAd();

				break;
			// Any other provider gets the layout with no ad view added.
			default:
				setContentView(R.layout.game_socoban_admob);
				break;				
			}
		}
		catch (Exception e) {

			// set default content view
			setContentView(R.layout.game_socoban_admob);
			// This fallback runs after any failure in the provider setup and rebuilds the AdMob
			// banner. setContentView is repeated in case the failure came before it ran.
			admob_adview = new AdView(Start.getAppContext());
			admob_adview.setAdSize(AdSize.SMART_BANNER);
			admob_adview.setAdUnitId(Start.AdMobBannerId);
			
		    // Find the Ad Container
		    LinearLayout adContainer = (LinearLayout) findViewById(R.id.ad);
		     
		    // Add the adView to it
		    adContainer.addView(admob_adview);
		    adparams = adContainer.getLayoutParams();
		    
			adparams.height = adparams_height;
			
		    // Initiate a generic request to load it with an ad
			AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
		    admob_adview.loadAd(adRequest);
 						
		}
		}
		catch (Exception e) {
			// Reached only when the fallback itself throws. The activity then closes rather than
			// running without a layout.
			this.finish();
		}
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {    	
    	
    	// Music is not told about focus changes while the activity is finishing.
    	if ( this.isFinishing() == false ) {
    		Music.setCurActivityFocus(hasFocus,this);
    	}
    }

	/**
	 * Requires gameState to be set, and shows an interstitial before every change. With 28 maps,
	 * CurLevel 5 becomes 6 and unlocks level 6 if LastOpenLevel was 5. CurLevel 27 fails the check
	 * 28 < 28, so it wraps to 0 without touching LastOpenLevel.
	 */
	public static void NewLevel()
	{
		Start.ShowInterstitial();

		if(CurLevel +1 < SokobanLevels.levels_map.size())
		{
			CurLevel++;
			if(CurLevel > LastOpenLevel)
			{
				LastOpenLevel = CurLevel;
				levels.isLevelChanged = true;
			}
			gameState.loadLevel(CurLevel);
		}
		else{
			CurLevel = 0;
			gameState.loadLevel(0);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);		
		// The title and fullscreen window features are requested before any setContentView, as
		// Android requires for requestWindowFeature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
              WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
		PortraitConfig = getResources().getConfiguration();
		
		System.gc();
		
		activity = this;
		
		// gameState is static, so it can outlive this activity. A saved copy from the bundle wins and
		// is played on with its level; any other existing state is reloaded at CurLevel.
		if (savedInstanceState != null) {
			gameState = (SokobanState) savedInstanceState.getSerializable(GAME_KEY);
			CurLevel = savedInstanceState.getInt(LEVEL_KEY, CurLevel);
		}
		if (gameState == null) {
			gameState = new SokobanState(CurLevel);
		}
		else if (savedInstanceState == null) {
			gameState.loadLevel(CurLevel);
		}	
						
		SetContentViewAD();
				
		// tile size: an even eleventh of the shorter screen side
		{	
			Display display = getWindowManager().getDefaultDisplay();
			// For a 720x1280 screen, 720/11 = 65, which is odd, so tiles become 64 px.
			IMAGE_SIZE = Math.min(display.getWidth(), display.getHeight())/11;
			if(IMAGE_SIZE % 2 != 0){
				IMAGE_SIZE = IMAGE_SIZE - 1;
			}
		}
		
		view = (SokobanView) findViewById(R.id.puzzle);

		restartButton = (Button) this.findViewById(R.id.restart);
		backButton = (Button) this.findViewById(R.id.back);

		restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Resets the current map, then invalidate asks the view to redraw from the reset
              // state.
              gameState.restart();
              view.invalidate();
            }
         });
		
		backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	view.backPressed();
            }
         });

		// Decoded on every creation; quit recycles this bitmap and sets it to null.
		win = BitmapFactory.decodeResource(getResources(), R.drawable.win);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same keys that onCreate reads back.
		outState.putSerializable(GAME_KEY, gameState);
		outState.putInt(LEVEL_KEY, CurLevel);
	}

	@Override
    public void onDestroy() {
		// Ad views are released here, and an interstitial is shown on every destroy.
		if (bannerAdView != null) {
			bannerAdView.destroy();
		} 	
		if (admob_adview != null) {
			admob_adview.destroy();
		} 
		
		Start.ShowInterstitial();
		
		// Drops the static references so the destroyed activity's views are not kept reachable.
		view = null;
		restartButton = null;
		backButton = null;

		super.onDestroy();
		try {
			// This runs after super.onDestroy. If Start.editor is null, the NullPointerException
			// is swallowed and progress is not written.
			Start.editor.putInt("SokobanLastOpenLevel", LastOpenLevel);
			Start.editor.commit();
			System.gc();
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Clearing gameState makes the next onCreate build a fresh SokobanState at CurLevel. The view
	 * reference is cleared by onDestroy instead.
	 */
	public void quit(){
		if(win != null)
			win.recycle();
		win = null;
		gameState = null;
		restartButton = null;
		backButton = null;
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * back pressed
	 */
	@Override
	public void onBackPressed() {
				
		// Every branch ends in the default back handling; when Heyzap is the interstitial
		// provider, HeyzapAds.onBackPressed is called first.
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


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// The back key is routed to quit, and returning true consumes it, so the result becomes
		// RESULT_OK and the static state is cleared.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public void onPause(){
		// AdMob is paused before super.onPause here and resumed after super.onResume below.
		if (admob_adview != null) {
			admob_adview.pause();
		}
		super.onPause();
	}

	@Override
    public void onResume() 
	{  
		super.onResume();
		if (admob_adview != null) {
			admob_adview.resume();
		}
    }
}
