package com.bradezo.gamespack.pumpkin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

/*
 * One figure placed on the picture: the chosen bitmap at its place, size and angle.
 */
public class PumpkinSprite {

    private final Bitmap source;
    private Bitmap bitmap;
    private final PumpkinMain.BookType book;
    private int left;
    private int top;
    private int width;
    private int height;
    private int angle;
    // A new figure starts selected, so it is outlined as soon as it is added.
    private boolean selected = true;

    public PumpkinSprite(Bitmap bmp, Point pt, PumpkinMain.BookType book) {
        source = bmp;
        bitmap = bmp;
        left = pt.x;
        top = pt.y;
        width = bmp.getWidth();
        height = bmp.getHeight();
        this.book = book;
    }

    // Redraws the source scaled to width x height and turned by angle about its centre. A size
    // below 1 px is kept at 1.
    private void redraw(int newWidth, int newHeight) {
        width = Math.max(1, newWidth);
        height = Math.max(1, newHeight);
        Bitmap turned = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setScale((float) width / source.getWidth(), (float) height / source.getHeight());
        matrix.postRotate(angle, width / 2.0F, height / 2.0F);
        new Canvas(turned).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        if (bitmap != source)
            bitmap.recycle();
        bitmap = turned;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setSize(int height, int width) {
        redraw(width, height);
    }

    public void setWidth(int width) {
        if (width != this.width)
            redraw(width, height);
    }

    public void setHeight(int height) {
        if (height != this.height)
            redraw(width, height);
    }

    public void rotate(int degrees) {
        angle += degrees;
        redraw(width, height);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public PumpkinMain.BookType getBook() {
        return book;
    }

    public void recycle() {
        if (bitmap != source)
            bitmap.recycle();
        source.recycle();
    }
}
