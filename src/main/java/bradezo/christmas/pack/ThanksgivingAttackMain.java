/*
 * Sets up the chain-reaction ball game screen. onCreate places a banner ad chosen by
 * Start.ActiveBannerProvider, loads the eleven ball drawables into big and small bitmaps sized
 * from the screen width, and reads the current level row. Every field that the game thread and
 * ThanksgivingAttackObj read is static, so the activity, the thread and the balls share one copy.
 * Move2NextLevel and LoadLevel are called from the drawing thread; they reset the counters from
 * the level table and restart the thread. onDestroy stops the thread, releases the bitmaps and
 * ads, and saves LastOpenLevel through Start.editor.
 */
package bradezo.christmas.pack;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.HeyzapAds;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;

import java.util.ArrayList;
import java.util.List;

import bradezo.christmas.pack.library.GetScreenResolution;
import bradezo.christmas.pack.library.Music;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.levels;

public class ThanksgivingAttackMain extends Activity {

    /**
     * Drawable ids of the ball images. Its size fixes the length of both bitmap arrays and the
     * range that ThanksgivingAttackObj.randomPumpkin draws from.
     */
    public static List<Integer> pumpkins;
    public static Paint paint;
    /**
     * bSize-square images, indexed like pumpkins, drawn for balls that are exploding or holding.
     */
    public static Bitmap[] pumpkins_big_bitmap;
    /**
     * Images of side bSize/4, drawn centred on each moving ball.
     */
    public static Bitmap[] pumpkins_small_bitmap;
    /**
     * Magnitude of each new ball's velocity in pixels per frame, split into x and y by the ball's
     * random heading.
     */
    public static int VelocityCoef;
    /**
     * Side of the big bitmaps in pixels: 64 for each whole 480 px of screen width. A 1080 px
     * screen gives (1080/480)*64 = 2*64 = 128, and any width up to 480 gives 64.
     */
    public static int bSize;
    /**
     * 25 dp in pixels. The status line's baseline is drawn 3 px above it.
     */
    public static int Y_Start;
    public static Paint mPaint;
    /**
     * Column indexes into each level row: 0 is the enemy count, 1 the speed and 2 the number of
     * taps allowed.
     */
    static volatile int NUMBER_OF_ENEMY = 0;
    static volatile int SPEED_OF_ENEMY = 1;
    static volatile int PLAYER_TURNS = 2;
    /**
     * Highest level index reached so far. It is saved under "AttackLastOpenLevel" in onDestroy.
     */
    public static int LastOpenLevel = 0;
    public static int CurLevel = 0;
    /**
     * Counts down as non-special balls die. Once it reaches zero or below, updateScreen moves on
     * to the next level.
     */
    public static int NumberEnemies = 0;
    /**
     * Taps allowed in the current level. steps counts the taps made; onTouch accepts a tap only
     * while steps < MaxSteps.
     */
    public static int MaxSteps = 0;
    public static int steps = 0;
    /**
     * Each row is {enemies, speed, turns}. Within a block of rows the enemy count runs from 20 to
     * 40; the speed falls from 10 to 4 across the blocks; turns is always 9.
     */
    public static int[][] level = {
            {20,10,9},
            {21,10,9},
            {22,10,9},
            {23,10,9},
            {24,10,9},
            {25,10,9},
            {26,10,9},
            {27,10,9},
            {28,10,9},
            {29,10,9},
            {30,10,9},
            {31,10,9},
            {32,10,9},
            {33,10,9},
            {34,10,9},
            {35,10,9},
            {36,10,9},
            {37,10,9},
            {38,10,9},
            {39,10,9},
            {40,10,9},
            {20,9,9},
            {21,9,9},
            {22,9,9},
            {23,9,9},
            {24,9,9},
            {25,9,9},
            {26,9,9},
            {27,9,9},
            {28,9,9},
            {29,9,9},
            {30,9,9},
            {31,9,9},
            {32,9,9},
            {33,9,9},
            {34,9,9},
            {35,9,9},
            {36,9,9},
            {37,9,9},
            {38,9,9},
            {39,9,9},
            {40,9,9},
            {20,8,9},
            {21,8,9},
            {22,8,9},
            {23,8,9},
            {24,8,9},
            {25,8,9},
            {26,8,9},
            {27,8,9},
            {28,8,9},
            {29,8,9},
            {30,8,9},
            {31,8,9},
            {32,8,9},
            {33,8,9},
            {34,8,9},
            {35,8,9},
            {36,8,9},
            {37,8,9},
            {38,8,9},
            {39,8,9},
            {40,8,9},
            {20,7,9},
            {21,7,9},
            {22,7,9},
            {23,7,9},
            {24,7,9},
            {25,7,9},
            {26,7,9},
            {27,7,9},
            {28,7,9},
            {29,7,9},
            {30,7,9},
            {31,7,9},
            {32,7,9},
            {33,7,9},
            {34,7,9},
            {35,7,9},
            {36,7,9},
            {37,7,9},
            {38,7,9},
            {39,7,9},
            {40,7,9},
            {20,6,9},
            {21,6,9},
            {22,6,9},
            {23,6,9},
            {24,6,9},
            {25,6,9},
            {26,6,9},
            {27,6,9},
            {28,6,9},
            {29,6,9},
            {30,6,9},
            {31,6,9},
            {32,6,9},
            {33,6,9},
            {34,6,9},
            {35,6,9},
            {36,6,9},
            {37,6,9},
            {38,6,9},
            {39,6,9},
            {40,6,9},
            {20,5,9},
            {21,5,9},
            {22,5,9},
            {23,5,9},
            {24,5,9},
            {25,5,9},
            {26,5,9},
            {27,5,9},
            {28,5,9},
            {29,5,9},
            {30,5,9},
            {31,5,9},
            {32,5,9},
            {33,5,9},
            {34,5,9},
            {35,5,9},
            {36,5,9},
            {37,5,9},
            {38,5,9},
            {39,5,9},
            {40,5,9},
            {20,4,9},
            {21,4,9},
            {22,4,9},
            {23,4,9},
            {24,4,9},
            {25,4,9},
            {26,4,9},
            {27,4,9},
            {28,4,9},
            {29,4,9},
            {30,4,9},
            {31,4,9},
            {32,4,9},
            {33,4,9},
            {34,4,9},
            {35,4,9},
            {36,4,9},
            {37,4,9},
            {38,4,9},
            {39,4,9},
            {40,4,9},
    };
    Activity activity;
    private BannerAdView bannerAdView;
    /**
     * Layout params of the ad container. Their height is forced to adparams_height.
     */
    static ViewGroup.LayoutParams adparams;
    public static int adparams_height;
    public AdView admob_adview;
    /**
     * Picks the largest banner that Start.canFit reports room for (728×90, then 480×60, else
     * 320×50 dp) and converts its height to pixels. It then inflates the layout for the active
     * provider and attaches that provider's banner. Any exception on that path falls back to an
     * AdMob smart banner in the admob layout. If the fallback also throws, the activity finishes.
     */
    private void SetContentViewAD() {
        try{
            try{
                int AdWidth = 320;
                int AdHeight = 50;
                // Default height in pixels. For example, 50 dp at density 2 gives 100 px.
                adparams_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdHeight, getResources().getDisplayMetrics());
                // 728 is tested first, so the widest size that fits wins.
                if (Start.canFit(728, getResources())){
                    AdWidth = 728;
                    AdHeight = 90;
                    adparams_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdHeight, getResources().getDisplayMetrics());
                }else
                if (Start.canFit(480, getResources())){
                    AdWidth = 480;
                    AdHeight = 60;
                    adparams_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdHeight, getResources().getDisplayMetrics());
                }
                switch(Start.ActiveBannerProvider){
                    case HEYZAP:
                        setContentView(R.layout.game_attack_admob);
                        bannerAdView =  new BannerAdView(this);
                        LinearLayout bannerWrapper = (LinearLayout) findViewById(R.id.ad);
                        bannerWrapper.addView(bannerAdView);
                        // The wrapper's height is fixed to the chosen banner height in pixels.
                        adparams = bannerWrapper.getLayoutParams();
                        adparams.height = adparams_height;
                        bannerAdView.load();
                        break;
                    case ADMOB:
                        setContentView(R.layout.game_attack_admob);
                        // The smart banner picks its own size; only the container height comes
                        // from the computed value.
                        admob_adview = new AdView(Start.getAppContext());
                        admob_adview.setAdSize(AdSize.SMART_BANNER);
                        admob_adview.setAdUnitId(Start.AdMobBannerId);

                        LinearLayout adContainer = (LinearLayout) findViewById(R.id.ad);
                        adContainer.addView(admob_adview);
                        adparams = adContainer.getLayoutParams();
                        adparams.height = adparams_height;

                        AdRequest adRequest = new AdRequest.Builder()
                                .tagForChildDirectedTreatment(true)
                                .build();
                        admob_adview.loadAd(adRequest);
                        break;
                    default:
                        setContentView(R.layout.game_attack_admob);
                        break;
                    // Millennial Media uses its own layout. It passes the dp size to
                    // setWidth/setHeight and the pixel size to the layout params.
                    case MMEDIA:
                        setContentView(R.layout.game_attack_mmedia);
                        RelativeLayout adRelativeLayout = (RelativeLayout)findViewById(R.id.adBannerRelativeLayout);

                        MMAdView adView = new MMAdView(this);
                        adView.setApid(Start.MMediaBannerId);

                        adView.setWidth(AdWidth);
                        adView.setHeight(AdHeight);

                        int NewWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdWidth, getResources().getDisplayMetrics());
                        int NewHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdHeight,getResources().getDisplayMetrics());

                        // Pins the banner to the top centre of adBannerRelativeLayout.
                        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(NewWidth,NewHeight);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        adView.setLayoutParams(layoutParams);

                        adRelativeLayout.addView(adView);

                        MMRequest request = new MMRequest();
                        adView.setMMRequest(request);
                        adView.getAd();
                        break;
                }
            }
            catch (Exception e2){
                // Runs for any exception in the provider setup, even one halfway through a branch.
                // setContentView replaces whatever layout that branch had already set.
                setContentView(R.layout.game_attack_admob);
                admob_adview = new AdView(Start.getAppContext());
                admob_adview.setAdSize(AdSize.SMART_BANNER);
                admob_adview.setAdUnitId(Start.AdMobBannerId);
                LinearLayout adContainer = (LinearLayout) findViewById(R.id.ad);
                adContainer.addView(admob_adview);
                adparams = adContainer.getLayoutParams();
                adparams.height = adparams_height;
                AdRequest adRequest = new AdRequest.Builder()
                            .tagForChildDirectedTreatment(true)
                            .build();
                admob_adview.loadAd(adRequest);
            }
        }
        catch(Exception e){
            // Reached only when the AdMob fallback itself throws.
            ThanksgivingAttackMain.this.finish();
        }
    }
    /**
     * Appends drawable ids Mask1, Mask2, … to resIds and stops at the first name getIdentifier cannot
     * resolve, which returns 0. Nothing is added when Mask1 is missing.
     */
    public void loadResource(String Mask,List<Integer> resIds){
        int i=1;
        while(true) {
            int resId;
            resId = getResources().getIdentifier(Mask+i, "drawable", "bradezo.christmas.pack");
            if (resId==0) break;
            resIds.add(resId);
            i++;
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        if(!isFinishing()) {
            Music.setCurActivityFocus(hasFocus, this);
        }
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys control the music stream while this screen is shown.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        SetContentViewAD();
        activity = this;
        pumpkins = new ArrayList<Integer>();

        // The order of these adds fixes each image's PumpkinIndex: ball1 is index 0 and ball11 is
        // index 10.
        pumpkins.add(getResources().getIdentifier("ball1", "drawable", "bradezo.christmas.pack"));
        pumpkins.add(getResources().getIdentifier("ball2", "drawable", "bradezo.christmas.pack"));
        pumpkins.add(getResources().getIdentifier("ball3", "drawable", "bradezo.christmas.pack"));
        pumpkins.add(getResources().getIdentifier("ball4", "drawable", "bradezo.christmas.pack"));
        pumpkins.add(getResources().getIdentifier("ball5", "drawable", "bradezo.christmas.pack"));
        pumpkins.add(getResources().getIdentifier("ball6", "drawable", "bradezo.christmas.pack"));
        pumpkins.add(getResources().getIdentifier("ball7", "drawable", "bradezo.christmas.pack"));
        pumpkins.add(getResources().getIdentifier("ball8", "drawable", "bradezo.christmas.pack"));
        pumpkins.add(getResources().getIdentifier("ball9", "drawable", "bradezo.christmas.pack"));
        pumpkins.add(getResources().getIdentifier("ball10", "drawable", "bradezo.christmas.pack"));
        pumpkins.add(getResources().getIdentifier("ball11", "drawable", "bradezo.christmas.pack"));

        pumpkins_big_bitmap = new Bitmap[pumpkins.size()];
        pumpkins_small_bitmap = new Bitmap[pumpkins.size()];
        if (GetScreenResolution.GetDispMetrics().widthPixels > 480) {
            bSize = (GetScreenResolution.GetDispMetrics().widthPixels / 480) * 64;
        }else{
            bSize = 64;
        }
        for(int i=0;i<pumpkins.size();i++){
            // Each image is decoded twice from the same resource. With bSize 128 the big copy is
            // 128 px and the small one 128/4 = 32 px.
            pumpkins_big_bitmap[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), pumpkins.get(i)), bSize, bSize, true);
            pumpkins_small_bitmap[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), pumpkins.get(i)), bSize/4, bSize/4, true);
        }
        paint = new Paint();

        // For example, density 3 gives 75 px.
        Y_Start = (int)(GetScreenResolution.GetDispMetrics(getWindowManager()).density*25);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Text is 25 dp tall and drawn in opaque red.
        mPaint.setTextSize(25*getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFFFF0000);

        // CurLevel is static, so a new instance of this activity starts from whatever level the
        // process last held.
        NumberEnemies = level[CurLevel][NUMBER_OF_ENEMY];
        MaxSteps= level[CurLevel][PLAYER_TURNS];
        // Speed is doubled on screens wider than 480 px, in step with the larger bitmaps.
        // LoadLevel sets it again from each level's row.
        if (GetScreenResolution.GetDispMetrics().widthPixels > 480) {
            VelocityCoef = level[CurLevel][SPEED_OF_ENEMY]*2;
        }else{
            VelocityCoef = level[CurLevel][SPEED_OF_ENEMY];
        }
        steps = 0;

    }
    /**
     * Called from the game thread once all enemies are gone. LastOpenLevel only ever increases,
     * and levels.isLevelChanged is raised only when a new level is unlocked. After the last level
     * it wraps to the first, as Sokoban does.
     */
    public static void Move2NextLevel(){
        if (CurLevel + 1 < level.length) {
            CurLevel++;
            if (CurLevel>LastOpenLevel) {
                LastOpenLevel = CurLevel;
                levels.isLevelChanged = true;
            }
        } else {
            CurLevel = 0;
        }
        // LoadLevel runs in both branches, so wrapping back to level 0 also resets the counters
        // and restarts the thread.
        LoadLevel();
    }
    /**
     * Resets the enemy count, turn limit, speed and used turns from the current row, then restarts
     * the game thread through ThanksgivingAttackView.
     */
    public static void LoadLevel(){
        // updateScreen also calls this when the taps run out with nothing exploding, so a failed
        // level replays the same row.
        NumberEnemies = level[CurLevel][NUMBER_OF_ENEMY];
        MaxSteps= level[CurLevel][PLAYER_TURNS];
        // For example, speed 10 on a 720 px wide screen gives 20 pixels per frame.
        VelocityCoef = level[CurLevel][SPEED_OF_ENEMY] * (GetScreenResolution.GetDispMetrics().widthPixels > 480 ? 2 : 1);
        steps = 0;
        ThanksgivingAttackView.StopThread();
        ThanksgivingAttackView.RestartThread();
    }


    @Override
    public void onDestroy(){
        // The thread is stopped before the shared paints and bitmaps are released below.
        ThanksgivingAttackView.StopThread();
        if (bannerAdView != null){
            bannerAdView.destroy();
        }
        if (admob_adview != null){
            admob_adview.destroy();
        }
        // An interstitial is requested as the screen closes.
        Start.ShowInterstitial();
        //Размонтируем обьекты
        mPaint = null;
        paint = null;
        // Bounded by pumpkins.size(), which sized both arrays in onCreate. Each bitmap is recycled
        // and then its slot is cleared.
        for(int i=0;i<pumpkins.size();i++){
            pumpkins_big_bitmap[i].recycle();
            pumpkins_small_bitmap[i].recycle();
            pumpkins_big_bitmap[i] = null;
            pumpkins_small_bitmap[i] = null;
        };
        pumpkins = null;
        ThanksgivingAttackView.Free();
        super.onDestroy();
        try {
            //Запись в настройки и выход
            Start.editor.putInt("AttackLastOpenLevel", LastOpenLevel);
            // If Start.editor is null, the NullPointerException is swallowed so destruction still
            // completes.
            Start.editor.commit();
            System.gc();
        }
        catch (NullPointerException e){
        }
    }
    @Override
    public void onBackPressed(){
        // HeyzapAds.onBackPressed gets the back event first when Heyzap is the interstitial
        // provider. The screen closes in either case.
        if (Start.ActiveInterstitialProvider == Start.AD_INTERSTITIAL_PROVIDER.HEYZAP && HeyzapAds.onBackPressed()) {
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void onPause(){
        if (admob_adview != null){
            // The AdMob banner is paused before super.onPause and resumed after super.onResume.
            admob_adview.pause();
        }
        super.onPause();
    }
    @Override
    public void onResume(){
        super.onResume();
        if (admob_adview != null){
            admob_adview.resume();
        }
    }

}
