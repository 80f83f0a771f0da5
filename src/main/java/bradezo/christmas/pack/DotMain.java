/*
 * Runs a connect-the-dots puzzle screen. It loads the saved language and difficulty, scales three
 * sets of number bitmaps into static arrays on DotView, builds the layout with a banner from the
 * active ad provider, and wires five square buttons for previous picture, next picture, sound,
 * level and language. Every picture change goes through SetPicture, which asks the DotView to
 * reload its picture and then calls Start.ShowInterstitial. A Timer runnable reads and flips the
 * public static NextNumberTouched and ShowHint flags to decide when to redraw a hint. onResume
 * relies on the buttons and timer that onCreate creates, and onDestroy releases the shared
 * bitmaps.
 */
package bradezo.christmas.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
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

import bradezo.christmas.pack.library.GetScreenResolution;
import bradezo.christmas.pack.library.Timer;

import com.bradezo.gamespack.Start;

public class DotMain extends Activity {
    /**
     * Index of the current picture. The prev and next buttons keep it within 0 to
     * Start.Pictures.size() - 1, and onCreate resets it to 0.
     */
    public static int ActiveInd = 0;
    /**
     * Static, so the sound state survives from one instance of this screen to the next in the same
     * process. It is only toggled by the sound button and is not written to preferences.
     */
    public static boolean SoundIsOn = true;
    /**
     * Divisor for each button's side in pixels: on a screen 1080 px wide, each button is 1080 / 5
     * = 216 px square.
     */
    private int NUMBER_OF_BUTTON = 5;
    /**
     * Cleared by the timer runnable on the run that finds it set, so a later run that still finds
     * it cleared can turn the hint on.
     */
    public static boolean NextNumberTouched = true;
    public static boolean ShowHint = true;
    public static Paint paint;
    View prevButton;
    static View nextButton;
    View soundButton;
    View levelButton;
    View languageButton;
    static DisplayMetrics dm;
    /**
     * Static so that the static SetPicture and changePuzzleView can reach the view without an
     * activity instance.
     */
    static DotView puzzleView;
    int Language;
    Activity activity;
    /**
     * Guards against stacking language dialogs. It is reset both when an item is picked and when
     * the dialog is cancelled.
     */
    boolean isChooseLang = false;
    Timer tmr;

    /**
     * Side of each number bitmap, set to dm.heightPixels / 18 with integer division: 1920 / 18 =
     * 106.
     */
    public static int NumberWidth, NumberHeight;
    public static final int RATIO_BUTTON_TO_SCREEN = 18;
    public AdView admob_adview;
    private BannerAdView bannerAdView;
    Configuration PortraitConfig;

    /**
     * Layout params of the ad wrapper, with height forced to adparams_height. The default branch
     * leaves them unassigned.
     */
    static ViewGroup.LayoutParams adparams;
    static public int adparams_height;

    /**
     * Picks the largest banner size that fits the screen, then inflates the layout that matches
     * Start.ActiveBannerProvider and attaches that provider's banner. This must run before any
     * findViewById call, because it is what sets the content view. If a provider branch throws,
     * the inner catch falls back to the AdMob setup; if that also throws, the activity finishes.
     */
    private void SetContentViewAD() {
        try {
            try {
                // Default banner size in dp, kept when neither 728 nor 480 fits.
                int apiWidth = 320;
                int apiHeight = 50;
                // Converts dp to pixels: at a density of 2.0, 50 dp becomes 100 px.
                adparams_height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        50,
                        getResources().getDisplayMetrics()
                );
                // Checks the widest size first, so 728x90 wins over 480x60 whenever both fit.
                if(Start.canFit(728, getResources())) {
                    apiWidth = 728;
                    apiHeight = 90;
                    adparams_height = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            90,
                            getResources().getDisplayMetrics()
                    );
                } else if(Start.canFit(480, getResources())) {
                    apiWidth = 480;
                    apiHeight = 60;
                    adparams_height = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            60,
                            getResources().getDisplayMetrics()
                    );
                }
                switch (Start.ActiveBannerProvider) {
                    case ADMOB:
                        setContentView(R.layout.game_dot_admob);
                        // SMART_BANNER sizes itself, so apiWidth and apiHeight are not passed
                        // here. Only the wrapper's height is forced.
                        admob_adview = new AdView(Start.getAppContext());
                        admob_adview.setAdSize(AdSize.SMART_BANNER);
                        admob_adview.setAdUnitId(Start.AdMobBannerId);

                        LinearLayout adWrapper = (LinearLayout) findViewById(R.id.ad);
                        adWrapper.addView(admob_adview);
                        adparams = adWrapper.getLayoutParams();
                        // The params object is changed in place right after setContentView, before
                        // the first layout pass, so the new height takes effect without calling
                        // setLayoutParams.
                        adparams.height = adparams_height;
                        // Marks the ad request as child-directed.
                        AdRequest adRequest1 = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
                        admob_adview.loadAd(adRequest1);
                        break;
                    case HEYZAP:
                        setContentView(R.layout.game_dot_admob);
                        bannerAdView = new BannerAdView(activity);
                        LinearLayout bannerWrapper = (LinearLayout) findViewById(R.id.ad);
                        bannerWrapper.addView(bannerAdView);
                        adparams = bannerWrapper.getLayoutParams();
                        adparams.height = adparams_height;
                        bannerAdView.load();
                        break;
                    case MMEDIA:
                        // This provider uses its own layout with a RelativeLayout container
                        // instead of the LinearLayout wrapper.
                        setContentView(R.layout.game_dot_mmedia);
                        RelativeLayout adRelativeLayout = (RelativeLayout) findViewById(R.id.adBannerRelativeLayout);
                        MMAdView adView = new MMAdView(this);
                        adView.setApid(Start.MMediaBannerId);
                        // The banner view receives the size in dp, while its layout params below
                        // get the same size converted to pixels.
                        adView.setWidth(apiWidth);
                        adView.setHeight(apiHeight);
                        int apiWidthLayout = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, apiWidth, getResources().getDisplayMetrics());
                        int apiHeightLayout = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, apiHeight, getResources().getDisplayMetrics());
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(apiWidthLayout, apiHeightLayout);
                        // Pins the banner to the top of the container, centred horizontally.
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        adView.setLayoutParams(layoutParams);
                        adRelativeLayout.addView(adView);
                        final MMRequest request = new MMRequest();
                        adView.setMMRequest(request);
                        adView.getAd();
                        break;
                    default:
                        // Inflates the ad layout but attaches no banner, so admob_adview and
                        // bannerAdView stay null.
                        setContentView(R.layout.game_dot_admob);
                        break;
                }
            } catch (final Exception e) {
                // Fallback that repeats the AdMob setup, whatever provider was active when the
                // exception was thrown.
                setContentView(R.layout.game_dot_admob);
                admob_adview = new AdView(Start.getAppContext());
                admob_adview.setAdSize(AdSize.SMART_BANNER);
                admob_adview.setAdUnitId(Start.AdMobBannerId);

                LinearLayout adWrapper = (LinearLayout) findViewById(R.id.ad);
                adWrapper.addView(admob_adview);
                adparams = adWrapper.getLayoutParams();
                adparams.height = adparams_height;
                AdRequest adRequest1 = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
                admob_adview.loadAd(adRequest1);
            }
        } catch (final Exception e) {
            // Reached only if the fallback itself throws, so the screen closes instead of running
            // without a layout.
            finish();
        }
    }

    // Keeps the configuration captured at creation instead of the new one
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(PortraitConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only OutOfMemoryError and NullPointerException are caught below. Any other exception
        // propagates.
        try {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // Android requires window features to be requested before content is added, and
            // setContentView only happens later, in SetContentViewAD.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Kept so that onConfigurationChanged can pass it to super.
            PortraitConfig = getResources().getConfiguration();

            System.gc();

            activity = this;

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Start.settings and Start.editor are shared statics. The language and level dialogs
            // later write through Start.editor.
            Start.settings = getSharedPreferences("ChristmasPackPrefs", MODE_PRIVATE);
            Start.editor = Start.settings.edit();
            Language = Start.settings.getInt("Language", 0);
            DotView.SetActiveLanguage(Language);

            Start.settings = getSharedPreferences("ChristmasPackPrefs", MODE_PRIVATE);
            Start.editor = Start.settings.edit();
            // A missing value defaults to level 2, which gives 20 dots. Stored values outside 0 to
            // 2 leave NUMBER_OF_DOTS at whatever it already was.
            int dificult = Start.settings.getInt("Level", 2);

            switch (dificult) {
                case 0:
                    DotView.NUMBER_OF_DOTS = 10;
                    break;
                case 1:
                    DotView.NUMBER_OF_DOTS = 15;
                    break;
                case 2:
                    DotView.NUMBER_OF_DOTS = 20;
                    break;
            }

            // Every opening of the screen starts at the first picture.
            ActiveInd = 0;
            tmr = new Timer(500, new Runnable() {
                public void run() {
                    try {
                        // A run that finds the flag set only clears it. A later run that finds it
                        // still cleared turns ShowHint on and redraws, so a hint appears only
                        // after a run passes with no new touch. Exceptions are swallowed, for
                        // example when puzzleView is null.
                        if (NextNumberTouched) {
                            NextNumberTouched = false;
                        } else {
                            if (!ShowHint) {
                                ShowHint = true;
                                puzzleView.invalidate();
                            }
                        }
                    } catch (final Exception e) {
                    }
                }
            });
            tmr.setInterval(500);
            tmr.start();

            paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(7);

            // All three arrays are sized from Numbers_blue, and the loop below indexes Numbers_red
            // and Numbers_green with the same index, so those lists must be at least as long.
            DotView.num_blue = new Bitmap[Start.Numbers_blue.size()];
            DotView.num_red = new Bitmap[Start.Numbers_blue.size()];
            DotView.num_green = new Bitmap[Start.Numbers_blue.size()];
            dm = GetScreenResolution.GetDispMetrics(getWindowManager());
            NumberHeight = NumberWidth = dm.heightPixels / RATIO_BUTTON_TO_SCREEN;

            for (int i = 0; i < Start.Numbers_blue.size(); i++) {
                DotView.num_blue[i] = BitmapFactory.decodeResource(getResources(), Start.Numbers_blue.get(i));
                // Height and width are equal, so their order in this call does not change the
                // result. The decoded bitmap reference is replaced by the scaled copy.
                DotView.num_blue[i] = Bitmap.createScaledBitmap(DotView.num_blue[i], NumberHeight, NumberWidth, true);

                DotView.num_red[i] = BitmapFactory.decodeResource(getResources(), Start.Numbers_red.get(i));
                DotView.num_red[i] = Bitmap.createScaledBitmap(DotView.num_red[i], NumberHeight, NumberWidth, true);
                DotView.num_green[i] = BitmapFactory.decodeResource(getResources(), Start.Numbers_green.get(i));
                DotView.num_green[i] = Bitmap.createScaledBitmap(DotView.num_green[i], NumberHeight, NumberWidth, true);
            }

            // The layout must exist before changePuzzleView, because puzzleView is looked up
            // inside switchToTriPuzzleView.
            switchToTriPuzzleView();
            changePuzzleView();

        } catch (OutOfMemoryError e) {
            // On either caught error, the screen closes with RESULT_OK.
            setResult(RESULT_OK);
            finish();
        } catch (NullPointerException e) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Reloads the picture if the view exists. On OutOfMemoryError it requests garbage collection
     * and retries once; a second OutOfMemoryError is swallowed and the old picture stays.
     */
    private static void changePuzzleView() {
        try {
            if (puzzleView != null) {
                puzzleView.ChangePicture();
            }
        } catch (OutOfMemoryError e) {
            try {
                System.gc();
                puzzleView.ChangePicture();
            } catch (OutOfMemoryError e1) {
            }
        }
    }

    /**
     * Shared entry point for every picture change: the prev, next and level handlers all call it
     * and then invalidate the view.
     */
    public static void SetPicture() {
        changePuzzleView();
        Start.ShowInterstitial();
    }

    private void switchToTriPuzzleView() {
        SetContentViewAD();
        puzzleView = (DotView) findViewById(R.id.puzzle);

        prevButton = findViewById(R.id.prev);
        nextButton = findViewById(R.id.next);
        soundButton = findViewById(R.id.sound);
        // The icon reflects the static SoundIsOn, which may have been set by an earlier instance
        // of this screen.
        if (SoundIsOn) {
            soundButton.setBackgroundResource(R.drawable.sound_on);
        } else {
            soundButton.setBackgroundResource(R.drawable.sound_off);
        }
        levelButton = findViewById(R.id.level);
        languageButton = findViewById(R.id.language);

        // Each of the five buttons becomes a square whose side is one fifth of the screen width.
        ViewGroup.LayoutParams params = prevButton.getLayoutParams();
        params.width = dm.widthPixels / NUMBER_OF_BUTTON;
        params.height = dm.widthPixels / NUMBER_OF_BUTTON;
        params = nextButton.getLayoutParams();
        params.width = dm.widthPixels / NUMBER_OF_BUTTON;
        params.height = dm.widthPixels / NUMBER_OF_BUTTON;
        params = soundButton.getLayoutParams();
        params.width = dm.widthPixels / NUMBER_OF_BUTTON;
        params.height = dm.widthPixels / NUMBER_OF_BUTTON;
        params = levelButton.getLayoutParams();
        params.width = dm.widthPixels / NUMBER_OF_BUTTON;
        params.height = dm.widthPixels / NUMBER_OF_BUTTON;
        params = languageButton.getLayoutParams();
        params.width = dm.widthPixels / NUMBER_OF_BUTTON;
        params.height = dm.widthPixels / NUMBER_OF_BUTTON;

        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops at the first picture. Nothing wraps around.
                if (ActiveInd - 1 >= 0) {
                    ActiveInd--;
                    SetPicture();
                    puzzleView.invalidate();
                }
            }
        });

        soundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SoundIsOn) {
                    soundButton.setBackgroundResource(R.drawable.sound_off);
                    SoundIsOn = false;
                } else {
                    soundButton.setBackgroundResource(R.drawable.sound_on);
                    SoundIsOn = true;
                }
            }
        });

        levelButton.setOnClickListener(new View.OnClickListener() {
                                           public void onClick(View v) {
                                               chooseLevel();
                                           }
                                       }
        );

        languageButton.setOnClickListener(new View.OnClickListener() {
                                              public void onClick(View v) {
                                                  ChooseLang();
                                              }
                                          }
        );

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops at the last picture in Start.Pictures.
                if (ActiveInd + 1 < Start.Pictures.size()) {
                    ActiveInd++;
                    SetPicture();
                    puzzleView.invalidate();
                }
            }
        });
    }

    void ChooseLang() {
        if (!isChooseLang) {
            isChooseLang = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(R.array.language, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialoginterface, int i) {
                    // The choice applies at once and is stored under "Language", the key onCreate
                    // reads. commit writes it synchronously.
                    DotView.SetActiveLanguage(i);
                    Start.editor.putInt("Language", i);
                    Start.editor.commit();
                    isChooseLang = false;
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isChooseLang = false;
                }
            });
            builder.show();
        }
    }

    /**
     * Unlike ChooseLang, this has no guard, so repeated taps can open several dialogs.
     */
    private void chooseLevel() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.difficulty_title)
                .setItems(R.array.difficulty,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialoginterface,
                                    int i) {
                                // Uses the same index-to-dot mapping as onCreate, and the index is
                                // stored under "Level" for the next onCreate.
                                switch (i) {
                                    case 0:
                                        DotView.NUMBER_OF_DOTS = 10;
                                        break;
                                    case 1:
                                        DotView.NUMBER_OF_DOTS = 15;
                                        break;
                                    case 2:
                                        DotView.NUMBER_OF_DOTS = 20;
                                        break;
                                }
                                Start.editor.putInt("Level", i);
                                Start.editor.commit();
                                // Reloads the picture so the new dot count takes effect, which
                                // also triggers an interstitial.
                                SetPicture();
                                puzzleView.invalidate();
                            }
                        }).show();
    }

    @Override
    public void onDestroy() {
        // Ad views are destroyed before the interstitial is shown and before the shared statics
        // are cleared.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (admob_adview != null) {
            admob_adview.destroy();
        }
        Start.ShowInterstitial();
        UnloadBitmaps();
        // Clears the static context reference held on DotView.
        DotView.MyContext = null;
        setResult(RESULT_OK);
        prevButton = null;
        nextButton = null;
        soundButton = null;
        levelButton = null;
        languageButton = null;
        super.onDestroy();
        try {
            paint = null;
            // Recycles each scaled bitmap and nulls its slot. A NullPointerException here, for
            // example when onCreate exited before the arrays were filled, is swallowed and skips
            // the remaining cleanup, including FreeRes.
            for (int i = 0; i < Start.Numbers_blue.size(); i++) {
                DotView.num_blue[i].recycle();
                DotView.num_blue[i] = null;
                DotView.num_red[i].recycle();
                DotView.num_red[i] = null;
                DotView.num_green[i].recycle();
                DotView.num_green[i] = null;
            }
            DotView.num_blue = null;
            DotView.num_red = null;
            DotView.num_green = null;
            puzzleView.FreeRes();
            puzzleView = null;
            System.gc();
        } catch (final NullPointerException e) {
        }
    }

    @Override
    public void onBackPressed() {
        // When Heyzap is the active interstitial provider, HeyzapAds.onBackPressed is still
        // called, through left-to-right evaluation of the condition.
        if (Start.ActiveInterstitialProvider == Start.AD_INTERSTITIAL_PROVIDER.HEYZAP && HeyzapAds.onBackPressed()) {
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // The banner is paused and the timer stopped, so no hint redraws occur while the screen is
        // paused.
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
        // Backgrounds are set again on every resume.
        prevButton.setBackgroundResource(R.drawable.prev);
        nextButton.setBackgroundResource(R.drawable.next);
        levelButton.setBackgroundResource(R.drawable.setting);
        languageButton.setBackgroundResource(R.drawable.language);

        if (SoundIsOn) {
            soundButton.setBackgroundResource(R.drawable.sound_on);
        } else {
            soundButton.setBackgroundResource(R.drawable.sound_off);
        }

        // Restarts the timer that onPause stopped. On the first resume it is called after onCreate
        // has already started it.
        tmr.start();
    }

    /**
     * Passing resource 0 removes each button's background drawable. The null checks cover buttons
     * that were never found or were already cleared.
     */
    private void UnloadBitmaps() {
        if (prevButton != null) {
            prevButton.setBackgroundResource(0);
        }
        if (nextButton != null) {
            nextButton.setBackgroundResource(0);
        }
        if (levelButton != null) {
            levelButton.setBackgroundResource(0);
        }
        if (languageButton != null) {
            languageButton.setBackgroundResource(0);
        }
        if (soundButton != null) {
            soundButton.setBackgroundResource(0);
        }
    }
}
