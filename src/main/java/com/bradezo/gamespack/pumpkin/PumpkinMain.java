/*
 * Runs the pumpkin-decorating screen. At start it locks the screen to portrait and fullscreen and
 * scans the drawable resources into four pairs of id lists, each pairing a part with its pr_
 * preview. It then wires four category buttons that store selectedBook and open choose_book. The
 * share button snapshots pumpkinView's items to a PNG in the app's external files folder and sends
 * it through a FileProvider URI. Lists, icons, metrics and the chosen category are kept in static
 * fields so other classes can read them. Pressing Back asks for confirmation before finishing.
 */
package com.bradezo.gamespack.pumpkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.choose_book;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import n3.AppConfig;

import n3.DisplayUtil;

import r3.AppResources;
import r3.DrawableIds;
import r3.ViewIds;
import r3.LayoutIds;
import r3.StringIds;

public class PumpkinMain extends Activity
{
	/**
	 * Filled in step with prPumpkinIds, so index i in both lists refers to the same numbered item;
	 * the same holds for the other three pairs.
	 */
	public static List pumpkinIds;
	public static List prPumpkinIds;
	
	public static List rotIds;
	public static List prRotIds;
	
	public static List nosIds;
	public static List prNosIds;
	
	public static List glazaIds;
	public static List prGlazaIds;
	
	/**
	 * Set by launchBook before choose_book starts; onCreate resets it to pumpkin.
	 */
	public static PumpkinMain.BookType selectedBook;
	/**
	 * ThreadLocal values are visible only to the thread that set them, here the thread running
	 * onCreate.
	 */
	public static final ThreadLocal buttonHolder = new ThreadLocal();
	public static final ThreadLocal viewHolder = new ThreadLocal();
	public Button pumpkinButton;
	public Button shareButton;
	private Button rotButton;
	private Button nosButton;
	private Button glazaButton;
	public PumpkinView pumpkinView;
	Configuration config;
	static Random random;
	public static int backgroundColor;
	static Bitmap screenshot;
	/**
	 * Path of the last PNG written, or null after a failed save.
	 */
	public static String imagePath;
	
	/**
	 * These icons are decoded in initViews and scaled to a buttonSize square.
	 */
	public static Bitmap resizeIcon;
	public static Bitmap rotateLeftIcon;
	public static Bitmap rotateRightIcon;
	public static Bitmap frontIcon;
	public static Bitmap deleteIcon;
	
	public static DisplayMetrics displayMetrics;
	/**
	 * Blocks a second share until onResume clears it, so one chooser opens per return to this
	 * screen.
	 */
	boolean shared = false;
	public static int adHeight;
	/**
	 * The default of 64 is replaced by the pumpkin button's layout height in initViews.
	 */
	public static int buttonSize = 64;

	public static String adPrefix = "ADMOB::";

	private AdView adView;

	/**
	 * initViews calls this first, before any view lookup; the banner height it returns is kept in
	 * adHeight.
	 */
	private void loadAds()
	{
		adView = new AdView(this);
		adHeight = Start.setupBannerAd(LayoutIds.pumpkinScreen, LayoutIds.pumpkinScreenNoAds, adView, this);
	}

	private void releaseExtras()
	{
	}


	/**
	 * Collects glaza1, glaza2, … until the first missing name, for which getIdentifier returns 0.
	 * A gap in the numbering ends the scan. Lookup uses the app's package, AppConfig.packageName.
	 */
	private void loadEyes()
	{
		int i = 1;
		do
		{
			int identifier = getResources().getIdentifier("glaza" + i, "drawable", AppConfig.packageName);
			
			if(identifier == 0)
				break;

			glazaIds.add(identifier);

			identifier = getResources().getIdentifier("pr_glaza" + i, "drawable", AppConfig.packageName);
			// The pr_ id is added even when it is 0, which keeps both lists the same length.
			prGlazaIds.add(identifier);

			i++;
		}
		while (true);
	}
	
	/**
	 * Scans nos1, nos2, … in the same way as loadEyes and stops at the first missing name.
	 */
	private void loadNoses()
	{
		int i = 1;
		do
		{
			int identifier = getResources().getIdentifier("nos" + i, "drawable", AppConfig.packageName);
			
			if(identifier == 0)
				break;

			nosIds.add(identifier);

			identifier = getResources().getIdentifier("pr_nos" + i, "drawable", AppConfig.packageName);
			prNosIds.add(identifier);

			i++;
		}
		while (true);
	}
	
	private void loadPumpkins()
	{
		int i = 1;
		do
		{
			int identifier = getResources().getIdentifier("pumpkin" + i, "drawable", AppConfig.packageName);
			
			if(identifier == 0)
				break;

			pumpkinIds.add(identifier);

			identifier = getResources().getIdentifier("pr_pumpkin" + i, "drawable", AppConfig.packageName);
			prPumpkinIds.add(identifier);

			i++;
		}
		while (true);
	}

	/**
	 * Creates new lists on each onCreate, so ids from an earlier instance do not pile up.
	 */
	private void initLists()
	{
		pumpkinIds = new ArrayList();
		rotIds = new ArrayList();
		nosIds = new ArrayList();
		glazaIds = new ArrayList();

		prPumpkinIds = new ArrayList();
		prRotIds = new ArrayList();
		prNosIds = new ArrayList();
		prGlazaIds = new ArrayList();
		
		loadPumpkins();
		loadNoses();
		loadEyes();
		loadRots();
	}

	private void loadRots()
	{
		int i = 1;
		do
		{
			int identifier = getResources().getIdentifier("rot" + i, "drawable",  AppConfig.packageName);
			
			if(identifier == 0)
				break;

			rotIds.add(identifier);

			identifier = getResources().getIdentifier("pr_rot" + i, "drawable",  AppConfig.packageName);
			prRotIds.add(identifier);

			i++;
		}
		while (true);
	}

  /**
   * The category travels in the static selectedBook field, not as an intent extra.
   */
  private void launchBook(PumpkinMain.BookType book, View view) 
  { 
    selectedBook = book;
    Intent myIntent = new Intent(view.getContext(), choose_book.class);
    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(myIntent);
  }
	
	private void initViews()
	{
		loadAds();
		pumpkinView = (PumpkinView) findViewById(ViewIds.pumpkinView);

		pumpkinButton = (Button) findViewById(ViewIds.pumpkinButton);
		rotButton = (Button) findViewById(ViewIds.rotButton);
		nosButton = (Button) findViewById(ViewIds.nosButton);
		glazaButton = (Button) findViewById(ViewIds.glazaButton);
		shareButton = (Button) findViewById(ViewIds.shareButton);
		
		pumpkinButton.setBackgroundResource(AppResources.pumpkinButtonBg);
		rotButton.setBackgroundResource(AppResources.rotButtonBg);
		nosButton.setBackgroundResource(AppResources.nosButtonBg);
		glazaButton.setBackgroundResource(AppResources.glazaButtonBg);
		shareButton.setBackgroundResource(DrawableIds.shareButtonBg);
		
		// All five icons below are scaled to this height.
		buttonSize = pumpkinButton.getLayoutParams().height;

		Bitmap icon = BitmapFactory.decodeResource(this.getResources(), AppResources.resizeIcon);
		resizeIcon = Bitmap.createScaledBitmap(icon, buttonSize, buttonSize, true);

		icon = BitmapFactory.decodeResource(this.getResources(), AppResources.rotateLeftIcon);
		rotateLeftIcon = Bitmap.createScaledBitmap(icon, buttonSize, buttonSize, true);

		icon = BitmapFactory.decodeResource(this.getResources(), AppResources.rotateRightIcon);
		rotateRightIcon = Bitmap.createScaledBitmap(icon, buttonSize, buttonSize, true);

		icon = BitmapFactory.decodeResource(this.getResources(), AppResources.frontIcon);
		frontIcon = Bitmap.createScaledBitmap(icon, buttonSize, buttonSize, true);

		icon = BitmapFactory.decodeResource(this.getResources(), AppResources.deleteIcon);
		deleteIcon = Bitmap.createScaledBitmap(icon, buttonSize, buttonSize, true);

		// A tap is ignored when its category found no drawables.
		pumpkinButton.setOnClickListener(v -> {
            if (pumpkinIds.size() != 0)
                launchBook(PumpkinMain.BookType.pumpkin, v);
        });
		rotButton.setOnClickListener(v -> {
            if (rotIds.size() != 0)
                launchBook(PumpkinMain.BookType.rot, v);
        });
		nosButton.setOnClickListener(v -> {
            if (nosIds.size() != 0)
                launchBook(PumpkinMain.BookType.nos, v);
        });
		
		glazaButton.setOnClickListener(v -> {
            if (glazaIds.size() != 0)
                launchBook(PumpkinMain.BookType.glaza, v);
        });
		
		shareButton.setOnClickListener(v -> shareImage());
	}
	
	public void shareImage()
	{
		if(!shared)
		{
			// Sets imagePath, which is read below; a failed save leaves it null.
			saveBitmap("HalloweenDress", true);
			if (imagePath == null)
				return;

			// Built only after a successful save, because getUriForFile needs a real path.
			File imageFile = new File(imagePath);
			// The authority must match a FileProvider declared as packageName + ".provider".
			Uri imageUri = FileProvider.getUriForFile(this, AppConfig.packageName + ".provider", imageFile);

			// Set only once the file exists and its URI is built, so a failed save still allows a
			// retry.
			shared = true;

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpg");
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
			// An empty chooser title is passed.
			startActivity(Intent.createChooser(intent, ""));
		}
	}

	public void showExitDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(this.getString(StringIds.exitQuestion));

		// Yes finishes the activity; No only closes the dialog.
		builder.setPositiveButton(this.getString(StringIds.yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				PumpkinMain.this.finish();
			}
		});

		builder.setNegativeButton(this.getString(StringIds.no), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The bitmap spans the full screen width and the screen height minus one button row. When
	 * pumpkinButton is null, as after onDestroy, nothing is drawn and the previous screenshot
	 * stays.
	 */
	public void captureScreenshot()
	{
		if(pumpkinButton != null)
		{
			ViewGroup.LayoutParams params = pumpkinButton.getLayoutParams();
			screenshot = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels - params.height, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(screenshot);
			pumpkinView.drawItems(canvas, false);
		}
	}

	public void saveBitmap(String name, boolean share)
	{ 
		// Saves under the app's own external files folder; mkdirs does nothing if the folder
		// already exists.
		File imgDirectory = new File(getExternalFilesDir(null).getPath() + "/HalloweenDress");
		imgDirectory.mkdirs(); 
		
		try 
		{
			// The millisecond timestamp makes each file name unique, giving
			// HalloweenDress<millis>.png.
			name += System.currentTimeMillis();

			// Set before writing; the catch resets it to null so shareImage can stop.
			imagePath =  imgDirectory + "/" + name + ".png";
			
			FileOutputStream fos = new FileOutputStream(imgDirectory + "/" + name + ".png");
			
			captureScreenshot();

			// PNG is lossless, so the quality value of 100 has no effect.
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, fos);
			
			fos.flush(); 
			fos.close();
			
			// A plain save shows a toast and sends a media-mounted broadcast; a share save stays
			// silent.
			if(!share)
			{
				Toast.makeText(getBaseContext(), this.getString(StringIds.imageSaved), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));   
				sendBroadcast(intent);
			}
		} 
		catch(IOException e) 
		{
			e.printStackTrace(); 
			imagePath = null;
		} 
	}
	
	public void hookExtras()
	{
		
	}

	@Override
	public void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		random = new Random();

		hookExtras();
		backgroundColor = Color.RED;
		this.config = this.getResources().getConfiguration();
		
		System.gc();
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Read later by captureScreenshot to size the bitmap.
		displayMetrics = DisplayUtil.getMetrics(this.getWindowManager());
		selectedBook = PumpkinMain.BookType.pumpkin;
		// The lists are filled before initViews attaches the listeners that check their sizes.
		initLists();

		initViews();
		// The holders are set only after initViews has found the views.
		setButtonHolder(pumpkinButton);
		setViewHolder(pumpkinView);
	}
	
	@Override
	public void onDestroy()
	{
		Start.destroyAd(adView);
        
		releaseExtras();
		// Clearing pumpkinButton makes any later captureScreenshot do nothing.
		pumpkinButton = null;
		rotButton = null;
		nosButton = null;
		glazaButton = null;
		shareButton = null;
		pumpkinView = null;

		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true keeps Back from closing the activity; the dialog decides instead.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause()
	{
		Start.pauseAd(adView);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Start.resumeAd(adView);
		// Returning from the share chooser enables sharing again.
		shared = false;
	}

	public void setButtonHolder(Button button)
	{
		buttonHolder.set(button);
	}

	public void setViewHolder(PumpkinView view)
	{
		viewHolder.set(view);
	}

	/**
	 * The constant names are the same as the resource prefixes scanned by the load methods.
	 */
	public static enum BookType
	{
		pumpkin, rot, nos, glaza;
	}
}
