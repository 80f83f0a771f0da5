package bradezo.christmas.pack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface of the attack game. It owns the game thread: the first one starts once the surface has
 * its size, and every level change stops it and starts a new one on the same surface.
 */
public class ThanksgivingAttackView extends SurfaceView implements SurfaceHolder.Callback {

    private static ThanksgivingAttackThread thread;
    private static SurfaceHolder surfaceHolder;
    private static int surfaceWidth, surfaceHeight;

    public ThanksgivingAttackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Stops the game thread; waits for its last frame unless called on that thread itself. */
    public static void StopThread() {
        ThanksgivingAttackThread running = thread;
        if (running == null) return;
        running.setRunning(false);
        if (Thread.currentThread() != running) {
            try {
                running.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Starts a new game thread for the current level, while a surface exists. */
    public static void RestartThread() {
        if (surfaceHolder == null) return;
        thread = new ThanksgivingAttackThread(surfaceHolder);
        thread.setSurfaceSize(surfaceWidth, surfaceHeight);
        thread.doStart();
        thread.start();
    }

    public static void Free() {
        thread = null;
        surfaceHolder = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (thread != null) {
            thread.onTouch(event.getAction(), (int) event.getX(), (int) event.getY());
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
        surfaceWidth = width;
        surfaceHeight = height;
        // stops the old thread and starts a new one with a full set of balls, so the level's counts
        // start over with it
        ThanksgivingAttackMain.LoadLevel();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        StopThread();
    }
}
