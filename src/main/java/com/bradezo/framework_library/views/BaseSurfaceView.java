package com.bradezo.framework_library.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface view that knows its size and draws each frame on the locked surface canvas.
 */
public abstract class BaseSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    protected int viewWidth;
    protected int viewHeight;

    /** The canvas of the frame being drawn; set only while drawFrame runs. */
    protected Canvas surfaceCanvas;
    protected final Paint surfacePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseSurfaceView(Context context) {
        super(context);
        init();
    }
    public BaseSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public BaseSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
        // text is drawn centred on the x it is given
        surfacePaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Paints one frame on surfaceCanvas. */
    public abstract void drawFrame();

    /** Called once the surface exists and viewWidth/viewHeight are known. */
    public abstract void onSurfaceReady();

    /**
     * Locks the surface, clears it to white, lets drawFrame paint and posts the frame. Does
     * nothing while the surface cannot be locked.
     */
    protected void renderFrame() {
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) return;
        try {
            surfaceCanvas = canvas;
            canvas.drawColor(Color.WHITE);
            drawFrame();
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        onSurfaceReady();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
