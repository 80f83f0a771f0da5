package com.bradezo.gamespack.gomoku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import r3.AppResources;

/**
 * Custom View that draws the Gomoku board
 */
public class GomokuView extends View {
 
    public static final ThreadLocal<Context> contextHolder = new ThreadLocal<>();

    Paint paint;
    public static int rows = 10;
    public static int columns = 7;

    boolean handlingTouch = false;
    Drawable background;
    
    int downX;
    int downY;

    /**
     * Initializes this instance of GomokuView.
     *
     * @param context The context
     * @param attrs   The attribute set
     */
    public GomokuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(true);
        setFocusableInTouchMode(true);

        paint = new Paint();
        background = context.getResources().getDrawable(AppResources.gomokuBoard);
        setContext(context);
    }
    
    public void releasePaint() {
    	paint = null;
    }

    /**
     * Draws the game grid and pieces on the view.
     *
     * @param canvas reference to the canvas.
     */
    @Override
    public void onDraw(Canvas canvas) {
        try {
            background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            background.draw(canvas);

            // Draw the grid
            for (int i = 0; i < columns + 1; i++) {
                canvas.drawLine(i * GomokuMain.cellWidth, 0, i * GomokuMain.cellWidth, 
                		        rows * GomokuMain.cellHeight, GomokuMain.gridPaint);

                canvas.drawLine(i * GomokuMain.cellWidth + 1, 0, i * GomokuMain.cellWidth + 1, 
                		        rows * GomokuMain.cellHeight, GomokuMain.gridShadowPaint);
            }

            for (int i = 0; i < rows + 1; i++) {
                canvas.drawLine(0, i * GomokuMain.cellHeight, getWidth(),
                		        i * GomokuMain.cellHeight, GomokuMain.gridPaint);

                canvas.drawLine(0, i * GomokuMain.cellHeight + 1, getWidth(),
                		        i * GomokuMain.cellHeight + 1, GomokuMain.gridShadowPaint);
            }

            // draw marker offset
            canvas.drawLine((GomokuGame.lastCol - 1) * GomokuMain.cellWidth,
            				GomokuGame.lastRow * GomokuMain.cellHeight + 1,
			                GomokuGame.lastCol * GomokuMain.cellWidth,
			                GomokuGame.lastRow * GomokuMain.cellHeight + 1, GomokuMain.markerPaint);

            canvas.drawLine(GomokuGame.lastCol * GomokuMain.cellWidth + 1,
    						(GomokuGame.lastRow - 1) * GomokuMain.cellHeight,
			                GomokuGame.lastCol * GomokuMain.cellWidth + 1,
			                GomokuGame.lastRow * GomokuMain.cellHeight, GomokuMain.markerPaint);

            canvas.drawLine((GomokuGame.lastCol - 1) * GomokuMain.cellWidth,
    						(GomokuGame.lastRow - 1) * GomokuMain.cellHeight + 1,
    						GomokuGame.lastCol * GomokuMain.cellWidth,
    						(GomokuGame.lastRow - 1) * GomokuMain.cellHeight + 1, GomokuMain.markerPaint);

            canvas.drawLine((GomokuGame.lastCol - 1) * GomokuMain.cellWidth + 1,
		                    (GomokuGame.lastRow - 1) * GomokuMain.cellHeight,
		                    (GomokuGame.lastCol - 1) * GomokuMain.cellWidth + 1,
		                    GomokuGame.lastRow * GomokuMain.cellHeight, GomokuMain.markerPaint);

            // Draw the pieces
            for (int i = 1; i < columns + 1; i++) {
                for (int j = 1; j < rows + 1; j++) {
                    if (GomokuGame.board[i][j][0] == '\u0001') {
                        canvas.drawBitmap(GomokuMain.pieceOneBitmap, (i - 1) * GomokuMain.cellWidth,
                        		          (j - 1) * GomokuMain.cellHeight, null);
                    }

                    if (GomokuGame.board[i][j][0] == '\u0002') {
                        canvas.drawBitmap(GomokuMain.pieceTwoBitmap, (i - 1) * GomokuMain.cellWidth, 
                        			      (j - 1) * GomokuMain.cellHeight, null);
                    }
                }
            }

            // Draw lines for the winning combination (state 1: the game is over)
            if (GomokuGame.state == 1)
            {
                paint.setColor(Color.RED);
                paint.setStrokeWidth(10);
                
                canvas.drawLine(((float)GomokuGame.winLine[0][0] - 1) * GomokuMain.cellWidth
                		+ GomokuMain.cellWidth / 2.0F, ((float)GomokuGame.winLine[0][1] - 1) 
                		* GomokuMain.cellHeight + GomokuMain.cellHeight / 2.0F, 
                		((float)GomokuGame.winLine[1][0] - 1) * GomokuMain.cellWidth
                		+ GomokuMain.cellWidth / 2.0F, ((float)GomokuGame.winLine[1][1] - 1) 
                		* GomokuMain.cellHeight + GomokuMain.cellHeight / 2.0F, paint);

                canvas.drawLine(((float)GomokuGame.winLine[1][0] - 1) * GomokuMain.cellWidth
                		+ GomokuMain.cellWidth / 2.0F, ((float)GomokuGame.winLine[1][1] - 1) 
                		* GomokuMain.cellHeight + GomokuMain.cellHeight / 2.0F, 
                		((float)GomokuGame.winLine[2][0] - 1) * GomokuMain.cellWidth
                		+ GomokuMain.cellWidth / 2.0F, ((float)GomokuGame.winLine[2][1] - 1) 
                		* GomokuMain.cellHeight + GomokuMain.cellHeight / 2.0F, paint);

                canvas.drawLine(((float)GomokuGame.winLine[2][0] - 1) * GomokuMain.cellWidth
                		+ GomokuMain.cellWidth / 2.0F, ((float)GomokuGame.winLine[2][1] - 1) 
                		* GomokuMain.cellHeight + GomokuMain.cellHeight / 2.0F, 
                		((float)GomokuGame.winLine[3][0] - 1) * GomokuMain.cellWidth
                		+ GomokuMain.cellWidth / 2.0F, ((float)GomokuGame.winLine[3][1] - 1) 
                		* GomokuMain.cellHeight + GomokuMain.cellHeight / 2.0F, paint);

                canvas.drawLine(((float)GomokuGame.winLine[3][0] - 1) * GomokuMain.cellWidth
                		+ GomokuMain.cellWidth / 2.0F, ((float)GomokuGame.winLine[3][1] - 1) 
                		* GomokuMain.cellHeight + GomokuMain.cellHeight / 2.0F, 
                		((float)GomokuGame.winLine[4][0] - 1) * GomokuMain.cellWidth
                		+ GomokuMain.cellWidth / 2.0F, ((float)GomokuGame.winLine[4][1] - 1) 
                		* GomokuMain.cellHeight + GomokuMain.cellHeight / 2.0F, paint);
            }
        }
        catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
            	downX = x;
            	downY = y;
                break;
            }

            case MotionEvent.ACTION_UP: {
            	
            	if ((!handlingTouch)
            		   && (GomokuGame.state != 1)) {
            		
            		handlingTouch = true;
            		GomokuGame.onTouch(x, y);
            		handlingTouch = false;
            	}
            	
                break;
            }
        
            default: {
            	break;
            }
        }
        
        invalidate();
        return true;
    }

    public void setContext(Context context) {
        // The application context, so the static holder keeps no activity alive.
        contextHolder.set(context.getApplicationContext());
    }
}
