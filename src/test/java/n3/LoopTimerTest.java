/*
 * Checks LoopTimer by advancing the main looper's clock. The timer is built and started on a
 * thread with no looper, yet its task runs on the main thread once per delay. A second start does
 * not double the rate, stop halts it, and start with a delay plus resume brings it back.
 */
package n3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the helpers need no app of their own
public class LoopTimerTest {
    /**
     * Each run of the task adds the thread it ran on.
     */
    private final List<Thread> runs = new ArrayList<>();
    private LoopTimer timer;

    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void runsOnMainThreadOncePerDelayAndRestartsAfterStop() throws Exception {
        // made and started on a thread without a looper; started twice, as onCreate then onResume do
        Thread other = new Thread(() -> {
            timer = new LoopTimer(500, () -> runs.add(Thread.currentThread()));
            timer.start();
            timer.start();
        });
        other.start();
        other.join();
        // 1000 ms at a 500 ms delay gives two runs, not four, despite the two starts.
        idle(1000);
        assertEquals(2, runs.size());
        assertEquals(Looper.getMainLooper().getThread(), runs.get(0));

        timer.stop();
        idle(1000);
        // After stop, another 1000 ms adds no runs.
        assertEquals(2, runs.size());

        timer.start(500);
        timer.resume();
        idle(1000);
        // 2 + 2 = 4: start(500) followed by resume still runs once per 500 ms.
        assertEquals(4, runs.size());
    }
}
