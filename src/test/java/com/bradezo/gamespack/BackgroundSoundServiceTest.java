/*
 * Drives BackgroundSoundService and PlayerService under Robolectric and reads each service's
 * player afterwards. Before each test, every data source gets a fake 60-second length so the
 * shadow player can be prepared. AppResources.backgroundMusic is also pointed at a raw resource.
 * Each test sets the static AppResources.soundOn flag before it starts or messages a service. send
 * delivers an "on" or "off" request through the service's messenger and drains the main looper, so
 * the handler has run before the next assertion.
 */
package com.bradezo.gamespack;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import bradezo.christmas.pack.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import r3.AppResources;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackgroundSoundServiceTest {

    @Before
    public void music() {
        // MediaInfo(60000, 0) means a duration of 60000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppResources.backgroundMusic = R.raw.sound;
    }

    private static void send(BackgroundSoundService service, String request) throws Exception {
        Message message = Message.obtain();
        // The request travels in the message's data bundle under the key "MyString".
        message.getData().putString("MyString", request);
        service.messenger.send(message);
        // Message handling is queued on the main looper. idle runs it now, so the player state can
        // be asserted straight after send.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsWhileSoundIsOnAndFollowsOnOffMessages() throws Exception {
        AppResources.soundOn = true;
        BackgroundSoundService service = Robolectric.buildService(BackgroundSoundService.class).create().startCommand(0, 1).get();
        assertTrue(service.player.isPlaying());

        // The flag is changed before the "off" message, so the handler sees sound turned off when
        // it runs.
        AppResources.soundOn = false;
        send(service, "off");
        assertFalse(service.player.isPlaying());
        AppResources.soundOn = true;
        send(service, "on");
        assertTrue(service.player.isPlaying());
        // onDestroy is called directly on the instance, not through the service controller.
        service.onDestroy();
    }

    @Test
    public void thePlayerServicePlaysOnAStartCommand() {
        AppResources.soundOn = true;
        PlayerService service = Robolectric.buildService(PlayerService.class).create().startCommand(0, 1).get();
        assertTrue(service.player.isPlaying());
        service.onDestroy();
    }

    @Test
    public void soundOffKeepsItSilent() throws Exception {
        AppResources.soundOn = false;
        BackgroundSoundService service = Robolectric.buildService(BackgroundSoundService.class).create().startCommand(0, 1).get();
        // Waits 600 ms of real time before checking, so the assertion is made some time after
        // startCommand and not only at its return.
        Thread.sleep(600);
        assertFalse(service.player.isPlaying());
        service.onDestroy();
    }
}
