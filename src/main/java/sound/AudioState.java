package sound;

import com.bradezo.gamespack.ScreenReceiver;

/**
 * Whether background music may be heard now. The music service asks only while sound is on.
 */
public class AudioState {
    public static boolean shouldPlay() {
        return ScreenReceiver.screenOn;
    }
}
