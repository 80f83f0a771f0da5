package com.bradezo.gamespack;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.Random;

import r3.AppResources;
import r3.LayoutIds;
import r3.StringIds;
import r3.ViewIds;

/**
 * "Is it the thing?": one picture is shown as the thing, then pictures come one by one, about half
 * of them the thing, and the player answers yes or no to each. The score shows after the last.
 */
public class IsSpecificThing extends Activity {

    static final int PICTURES = 10;
    int thing;
    int[] pictures = new int[PICTURES];
    int shown, score;
    Random random = new Random();

    ImageView thingImage, pictureImage;
    TextView infoText;
    View yesButton, noButton, againButton;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        adView = new AdView(this);
        Start.setupBannerAd(LayoutIds.specificThingLayout, LayoutIds.specificThingLayout, adView, this);

        thingImage = (ImageView) findViewById(ViewIds.thingImage);
        pictureImage = (ImageView) findViewById(ViewIds.thingPicture);
        infoText = (TextView) findViewById(ViewIds.thingInfo);
        yesButton = findViewById(ViewIds.thingYesButton);
        noButton = findViewById(ViewIds.thingNoButton);
        againButton = findViewById(ViewIds.thingAgainButton);
        yesButton.setOnClickListener(v -> answer(true));
        noButton.setOnClickListener(v -> answer(false));
        againButton.setOnClickListener(v -> newRound());
        newRound();
    }

    /**
     * Picks the thing and the pictures of a round: each is the thing or, as often, another picture.
     */
    void newRound() {
        List<Integer> all = AppResources.pictureImages;
        thing = all.get(random.nextInt(all.size()));
        for (int index = 0; index < PICTURES; index++) {
            int picture = thing;
            if (random.nextBoolean()) {
                while (picture == thing) picture = all.get(random.nextInt(all.size()));
            }
            pictures[index] = picture;
        }
        shown = score = 0;
        thingImage.setImageResource(thing);
        showPicture();
    }

    /**
     * Answer to the picture shown: yes when the player says it is the thing.
     */
    void answer(boolean yes) {
        if (shown == PICTURES) return;
        if (yes == (pictures[shown] == thing)) {
            score++;
            Start.playEffect(this, AppResources.correctSound);
        } else {
            Start.playEffect(this, AppResources.wrongSound);
        }
        shown++;
        showPicture();
    }

    /**
     * Shows the next picture, or the score and the play-again button after the last one.
     */
    private void showPicture() {
        boolean over = shown == PICTURES;
        yesButton.setVisibility(over ? View.GONE : View.VISIBLE);
        noButton.setVisibility(over ? View.GONE : View.VISIBLE);
        againButton.setVisibility(over ? View.VISIBLE : View.GONE);
        pictureImage.setVisibility(over ? View.INVISIBLE : View.VISIBLE);
        if (over) {
            infoText.setText(getString(StringIds.thingScore, score, PICTURES));
        } else {
            infoText.setText(getString(StringIds.thingQuestion, shown + 1, PICTURES));
            pictureImage.setImageResource(pictures[shown]);
        }
    }

    @Override
    public void onDestroy() {
        Start.destroyAd(adView);
        super.onDestroy();
    }
}
