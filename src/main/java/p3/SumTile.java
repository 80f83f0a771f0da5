/*
 * One cell of the Sum board. Its grid position and geometry are fixed once through SumTileBuilder,
 * while its number, colours and selection flag are set afterwards through setters. The geometry
 * fields are package-private, so other classes in p3 read them directly. draw paints with a Paint
 * the caller supplies and leaves that Paint's style, colour, text size and alignment changed.
 */
package p3;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One numbered dot of the Sum board, at its centre point, width by height pixels.
 */
public class SumTile {

    private final int column;
    private final int row;
    final float width;
    final float height;
    final float centerX;
    final float centerY;
    private long number;
    private int color;
    private int textColor;
    private boolean selected;

    /**
     * Only grid position and geometry are copied. The number starts at 0, both colours at 0
     * (transparent) and selected at false until they are set.
     */
    private SumTile(SumTileBuilder builder) {
        column = builder.column;
        row = builder.row;
        width = builder.width;
        height = builder.height;
        centerX = builder.centerX;
        centerY = builder.centerY;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    /** The same as setNumber. */
    public void setValue(long value) {
        number = value;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** A filled circle in color with the number centred on it in textColor. */
    public void draw(Canvas canvas, Paint paint) {
        // The smaller side sets the size, so a 60 by 40 tile gets a circle of radius 20 and text
        // size 20.
        float size = Math.min(width, height);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(centerX, centerY, size / 2, paint);
        paint.setColor(textColor);
        paint.setTextSize(size * 0.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Offsetting the baseline by half of ascent plus descent centres the digits vertically.
        // Ascent is negative, so with ascent -15 and descent 4 the baseline sits 5.5 px below
        // centerY.
        canvas.drawText(String.valueOf(number), centerX,
                centerY - (paint.ascent() + paint.descent()) / 2, paint);
    }

    /**
     * Fields not set stay 0, so a tile built without width or height draws a zero-radius circle
     * and zero-size text.
     */
    public static class SumTileBuilder {
        private int column;
        private int row;
        private float width;
        private float height;
        private float centerX;
        private float centerY;

        public SumTileBuilder column(int column) {
            this.column = column;
            return this;
        }

        public SumTileBuilder row(int row) {
            this.row = row;
            return this;
        }

        public SumTileBuilder width(float width) {
            this.width = width;
            return this;
        }

        public SumTileBuilder height(float height) {
            this.height = height;
            return this;
        }

        public SumTileBuilder center(float x, float y) {
            centerX = x;
            centerY = y;
            return this;
        }

        public SumTile build() {
            return new SumTile(this);
        }
    }
}
