/*
 * Shows a count in milliseconds as seconds with one decimal. A java.util.Timer runs a task every
 * interval ms on its own thread. The task advances the count through onTick and posts a message,
 * which the Handler turns into setText on the constructing thread's looper. startTimer schedules
 * the task, pauseTimer cancels it, and the next start builds a fresh one.
 */
package com.bradezo.framework_library.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class TimeTextView extends androidx.appcompat.widget.AppCompatTextView {

    /* Constants */
    private static final long[] INTERVALS = { 29, 31, 33, 37, 39, 41, 43, 47, 49 };

    /* State */
    private boolean running;
    private long elapsedMillis;

    /* Timer */
    protected long interval = 37L;
    private TimerTask timerTask;
    private Timer timer;
    private final Handler handler;

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        running = false;
        elapsedMillis = 0;
        timer = new Timer();
        timerTask = null;
        handler = new Handler(msg -> {
            if (msg.what == 1) {
                setText(formatTime(elapsedMillis));
            }
            return true;
        });
        initialize();
    }

    private long getRandomInterval() {
        double random = Math.random();
        // Math.random lies in [0, 1), so the index runs from 0 to 8. A draw of 0.5 gives 4.5,
        // which is index 4 and a 39 ms interval.
        int index = (int)(random*INTERVALS.length)%INTERVALS.length;
        return INTERVALS[index];
    }

    private void initialize() {
        setText(formatTime(elapsedMillis));
        setGravity(Gravity.CENTER);
        interval = getRandomInterval();
        createTask();
    }

    private void createTask() {
        // A cancelled TimerTask cannot be scheduled again. That is why cancelTask nulls the field
        // and startTimer builds a new task through this method.
        if (null != timerTask) return;
        timerTask = new TimerTask() {
            public void run() {
                onTick();
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
    }

    public String formatTime(long millis) {
        DecimalFormat df = new DecimalFormat("0.0");
        // For example, 1234 ms becomes 1.234 and is shown as "1.2".
        double seconds = millis/1000.0;
        return df.format(seconds);
    }

    protected void onTick() {
        if (running) {
            elapsedMillis = elapsedMillis + (interval);
        }
    }

    public long getTimeMillis() {
        return elapsedMillis;
    }

    public void setTimeMillis(long timeMillis) {
        elapsedMillis = timeMillis;
    }

    protected void cancelTask() {
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void releaseTimer() {
        timer.cancel();
        timer = null;
        cancelTask();
    }

    public void pauseTimer() {
        running = false;
        cancelTask();
    }

    public void startTimer() {
        if (!running) {
            if (null == timerTask) createTask();
            // The first tick also waits one interval. The running check keeps the same task from
            // being scheduled twice.
            timer.scheduleAtFixedRate(timerTask, interval, interval);
        }
        running = true;
    }
}
