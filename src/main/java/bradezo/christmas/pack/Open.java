/*
 * Startup activity that fills the shared static settings in ActivityHelper, AppConfig and
 * AppResources with this pack's ad switches, game flags, scales, preference store, drawables,
 * sounds and voice clips, then hands over to the Start activity. All of the work happens in
 * onCreate in a fixed order: ad and game flags, ActivityHelper.init, preferences and fixed
 * resource ids, AppResources.init, then lists looked up by name, and last a check against the
 * stored reward time that can switch ads off. Drawables are resolved by name against
 * AppConfig.packageName, so that value is set before any lookup. Once Start is launched, onResume
 * finishes this activity so it does not stay on the back stack.
 */
package bradezo.christmas.pack;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.bradezo.gamespack.Start;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import n3.ActivityHelper;
import n3.AppConfig;

import r3.AppResources;
import r3.DrawableIds;
import r3.ViewIds;
import r3.LayoutIds;
import r3.ImageIds;

import f5.PackIds;

public class Open extends Activity
{

	/**
	 * Holds the Resources configuration read in onCreate.
	 */
	Configuration configuration;


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Configuration changes go straight to the framework with no handling of their own here.
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Collects drawable ids named startTag followed by 1, 2, 3 and so on, adding each found id to
	 * resIds and stopping at the first number with no drawable. getIdentifier returns 0 for an
	 * unknown name, and that 0 ends the loop. Example: with p1, p2 and p3 present and p4 absent,
	 * loadDrawableIds("p", list) adds three ids and stops at i = 4, so a p5 after that gap is
	 * never reached. Lookups use AppConfig.packageName, which must already be set.
	 */
	private void loadDrawableIds(String startTag, List<Integer> resIds) {
		int i = 1;
		int resId;
		do {
			String resName = startTag + i;
			resId = getResources().getIdentifier(resName, "drawable", AppConfig.packageName);
			// The check keeps the terminating 0 out of the list, so the list holds only ids that
			// resolved.
			if (resId != 0)
			{
				resIds.add(resId);
			}
			i++;
		} while (resId != 0);
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Portrait is fixed and the title bar removed; requestWindowFeature has to run before any
		// content is placed in the window.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		System.gc();

		configuration = getResources().getConfiguration();

		// Ad switches are assigned before ActivityHelper.init runs below; adsEnabled can still be
		// set to false at the end of onCreate by the rewarded-time check.
		ActivityHelper.adsEnabled = true;
		ActivityHelper.bannerEnabled = true;
		ActivityHelper.interstitialEnabled = true;

		ActivityHelper.rewardedEnabled = false;
		// Ad unit and app ids are stored as given in ActivityHelper's static fields.
		ActivityHelper.bannerUnitId = "YOUR_BANNER_AD_UNIT_ID";
		ActivityHelper.interstitialUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

		ActivityHelper.rewardedUnitId = "YOUR_REWARDED_AD_UNIT_ID";
		ActivityHelper.appId = "YOUR_ADMOB_APP_ID";

		// Package name for every getIdentifier lookup in this class and in WordYesNo; it is
		// assigned here, ahead of all drawable lookups further down.
		AppConfig.packageName = "bradezo.christmas.pack";
		AppConfig.imageScale = 2f;
		AppConfig.textScale = 1f;
		AppConfig.premiumVersion = false;

		// Every game flag is set to true, twenty-three in all.
		AppConfig.memoryEnabled = true;
		AppConfig.matchEnabled = true;
		AppConfig.repeatEnabled = true;
		AppConfig.mahjongEnabled = true;
		AppConfig.jigsawEnabled = true;
		AppConfig.rotateEnabled = true;
		AppConfig.puzzleNEnabled = true;
		AppConfig.shapeEnabled = true;
		AppConfig.rotateOnlyEnabled = true;
		AppConfig.dotEnabled = true;

		AppConfig.scratchEnabled = true;
		AppConfig.sokobanEnabled = true;
		AppConfig.pumpkinEnabled = true;
		AppConfig.attackEnabled = true;
		AppConfig.gomokuEnabled = true;
		AppConfig.wordYesNoEnabled = true;
		AppConfig.wordEnabled = true;
		AppConfig.countEnabled = true;
		AppConfig.specificThingEnabled = true;
		AppConfig.sumEnabled = true;
		AppConfig.mathExpressionEnabled = true;
		AppConfig.puzzle2248Enabled = true;
		AppConfig.hexagonEnabled = true;

		// three menu tiles a row
		AppConfig.widthScale = 0.9f;
		AppConfig.heightScale = 0.9f;

		// init receives this activity after the ad and AppConfig fields above are filled, while
		// the AppResources fields are assigned only after it returns.
		ActivityHelper.init(this);

		// prefsName and the file opened by getSharedPreferences use the same literal; the private
		// store and its editor are shared through AppResources, the stored reward time is read
		// from it at the end of onCreate, and WordYesNo keeps its NoLevels count there.
		AppResources.prefsName = "ChristmasPackPrefs";
		AppResources.prefs = getSharedPreferences("ChristmasPackPrefs", MODE_PRIVATE);
		AppResources.prefsEditor = AppResources.prefs.edit();

		AppResources.menuBackground = DrawableIds.menuBackground;
		AppResources.gameBackground = DrawableIds.gameBackground;
		AppResources.dialogBackground = DrawableIds.dialogBackground;

		// The title comes first, followed by six pictures; array order gives each banner image its
		// index.
		AppResources.bannerImages = new Integer[]{ImageIds.title, ImageIds.picture1, ImageIds.picture2, ImageIds.picture3, ImageIds.picture4, ImageIds.picture5, ImageIds.picture6};

		AppResources.startLayout = LayoutIds.startLayout;
		AppResources.startRootId = ViewIds.mainLayout;
		AppResources.buttonBackground = DrawableIds.buttonBackground;
		AppResources.iconBackground = DrawableIds.iconBackground;
		// Popups reuse the dialog background drawable rather than one of their own.
		AppResources.popupBackground = DrawableIds.dialogBackground;

		// menu tiles
		AppResources.memoryBackground = DrawableIds.memoryTile;
		AppResources.matchBackground = DrawableIds.matchTile;
		AppResources.repeatBackground = DrawableIds.repeatTile;
		AppResources.mahjongBackground = DrawableIds.mahjongTile;
		AppResources.jigsawBackground = DrawableIds.jigsawTile;
		AppResources.rotateBackground = DrawableIds.rotateTile;
		AppResources.puzzleNBackground = DrawableIds.puzzleNTile;
		AppResources.shapeBackground = DrawableIds.shapeTile;
		AppResources.rotateOnlyBackground = DrawableIds.rotateOnlyTile;
		AppResources.dotBackground = DrawableIds.dotTile;
		AppResources.scratchBackground = DrawableIds.scratchTile;
		AppResources.sokobanBackground = DrawableIds.sokobanTile;
		AppResources.pumpkinBackground = DrawableIds.pumpkinTile;
		AppResources.attackBackground = DrawableIds.attackTile;
		AppResources.gomokuBackground = DrawableIds.gomokuTile;
		AppResources.wordYesNoBackground = DrawableIds.wordYesNoTile;
		AppResources.wordBackground = DrawableIds.wordTile;
		AppResources.countBackground = DrawableIds.countTile;
		AppResources.specificThingBackground = DrawableIds.specificThingTile;
		AppResources.sumBackground = DrawableIds.sumTile;
		AppResources.mathExpressionBackground = DrawableIds.mathExpressionTile;
		AppResources.puzzle2248Background = DrawableIds.puzzle2248Tile;
		AppResources.hexagonBackground = DrawableIds.hexagonTile;

		// click serves as both clickSound and tapSound, and sound46 and sound47 double as question
		// and answer sounds while also appearing in the sounds list below.
		AppResources.correctSound = PackIds.correct;
		AppResources.winSound = PackIds.win;
		AppResources.clickSound = PackIds.click;
		AppResources.backgroundMusic = PackIds.music;
		AppResources.wrongSound = PackIds.wrong;
		AppResources.tapSound = PackIds.click;
		AppResources.introSound = PackIds.intro;
		AppResources.questionSound = PackIds.sound46;
		AppResources.answerSound = PackIds.sound47;

		AppResources.flipSound = PackIds.flip;
		AppResources.pickSound = PackIds.pick;
		AppResources.paintSound = PackIds.paint;
		AppResources.dropSound = PackIds.drop;
		AppResources.swapSound = PackIds.swap;
		AppResources.starSound = PackIds.star;
		AppResources.matchSound = PackIds.match;
		AppResources.tickSound = PackIds.tick;
		AppResources.eraseSound = PackIds.erase;
		AppResources.bellSound = PackIds.bell;
		AppResources.slideSound = PackIds.slide;
		AppResources.loseSound = PackIds.lose;
		AppResources.whooshSound = PackIds.whoosh;
		AppResources.bounceSound = PackIds.bounce;
		AppResources.chimeSound = PackIds.chime;
		AppResources.jingleSound = PackIds.jingle;
		AppResources.levelUpSound = PackIds.levelUp;
		AppResources.popSound = PackIds.pop;
		AppResources.applauseSound = PackIds.applause;
		AppResources.cheerSound = PackIds.cheer;

		// AppResources.init runs after the preferences, drawables and sound ids above are assigned
		// and before the name-based lists below are built.
		AppResources.init(this);

		// Both ball lists are fresh lists of ball1 to ball11 in order; unlike loadDrawableIds, a
		// missing name here adds 0 instead of ending the list.
		AppResources.ballImages = new ArrayList<Integer>();
		AppResources.ballImages.add(getResources().getIdentifier("ball1", "drawable", AppConfig.packageName));
		AppResources.ballImages.add(getResources().getIdentifier("ball2", "drawable", AppConfig.packageName));
		AppResources.ballImages.add(getResources().getIdentifier("ball3", "drawable", AppConfig.packageName));
		AppResources.ballImages.add(getResources().getIdentifier("ball4", "drawable", AppConfig.packageName));
		AppResources.ballImages.add(getResources().getIdentifier("ball5", "drawable", AppConfig.packageName));
		AppResources.ballImages.add(getResources().getIdentifier("ball6", "drawable", AppConfig.packageName));
		AppResources.ballImages.add(getResources().getIdentifier("ball7", "drawable", AppConfig.packageName));
		AppResources.ballImages.add(getResources().getIdentifier("ball8", "drawable", AppConfig.packageName));
		AppResources.ballImages.add(getResources().getIdentifier("ball9", "drawable", AppConfig.packageName));
		AppResources.ballImages.add(getResources().getIdentifier("ball10", "drawable", AppConfig.packageName));
		AppResources.ballImages.add(getResources().getIdentifier("ball11", "drawable", AppConfig.packageName));

		AppResources.spareBallImages = new ArrayList<Integer>();
		AppResources.spareBallImages.add(getResources().getIdentifier("ball1", "drawable", AppConfig.packageName));
		AppResources.spareBallImages.add(getResources().getIdentifier("ball2", "drawable", AppConfig.packageName));
		AppResources.spareBallImages.add(getResources().getIdentifier("ball3", "drawable", AppConfig.packageName));
		AppResources.spareBallImages.add(getResources().getIdentifier("ball4", "drawable", AppConfig.packageName));
		AppResources.spareBallImages.add(getResources().getIdentifier("ball5", "drawable", AppConfig.packageName));
		AppResources.spareBallImages.add(getResources().getIdentifier("ball6", "drawable", AppConfig.packageName));
		AppResources.spareBallImages.add(getResources().getIdentifier("ball7", "drawable", AppConfig.packageName));
		AppResources.spareBallImages.add(getResources().getIdentifier("ball8", "drawable", AppConfig.packageName));
		AppResources.spareBallImages.add(getResources().getIdentifier("ball9", "drawable", AppConfig.packageName));
		AppResources.spareBallImages.add(getResources().getIdentifier("ball10", "drawable", AppConfig.packageName));
		AppResources.spareBallImages.add(getResources().getIdentifier("ball11", "drawable", AppConfig.packageName));

		// sounds is added to rather than replaced, so these ids follow anything the list already
		// holds; the add order, which is not numeric, gives each clip its index.
		AppResources.sounds.add(PackIds.sound1);
		AppResources.sounds.add(PackIds.sound16);
		AppResources.sounds.add(PackIds.sound25);
		AppResources.sounds.add(PackIds.sound33);
		AppResources.sounds.add(PackIds.sound39);
		AppResources.sounds.add(PackIds.sound46);
		AppResources.sounds.add(PackIds.sound57);
		AppResources.sounds.add(PackIds.sound61);
		AppResources.sounds.add(PackIds.sound2);
		AppResources.sounds.add(PackIds.sound3);
		AppResources.sounds.add(PackIds.sound4);
		AppResources.sounds.add(PackIds.sound5);
		AppResources.sounds.add(PackIds.sound6);
		AppResources.sounds.add(PackIds.sound7);
		AppResources.sounds.add(PackIds.sound8);
		AppResources.sounds.add(PackIds.sound9);
		AppResources.sounds.add(PackIds.sound10);
		AppResources.sounds.add(PackIds.sound11);
		AppResources.sounds.add(PackIds.sound12);
		AppResources.sounds.add(PackIds.sound13);
		AppResources.sounds.add(PackIds.sound14);
		AppResources.sounds.add(PackIds.sound15);
		AppResources.sounds.add(PackIds.sound17);
		AppResources.sounds.add(PackIds.sound18);
		AppResources.sounds.add(PackIds.sound19);
		AppResources.sounds.add(PackIds.sound20);
		AppResources.sounds.add(PackIds.sound21);
		AppResources.sounds.add(PackIds.sound22);
		AppResources.sounds.add(PackIds.sound23);
		AppResources.sounds.add(PackIds.sound24);
		AppResources.sounds.add(PackIds.sound26);
		AppResources.sounds.add(PackIds.sound27);
		AppResources.sounds.add(PackIds.sound28);
		AppResources.sounds.add(PackIds.sound29);
		AppResources.sounds.add(PackIds.sound30);
		AppResources.sounds.add(PackIds.sound31);
		AppResources.sounds.add(PackIds.sound32);
		AppResources.sounds.add(PackIds.sound34);
		AppResources.sounds.add(PackIds.sound35);
		AppResources.sounds.add(PackIds.sound36);
		AppResources.sounds.add(PackIds.sound37);
		AppResources.sounds.add(PackIds.sound38);
		AppResources.sounds.add(PackIds.sound40);
		AppResources.sounds.add(PackIds.sound41);
		AppResources.sounds.add(PackIds.sound42);
		AppResources.sounds.add(PackIds.sound43);
		AppResources.sounds.add(PackIds.sound44);
		AppResources.sounds.add(PackIds.sound45);
		AppResources.sounds.add(PackIds.sound47);
		AppResources.sounds.add(PackIds.sound48);
		AppResources.sounds.add(PackIds.sound49);
		AppResources.sounds.add(PackIds.sound50);
		AppResources.sounds.add(PackIds.sound51);
		AppResources.sounds.add(PackIds.sound52);
		AppResources.sounds.add(PackIds.sound53);
		AppResources.sounds.add(PackIds.sound54);
		AppResources.sounds.add(PackIds.sound55);
		AppResources.sounds.add(PackIds.sound56);
		AppResources.sounds.add(PackIds.sound58);
		AppResources.sounds.add(PackIds.sound59);
		AppResources.sounds.add(PackIds.sound60);
		AppResources.sounds.add(PackIds.sound62);
		AppResources.sounds.add(PackIds.sound63);
		AppResources.sounds.add(PackIds.sound64);
		AppResources.sounds.add(PackIds.sound65);
		AppResources.sounds.add(PackIds.sound66);
		AppResources.sounds.add(PackIds.sound67);
		AppResources.sounds.add(PackIds.sound68);
		AppResources.sounds.add(PackIds.sound69);

		// voices is also added to rather than replaced: this first group runs from voice2 to
		// voice40 leaving out voice12, voice23 and voice34, and those three follow with voice1 and
		// voice41 to voice45 in the second group.
		AppResources.voices.add(PackIds.voice2);
		AppResources.voices.add(PackIds.voice3);
		AppResources.voices.add(PackIds.voice4);
		AppResources.voices.add(PackIds.voice5);
		AppResources.voices.add(PackIds.voice6);
		AppResources.voices.add(PackIds.voice7);
		AppResources.voices.add(PackIds.voice8);
		AppResources.voices.add(PackIds.voice9);
		AppResources.voices.add(PackIds.voice10);
		AppResources.voices.add(PackIds.voice11);
		AppResources.voices.add(PackIds.voice13);
		AppResources.voices.add(PackIds.voice14);
		AppResources.voices.add(PackIds.voice15);
		AppResources.voices.add(PackIds.voice16);
		AppResources.voices.add(PackIds.voice17);
		AppResources.voices.add(PackIds.voice18);
		AppResources.voices.add(PackIds.voice19);
		AppResources.voices.add(PackIds.voice20);
		AppResources.voices.add(PackIds.voice21);
		AppResources.voices.add(PackIds.voice22);
		AppResources.voices.add(PackIds.voice24);
		AppResources.voices.add(PackIds.voice25);
		AppResources.voices.add(PackIds.voice26);
		AppResources.voices.add(PackIds.voice27);
		AppResources.voices.add(PackIds.voice28);
		AppResources.voices.add(PackIds.voice29);
		AppResources.voices.add(PackIds.voice30);
		AppResources.voices.add(PackIds.voice31);
		AppResources.voices.add(PackIds.voice32);
		AppResources.voices.add(PackIds.voice33);
		AppResources.voices.add(PackIds.voice35);
		AppResources.voices.add(PackIds.voice36);
		AppResources.voices.add(PackIds.voice37);
		AppResources.voices.add(PackIds.voice38);
		AppResources.voices.add(PackIds.voice39);
		AppResources.voices.add(PackIds.voice40);

		AppResources.voices.add(PackIds.voice1);
		AppResources.voices.add(PackIds.voice12);
		AppResources.voices.add(PackIds.voice23);
		AppResources.voices.add(PackIds.voice34);
		AppResources.voices.add(PackIds.voice41);
		AppResources.voices.add(PackIds.voice42);
		AppResources.voices.add(PackIds.voice43);
		AppResources.voices.add(PackIds.voice44);
		AppResources.voices.add(PackIds.voice45);

		// The five lists are created fresh before filling, so ids from an earlier run of onCreate
		// are not kept; the catch block repeats the same steps once, and an exception there
		// propagates out of onCreate.
		try {
			AppResources.puzzleImages = new ArrayList<Integer>();
			AppResources.pictureImages = new ArrayList<Integer>();
			AppResources.numberImages = new ArrayList<Integer>();
			AppResources.redNumberImages = new ArrayList<Integer>();
			AppResources.greenNumberImages = new ArrayList<Integer>();

			loadDrawableIds("p", AppResources.puzzleImages);
			loadDrawableIds("img", AppResources.pictureImages);
			loadDrawableIds("n", AppResources.numberImages);
			loadDrawableIds("nred", AppResources.redNumberImages);
			loadDrawableIds("ngreen", AppResources.greenNumberImages);
		}
		catch(Exception e) {
			// free memory and load the lists once more
			System.gc();

			AppResources.puzzleImages = new ArrayList<Integer>();
			AppResources.pictureImages = new ArrayList<Integer>();
			AppResources.numberImages = new ArrayList<Integer>();
			AppResources.redNumberImages = new ArrayList<Integer>();
			AppResources.greenNumberImages = new ArrayList<Integer>();

			loadDrawableIds("p", AppResources.puzzleImages);
			loadDrawableIds("img", AppResources.pictureImages);
			loadDrawableIds("n", AppResources.numberImages);
			loadDrawableIds("nred", AppResources.redNumberImages);
			loadDrawableIds("ngreen", AppResources.greenNumberImages);
		}

		// pictures and sounds the games read
		AppResources.winSounds = new int[]{PackIds.win, PackIds.excellent, PackIds.goodJob, PackIds.great, PackIds.perfect, PackIds.super1, PackIds.wellDone};
		AppResources.dialogLayout = LayoutIds.showTip;
		AppResources.dialogImageId = ViewIds.tipImage;
		AppResources.cardBackImage = DrawableIds.cardBack;
		AppResources.lastLevelBackground = DrawableIds.lastLevel;
		AppResources.gomokuPieceOne = DrawableIds.gomokuPieceOne;
		AppResources.gomokuPieceTwo = DrawableIds.gomokuPieceTwo;
		AppResources.gomokuBoard = DrawableIds.gomokuBoard;
		AppResources.pumpkinButtonBg = DrawableIds.pumpkinBook;
		AppResources.rotButtonBg = DrawableIds.rotBook;
		AppResources.nosButtonBg = DrawableIds.nosBook;
		AppResources.glazaButtonBg = DrawableIds.glazaBook;
		AppResources.resizeIcon = DrawableIds.resizeIcon;
		AppResources.rotateLeftIcon = DrawableIds.rotateLeftIcon;
		AppResources.rotateRightIcon = DrawableIds.rotateRightIcon;
		AppResources.frontIcon = DrawableIds.frontIcon;
		AppResources.deleteIcon = DrawableIds.deleteIcon;

		//checking if rewarded ad has timed out
		Date today = Calendar.getInstance().getTime();

		// Stored reward time in milliseconds; with nothing stored the default 0 makes diff equal
		// to the current epoch time.
		ActivityHelper.lastRewardedTime = AppResources.prefs.getLong("LastRewardedTime", 0);
		// Math.abs measures a stored time later than now by its distance too. Example: with a
		// rewardDuration of 3,600,000 and a reward stored 1,800,000 ms ago, diff is below it and
		// adsEnabled becomes false, overriding the true assigned earlier.
		long diff = Math.abs(today.getTime() - ActivityHelper.lastRewardedTime);

		if(diff < ActivityHelper.rewardDuration) ActivityHelper.adsEnabled = false;

		// Start opens with FLAG_ACTIVITY_NEW_TASK; this activity remains only until its onResume
		// runs.
		Intent intent = new Intent(this, Start.class);
		       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		       startActivity(intent);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Finishing on resume removes this screen once Start has been started from onCreate, so
		// going back from Start does not return here.
		finish();
	}

}
