/*
 * Runs the scratch-picture screen: it installs a banner ad and the ScratchView, sizes five buttons
 * to a sixth of the screen width, and wires them to pen-width cycling, three picture modes and
 * sharing. The pen mode lives in the static Mode field, and onResume rebuilds the mode button icon
 * and LineWidth from it. The picture buttons set the static PicMode, then ask the view to reload,
 * at most once per second. Sharing draws the view into an ARGB bitmap, saves it as a PNG under
 * external storage and sends it through a chooser. onDestroy releases the ads, the view's bitmaps
 * and the saved bitmap.
 */
package bradezo.christmas.pack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import bradezo.christmas.pack.library.GetScreenResolution;
import bradezo.christmas.pack.library.Music;

public class ScratchMain extends Activity {
	static ScratchView puzzleView;
	static View modeButton;
	View newImageButton, mode2Button, mode3Button, shareButton;
	static Bitmap toFile;
	/**
	 * Stroke width in pixels: 10, 20 or 30 dp multiplied by the display density.
	 */
	static int LineWidth;
	/**
	 * Full path of the last PNG written, or null after a failed save. DoShare reads it.
	 */
	public static String LastSavedFile;

	public static int ActiveInd = 0;

	public AdView admob_adview;
	public Context MyContext;
	Configuration PortraitConfig;

	// Modes of picture showing
	public enum PICTURE_MODE {
		PICTURE_HIDE, PICTURE_GRAY, PICTURE_COLOR
	}

	/**
	 * Set by ButClick just before ScratchView.SetPicture is called.
	 */
	public static PICTURE_MODE PicMode;

	private final int NUMBER_OF_BUTTON = 6;
	private BannerAdView bannerAdView;

	/**
	 * Pen modes cycle 1, 2, 3 for widths of 10, 20 and 30 dp.
	 */
	public static final int PEN_DRAW1 = 2;
	public static final int PEN_DRAW2 = 3;
	public static final int PEN_DRAW3 = 4;

	public static int Mode;

	static DisplayMetrics dm;
	/**
	 * Banner height in pixels, set by SetContentViewAD. It is 0 until that runs.
	 */
	public static int adparams_height = 0;
	private static ViewGroup.LayoutParams adparams;

	// Time of the last picture change
	long rotateTime = 0;

	Activity activity;
	boolean isShare = false;

	/**
	 * Passes focus changes to Music unless the activity is finishing.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!isFinishing()) {
			Music.setCurActivityFocus(hasFocus, this);
		}
	}

	/**
	 * Hands on the configuration captured in onCreate instead of newConfig.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		// Ignore orientation change override
		super.onConfigurationChanged(PortraitConfig);
	}

	/**
	 * Picks the banner size by screen width: 728x90 dp if that fits, else 480x60, else 320x50. The
	 * height is converted to pixels; for example 50 dp at density 2 gives 100 px. Each provider
	 * loads its own layout. Any exception falls back to the AdView layout, and if the fallback
	 * also throws, the activity finishes.
	 */
	private void SetContentViewAD() {
		try
		{
			try // check ad
			{

				int activeWidth = 320;
				int activeHeight = 50;
				
				adparams_height = (int) TypedValue
						.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP,
								50,
								this.getResources().getDisplayMetrics());
				
				if (Start.canFit(728, this.getResources())) { // 728 x 90
					activeWidth = 728;
					activeHeight = 90;
					adparams_height = (int)TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							90,
							this.getResources().getDisplayMetrics());
				} else if (Start.canFit(480, this.getResources())) {
					activeWidth = 480;
					activeHeight = 60;
					adparams_height = (int) TypedValue
							.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP,
									60,
									this.getResources().getDisplayMetrics());
				}

				
				switch (Start.ActiveBannerProvider) {
					case ADMOB:
						setContentView(R.layout.game_scratch_admob);
						
						// !!!!!!! Load AdMob !!!!!!!
						admob_adview = new AdView(Start.getAppContext());
						admob_adview.setAdSize(AdSize.SMART_BANNER);
						admob_adview.setAdUnitId(Start.AdMobBannerId);

						LinearLayout adWrapper = (LinearLayout) findViewById(R.id.ad);

						adWrapper.addView(admob_adview);

						adparams = (adWrapper).getLayoutParams();
						// The wrapper's height is set to the computed pixel height so the layout
						// reserves room for the banner.
						adparams.height = adparams_height;
						
						// The request is marked as child-directed.
						AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
						admob_adview.loadAd(adRequest);
						break;
					case HEYZAP:
						setContentView(R.layout.game_scratch_admob);
						
						// !!!!!!! Load Heyzap Banner
						bannerAdView = new BannerAdView(activity);
				
						adWrapper = (LinearLayout) findViewById(R.id.ad);
						adWrapper.addView(bannerAdView);
						
						adparams = (adWrapper).getLayoutParams();
						adparams.height = adparams_height;
						
						bannerAdView.load();
						break;
					case MMEDIA:		
						setContentView(R.layout.game_scratch_mmedia);

						RelativeLayout adRelativeLayout = (RelativeLayout) findViewById(R.id.adBannerRelativeLayout);

						final MMAdView adView = new MMAdView(this);
						adView.setApid(Start.MMediaBannerId);
						
						// The sizes go to the ad view in dp, and to the layout params only after
						// the conversion to pixels below.
						adView.setWidth(activeWidth);
						adView.setHeight(activeHeight);
						
						activeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							activeWidth,
							getResources().getDisplayMetrics());
						
						activeHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								activeHeight,
								getResources().getDisplayMetrics());
						
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								activeWidth,
								activeHeight);
						
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						adView.setLayoutParams(layoutParams);

						// add the banner to the view
						adRelativeLayout.addView(adView);

						// request the banner ad from the server
						MMRequest request = new MMRequest();
						adView.setMMRequest(request);
						adView.getAd();
						break;
					// An unknown provider gets the layout with no banner loaded.
					default:
						setContentView(R.layout.game_scratch_admob);
				}
			} catch (Exception exception) // ad error
			{
				setContentView(R.layout.game_scratch_admob);
				
				admob_adview = new AdView(Start.getAppContext());
				admob_adview.setAdSize(AdSize.SMART_BANNER);
				admob_adview.setAdUnitId(Start.AdMobBannerId);

				LinearLayout adWrapper = (LinearLayout) findViewById(R.id.ad);

				adWrapper.addView(admob_adview);

				adparams = (adWrapper).getLayoutParams();
				adparams.height = adparams_height;

				AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
				admob_adview.loadAd(adRequest);
			}
		} catch (Exception exception)
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			// Window features are requested before SetContentViewAD calls setContentView, which
			// the platform requires. The views are looked up only after it.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			PortraitConfig = getResources().getConfiguration();

			System.gc();

			activity = this;

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			ActiveInd = 0;

			SetContentViewAD();

			puzzleView = ((ScratchView) findViewById(R.id.puzzle));

			newImageButton = findViewById(R.id.new_pic);
			modeButton = findViewById(R.id.mode);

			mode2Button = findViewById(R.id.mode2);
			mode3Button = findViewById(R.id.mode3);

			shareButton = findViewById(R.id.share);

			// The starting mode; onResume turns it into a 30 dp width and the pencil3 icon.
			Mode = PEN_DRAW3;
			ViewGroup.LayoutParams params = modeButton.getLayoutParams();
			dm = GetScreenResolution.GetDispMetrics(getWindowManager());
            params.width = dm.widthPixels / NUMBER_OF_BUTTON;
			params.height = dm.widthPixels / NUMBER_OF_BUTTON;

			params = newImageButton.getLayoutParams();
			params.width = dm.widthPixels / NUMBER_OF_BUTTON;
			params.height = dm.widthPixels / NUMBER_OF_BUTTON;

			params = shareButton.getLayoutParams();
			params.width = dm.widthPixels / NUMBER_OF_BUTTON;
			params.height = dm.widthPixels / NUMBER_OF_BUTTON;

			params = mode2Button.getLayoutParams();
			params.width = dm.widthPixels / NUMBER_OF_BUTTON;
			params.height = dm.widthPixels / NUMBER_OF_BUTTON;

			params = mode3Button.getLayoutParams();
			params.width = dm.widthPixels / NUMBER_OF_BUTTON;
			params.height = dm.widthPixels / NUMBER_OF_BUTTON;

			modeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Each click moves to the next mode, 1 to 2, 2 to 3 and 3 back to 1. It shows
                    // that mode's icon and sets the paint width. Example: at density 3, leaving
                    // PEN_DRAW1 sets 20*3 = 60 px.
                    switch (Mode) {
                        case PEN_DRAW1:
                            modeButton.setBackgroundResource(R.drawable.pencil2);
                            LineWidth = (int) (20 * GetScreenResolution
                                    .GetDispMetrics(getWindowManager()).density);
                            ScratchView.mPaint.setStrokeWidth(LineWidth);
                            Mode = PEN_DRAW2;
                            break;
                        case PEN_DRAW2:
                            modeButton.setBackgroundResource(R.drawable.pencil3);
                            LineWidth = (int) (30 * GetScreenResolution
                                    .GetDispMetrics(getWindowManager()).density);
                            ScratchView.mPaint.setStrokeWidth(LineWidth);
                            Mode = PEN_DRAW3;
                            break;
                        case PEN_DRAW3:
                            modeButton.setBackgroundResource(R.drawable.pencil1);
                            LineWidth = (int) (10 * GetScreenResolution
                                    .GetDispMetrics(getWindowManager()).density);
                            ScratchView.mPaint.setStrokeWidth(LineWidth);
                            Mode = PEN_DRAW1;
                            break;
                    }
                }
            });

			newImageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ButClick(PICTURE_MODE.PICTURE_HIDE);
				}
			});

			mode2Button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ButClick(PICTURE_MODE.PICTURE_GRAY);
				}
			});
			mode3Button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ButClick(PICTURE_MODE.PICTURE_COLOR);
				}
			});
			shareButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DoShare();
				}
			});
			MyContext = getApplicationContext();
		} catch (NullPointerException e) {
			setResult(RESULT_OK);
			finish();
		} catch (OutOfMemoryError e) {
			System.gc();
		}

	}

	/**
	 * The parameter Mode hides the static pen Mode field; here it is the picture mode. Taps within
	 * 1000 ms of the last accepted one are ignored, and an accepted one spins the view a full
	 * turn.
	 */
	void ButClick(PICTURE_MODE Mode) {

		try {
			long time = System.currentTimeMillis();

			// See if allowed time has passed before next rotation
			if ((time - rotateTime) > 1000) {
				// rotate picture view
				ViewCompat.animate(puzzleView).rotationYBy(360);
				PicMode = Mode;
				puzzleView.SetPicture();

				rotateTime = time;
			}
		}

		catch (OutOfMemoryError e) {
			System.gc();
			finish();
		}
	}

	/**
	 * Always returns true. The bitmap is sized from ScratchView.Width and Height, and the view
	 * draws itself into it.
	 */
	boolean PrepareSavePicture() {
		toFile = Bitmap.createBitmap(ScratchView.Width, ScratchView.Height,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(toFile);
		puzzleView.DrawCanvas(canvas);
		return true;
	}

	/**
	 * The folder sits under external storage. The file name is the prefix plus the current
	 * millisecond count, for example ScrapePrincess12345.png.
	 */
	public void StoreByteImage(String nameFile) {

		// Get SD card path
		File sdImageMainDirectory = new File(Environment
				.getExternalStorageDirectory().getPath() + "/ScrapePrincess");

		// Create if folder not appear in SD
		sdImageMainDirectory.mkdirs();

		try {
			// The file name is the prefix followed by the current millisecond count plus ".png".
			// LastSavedFile is set before writing; a failed write sets it to null.
			nameFile += String.valueOf(System.currentTimeMillis());
			LastSavedFile = (sdImageMainDirectory.toString() + "/" + nameFile + ".png");
			FileOutputStream os = new FileOutputStream(
					sdImageMainDirectory.toString() + "/" + nameFile + ".png");
			if (PrepareSavePicture()) {
				// Compress as PNG picture; false means the file was not fully written
				if (!toFile.compress(Bitmap.CompressFormat.PNG, 100, os))
					LastSavedFile = null;

				os.flush();
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			LastSavedFile = null;
		}
		catch (Exception e) {
			e.printStackTrace();
			LastSavedFile = null;
		}
	}

	/**
	 * isShare blocks a second share until onResume clears it.
	 */
	public void DoShare() {
		if (!isShare) {

			StoreByteImage("ScrapePrincess");
			// Nothing to share when the picture could not be saved.
			if (LastSavedFile == null)
				return;
			File file = new File(LastSavedFile);
			Uri uri = Uri.fromFile(file);
			isShare = true;
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("image/jpg");
			i.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(i, ""));
		}
	}

	@Override
	public void onPause() {
		if (admob_adview != null)
			admob_adview.pause();

		super.onPause();
	}

	/**
	 * Re-enables sharing and restores the mode icon and LineWidth from Mode. The mapping matches
	 * the icon set by the last click.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (admob_adview != null)
			admob_adview.resume();

		isShare = false;

		shareButton = findViewById(R.id.share);

		switch (Mode) {
		case PEN_DRAW1:
			modeButton.setBackgroundResource(R.drawable.pencil1);
			LineWidth = (int) (10 * GetScreenResolution
					.GetDispMetrics(getWindowManager()).density);
			break;
		case PEN_DRAW2:
			modeButton.setBackgroundResource(R.drawable.pencil2);
			LineWidth = (int) (20 * GetScreenResolution
					.GetDispMetrics(getWindowManager()).density);
			break;
		case PEN_DRAW3:
			modeButton.setBackgroundResource(R.drawable.pencil3);
			LineWidth = (int) (30 * GetScreenResolution
					.GetDispMetrics(getWindowManager()).density);
			break;
		}

		mode2Button.setBackgroundResource(R.drawable.images_grey);
		mode3Button.setBackgroundResource(R.drawable.images_color);
		newImageButton.setBackgroundResource(R.drawable.images);
		shareButton.setBackgroundResource(R.drawable.share);
	}

	/**
	 * Clears the button backgrounds so the views let go of their drawables.
	 */
	private void UnloadBitmaps() {
		modeButton.setBackgroundResource(0);

		mode2Button.setBackgroundResource(0);
		mode3Button.setBackgroundResource(0);
		newImageButton.setBackgroundResource(0);
		shareButton.setBackgroundResource(0);
	}

	/**
	 * UnloadBitmaps has to run before the button fields are set to null, because it dereferences
	 * them.
	 */
	@Override
	public void onDestroy()
	{
		if (bannerAdView!=null)
		{
			bannerAdView.destroy();
		}
		
		if (admob_adview != null) {
			admob_adview.destroy();
		}

		ScratchView.MyContext = null;
		Start.ShowInterstitial();
		Music.setBetweenActivityFocus(true, this);

		UnloadBitmaps();

		// /////////// Free Bitmap RESOURCE
		if (puzzleView != null) {
			puzzleView.FreeRes();
			puzzleView = null;
		}

		if (toFile != null) {
			toFile.recycle();
			toFile = null;
		}

		modeButton = null;
		mode2Button = null;
		mode3Button = null;
		newImageButton = null;
		shareButton = null;
		
		setResult(RESULT_OK);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() 
	{
		// With the Heyzap interstitial provider, HeyzapAds.onBackPressed is called first. The
		// activity goes back whatever it returns.
		if (Start.ActiveInterstitialProvider == Start.AD_INTERSTITIAL_PROVIDER.HEYZAP)
		{
			if (HeyzapAds.onBackPressed())
			    super.onBackPressed();
			else
				super.onBackPressed();
		}
		else
		{
			super.onBackPressed();
		}
	}
}
