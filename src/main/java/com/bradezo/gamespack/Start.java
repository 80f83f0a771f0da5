/*
 * Builds the app's game menu. onCreate loads the saved sound flags and each game's level progress
 * from AppResources.prefs into static fields of the game classes. It then shows, animates and
 * sizes one tile for each game that AppConfig enables and hides the others. A tap on a tile
 * reaches onClick, which ignores taps that come within a second of the last one. It then starts
 * either the shared levels screen, with a GameType ordinal under the "Game" extra, or that game's
 * own activity. Static helpers set up, pause, resume and destroy an AdMob banner and play one-shot
 * effects; onDestroy saves the two sound flags and stops the background sound service that
 * onCreate started.
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bradezo.gamespack.ball_color.BallColorMain;
import bradezo.christmas.pack.DotMain;
import com.bradezo.gamespack.gomoku.GomokuMain;
import bradezo.christmas.pack.ThanksgivingAttackMain;
import com.bradezo.gamespack.hexagon.Hexagon;
import com.bradezo.gamespack.mahjong.MahjongMain;
import com.bradezo.gamespack.match.MatchMain;
import com.bradezo.gamespack.math_expression.MathExpressionActivity;
import com.bradezo.gamespack.memory.MemoryMain;
import com.bradezo.gamespack.pumpkin.PumpkinMain;
import bradezo.christmas.pack.PuzzleMain;
import com.bradezo.gamespack.puzzle2248.Puzzle2248Activity;
import com.bradezo.gamespack.puzzle8.Puzzle8Main;
import com.bradezo.gamespack.repeat.RepeatMain;
import com.bradezo.gamespack.rotate.RotateMain;
import com.bradezo.gamespack.rotate_puzzle.RotatePuzzleMain;
import com.bradezo.gamespack.scratch.ScratchMain;
import bradezo.christmas.pack.ShapeMain;
import bradezo.christmas.pack.SokobanMain;
import com.bradezo.gamespack.sum_game.SumActivity;
import com.bradezo.gamespack.words_games.WordMain;
import com.bradezo.gamespack.words_games.WordYesNo;

import java.util.List;

import n3.ActivityHelper;
import n3.AppConfig;
import n3.DisplayUtil;
import n3.ScreenWidthCheck;

import r3.AnimIds;
import r3.AppResources;
import r3.BoolIds;
import r3.DrawableIds;
import r3.LayoutIds;
import r3.StringIds;
import r3.ViewIds;

// menu screen listing the games
public class Start extends Activity implements View.OnClickListener {

    View memoryButton;
    View matchButton;
    View repeatButton;
    View mahjongButton;
    private Button soundButton;
    private Button effectButton;

    Animation zoomInAnim;
    Animation fadeInAnim;
    Animation slideUpAnim;
    Animation spinAnim;
    Animation bounceAnim;
    Configuration config;

    View jigsawButton;
    View rotateButton;
    View puzzleNButton;
    View shapeButton;
    View rotateOnlyButton;

    RelativeLayout mainLayout;

    View dotButton;
    View sokobanButton;

    View scratchButton;
    View pumpkinButton;
    View attackButton;
    View gomokuButton;
    View countButton;
    View wordYesNoButton;
    View wordButton;
    View specificThingButton;
    View sumButton;
    View mathExpressionButton;
    View puzzle2248Button;
    View hexagonButton;

    ScrollView myScrollView;

    /**
     * Static, so the value read in onCreate from BoolIds.tablet stays set for the whole process.
     * In onCreate it picks 90 dp rather than 50 dp for the sound, effect and scroll buttons.
     */
    static boolean isTablet;

    // members the gen-1 games read; onCreate gives them their values from the holders
    public enum AD_BANNER_PROVIDER { ADMOB, HEYZAP, MMEDIA }
    public enum AD_INTERSTITIAL_PROVIDER { ADMOB, HEYZAP, MMEDIA }
    /**
     * Both providers start as ADMOB, and no code in this class assigns them again.
     */
    public static AD_BANNER_PROVIDER ActiveBannerProvider = AD_BANNER_PROVIDER.ADMOB;
    public static AD_INTERSTITIAL_PROVIDER ActiveInterstitialProvider = AD_INTERSTITIAL_PROVIDER.ADMOB;
    public static SharedPreferences settings;
    public static SharedPreferences.Editor editor;
    public static List<Integer> Pictures, Images, Numbers_blue, Numbers_red, Numbers_green;
    public static String AdMobBannerId, MMediaBannerId;
    /**
     * Holds the latest Start instance, assigned in onCreate; getAppContext and ShowInterstitial
     * both use it and see null until the first onCreate has run.
     */
    public static Activity activity;

    /**
     * Returns the Activity itself rather than an application context, and returns null before any
     * Start has been created.
     */
    public static Context getAppContext() {
        return activity;
    }

    /**
     * Delegates the dp width test to ScreenWidthCheck.isAtLeast with the given resources, so
     * callers outside this class can run the same check that picks the banner height.
     */
    public static boolean canFit(int dp, Resources res) {
        return ScreenWidthCheck.isAtLeast(dp, res);
    }

    /**
     * Shows an interstitial through ActivityHelper on the stored Start activity, so it can be
     * called from screens that hold no Activity of their own.
     */
    public static void ShowInterstitial() {
        ActivityHelper.showInterstitial(activity);
    }

    private void onLayoutReady() {}

    /**
     * Sets the content view of the Activity passed as ctx and returns the banner slot height in
     * pixels, or 0 when ads or banners are off. ctx must be an Activity, because it is cast for
     * setContentView, findViewById and finish. bannerLayout must contain a LinearLayout with
     * id ViewIds.adContainer. The given adView, which the caller makes, pauses and destroys, is the
     * banner shown.
     */
    public static int setupBannerAd(int bannerLayout, int defaultLayout, AdView adView, Context ctx) {
        // Stays 0 when ads or banners are switched off, so callers can subtract the returned value
        // from the space they lay out without a special case.
        int adViewHeight = 0;

        if (ActivityHelper.adsEnabled && ActivityHelper.bannerEnabled) {
            try {

                // The default slot is 50 dp, converted to pixels with the device density; at
                // density 2.0 this gives 100 px.
                adViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                        ctx.getResources().getDisplayMetrics());

                // The wider test runs first, so a screen that passes both the 728 and 480 checks
                // gets 90 dp. At density 2.0 the results are 180 px for 728 or wider, 120 px for
                // 480 or wider, and 100 px otherwise.
                if (ScreenWidthCheck.isAtLeast(728, ctx.getResources())) {
                    adViewHeight =
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
                                    ctx.getResources().getDisplayMetrics());
                } else if (ScreenWidthCheck.isAtLeast(480, ctx.getResources())) {
                    adViewHeight =
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                                    ctx.getResources().getDisplayMetrics());
                }

                ((Activity) ctx).setContentView(bannerLayout);


                // The ad itself is always the standard BANNER size; the computed height only sets
                // the container slot around it.
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(ActivityHelper.bannerUnitId);

                // This lookup only works because bannerLayout was set as the content view just
                // above. A layout without ViewIds.adContainer yields null, and the resulting
                // exception lands in the catch, which finishes the Activity.
                final LinearLayout adContainer =
                        (LinearLayout) ((Activity) ctx).findViewById(ViewIds.adContainer);
                adContainer.addView(adView);
                // The container's existing params object is changed in place, so the next layout
                // pass gives it adViewHeight pixels.
                LayoutParams params = adContainer.getLayoutParams();
                params.height = adViewHeight;

                // A default request with no extra targeting; loadAd returns at once and the ad
                // fills in later.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

            } catch (Exception exception) {
                ((Activity) ctx).finish();
            }

        } else {
            ((Activity) ctx).setContentView(defaultLayout);
        }


        // If the catch ran after the height was computed, the computed height is still returned
        // even though the Activity is finishing.
        return adViewHeight;
    }

    // Pause AdMob ad.
    public static void pauseAd(AdView adView) {
        // The null checks let a caller pass an AdView it never made, for example when ads are off,
        // without guarding each lifecycle call.
        if (adView != null) {
            adView.pause();
        }
    }

    // Resume AdMob ad.
    public static void resumeAd(AdView adView) {
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Callers should call this from their own onDestroy, after which the AdView must not be
     * resumed again.
     */
    public static void destroyAd(AdView adView) {
        if (adView != null) {
            adView.destroy();
        }
    }

    /** Plays a sound effect once, when effects are on; the player releases itself when done. */
    public static void playEffect(Context ctx, int sound) {
        // The flag is read on every call, so toggling effectButton takes effect from the next
        // sound without any other step.
        if (AppResources.effectOn) {
            // MediaPlayer.create returns null when the resource cannot be prepared; in that case
            // the sound is silently skipped.
            MediaPlayer player = MediaPlayer.create(ctx, sound);
            if (player != null) {
                // Each call makes its own player, and the completion listener releases it, so
                // overlapping effects each clean up independently.
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
        }
    }

    /**
     * Both hooks have empty bodies; onStart and onStop call them.
     */
    public static void releaseResources() {}
    public static void restoreResources() {}

    /**
     * Only ordinal() of these values is sent as the "Game" extra to levels. Reordering or
     * inserting a value therefore changes which int each tile sends; for example, MEMORY sends 0
     * and COUNT sends 11.
     */
    public enum GameType {
        MEMORY, JIGSAW, ROTATE, SHAPE, MATCH, REPEAT, SOCOBAN, ATTACK, MAHJONG, PUZZLE_N, ROTATE_ONLY, COUNT
    }

    /**
     * Shown from onKeyDown when Back is pressed, in place of the default finish.
     */
    public void showExitDialog() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);


        dlg.setMessage(getString(StringIds.exitMessage));
        // Not cancelable, so Back or a tap outside cannot dismiss it; only Yes or No closes it.
        dlg.setCancelable(false);
        dlg.setPositiveButton(getString(StringIds.yesLabel), (dialog, which) -> {
            // The flag is set before finish, so code that checks AppConfig.exitRequested after
            // this screen closes sees the exit choice.
            AppConfig.exitRequested = true;
            Start.this.finish();
        });
        // No just cancels the dialog and leaves the menu running.
        dlg.setNegativeButton(getString(StringIds.noLabel), (dialog, which) -> dialog.cancel());
        dlg.create().show();
    }

    @Override
    public void onClick(View button) {
        // Asks the VM to collect garbage before a game screen is built; it runs even for taps that
        // the check below then ignores.
        System.gc();

        // ignore clicks within a second of the last handled one
        if (SystemClock.elapsedRealtime() - ActivityHelper.lastClickTime < 1000) {
            return;
        }

        // Example: a tap is handled at 5000 ms of elapsed time. A tap at 5600 ms gives 600 < 1000
        // and is dropped; a tap at 6200 ms gives 1200, is handled, and moves the mark to 6200. The
        // time is stored in ActivityHelper, so the window is shared with any other code that reads
        // it.
        ActivityHelper.lastClickTime = SystemClock.elapsedRealtime();

        // One if/else chain on the view id; each tile matches exactly one branch, and an id that
        // matches none does nothing.
        if (button.getId() == ViewIds.memoryButton) {
            // Level-based games all open the same levels activity, which receives the GameType
            // ordinal under "Game" to know which game to list.
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.MEMORY.ordinal());
            startActivity(intent);
        } else if (button.getId() == ViewIds.matchButton) {
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.MATCH.ordinal());
            startActivity(intent);
        } else if (button.getId() == ViewIds.repeatButton) {
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.REPEAT.ordinal());
            startActivity(intent);
        } else if (button.getId() == ViewIds.mahjongButton) {
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.MAHJONG.ordinal());
            startActivity(intent);
        } else if (button.getId() == ViewIds.jigsawButton) {
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.JIGSAW.ordinal());
            startActivity(intent);
        } else if (button.getId() == ViewIds.rotateButton) {
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.ROTATE.ordinal());
            startActivity(intent);
        } else if (button.getId() == ViewIds.puzzleNButton) {
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.PUZZLE_N.ordinal());
            startActivity(intent);
        } else if (button.getId() == ViewIds.shapeButton) {
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.SHAPE.ordinal());
            startActivity(intent);
        } else if (button.getId() == ViewIds.rotateOnlyButton) {
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.ROTATE_ONLY.ordinal());
            startActivity(intent);
        } else if (button.getId() == ViewIds.dotButton) {

            // Games without a shared levels screen are started directly and carry no extra.
            Intent intent = new Intent(this, DotMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else if (button.getId() == ViewIds.scratchButton) {

            Intent intent = new Intent(this, ScratchMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else if (button.getId() == ViewIds.pumpkinButton) {
            Intent intent = new Intent(this, PumpkinMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else if (button.getId() == ViewIds.attackButton) {

            // Attack goes through levels with the ATTACK ordinal, even though its tile sits among
            // the direct-launch games.
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.ATTACK.ordinal());
            startActivity(intent);
        } else if (button.getId() == ViewIds.gomokuButton) {

            Intent intent = new Intent(this, GomokuMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else if (button.getId() == ViewIds.countButton) {

            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.COUNT.ordinal());
            startActivity(intent);
        } else if (button.getId() == ViewIds.wordYesNoButton) {

            Intent intent = new Intent(this, WordYesNo.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else if (button.getId() == ViewIds.wordButton) {

            Intent intent = new Intent(this, WordMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else if (button.getId() == ViewIds.sokobanButton) {

            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", GameType.SOCOBAN.ordinal());
            startActivity(intent);
        } else if (button.getId() == ViewIds.specificThingButton) {
            Intent intent = new Intent(this, IsSpecificThing.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else if (button.getId() == ViewIds.puzzle2248Button) {
            Intent intent = new Intent(this, Puzzle2248Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else if (button.getId() == ViewIds.sumButton) {
            Intent intent = new Intent(this, SumActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (button.getId() == ViewIds.mathExpressionButton) {
            Intent intent = new Intent(this, MathExpressionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (button.getId() == ViewIds.hexagonButton) {
            // Last branch; a new tile needs its own branch here as well as its setup in onCreate,
            // or taps on it are ignored.
            Intent intent = new Intent(this, Hexagon.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the menu to portrait, turned by the sensor, so the column-width math below always
        // uses the portrait width.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // requestWindowFeature must run before any content is set, which is why it comes ahead of
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        System.gc();

        // AppResources.prefs must already exist here. Both flags default to true, so a first run
        // starts with sound and effects on.
        AppResources.soundOn = AppResources.prefs.getBoolean("SoundIsOn", true);
        AppResources.effectOn = AppResources.prefs.getBoolean("EffectIsOn", true);

        // These static copies point at the same objects that AppResources and ActivityHelper hold,
        // so code that reads Start.settings or Start.Pictures sees the same data.
        activity = this;
        settings = AppResources.prefs;
        editor = AppResources.prefsEditor;
        Pictures = AppResources.pictureImages;
        Images = AppResources.puzzleImages;
        Numbers_blue = AppResources.numberImages;
        Numbers_red = AppResources.redNumberImages;
        Numbers_green = AppResources.greenNumberImages;
        AdMobBannerId = ActivityHelper.bannerUnitId;

        config = getResources().getConfiguration();

        // The layout must be set before the findViewById calls below, or every lookup returns
        // null. The sound service is started here and stopped in onDestroy.
        setContentView(LayoutIds.startLayout);
        startService(new Intent(this, BackgroundSoundService.class));

        isTablet = getResources().getBoolean(BoolIds.tablet);

        // One best score per Memory level. The key is 1-based, so index 0 reads
        // "MemoryBestScoreLevel1"; a missing key gives 0.
        MemoryMain.bestScore = new int[MemoryMain.level.length];
        MemoryMain.lastOpenLevel =
                AppResources.prefs.getInt("MemoryLastOpenLevel", 0);
        for (int level = 0; level < MemoryMain.level.length; ++level) {
            MemoryMain.bestScore[level] =
                    AppResources.prefs.getInt("MemoryBestScoreLevel" + (level + 1), 0);
        }
        // Same scheme for Match, sized by the number of layouts, with keys such as
        // "MatchBestScoreLevel1".
        MatchMain.bestScores = new int[MatchMain.layout.length];
        MatchMain.lastOpenLevel =
                AppResources.prefs.getInt("MatchLastOpenLevel", 0);
        for (int level = 0; level < MatchMain.layout.length; ++level) {
            MatchMain.bestScores[level] =
                    AppResources.prefs.getInt("MatchBestScoreLevel" + (level + 1), 0);
        }

        // Each game's progress is a single highest-open-level index; a game never played reads 0.
        RepeatMain.lastOpenLevel =
                AppResources.prefs.getInt("RepeatLastOpenLevel", 0);
        MahjongMain.maxOpenLevel =
                AppResources.prefs.getInt("MahjongLastOpenLevel", 0);

        PuzzleMain.LastOpenLevel = AppResources.prefs.getInt("JigsawLastOpenLevel", 0);
        RotatePuzzleMain.highestLevel = AppResources.prefs.getInt("RotateJigsawLastOpenLevel", 0);
        ShapeMain.LastOpenLevel = AppResources.prefs.getInt("ShapeLastOpenLevel", 0);
        RotateMain.maxLevel = AppResources.prefs.getInt("RotateLastOpenLevel", 0);
        SokobanMain.LastOpenLevel = AppResources.prefs.getInt("SokobanLastOpenLevel", 0);
        ThanksgivingAttackMain.LastOpenLevel = AppResources.prefs.getInt("AttackLastOpenLevel", 0);
        BallColorMain.lastOpenLevel = AppResources.prefs.getInt("CountLastOpenLevel", 0);
        Puzzle8Main.maxLevel = AppResources.prefs.getInt("Puzzle8LastOpenLevel", 0);

        // Five animations are loaded once and shared, so several tiles run the same Animation
        // instance in a rotating order.
        zoomInAnim = AnimationUtils.loadAnimation(this, AnimIds.zoomIn);
        fadeInAnim = AnimationUtils.loadAnimation(this, AnimIds.fadeIn);
        slideUpAnim = AnimationUtils.loadAnimation(this, AnimIds.slideUp);
        spinAnim = AnimationUtils.loadAnimation(this, AnimIds.spin);
        bounceAnim = AnimationUtils.loadAnimation(this, AnimIds.bounce);

        mainLayout = findViewById(ViewIds.mainLayout);


        // Each tile follows one pattern. An enabled tile gets the click listener and an animation;
        // a disabled one is set to GONE and gets nothing else, so the later background and size
        // blocks must check the same flag.
        memoryButton = findViewById(ViewIds.memoryButton);
        if (AppConfig.memoryEnabled) {
            memoryButton.setOnClickListener(this);
            memoryButton.startAnimation(zoomInAnim);
        } else {
            // GONE, unlike INVISIBLE, frees the tile's space, so the remaining tiles close up in
            // the layout.
            memoryButton.setVisibility(View.GONE);
        }

        matchButton = findViewById(ViewIds.matchButton);
        if (AppConfig.matchEnabled) {
            matchButton.setOnClickListener(this);
            matchButton.startAnimation(fadeInAnim);
        } else {
            matchButton.setVisibility(View.GONE);
        }

        repeatButton = findViewById(ViewIds.repeatButton);
        if (AppConfig.repeatEnabled) {
            repeatButton.setOnClickListener(this);
            repeatButton.startAnimation(slideUpAnim);
        } else {
            repeatButton.setVisibility(View.GONE);
        }

        mahjongButton = findViewById(ViewIds.mahjongButton);
        if (AppConfig.mahjongEnabled) {
            mahjongButton.setOnClickListener(this);
            mahjongButton.startAnimation(spinAnim);
        } else {
            mahjongButton.setVisibility(View.GONE);
        }

        jigsawButton = findViewById(ViewIds.jigsawButton);
        if (AppConfig.jigsawEnabled) {
            jigsawButton.setOnClickListener(this);
            jigsawButton.startAnimation(bounceAnim);
        } else {
            jigsawButton.setVisibility(View.GONE);
        }

        rotateButton = findViewById(ViewIds.rotateButton);
        if (AppConfig.rotateEnabled) {
            rotateButton.setOnClickListener(this);
            rotateButton.startAnimation(zoomInAnim);
        } else {
            rotateButton.setVisibility(View.GONE);
        }

        puzzleNButton = findViewById(ViewIds.puzzleNButton);
        if (AppConfig.puzzleNEnabled) {
            puzzleNButton.setOnClickListener(this);
            puzzleNButton.startAnimation(fadeInAnim);
        } else {
            puzzleNButton.setVisibility(View.GONE);
        }

        shapeButton = findViewById(ViewIds.shapeButton);
        if (AppConfig.shapeEnabled) {
            shapeButton.setOnClickListener(this);
            shapeButton.startAnimation(slideUpAnim);
        } else {
            shapeButton.setVisibility(View.GONE);
        }

        rotateOnlyButton = findViewById(ViewIds.rotateOnlyButton);
        if (AppConfig.rotateOnlyEnabled) {
            rotateOnlyButton.setOnClickListener(this);
            rotateOnlyButton.startAnimation(spinAnim);
        } else {
            rotateOnlyButton.setVisibility(View.GONE);
        }


        dotButton = findViewById(ViewIds.dotButton);
        if (AppConfig.dotEnabled) {
            dotButton.setOnClickListener(this);
            dotButton.startAnimation(bounceAnim);
        } else {
            dotButton.setVisibility(View.GONE);
        }

        scratchButton = findViewById(ViewIds.scratchButton);
        if (AppConfig.scratchEnabled) {
            scratchButton.setOnClickListener(this);
            scratchButton.startAnimation(zoomInAnim);
        } else {
            scratchButton.setVisibility(View.GONE);
        }

        sokobanButton = findViewById(ViewIds.sokobanButton);
        if (AppConfig.sokobanEnabled) {
            sokobanButton.setOnClickListener(this);
            sokobanButton.startAnimation(fadeInAnim);
        } else {
            sokobanButton.setVisibility(View.GONE);
        }

        pumpkinButton = findViewById(ViewIds.pumpkinButton);
        if (AppConfig.pumpkinEnabled) {
            pumpkinButton.setOnClickListener(this);
            pumpkinButton.startAnimation(slideUpAnim);
        } else {
            pumpkinButton.setVisibility(View.GONE);
        }

        attackButton = findViewById(ViewIds.attackButton);
        if (AppConfig.attackEnabled) {
            attackButton.setOnClickListener(this);
            attackButton.startAnimation(spinAnim);
        } else {
            attackButton.setVisibility(View.GONE);
        }

        gomokuButton = findViewById(ViewIds.gomokuButton);
        if (AppConfig.gomokuEnabled) {
            gomokuButton.setOnClickListener(this);
            gomokuButton.startAnimation(bounceAnim);
        } else {
            gomokuButton.setVisibility(View.GONE);
        }

        wordYesNoButton = findViewById(ViewIds.wordYesNoButton);
        if (AppConfig.wordYesNoEnabled) {
            wordYesNoButton.setOnClickListener(this);
            wordYesNoButton.startAnimation(zoomInAnim);
        } else {
            wordYesNoButton.setVisibility(View.GONE);
        }

        wordButton = findViewById(ViewIds.wordButton);
        if (AppConfig.wordEnabled) {
            wordButton.setOnClickListener(this);
            wordButton.startAnimation(fadeInAnim);
        } else {
            wordButton.setVisibility(View.GONE);
        }

        countButton = findViewById(ViewIds.countButton);
        if (AppConfig.countEnabled) {
            countButton.setOnClickListener(this);
            countButton.startAnimation(slideUpAnim);
        } else {
            countButton.setVisibility(View.GONE);
        }

        specificThingButton = findViewById(ViewIds.specificThingButton);
        if (AppConfig.specificThingEnabled) {
            specificThingButton.setOnClickListener(this);
            specificThingButton.startAnimation(spinAnim);
        } else {
            specificThingButton.setVisibility(View.GONE);
        }
        sumButton = findViewById(ViewIds.sumButton);
        if (AppConfig.sumEnabled) {
            sumButton.setOnClickListener(this);
            sumButton.startAnimation(bounceAnim);
        } else {
            sumButton.setVisibility(View.GONE);
        }
        mathExpressionButton = findViewById(ViewIds.mathExpressionButton);
        if (AppConfig.mathExpressionEnabled) {
            mathExpressionButton.setOnClickListener(this);
            mathExpressionButton.startAnimation(spinAnim);
        } else {
            mathExpressionButton.setVisibility(View.GONE);
        }
        puzzle2248Button = findViewById(ViewIds.puzzle2248Button);
        if (AppConfig.puzzle2248Enabled) {
            puzzle2248Button.setOnClickListener(this);
            puzzle2248Button.startAnimation(spinAnim);
        } else {
            puzzle2248Button.setVisibility(View.GONE);
        }

        hexagonButton = findViewById(ViewIds.hexagonButton);
        if (AppConfig.hexagonEnabled) {
            hexagonButton.setOnClickListener(this);
            hexagonButton.startAnimation(bounceAnim);
        } else {
            hexagonButton.setVisibility(View.GONE);
        }

        // Backgrounds come from AppResources, and only enabled tiles get one, matching the flags
        // tested above.
        if (AppConfig.memoryEnabled) {
            memoryButton.setBackgroundResource(AppResources.memoryBackground);
        }
        if (AppConfig.matchEnabled) {
            matchButton.setBackgroundResource(AppResources.matchBackground);
        }
        if (AppConfig.repeatEnabled) {
            repeatButton.setBackgroundResource(AppResources.repeatBackground);
        }
        if (AppConfig.mahjongEnabled) {
            mahjongButton.setBackgroundResource(AppResources.mahjongBackground);
        }
        if (AppConfig.jigsawEnabled) {
            jigsawButton.setBackgroundResource(AppResources.jigsawBackground);
        }
        if (AppConfig.rotateEnabled) {
            rotateButton.setBackgroundResource(AppResources.rotateBackground);
        }
        if (AppConfig.puzzleNEnabled) {
            puzzleNButton.setBackgroundResource(AppResources.puzzleNBackground);
        }
        if (AppConfig.shapeEnabled) {
            shapeButton.setBackgroundResource(AppResources.shapeBackground);
        }
        if (AppConfig.rotateOnlyEnabled) {
            rotateOnlyButton.setBackgroundResource(AppResources.rotateOnlyBackground);
        }
        if (AppConfig.dotEnabled) {
            dotButton.setBackgroundResource(AppResources.dotBackground);
        }
        if (AppConfig.scratchEnabled) {
            scratchButton.setBackgroundResource(AppResources.scratchBackground);
        }
        if (AppConfig.attackEnabled) {
            attackButton.setBackgroundResource(AppResources.attackBackground);
        }
        if (AppConfig.gomokuEnabled) {
            gomokuButton.setBackgroundResource(AppResources.gomokuBackground);
        }
        if (AppConfig.sokobanEnabled) {
            sokobanButton.setBackgroundResource(AppResources.sokobanBackground);
        }
        if (AppConfig.countEnabled) {
            countButton.setBackgroundResource(AppResources.countBackground);
        }
        if (AppConfig.wordYesNoEnabled) {
            wordYesNoButton.setBackgroundResource(AppResources.wordYesNoBackground);
        }
        if (AppConfig.pumpkinEnabled) {
            pumpkinButton.setBackgroundResource(AppResources.pumpkinBackground);
        }
        if (AppConfig.wordEnabled) {
            wordButton.setBackgroundResource(AppResources.wordBackground);
        }

        // The menu background is applied whatever games are enabled.
        mainLayout.setBackgroundResource(AppResources.menuBackground);

        if (AppConfig.specificThingEnabled) {
            specificThingButton.setBackgroundResource(AppResources.specificThingBackground);
        }

        if (AppConfig.sumEnabled) {
            sumButton.setBackgroundResource(AppResources.sumBackground);
        }

        if (AppConfig.mathExpressionEnabled) {
            mathExpressionButton.setBackgroundResource(AppResources.mathExpressionBackground);
        }
        if (AppConfig.puzzle2248Enabled) {
            puzzle2248Button.setBackgroundResource(AppResources.puzzle2248Background);
        }
        if (AppConfig.hexagonEnabled) {
            hexagonButton.setBackgroundResource(AppResources.hexagonBackground);
        }
        // The base cell is one third of the screen width; for example, 1080 px gives 360. Each
        // tile is then that width times AppConfig.widthScale and heightScale, so with a scale of
        // 0.9 a tile is 324 px, truncated by the int cast.
        int width = DisplayUtil.getMetrics(getWindowManager()).widthPixels / 3;

        // These params are changed in place before the first layout pass, so the tiles appear at
        // this size from the start.
        if (AppConfig.memoryEnabled) {
            LayoutParams params = memoryButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }

        if (AppConfig.matchEnabled) {
            LayoutParams params = matchButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }

        if (AppConfig.repeatEnabled) {
            LayoutParams params = repeatButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }

        if (AppConfig.mahjongEnabled) {
            LayoutParams params = mahjongButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }

        if (AppConfig.jigsawEnabled) {
            LayoutParams params = jigsawButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }


        if (AppConfig.rotateEnabled) {
            LayoutParams params = rotateButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }

        if (AppConfig.puzzleNEnabled) {
            LayoutParams params = puzzleNButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }

        if (AppConfig.shapeEnabled) {
            LayoutParams params = shapeButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }

        if (AppConfig.rotateOnlyEnabled) {
            LayoutParams params = rotateOnlyButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }

        if (AppConfig.dotEnabled) {
            LayoutParams params = dotButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }

        if (AppConfig.scratchEnabled) {
            LayoutParams params = scratchButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }

        if (AppConfig.sokobanEnabled) {
            LayoutParams params = sokobanButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }

        if (AppConfig.pumpkinEnabled) {
            LayoutParams params = pumpkinButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }

        if (AppConfig.attackEnabled) {
            LayoutParams params = attackButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }

        if (AppConfig.wordYesNoEnabled) {
            LayoutParams params = wordYesNoButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }

        if (AppConfig.wordEnabled) {
            LayoutParams params = wordButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }

        if (AppConfig.countEnabled) {
            LayoutParams params = countButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }

        if (AppConfig.gomokuEnabled) {
            LayoutParams params = gomokuButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }

        if (AppConfig.specificThingEnabled) {
            LayoutParams params = specificThingButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);

        }

        if (AppConfig.sumEnabled) {
            LayoutParams params = sumButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);

        }

        if (AppConfig.mathExpressionEnabled) {
            LayoutParams params = mathExpressionButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }

        if (AppConfig.puzzle2248Enabled) {
            LayoutParams params = puzzle2248Button.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }

        if (AppConfig.hexagonEnabled) {
            LayoutParams params = hexagonButton.getLayoutParams();
            params.width = (int) (width * AppConfig.widthScale);
            params.height = (int) (width * AppConfig.heightScale);
        }
        // The icon shows the flag read from preferences above.
        soundButton = findViewById(ViewIds.soundButton);
        if (AppResources.soundOn) {
            soundButton.setBackgroundResource(DrawableIds.soundOnIcon);
        } else {
            soundButton.setBackgroundResource(DrawableIds.soundOffIcon);
        }
        // The toggle only changes the in-memory flag and icon; the value reaches preferences in
        // onDestroy.
        soundButton.setOnClickListener((View button) -> {
            if (AppResources.soundOn) {
                soundButton.setBackgroundResource(DrawableIds.soundOffIcon);
                AppResources.soundOn = false;
            } else {
                soundButton.setBackgroundResource(DrawableIds.soundOnIcon);
                AppResources.soundOn = true;
            }
        });

        // The sound button is hidden, but its params are still sized: 90 dp on tablets, 50 dp
        // otherwise, which is 100 px at density 2.0.
        LayoutParams params = soundButton.getLayoutParams();
        soundButton.setVisibility(View.GONE);
        if (isTablet) {
            params.width = params.height =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
                            getResources().getDisplayMetrics());
        } else {
            params.width = params.height =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                            getResources().getDisplayMetrics());
        }
        // onLayoutReady has an empty body; the sizing after it repeats the values just set.
        onLayoutReady();
        if (isTablet) {
            params.width = params.height =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
                            getResources().getDisplayMetrics());
        } else {
            params.width = params.height =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                            getResources().getDisplayMetrics());
        }

        // sound effect
        effectButton = findViewById(ViewIds.effectButton);
        // Same scheme as the sound button, driven by AppResources.effectOn, the flag that
        // playEffect checks.
        if (AppResources.effectOn) {
            effectButton.setBackgroundResource(DrawableIds.effectOnIcon);
        } else {
            effectButton.setBackgroundResource(DrawableIds.effectOffIcon);
        }
        // Flipping the flag here silences or enables every later playEffect call at once.
        effectButton.setOnClickListener((View button) -> {
            if (AppResources.effectOn) {
                effectButton.setBackgroundResource(DrawableIds.effectOffIcon);
                AppResources.effectOn = false;
            } else {
                effectButton.setBackgroundResource(DrawableIds.effectOnIcon);
                AppResources.effectOn = true;
            }
        });

        params = effectButton.getLayoutParams();
        if (isTablet) {
            params.width = params.height =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
                            getResources().getDisplayMetrics());
        } else {
            params.width = params.height =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                            getResources().getDisplayMetrics());
        }

        // scrolling
        myScrollView = findViewById(ViewIds.scrollView);

        // The scroll button moves the menu down by two tile rows per tap.
        Button scrollDownButton = findViewById(ViewIds.scrollDownButton);
        scrollDownButton.setBackgroundResource(DrawableIds.scrollDownIcon);
        scrollDownButton.setOnClickListener((View button) -> {

            // Scrolls by two thirds of the screen width: at 1080 px wide, (1080 / 3) * 2 = 720 px,
            // which is two base cells.
            myScrollView.scrollBy(0,
                    (DisplayUtil.getMetrics(getWindowManager()).widthPixels / 3) * 2);
        });
        params = scrollDownButton.getLayoutParams();
        // The three control buttons reuse the shared tile animations; the hidden sound button runs
        // slideUpAnim too.
        soundButton.startAnimation(slideUpAnim);
        effectButton.startAnimation(spinAnim);
        scrollDownButton.startAnimation(zoomInAnim);
        if (isTablet) {
            params.width = params.height =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
                            getResources().getDisplayMetrics());
        } else {
            params.width = params.height =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                            getResources().getDisplayMetrics());
        }

        // Pre-allocates the Memory, Match and Repeat grids at their initial sizes and scales the
        // two result images. Any Exception falls through to the fallback sizes below.
        try {

            // Grids are indexed [columns][rows] for Memory and [rows][columns] for Match and
            // Repeat, following each class's own constants.
            MemoryMain.cards =
                    new MemoryMain.CardState[MemoryMain.initNCol][MemoryMain.initNRow];
            MemoryMain.cardIndex = new int[MemoryMain.initNCol][MemoryMain.initNRow];
            MatchMain.tiles = new MatchMain.TileState[MatchMain.maxRows][MatchMain.maxColumns];
            MatchMain.faces = new int[MatchMain.maxRows][MatchMain.maxColumns];
            RepeatMain.cellStates =
                    new RepeatMain.ButtonState[RepeatMain.gridRows][RepeatMain.gridColumns];
            RepeatMain.cardIds = new int[RepeatMain.gridRows][RepeatMain.gridColumns];

            try {
                // The win and game-over images are scaled to a square half the screen width; at
                // 1080 px that is 540 by 540.
                AppResources.winImage = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(), DrawableIds.winImage),
                        DisplayUtil.getMetrics(getWindowManager()).widthPixels / 2,
                        DisplayUtil.getMetrics(getWindowManager()).widthPixels / 2, true);
                AppResources.gameOverImage = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(), DrawableIds.gameOverImage),
                        DisplayUtil.getMetrics(getWindowManager()).widthPixels / 2,
                        DisplayUtil.getMetrics(getWindowManager()).widthPixels / 2, true);

            } catch (OutOfMemoryError error) {
                // OutOfMemoryError is an Error, not an Exception, so it is caught here rather than
                // by the outer catch. One collection and one retry are tried.
                System.gc();

                try {
                    AppResources.winImage = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(getResources(),
                                    DrawableIds.winImage),
                            DisplayUtil.getMetrics(getWindowManager()).widthPixels / 2,
                            DisplayUtil.getMetrics(getWindowManager()).widthPixels / 2, true);
                    AppResources.gameOverImage = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(getResources(),
                                    DrawableIds.gameOverImage),
                            DisplayUtil.getMetrics(getWindowManager()).widthPixels / 2,
                            DisplayUtil.getMetrics(getWindowManager()).widthPixels / 2, true);
                } catch (OutOfMemoryError error1) {
                    // A second out-of-memory failure closes the menu rather than continuing
                    // without the images.
                    finish();
                }
            }
        } catch (Exception exception) {
            // Only the Memory and Match arrays are rebuilt, using the sizes of their last level
            // entries.
            System.gc();

            // Uses [0] and [1] of the last level entry; for example, a last entry of {6, 8} gives
            // a 6 by 8 card grid.
            MemoryMain.cards = new MemoryMain.CardState[MemoryMain.level[MemoryMain.level.length
                    - 1][0]][MemoryMain.level[MemoryMain.level.length - 1][1]];
            MemoryMain.cardIndex = new int[MemoryMain.level[MemoryMain.level.length
                    - 1][0]][MemoryMain.level[MemoryMain.level.length - 1][1]];
            MatchMain.tiles = new MatchMain.TileState[MatchMain.layout[MatchMain.layout.length
                    - 1][0]][MatchMain.layout[MatchMain.layout.length - 1][1]];
            MatchMain.faces = new int[MatchMain.layout[MatchMain.layout.length
                    - 1][0]][MatchMain.layout[MatchMain.layout.length - 1][1]];
        }
    }

    @Override
    public void onDestroy() {

        // Both flags are saved whether or not they changed, so the next onCreate reads the last
        // toggle state.
        AppResources.prefsEditor.putBoolean("SoundIsOn", AppResources.soundOn);
        AppResources.prefsEditor.putBoolean("EffectIsOn", AppResources.effectOn);
        // commit writes synchronously, so the flags are on disk before the service stops and the
        // Activity is torn down.
        AppResources.prefsEditor.commit();
        stopService(new Intent(this, BackgroundSoundService.class));
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed by returning true, so the Activity is finished only through the
        // dialog's Yes button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs after super.onStart; it pairs with releaseResources in onStop.
        restoreResources();
    }

    @Override
    public void onStop() {
        super.onStop();

        releaseResources();
    }
}
