/*
 * Runs one grid-puzzle screen: it builds a layout with an ad banner for the provider in
 * Start.ActiveBannerProvider, sizes the sound and colour buttons, and lets the ShapeView found in
 * that layout draw the level. Static fields carry the level, picture and flags between this
 * activity and the view. A 500 ms Timer polls PlayWin and PlayChpok, plays the matching sound and
 * on a win calls Move2NextLevel, which goes through SetPicture to puzzleView.ChangePicture.
 * onPause stops the timer and onResume restarts it; onStop releases audio; onDestroy saves
 * LastOpenLevel and frees the view.
 */
package bradezo.christmas.pack;

import android.app.Activity;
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

import yuku.ambilwarna.AmbilWarnaDialog;

public class ShapeMain extends Activity {
	/**
	 * Static so that the static SetPicture can reach the view; it is null once onDestroy has run,
	 * and SetPicture needs it set.
	 */
	static ShapeView puzzleView;

	public static final int backgroundImgColor = 0x80C0C0C0;
	/**
	 * Played in order on each win through ActiveSoundInd, which wraps back to 0 after the last
	 * entry.
	 */
	public static Integer[] SoundId = { R.raw.win, R.raw.excellent,
			R.raw.good_job, R.raw.great, R.raw.perfect,
			R.raw.super1, R.raw.well_done };

	/**
	 * Only ActiveSoundInd has an initializer, and the others default to 0; ActiveInd indexes
	 * Start.Pictures (wrapped by its size) and ActiveImage holds the entry read from there.
	 */
	public static int ActiveInd, ActiveImage, ActiveSoundInd = 0;
	/**
	 * The timer resets PlayWin and PlayChpok to false when it handles them, so each time a flag is
	 * raised it yields at most one sound or level change.
	 */
	public static boolean PlayWin = false;
	/**
	 * Cleared when a win is handled and set again by SetPicture for the next picture.
	 */
	public static boolean DrawShadow = true;
	public static boolean PlayChpok = false;

	public static View backgroundButton;
	/**
	 * Starts as this value and is replaced only by the colour dialog's onOk, which then
	 * invalidates the puzzle view.
	 */
	public static int BackgoundColor = 0xFF00243D;

	public static View soundButton;
	public static boolean SoundIsOn = true; // звук включен ?

	static DisplayMetrics dm;
	/**
	 * Banner height in pixels, from 50, 60 or 90 dp depending on the banner width that fits.
	 */
	public static int adparams_height;
	public static int ScreenHeight;
	/**
	 * Holds only the newest player, so stopAudio can stop that one; earlier players are released
	 * by releaseWhenDone.
	 */
	MediaPlayer sound;
	// Each player releases itself when its sound ends: the win voice and the last piece's pop
	// start in the same tick, so a new player must not cut the one before. stopAudio then no
	// longer holds it.
	private final MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.release();
			// The field is cleared only if it still points at this player; otherwise a newer
			// player would no longer be reachable from stopAudio.
			if (sound == mp)
				sound = null;
		}
	};
	static ViewGroup.LayoutParams adparams;

	/**
	 * Indexed by CurLevel, each entry is {columns, rows}; for example CurLevel 5 gives a 3 by 3
	 * grid and CurLevel 20 gives ColPref 5, RowPref 6.
	 */
	public static int[][] level = { { 2, 2 }, { 2, 2 }, { 2, 2 }, { 2, 2 }, { 2, 2 },
			{ 3, 3 }, { 3, 3 }, { 3, 3 }, { 3, 3 }, { 3, 3 }, { 4, 4 },
			{ 4, 4 }, { 4, 4 }, { 4, 4 }, { 4, 4 }, { 5, 5 }, { 5, 5 },
			{ 5, 5 }, { 5, 5 }, { 5, 5 }, { 5, 6 }, { 5, 6 }, { 5, 6 },
			{ 5, 6 }, { 5, 6 }, { 6, 6 }, { 6, 6 }, { 6, 6 }, { 6, 6 },
			{ 6, 6 }, { 6, 7 }, { 6, 7 }, { 6, 7 }, { 6, 7 }, { 6, 7 },
			{ 7, 7 }, { 7, 7 }, { 7, 7 }, { 7, 7 }, { 7, 7 }, { 7, 8 },
			{ 7, 8 }, { 7, 8 }, { 7, 8 }, { 7, 8 }, { 8, 8 }, { 8, 8 },
			{ 8, 8 }, { 8, 8 }, { 8, 8 }, { 8, 9 }, { 8, 9 }, { 8, 9 },
			{ 8, 9 }, { 8, 9 }, { 9, 9 }, { 9, 9 }, { 9, 9 }, { 9, 9 },
			{ 9, 9 }, { 9, 10 }, { 9, 10 }, { 9, 10 }, { 9, 10 }, { 9, 10 },
			{ 10, 10 }, { 10, 10 }, { 10, 10 }, { 10, 10 }, { 10, 10 },
			{ 10, 11 }, { 10, 11 }, { 10, 11 }, { 10, 11 }, { 10, 11 },
			{ 11, 11 }, { 11, 11 }, { 11, 11 }, { 11, 11 }, { 11, 11 },
			{ 11, 12 }, { 11, 12 }, { 11, 12 }, { 11, 12 }, { 11, 12 },
			{ 12, 12 }, { 12, 12 }, { 12, 12 }, { 12, 12 }, { 12, 12 },
			{ 12, 12 }, { 12, 12 }, { 12, 12 }, { 12, 12 }, { 12, 12 },
			{ 12, 12 }, { 12, 12 }, { 12, 12 }, { 12, 12 }, { 12, 12 }, };

	public static int CurLevel = 0; // номер текущего активного уровня
	public static int RowPref, ColPref; // количество строк и столбцов у
										// текущего уровня
	public static int LastOpenLevel = 0; // последний открытый уровень

	public static float FILL_PERCENT = 0.3f; // процент заполения экрана

	/**
	 * Divides the screen width to size the square buttons, e.g. 1080 px wide gives 216 by 216 px
	 * buttons.
	 */
	private int NUMBER_OF_BUTTON = 5;
	Activity activity;

	Timer tmr;
	/**
	 * Captured in onCreate and handed on by onConfigurationChanged in place of the new
	 * configuration.
	 */
	Configuration PortraitConfig;

	public AdView admob_adview;
	private BannerAdView bannerAdView;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus changes are no longer reported to Music once the activity is finishing.
		if (!this.isFinishing())
			Music.setCurActivityFocus(hasFocus, this);
	}

	/**
	 * Sets the content view with a banner: tries the widest size first (728x90, then 480x60, else
	 * 320x50), then builds the provider's banner. Any exception there falls back to the AdMob
	 * layout, and if that also throws, the activity finishes.
	 */
	private void SetContentViewAD() {
		try {
			try {
				int widthMM = 320;
				int heightMM = 50;
				// applyDimension returns a float that the cast truncates; at density 2.0, 50 dp
				// becomes 100 px.
				adparams_height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
								.getDisplayMetrics());
				if (Start.canFit(728, getResources())) {
					widthMM = 728;
					heightMM = 90;
					adparams_height = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 90, getResources()
									.getDisplayMetrics());
				} else if (Start.canFit(480, getResources())) {
					widthMM = 480;
					heightMM = 60;
					adparams_height = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
									.getDisplayMetrics());
				}

				switch (Start.ActiveBannerProvider) {
				case ADMOB:
					setContentView(R.layout.game_shape_admob);

					// объявление администрирующего объектаAdView
					admob_adview = new AdView(Start.getAppContext());
					admob_adview.setAdSize(AdSize.SMART_BANNER);
					admob_adview.setAdUnitId(Start.AdMobBannerId);

					// в разметку добавляю баннер
					LinearLayout adWrapper = (LinearLayout) findViewById(R.id.ad);
					adWrapper.addView(admob_adview);
					// узнаю параметры контейнера, в который загнал разметку. Нужно
					// задать высоту баннера, не знаю как это сделать в терминах
					// контейнера, поэтому в терминах разметки
					adparams = adWrapper.getLayoutParams();
					// This sets the height of the wrapper LinearLayout, so the banner area keeps
					// its height before any ad loads.
					adparams.height = adparams_height;

					// помечаю запрос как ориентированный на детей
					AdRequest adRequest = new AdRequest.Builder()
							.tagForChildDirectedTreatment(true).build();
					// грузим рекламу
					admob_adview.loadAd(adRequest);

					break;
				case HEYZAP:
					setContentView(R.layout.game_shape_admob);

					bannerAdView = new BannerAdView(activity);

					LinearLayout bannerWrapper = (LinearLayout) findViewById(R.id.ad);
					bannerWrapper.addView(bannerAdView);
					adparams = bannerWrapper.getLayoutParams();

					adparams.height = adparams_height;

					bannerAdView.load();

					break;
				case MMEDIA:
					// Millennial Media uses its own RelativeLayout layout with a fixed-size
					// banner; at density 1.5 a 320x50 dp banner becomes 480x75 px, pinned
					// top-centre.
					setContentView(R.layout.game_shape_mmedia);

					RelativeLayout adRelativeLayout = (RelativeLayout) findViewById(R.id.adBannerRelativeLayout);

					MMAdView adView = new MMAdView(this);
					adView.setApid(Start.MMediaBannerId);

					adView.setWidth(widthMM);
					adView.setHeight(heightMM);
					int widthInPxMM = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, widthMM, getResources()
									.getDisplayMetrics());
					int heightInPxMM = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, heightMM, getResources()
									.getDisplayMetrics());
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							widthInPxMM, heightInPxMM);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					adView.setLayoutParams(params);
					adRelativeLayout.addView(adView);
					MMRequest request = new MMRequest();
					adView.setMMRequest(request);
					adView.getAd();

					break;
				// No banner is added here, so admob_adview and bannerAdView stay null and the null
				// checks in onPause, onResume and onDestroy skip them.
				default:
					setContentView(R.layout.game_shape_admob);
					break;
				}

			} catch (Exception e) {
				// ВКЛЮЧАЮ РЕЗЕРВНЫЙ БАННЕР
				setContentView(R.layout.game_shape_admob);

				// объявление администрирующего объектаAdView
				admob_adview = new AdView(Start.getAppContext());
				admob_adview.setAdSize(AdSize.SMART_BANNER);
				admob_adview.setAdUnitId(Start.AdMobBannerId);

				// в разметку добавляю баннер
				LinearLayout adWrapper = (LinearLayout) findViewById(R.id.ad);
				adWrapper.addView(admob_adview);
				// узнаю параметры контейнера, в который загнал разметку. Нужно
				// задать высоту баннера, не знаю как это сделать в терминах
				// контейнера, поэтому в терминах разметки
				adparams = adWrapper.getLayoutParams();
				adparams.height = adparams_height;

				// помечаю запрос как ориентированный на детей
				AdRequest adRequest = new AdRequest.Builder()
						.tagForChildDirectedTreatment(true).build();
				// грузим рекламу
				admob_adview.loadAd(adRequest);
			}
		} catch (Exception e) {
			// Reached only when the fallback AdMob setup itself throws.
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Passes the configuration saved in onCreate rather than newConfig.
		super.onConfigurationChanged(PortraitConfig);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		try {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			// Window features must be requested before setContentView, which runs later inside
			// switchToTriPuzzleView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			PortraitConfig = getResources().getConfiguration();
			System.gc();
			activity = this;

			dm = GetScreenResolution.GetDispMetrics(getWindowManager());

			ScreenHeight = dm.heightPixels;

			requestWindowFeature(Window.FEATURE_NO_TITLE); // убирает
															// название
															// приложения

			// Получаю кол-во строк и кол-во столбцов
			ColPref = level[CurLevel][0];
			RowPref = level[CurLevel][1];

			ActiveInd = CurLevel;
			PlayWin = PlayChpok = false;
			// The modulo wraps the level onto the picture list: CurLevel 12 with 10 pictures shows
			// picture 2.
			ActiveImage = Start.Pictures.get(ActiveInd % Start.Pictures.size());

			// The win branch runs before the pop branch, so both sounds can start in the same
			// tick. With sound off, ActiveSoundInd still advances so the voice order stays in
			// step.
			tmr = new Timer(500, new Runnable() {

				@Override
				public void run() {
					try {
						if (SoundIsOn) {
							if (PlayWin) {
								PlayWin = false;
								DrawShadow = false;
								// MediaPlayer.create can return null, hence the check below; the
								// level still advances either way.
								sound = MediaPlayer.create(ShapeView
										.GetContext(), SoundId[ActiveSoundInd]);
								ActiveSoundInd++;
								if (ActiveSoundInd == SoundId.length)
									ActiveSoundInd = 0;
								if (sound != null) {
									sound.setOnCompletionListener(releaseWhenDone);
									sound.start();
								}
								Move2NextLevel();
							}
							if (PlayChpok) {
								PlayChpok = false;
								sound = MediaPlayer.create(
										ShapeView.GetContext(), R.raw.pok);
								if (sound != null) {
									sound.setOnCompletionListener(releaseWhenDone);
									sound.start();
								}
							}
						} else {
							if (PlayWin) {
								PlayWin = false;
								DrawShadow = false;
								ActiveSoundInd++;
								if (ActiveSoundInd == SoundId.length)
									ActiveSoundInd = 0;
								Move2NextLevel();
							}
							if (PlayChpok) {
								PlayChpok = false;
							}
						}
					} catch (Exception e) {
					}
				}
			});
			tmr.setInterval(500);
			tmr.start();

			// Must run before ChangePicture, because it assigns puzzleView from the new layout.
			switchToTriPuzzleView();

			try {
				puzzleView.ChangePicture(); // рассчитываю параметры
											// текущего уровня
			} catch (OutOfMemoryError e) {
				System.gc();
				try {
					puzzleView.ChangePicture(); // рассчитываю параметры
												// текущего уровня
				} catch (OutOfMemoryError e2) {
					setResult(RESULT_OK);
					finish();
				}
			}

		} catch (NullPointerException e) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Loads the picture for ActiveInd into the view, redraws it and asks Start to show an
	 * interstitial, so an interstitial is requested on every level change.
	 */
	public static void SetPicture() {
		DrawShadow = true;
		ActiveImage = Start.Pictures.get(ActiveInd % Start.Pictures.size());
		puzzleView.ChangePicture();
		puzzleView.invalidate();
		Start.ShowInterstitial();
	}

	private void switchToTriPuzzleView() {

		SetContentViewAD();

		puzzleView = (ShapeView) findViewById(R.id.puzzle);
		soundButton = this.findViewById(R.id.sound);
		backgroundButton = this.findViewById(R.id.backColor);

		// определяю ширину и высоту кнопок
		ViewGroup.LayoutParams params = soundButton
				.getLayoutParams();
		// Width and height are set to the same value, so each button is square.
		params.width = dm.widthPixels / NUMBER_OF_BUTTON;
		params.height = dm.widthPixels / NUMBER_OF_BUTTON;

		params = backgroundButton.getLayoutParams();
		params.width = dm.widthPixels / NUMBER_OF_BUTTON;
		params.height = dm.widthPixels / NUMBER_OF_BUTTON;

		soundButton.setOnClickListener(mSoundButtonListener);
		backgroundButton.setOnClickListener(mBackroundColorButtonListener);

	}

	/**
	 * CurLevel wraps to 0 after the last table entry, while LastOpenLevel only grows, so wrapping
	 * never lowers it. ActiveInd wraps on the picture count: with 3 pictures, index 2 goes to 0.
	 */
	private void Move2NextLevel() {
		CurLevel = (CurLevel + 1) % level.length; // Переход на следующий уровень сложноти, после последнего - на первый
		if (CurLevel > LastOpenLevel) {
			LastOpenLevel = CurLevel;
			levels.isLevelChanged = true;
		}
		// Получаю кол-во строк и кол-во столбцов
		ColPref = level[CurLevel][0];
		RowPref = level[CurLevel][1];

		if (ActiveInd + 1 < Start.Pictures.size()) {
			ActiveInd++;
		} else {
			ActiveInd = 0;
		}
		SetPicture();
	}

	// Change Background Color
	private View.OnClickListener mBackroundColorButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			changeBackgroundColor();
		}
	};

	// обработчик клика кнопки переключение звука
	private View.OnClickListener mSoundButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Switches the icon and the flag together; the timer reads the flag on its next tick.
			if (SoundIsOn) {
				soundButton.setBackgroundResource(R.drawable.sound_off);
				SoundIsOn = false;
			} else {
				soundButton.setBackgroundResource(R.drawable.sound_on);
				SoundIsOn = true;
			}
		}
	};

	// Pick background color and redraw the puzzle
	public void changeBackgroundColor() {
		// The dialog opens on the current colour; cancelling keeps it unchanged.
		AmbilWarnaDialog awdialog = new AmbilWarnaDialog(this, BackgoundColor,
				new AmbilWarnaDialog.OnAmbilWarnaListener() {
					public void onCancel(AmbilWarnaDialog dialog) {
					}

					public void onOk(AmbilWarnaDialog dialog, int color) {
						BackgoundColor = color;
						puzzleView.invalidate();
					}
				});
		awdialog.show();
	}

	/**
	 * Destroys any banner and requests an interstitial, then saves LastOpenLevel under
	 * "ShapeLastOpenLevel"; commit writes before returning. A NullPointerException during saving
	 * or freeing is ignored.
	 */
	public void onDestroy() {

		if (bannerAdView != null)
			bannerAdView.destroy();
		if (admob_adview != null)
			admob_adview.destroy();
		Start.ShowInterstitial();

		super.onDestroy();

		// Drops the static context that ShapeView holds once the activity is gone.
		ShapeView.MyContext = null;

		try {
			Start.editor.putInt("ShapeLastOpenLevel", LastOpenLevel);
			Start.editor.commit();

			if (puzzleView != null)
				puzzleView.FreeRes();

			puzzleView = null;

			System.gc();

		} catch (NullPointerException e) {
		}
	}

	/**
	 * Reached from the Back key; it clears the button backgrounds and stops audio before finishing
	 * with RESULT_OK.
	 */
	public void quit() { // выход из игры
		this.UnloadBitmaps();
		stopAudio();
		this.setResult(RESULT_OK);
		soundButton = null;
		backgroundButton = null;

		super.finish();
	}

	private void stopAudio() {
		if (sound != null) {
			// Stops and releases only the newest player; any earlier one still playing is released
			// by its listener.
			sound.stop();
			sound.release();
			sound = null;
		}
	}

	public void onStop() {
		stopAudio();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.quit();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// With Heyzap as the interstitial provider, HeyzapAds.onBackPressed is called first, then
		// the default back handling runs in either case.
		if (Start.ActiveInterstitialProvider == Start.AD_INTERSTITIAL_PROVIDER.HEYZAP) {
			if (HeyzapAds.onBackPressed())
				super.onBackPressed();
			else
				super.onBackPressed();
		} else
			super.onBackPressed();
	}

	public void onPause() {
		if (admob_adview != null)
			admob_adview.pause();
		super.onPause();
		// With the timer stopped, no sounds play and no level changes happen while paused.
		tmr.stop();
	}

	public void onResume() {
		super.onResume();
		if (admob_adview != null)
			admob_adview.resume();
		// SoundIsOn is static and outlives the activity, so the icon is set again from it on each
		// resume.
		backgroundButton.setBackgroundResource(R.drawable.mc);

		if (SoundIsOn) // иконка кнопки звука по текущей настройке
			soundButton.setBackgroundResource(R.drawable.sound_on);
		else
			soundButton.setBackgroundResource(R.drawable.sound_off);

		tmr.start();
	}

	private void UnloadBitmaps() {
		// Resource 0 removes the background drawable from the button.
		backgroundButton.setBackgroundResource(0);
		soundButton.setBackgroundResource(0);
	}
}
