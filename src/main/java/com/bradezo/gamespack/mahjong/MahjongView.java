package com.bradezo.gamespack.mahjong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the board bitmap that MahjongMain draws and hands each touch to MahjongMain. The bitmap
 * is drawn unscaled at (0,0), so view coordinates are board coordinates.
 */
public class MahjongView extends View {
    private Bitmap zBuffer;

    public MahjongView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setZBuffer(Bitmap zBuffer) {
        this.zBuffer = zBuffer;
        invalidate();
    }

    /** Drops the board bitmap; MahjongMain owns it. */
    public void release() {
        zBuffer = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (zBuffer != null && !zBuffer.isRecycled()) {
            canvas.drawBitmap(zBuffer, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ((MahjongMain) getContext()).onBoardTap((int) event.getX(), (int) event.getY());
        }
        return true;
    }
}
