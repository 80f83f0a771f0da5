package bradezo.christmas.pack.library;

import android.content.Context;
import android.media.MediaPlayer;

import bradezo.christmas.pack.R;

/**
 * Shared background music; it plays only when sound is on and either an activity has focus or a
 * move between activities is marked.
 */
public class Music {
	private static MediaPlayer sound = null;
	private static boolean SoundIsOn = false;
	private static boolean isCurActivityFocused = false;
	private static boolean isBetweenActivityFocused = false;
	private static boolean SoundIsPlaying = false;
	
	public static void setCurActivityFocus(boolean state, Context con){
		isCurActivityFocused = state;
		if (state) {
			Music.play(con, R.raw.sound);
			// A focused activity ends the transition mark.
			isBetweenActivityFocused = false;
		} else
			Music.stop();
	}
	
	public static void setBetweenActivityFocus(boolean state, Context con){
		isBetweenActivityFocused = state;
		if (state)
			Music.play(con, R.raw.sound);
		else
			Music.stop();
	}
	
	public static void turnSoundOnOff(Context con, boolean newState){
		SoundIsOn = newState;
		if(SoundIsOn)
			Music.PlaySound(con, R.raw.sound);
		else
			Music.StopSound();
	}
	
	public static boolean isSoundOn(){
		return SoundIsOn;
	}
	
	private static void PlaySound(Context con, int id) {
		//если звук еще не играет
		if (!SoundIsPlaying) {
			// SoundIsPlaying keeps a second player from being created over the first; any failure
			// is swallowed and leaves the music off.
			try {
				sound = MediaPlayer.create(con, id);
				sound.setLooping(true);
				if (sound != null){
					sound.start();
					SoundIsPlaying = true;
				}
			} catch (Exception e) {}
		}
	}
	
	// Метод, проигрывающий музыку, если текущая Activity в фокусе или идёт переход между Activity, и звук включен.
	private static void play(Context con, int id) {
		if ((isCurActivityFocused || isBetweenActivityFocused) && SoundIsOn) {
			Music.PlaySound(con, id);
		}
	}

	// Останавливает и освобождает MediaPlayer.
	private static void StopSound() {
		if (sound != null) {
				sound.stop();
				// The player is released, so the next play creates a new one.
				sound.release();
				sound = null;
				SoundIsPlaying = false;
		}
	}
	
	// Метод, останавливающий музыку, если звук выключен или ни одна Activity не находится в фокусе.
	private static void stop() {
		// With sound on, losing focus stops nothing while a transition is marked.
		if (!SoundIsOn)
			Music.StopSound();
		else if (!isCurActivityFocused && !isBetweenActivityFocused)
				Music.StopSound();
	}
}
