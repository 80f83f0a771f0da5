package com.bradezo.gamespack;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import r3.AppResources;

/**
 * Plays the background music
 */

public class PlayerService extends Service {

    private final IBinder binder = new LocalBinder();
    Uri dataUri;
    MediaPlayer player;
    SharedPreferences preferences;

    public void prepareMedia(Uri uri) {
        // Each start command creates a new player from the app's music resource, releasing the
        // one before.
        if (null != player) player.release();
        player = MediaPlayer.create(this, AppResources.backgroundMusic);
        if (null != player) {
            player.setLooping(true); // Set looping
            player.setVolume(100,100);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A sticky restart delivers a null intent
        dataUri = intent != null ? intent.getData() : null;
        prepareMedia(dataUri);
        // Plays while the music is on, as BackgroundSoundService does.
        if (AppResources.soundOn && null != player) player.start();
        preferences = getSharedPreferences("sp", MODE_PRIVATE);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != player) player.release();
    }

    public class LocalBinder extends Binder {

    }
}
