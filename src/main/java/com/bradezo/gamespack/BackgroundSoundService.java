/*
 * Plays a looping background track from a service that can be both started and bound. Bound
 * clients send Messages whose "MyString" entry is "on" or "off" to start or pause the player. A
 * Timer also rechecks every 500 ms and, while AppResources.soundOn is set, starts or pauses the
 * player to match AudioState.shouldPlay. A receiver for screen on and off is registered in
 * onCreate and unregistered in onDestroy, and the handler reads ScreenReceiver.screenOn.
 */
package com.bradezo.gamespack;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import n3.AppConfig;

import r3.AppResources;

import sound.AudioState;

public class BackgroundSoundService extends Service {

    PhoneStateListener phoneListener;
    TelephonyManager telephony;

    MediaPlayer player;
    private Timer timer;
    private final ScreenReceiver screenReceiver = new ScreenReceiver();

    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach the service only through this Messenger, which queues each message to
        // IncomingHandler.
        return messenger.getBinder();
    }

    public class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // MediaPlayer.create returns null when the track cannot be loaded, and in that case
            // every command is ignored.
            if (null == player) return;
            // MediaPlayer throws IllegalStateException when a call does not fit its current state.
            // The exception is logged and the message is dropped.
            try {
                Log.d("SOUND", "IncomingHandler start foreground == " + (AppConfig.foreground));
                if (ScreenReceiver.screenOn) {
                    Log.d("SOUND", "Screen is on");
                } else {
                    Log.d("SOUND", "Screen is off");
                    if (player.isPlaying()) {
                        player.pause();
                        Log.d("SOUND", "pause");
                    }
                }
                String dataString = msg.getData().getString("MyString");
                Log.d("SOUND", "dataString=" + dataString);
                if ("on".equals(dataString)) {
                    if (!player.isPlaying()) {
                        player.start();
                        Log.d("SOUND", "start");
                    }
                } else if ("off".equals(dataString)) {
                    if (player.isPlaying()) {
                        player.pause();
                        Log.d("SOUND", "pause");
                    }
                }
            } catch (IllegalStateException e) {
                Log.d("SOUND", "IncomingHandler exeception");
                e.printStackTrace();
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * service, so messages are handled there.
     */
    final Messenger messenger = new Messenger(new IncomingHandler());

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);
        player = MediaPlayer.create(this, AppResources.backgroundMusic);
        if (null != player) {
            player.setLooping(true); // Set looping
            player.setVolume(100,100);
        }
        timer = new Timer();
        // Periodically syncs playback with the current audio state
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // While sound is off, the poller leaves the player as it is. It runs on the
                    // Timer's thread with no initial delay. Any exception is printed, and the next
                    // run tries again.
                    if (AppResources.soundOn) {
                        if (player.isPlaying()
                                && !AudioState.shouldPlay()) {
                            player.pause();
                            Log.d("SOUND", "Pereodic pause");
                        } else if (!player.isPlaying()
                                && AudioState.shouldPlay()) {
                            player.start();
                            Log.d("SOUND", "Pereodic start");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
        if (null != player) {
            player.stop();
            player.release();
        }
        if (null != telephony) {
            telephony.listen(phoneListener,
                    PhoneStateListener.LISTEN_NONE);
        }
        if (null != timer) {
            timer.cancel();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppResources.soundOn && (null != player)) {
            player.start();
        }

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again.
        return START_STICKY;
    }
}
