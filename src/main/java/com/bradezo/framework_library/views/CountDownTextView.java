/*
 * Counts down instead of up. Each tick of the inherited timer subtracts the interval, and
 * formatting a negative time fires the time-up listener at most once, stops the ticking and shows
 * zero.
 */
package com.bradezo.framework_library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class CountDownTextView extends TimeTextView {

    private static final int[] ATTRS = { android.R.attr.angle };

    private OnTimeUpListener onTimeUpListener;
    private boolean timeUpFired = false;

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, ATTRS);
        // The starting time in milliseconds is read from android:angle as a float and defaults to
        // 0, so 30000 shows "Remains: 30.0".
        long millis = (long)attributes.getFloat(0, 0f);
        setTimeMillis(millis);
        attributes.recycle();
        setText(formatTime(millis));
    }

    @Override
    public String formatTime(long millis) {
        // With 100 ms left and a 37 ms interval the values go 63, 26, then -11. At -11 the
        // listener runs and the display stays at 0.0.
        if (0 > millis) {
            if (!timeUpFired && null != onTimeUpListener) {
                timeUpFired = true;
                onTimeUpListener.onTimeUp();
            }
            cancelTask();
            millis = 0;
        }
        return "Remains: " + super.formatTime(millis);
    }

    @Override
    protected void onTick() {
        setTimeMillis(getTimeMillis() - (interval));
    }

    public void resetTime(long millis) {
        pauseTimer();
        super.setTimeMillis(millis);
        // Cleared so the listener can fire again once the new time runs out.
        timeUpFired = false;
        setText(formatTime(millis));
    }

    public void setOnTimeUpListener(OnTimeUpListener listener) {
        this.onTimeUpListener = listener;
    }


    public interface OnTimeUpListener { void onTimeUp(); }
}
