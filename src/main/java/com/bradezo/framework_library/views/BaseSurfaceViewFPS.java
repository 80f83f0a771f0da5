/*
 * Runs a frame loop on its own thread for a surface view. surfaceCreated sets running and starts a
 * thread that calls renderFrame and then the subclass's updateFrame once per frame, sleeping off
 * any time left so the rate stays at or below fps. surfaceDestroyed clears running and joins that
 * thread, which ties the loop to the surface's lifetime.
 */
package com.bradezo.framework_library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

public abstract class BaseSurfaceViewFPS
        extends BaseSurfaceView implements Runnable {

    /**
     * Volatile so that the loop thread sees the false written by surfaceDestroyed on another
     * thread and leaves its while loop.
     */
    protected volatile boolean running = false;
    protected int fps = 60;
    protected long frameCount = 0;
    private Thread loopThread;

    public BaseSurfaceViewFPS(Context context) {
        super(context);
    }
    public BaseSurfaceViewFPS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public BaseSurfaceViewFPS(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract void updateFrame();

    // Play thread
    @Override
    public void run() {
        while (running) {
            synchronized (BaseSurfaceViewFPS.class.getSimpleName()) {
                // This is integer division, so fps must be above zero. At 60 the budget is 16 ms,
                // and a frame that took 5 ms sleeps 11 ms. A frame slower than the budget does not
                // sleep at all.
                int targetTimePerFrame = 1000/fps;
                long startTime = System.currentTimeMillis();
                frameCount++;
                //draw graphics
                renderFrame();
                updateFrame();
                long endTime = System.currentTimeMillis();
                if ((endTime - startTime) < targetTimePerFrame) {
                    try {
                        Thread.sleep(targetTimePerFrame - (endTime - startTime));
                    } catch (Exception e) { e.printStackTrace(); }
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        running = true;
        // A new loop thread is started each time the surface is created; surfaceDestroyed has
        // ended the one before.
        loopThread = new Thread(this);
        loopThread.start();
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        running = false;
        // Waits for the frame in progress, so nothing draws on the destroyed surface.
        try {
            loopThread.join();
        } catch (InterruptedException e) { e.printStackTrace(); }
    }

}
