/*
 * Draws the Hexagon game's state, read from the game field, which the activity sets after
 * inflation; nothing is drawn until then. The top twelfth of the height holds the moves line, and
 * below it each cell is traced as a six-cornered path and filled with its colour from
 * Hexagon.COLORS.
 */
package com.bradezo.gamespack.hexagon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the moves line and the board of hexagons, pointy side up, odd rows half a cell to the right.
 */
public class HexagonView extends View {

    Hexagon game;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path hexagon = new Path();

    public HexagonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (game == null) return;
        canvas.drawColor(Color.rgb(30, 30, 50));
        // Band for the moves text; the board starts below it.
        float top = getHeight() / 12f;
        // radius of a hexagon: the width holds COLUMNS + 1/2 hexagons, the height 1.5 radii a row
        float radius = Math.min(getWidth() / ((Hexagon.COLUMNS + 0.5f) * (float) Math.sqrt(3)),
                (getHeight() - top) / (1.5f * Hexagon.ROWS + 0.5f));
        // Width of one pointy-top hexagon and the distance between the centres of two cells side
        // by side in a row.
        float width = radius * (float) Math.sqrt(3);

        paint.setColor(Color.WHITE);
        paint.setTextSize(top / 2);
        String text = "Moves: " + game.moves + " / " + Hexagon.MOVE_LIMIT;
        if (game.best != 0) text += "   Best: " + game.best;
        if (game.over) text += game.won ? "   Well done!" : "   Try again!";
        canvas.drawText(text, width / 4, top * 0.7f, paint);

        for (int row = 0; row < Hexagon.ROWS; row++) {
            for (int column = 0; column < Hexagon.COLUMNS; column++) {
                float x = width / 2 + column * width + (row % 2) * width / 2;
                // Rows overlap, so centres are 1.5 radii apart vertically; the first centre sits
                // one radius under the text band.
                float y = top + radius + row * 1.5f * radius;
                hexagon.reset();
                for (int corner = 0; corner < 6; corner++) {
                    // Starts at -90 degrees, so corner 0 is the top point.
                    double angle = Math.toRadians(60 * corner - 90);
                    // The 0.95 factor shrinks each hexagon slightly, leaving a thin gap of
                    // background between cells.
                    float cx = x + 0.95f * radius * (float) Math.cos(angle);
                    float cy = y + 0.95f * radius * (float) Math.sin(angle);
                    if (corner == 0) hexagon.moveTo(cx, cy);
                    else hexagon.lineTo(cx, cy);
                }
                hexagon.close();
                paint.setColor(Hexagon.COLORS[game.board[row][column]]);
                canvas.drawPath(hexagon, paint);
            }
        }
    }
}
