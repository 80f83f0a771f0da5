/*
 * Draws a filled round button of a fixed pixel size and, when tapped, shows the FeedView built
 * along with it, unless that feed is already on screen.
 */
package com.dorlebex.sdk.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.dorlebex.sdk.api.general.utils.ViewUtils;

/**
 * A round floating button, size x size pixels, that opens its feed when tapped.
 */
public class FeedButton extends View {

    private static final int DEFAULT_SIZE_DP = 64;

    private final int size;
    private final FeedView feedView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FeedButton(Context context) {
        // Without a size, the button takes getDefaultButtonSize, the 64 dp default given in pixels
        // for this context.
        this(context, getDefaultButtonSize(context));
    }

    public FeedButton(Context context, int size) {
        super(context);
        this.size = size;
        feedView = new FeedView.Builder(context).build();
        paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking isShowing keeps a second tap from calling show again while the dialog
                // is up.
                if (!feedView.isShowing()) {
                    feedView.show();
                }
            }
        });
    }

    /**
     * @return The size in pixels of a button made without one (64 dp).
     */
    public static int getDefaultButtonSize(Context context) {
        return ViewUtils.dpToPx(context, DEFAULT_SIZE_DP);
    }

    public FeedView getFeedView() {
        return feedView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored, so the parent's limits never shrink or stretch the
        // button; it is always size by size pixels.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centre and radius are all half the size, so the circle touches the edges of the square
        // view.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
    }
}
