package n3;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task every delay ms on the main thread, the first run one delay after start().
 */
public class LoopTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private int delay;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            task.run();
            // the task may have stopped the timer
            if (running) handler.postDelayed(this, delay);
        }
    };

    public LoopTimer(int delay, Runnable task) {
        this.delay = delay;
        this.task = task;
    }

    /** Takes effect from the next run. */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    /** Does nothing while running, so a second start does not double the rate. */
    public void start() {
        if (running) return;
        running = true;
        handler.postDelayed(tick, delay);
    }

    public void start(int delay) {
        setDelay(delay);
        start();
    }

    /** Drops the pending run; start() or resume() runs the task again. */
    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void pause() {
        stop();
    }

    public void resume() {
        start();
    }
}
