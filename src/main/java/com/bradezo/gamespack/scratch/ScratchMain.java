/*
 * Runs a full-screen portrait scratch-off screen whose statics feed ScratchView. onCreate makes
 * each of the five buttons a square one eighth of the screen width, picks the large brush and
 * wires the buttons. It then puts the view and the brush button in thread-locals.
 * ScratchView.initPaint reads displayMetrics, strokeWidth and adHeight and the brush button, so
 * onCreate has to set them before the view's size is reported. The mode buttons set pictureMode
 * and rebuild the scene. The share button renders the scene to a bitmap, writes it as a PNG and
 * offers it to other apps through a FileProvider URI.
 */
package com.bradezo.gamespack.scratch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import n3.AppConfig;
import n3.DisplayUtil;

import r3.DrawableIds;
import r3.LayoutIds;
import r3.ViewIds;

public class ScratchMain extends Activity
{
    /**
     * ScratchView reads this to choose which layers it builds and draws, and
     * ScratchView.onSizeChanged sets it back to PICTURE_HIDE.
     */
    public static PictureMode pictureMode;

    public enum PictureMode {PICTURE_HIDE, PICTURE_GRAY, PICTURE_COLOR};

    /**
     * Levels 2, 3 and 4 mean a stroke of 10, 20 or 30 times the display density. Levels 1 and 5
     * leave the brush as it is.
     */
    public static int brushLevel;
    public static int sessionState = 0;

    /**
     * Holds values per thread. ScratchView.initPaint reads brushButtonHolder on the thread that
     * reports its size, so setBrushButton must have run on that same thread.
     */
    public static final ThreadLocal scratchViewHolder = new ThreadLocal();
    public static final ThreadLocal brushButtonHolder = new ThreadLocal();
    private AdView adView;
	
	ScratchView scratchView;
    View brushButton, hideButton, grayButton, colorButton, saveButton;
	/**
	 * Starts at 0, so the first mode click always gets past the one-second check.
	 */
	long lastClickTime = 0;
	Configuration configuration;
    /**
     * Width in pixels after density scaling. initPaint copies it into the shared stroke paint.
     */
    static int strokeWidth;
	static DisplayMetrics displayMetrics;
	/**
	 * Absolute path of the last PNG written, or null after a failed write.
	 */
	public static String savedPath;
	static Bitmap scratchBitmap;
	/**
	 * Set after one share and cleared in onResume, so repeated share taps do nothing until the
	 * activity resumes again.
	 */
	boolean saved = false;
	
	static Random random;

    public static String adLogPrefix = "ADMOB::";

    /**
     * Stays 0 until initAds stores the banner height.
     */
    public static int adHeight = 0;
    private void initAds()
    {
        adView = new AdView(this);
        adHeight = Start.setupBannerAd(LayoutIds.scratchScreen, LayoutIds.scratchScreenNoAds,
                adView, this);
    }
	
	/**
	 * lastClickTime only moves on an accepted click. Clicks at 5000 ms and 5800 ms give a delta of
	 * 800, so the second is dropped. A third click at 6100 ms gives 1100 against 5000 and is
	 * accepted.
	 */
	public void setPictureMode(PictureMode _pictureMode)
	{
		try
		{
			long now = System.currentTimeMillis();
			long deltaTime = now - lastClickTime;
			// ignore clicks that come less than a second apart
			if (deltaTime > 1000)
			{
				// Spins the view one full turn around its Y axis while resetScratch builds the new
				// scene.
				ViewCompat.animate(scratchView).rotationYBy(360);
				pictureMode = _pictureMode;
		        scratchView.resetScratch();
		        lastClickTime = now;
			}
		}
		catch (Exception e)
		{
			// Any failure while switching modes closes the activity.
			System.gc();
			finish();
		}	
	}
	
	/**
	 * Each share writes a new file, because the file name carries the current time.
	 */
	public void shareImage()
	{
		if (!saved)
		{
			saveBitmap("ScrapePrincess");
			// saveBitmap clears savedPath when the picture could not be written
			if (savedPath == null)
				return;
			File imagePath=new File(savedPath);
			// getUriForFile throws if no FileProvider with the authority packageName + ".provider"
			// covers this path.
			Uri contentUri = FileProvider.getUriForFile(this, AppConfig.packageName + ".provider", imagePath);
			saved = true;
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpg");
			shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
			startActivity(Intent.createChooser(shareIntent, ""));
		}
	}
	
	/**
	 * Draws the current scene into a new full-size bitmap through drawScene, without the mesh warp
	 * or a stroke still in progress. The static scratchBitmap keeps that bitmap until onDestroy
	 * recycles it.
	 */
	public boolean captureBitmap()
	{
		scratchBitmap = Bitmap.createBitmap(ScratchView.viewWidth, ScratchView.viewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scratchBitmap);
		scratchView.drawScene(canvas);

		return true;
	}
		
	/**
	 * The file goes to ScrapePrincess under the app's external files directory and is named prefix
	 * + millis + ".png". For example, prefix "A" at time 12345 gives A12345.png.
	 */
	public void saveBitmap(String filePrefix)
	{
		File path = new File(getExternalFilesDir(null).getPath() + "/ScrapePrincess");
		path.mkdirs();
		
		final long timestamp = System.currentTimeMillis();
		
		try
		{
			FileOutputStream fileOutputStream = null;
			String filename = filePrefix + timestamp;
			// Set before the stream opens, so a failed open reaches the catch, which clears it
			// again.
			savedPath = path + "/" + filename + ".png";
			fileOutputStream = new FileOutputStream(path + "/" + filename + ".png");
			
			if (captureBitmap())
			{
				// PNG is lossless, so the quality argument of 100 has no effect.
				scratchBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
				fileOutputStream.flush();
				fileOutputStream.close();
			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			savedPath = null;
		}		
	}
	
	/**
	 * Empty hook that onCreate calls before the views are looked up. A subclass can override it.
	 */
	public void prepareLayout() {};	
	
	public void setScratchView(ScratchView scratchView)
	{
		scratchViewHolder.set(scratchView);
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            random = new Random();
            prepareLayout();

            configuration = getResources().getConfiguration();
            System.gc();
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            sessionState = 0;

            // The adHeight returned here is subtracted from the screen height in
            // ScratchView.initPaint.
            initAds();
            scratchView = (ScratchView) findViewById(ViewIds.scratchView);

            hideButton = findViewById(ViewIds.hideButton);
            brushButton = findViewById(ViewIds.brushButton);
            grayButton = findViewById(ViewIds.grayButton);
            colorButton = findViewById(ViewIds.colorButton);
            saveButton = findViewById(ViewIds.saveButton);

            // With the level fixed at 4, the switch below picks the large brush. At density 2.0
            // that is 60 px.
            brushLevel = 4;
            ViewGroup.LayoutParams brushParams = brushButton.getLayoutParams();
            displayMetrics = DisplayUtil.getMetrics(getWindowManager());
            // On a 1080 px wide screen each button becomes 135 x 135 px.
            brushParams.width = displayMetrics.widthPixels / 8;
            brushParams.height = displayMetrics.widthPixels / 8;

            ViewGroup.LayoutParams hideParams = hideButton.getLayoutParams();
            hideParams.width = displayMetrics.widthPixels / 8;
            hideParams.height = displayMetrics.widthPixels / 8;

            ViewGroup.LayoutParams saveParams = saveButton.getLayoutParams();
            saveParams.width = displayMetrics.widthPixels / 8;
            saveParams.height = displayMetrics.widthPixels / 8;

            ViewGroup.LayoutParams grayParams = grayButton.getLayoutParams();
            grayParams.width = displayMetrics.widthPixels / 8;
            grayParams.height = displayMetrics.widthPixels / 8;

            ViewGroup.LayoutParams colorParams = colorButton.getLayoutParams();
            colorParams.width = displayMetrics.widthPixels / 8;
            colorParams.height = displayMetrics.widthPixels / 8;

            switch (brushLevel) {
                case 1:
                    break;
                case 2:
                    brushButton.setBackgroundResource(DrawableIds.brushSmall);
                    strokeWidth = (int) (DisplayUtil.getMetrics(getWindowManager()).density * 10);
                    break;
                case 3:
                    brushButton.setBackgroundResource(DrawableIds.brushMedium);
                    strokeWidth = (int) (DisplayUtil.getMetrics(getWindowManager()).density * 20);
                    break;
                case 4:
                    brushButton.setBackgroundResource(DrawableIds.brushLarge);
                    strokeWidth = (int) (DisplayUtil.getMetrics(getWindowManager()).density * 30);
                case 5:
                    break;
            }
            grayButton.setBackgroundResource(DrawableIds.grayMode);
            colorButton.setBackgroundResource(DrawableIds.colorMode);
            hideButton.setBackgroundResource(DrawableIds.hideMode);
            saveButton.setBackgroundResource(DrawableIds.share);
            final Activity activity = this;
            // cycles the brush size: small -> medium -> large -> small
            brushButton.setOnClickListener(v -> {
                // Guards against a click arriving after onDestroy has set the field to null.
                if (brushButton != null) {
                    switch (brushLevel) {
                        case 1:
                            break;
                        case 2:
                            brushButton.setBackgroundResource(DrawableIds.brushMedium);
                            strokeWidth = (int) (DisplayUtil.getMetrics(activity.getWindowManager()
                            ).density * 20);
                            // Updates the shared paint at once, so the next stroke uses the new
                            // width. The static strokeWidth keeps the value for initPaint on a
                            // later size change.
                            ScratchView.strokePaint.setStrokeWidth(strokeWidth);
                            brushLevel = 3;
                            break;
                        case 3:
                            brushButton.setBackgroundResource(DrawableIds.brushLarge);
                            strokeWidth = (int) (DisplayUtil.getMetrics(activity.getWindowManager()
                            ).density * 30);
                            ScratchView.strokePaint.setStrokeWidth(strokeWidth);
                            brushLevel = 4;
                            break;
                        case 4:
                            brushButton.setBackgroundResource(DrawableIds.brushSmall);
                            strokeWidth = (int) (DisplayUtil.getMetrics(activity.getWindowManager()
                            ).density * 10);
                            ScratchView.strokePaint.setStrokeWidth(strokeWidth);
                            brushLevel = 2;
                            break;
                        case 5:
                            break;
                    }
                }
            });

            // All three mode buttons go through the one-second debounce in setPictureMode.
            hideButton.setOnClickListener(v -> setPictureMode(PictureMode.PICTURE_HIDE));

            grayButton.setOnClickListener(v -> setPictureMode(PictureMode.PICTURE_GRAY));

            colorButton.setOnClickListener(v -> setPictureMode(PictureMode.PICTURE_COLOR));
            saveButton.setOnClickListener(v -> shareImage());

            // ScratchView.initPaint requires the brush button to be set, and throws if it is
            // missing.
            setScratchView(scratchView);
            setBrushButton(brushButton);
        }
        catch (NullPointerException np)
		{
            // A view missing from the layout ends the screen, with RESULT_OK handed back to the
            // caller.
            setResult(RESULT_OK);
            finish();
		}
		catch (OutOfMemoryError oome)
		{
	        // Out of memory only triggers a collection, and the activity stays with whatever setup
	        // finished.
	        System.gc();
		}
	}	

	/**
	 * Releases the banner, recycles the captured bitmap and drops the view references before the
	 * framework tears down.
	 */
	public void onDestroy()
	{
        Start.destroyAd(adView);

		if (scratchView != null)
			scratchView = null;

		if (scratchBitmap != null)
		{
			scratchBitmap.recycle();
			scratchBitmap = null;
		}

		brushButton = null;
		grayButton = null;
		colorButton = null;
		hideButton= null;
		saveButton = null;

		setResult(RESULT_OK);
        super.onDestroy();
    }
	
	public void onPause()
	{
        Start.pauseAd(adView);
        super.onPause();
    }
    
    public void onResume()
    {
		super.onResume();
        Start.resumeAd(adView);

		saved = false;	
		// Fetches the share button again after the activity comes back to the foreground.
		saveButton = findViewById(ViewIds.saveButton);
    }

	public void setBrushButton(View v)
	{
		brushButtonHolder.set(v);
	}
}
