/*
 * Draws the grid of a sequence-repeat game from the static state in RepeatMain and turns taps into
 * guesses. While the level is in START, lifting a finger picks a cell, and checkCards compares it
 * with the cell RepeatMain.sequence expects at RepeatMain.turn. A correct cell is marked CORRECT
 * and turn advances. A Timer then sends that cell to the handler 100 ms later, which turns it back
 * to FACE and sets WIN once turn reaches the level's repeat count. A wrong cell sets GAME_OVER.
 */
package bradezo.christmas.pack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import bradezo.christmas.pack.RepeatMain.CARD_STATE;
import bradezo.christmas.pack.RepeatMain.LEVEL_STATE;
import bradezo.christmas.pack.library.GetScreenResolution;

public class RepeatView extends View {
	/**
	 * Each constructor sets this, so GetContext returns the context of the most recently built
	 * view.
	 */
	public static Context MyContext;
	public static Context GetContext() {
        return MyContext;
    }
	/**
	 * While false, checkCards compares nothing and only redraws. A wrong guess sets it false.
	 */
	public static boolean isMatch = true;
	/**
	 * Cell of the last tap. The handler gets the cell of a correct tap in its message, so a newer
	 * tap does not change which cell it turns back to FACE.
	 */
	static int cardRow, cardCol;
    public RepeatView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	MyContext = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Handler() binds to the looper of the thread running this constructor, so messages sent
        // from the Timer thread in checkCards are handled on that thread. The field is static, so
        // the latest view's handler serves every check.
        handler = new UpdateCardsHandler();
	}
    /**
     * Draws one cell at (CellWidth * col, Y_Start + CellHeight * row). In WIN and GAME_OVER it
     * draws the centred result bitmap instead, so onDraw paints that bitmap once per cell at the
     * same spot. A cell wider than it is tall shifts the card right by (CellWidth - CellHeight) /
     * 2, and the card sits CellHeight / 8 below the frame top. With CellWidth 120 and CellHeight
     * 100, cell (row 1, col 0) gets its card at (10, Y_Start + 112).
     */
    private void drawCard(Canvas canvas, int col, int row) {
		int X = RepeatMain.CellWidth * col;
		int Y = RepeatMain.CellHeight * row;
		try {
		if (RepeatMain.lState == LEVEL_STATE.WIN) {
			int x = (GetScreenResolution.GetDispMetrics().widthPixels - RepeatMain.win.getWidth()) / 2;
			int y = (GetScreenResolution.GetDispMetrics().heightPixels - RepeatMain.win.getHeight()) / 2;
			canvas.drawBitmap(RepeatMain.win, x, y, null);		
		}
		else if (RepeatMain.lState == LEVEL_STATE.GAME_OVER) {
			int x = (GetScreenResolution.GetDispMetrics().widthPixels - RepeatMain.win.getWidth()) / 2;
			int y = (GetScreenResolution.GetDispMetrics().heightPixels - RepeatMain.win.getHeight()) / 2;
			canvas.drawBitmap(RepeatMain.fail, x, y, null);
        }
		else {
		if (RepeatMain.CellWidth < RepeatMain.CellHeight)
        {
			// The frame is drawn before the card, so the card is painted over it.
			if (RepeatMain.cardsState[row][col] == CARD_STATE.CORRECT) {
				canvas.drawBitmap(RepeatMain.ramka_correct, X, RepeatMain.Y_Start + Y, null);
			}
			else if (RepeatMain.cardsState[row][col] == CARD_STATE.INCORRECT)
				canvas.drawBitmap(RepeatMain.ramka_incorrect, X, RepeatMain.Y_Start + Y, null);
        	canvas.drawBitmap(RepeatMain.cardsBitmap[row][col], X, RepeatMain.Y_Start + Y + RepeatMain.CellHeight / 8, null);
        }
	    else {
	    	if (RepeatMain.cardsState[row][col] == CARD_STATE.CORRECT)
				canvas.drawBitmap(RepeatMain.ramka_correct, (RepeatMain.CellWidth - RepeatMain.CellHeight) / 2 + X, RepeatMain.Y_Start  + Y, null);
			else if (RepeatMain.cardsState[row][col] == CARD_STATE.INCORRECT)
				canvas.drawBitmap(RepeatMain.ramka_incorrect, (RepeatMain.CellWidth - RepeatMain.CellHeight) / 2 + X, RepeatMain.Y_Start + Y, null);
	    	canvas.drawBitmap(RepeatMain.cardsBitmap[row][col], (RepeatMain.CellWidth - RepeatMain.CellHeight) / 2 + X, RepeatMain.Y_Start + Y + RepeatMain.CellHeight / 8, null);
	    }
	  }
		}
		catch (NullPointerException npe) {
			Log.d("Error", "Ups");
		}
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if (canvas != null) {
				canvas.drawColor(Color.BLACK);		
				// CurLevel is zero-based, so level 0 shows as "Level: 1". The baseline sits 3 px
				// above the grid.
				String text = "Level: " +  (RepeatMain.CurLevel + 1);
				canvas.drawText(text, 0, RepeatMain.Y_Start - 3, RepeatMain.mPaint);
				for (int row = 0; row < RepeatMain.rows; row++) {
					for (int col = 0; col < RepeatMain.cols; col++) {
						drawCard(canvas, col, row);
					}
				}
			}
		}
		catch (Exception ex) {}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Taps outside START are consumed but ignored, so the result screens take no guesses.
		if (RepeatMain.lState == LEVEL_STATE.START) {
	    	int eventaction = event.getAction(); 
	    	int X = (int)event.getX();
	    	// Y is made relative to the top of the grid so that Y / CellHeight gives the row.
	    	// Integer division rounds toward zero, so a tap up to CellHeight - 1 px above the grid
	    	// would yield row 0; such a tap is no guess and is skipped.
	    	int Y = (int)event.getY() - RepeatMain.Y_Start;
	    	switch (eventaction) {
			// ACTION_DOWN is accepted so that the gesture's ACTION_UP is delivered. A guess counts
			// only when the finger lifts.
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				if (Y < 0)
					break;
				try {
					// Example: with Y_Start 80, CellHeight 100 and CellWidth 120, a lift at (130,
					// 250) gives Y 170, so row 1 and column 1.
					cardRow = Y / RepeatMain.CellHeight;
					cardCol = X / RepeatMain.CellWidth;
					UpdateCardsHandler.checkCards();
				}
				catch (ArrayIndexOutOfBoundsException aioobe) { }
				invalidate();
				break;
	    	}
		}
	    return true;
	}

	/** Handle "UpdateCards" message **/
	private static final Object lock = new Object();
	private static UpdateCardsHandler handler;
	static class UpdateCardsHandler extends Handler {    
	    @Override
	    public void handleMessage(Message msg) {
	    	// The Timer task holds the same lock around sendMessage.
	    	synchronized (lock) {
				// Ends the flash shown after a correct tap, on the row and column the tap sent.
				RepeatMain.cardsState[msg.arg1][msg.arg2] = CARD_STATE.FACE;
			    RepeatMain.puzzleView.invalidate();
			    // turn already counts the tap that started this flash, so WIN appears only after
			    // the last correct cell's flash ends. With repeat[CurLevel] 3, the third correct
			    // tap sets turn to 3, and this message, 100 ms later, sets WIN.
			    if (RepeatMain.turn == RepeatMain.repeat[RepeatMain.CurLevel]) {
			    	RepeatMain.lState = LEVEL_STATE.WIN;
			    	RepeatMain.turn = 0;
			    }
	    	}
	    }
	    
	    /**
	     * Any exception here, such as an index past the end of sequence, is swallowed, and it also
	     * skips the final redraw.
	     */
	    public static void checkCards() {
	    	try {
	    		if (isMatch == true) {
	    			int row = RepeatMain.sequence[RepeatMain.turn].x;
	    			int col = RepeatMain.sequence[RepeatMain.turn].y;
	    			if (row == cardRow && col == cardCol) {
	    				RepeatMain.turn++;
	    				
	    				RepeatMain.cardsState[cardRow][cardCol] = CARD_STATE.CORRECT;
	    				TimerTask  task = new TimerTask () {
	    					@Override
	    					public void run () {
	    						try {
	    							synchronized (lock) {
	    								// obtainMessage(what, arg1, arg2) puts the row in arg1 and
	    								// the column in arg2, the order handleMessage reads them.
	    								handler.sendMessage(handler.obtainMessage(0, row, col));
	    							}
	    						}
	    						catch (Exception ex) { }
	    					}
	    				};	    				
	    				// Each correct tap starts its own non-daemon Timer thread for this single
	    				// 100 ms task.
	    				new Timer(false).schedule(task, 100);
	    			}
	    			else {
	    				RepeatMain.lState = LEVEL_STATE.GAME_OVER;
	    				isMatch = false;
	    				// Resetting turn makes the next comparison start from sequence[0].
	    				RepeatMain.turn = 0;
	    			}
	    		}
	    		RepeatMain.puzzleView.invalidate();
	    	}
	    	catch (Exception ex) { }
		}
	}
}
