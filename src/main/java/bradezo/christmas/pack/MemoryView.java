/*
 * Draws the card grid from MemoryMain's static state and turns taps into card flips. A tap on a
 * face-down card opens it as the first or second card of a pair. When the second opens, turns goes
 * up, a match is noted in isMatch, and a one-second TimerTask posts to UpdateCardsHandler. On the
 * main thread that handler hides a matched pair, lowering RemainOpen, or turns a mismatch back
 * face down. A third tap before then resolves the open pair at once.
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

public class MemoryView extends View {
	public static Context MyContext;
    public static Context GetContext() {
		return MyContext;
	}
    
	/**
	 * Selected cards as (row << 8) + column, or -1 when none; for example row 2, column 5 is 517.
	 */
	private static int firstCard = -1;
	private static int secondCard = -1;
	private static final Object lock = new Object();
	
	/**
	 * Created in the constructor, so its messages run on the thread that built the view, where
	 * cardsState can be changed and invalidate called.
	 */
	private UpdateCardsHandler handler;
	// One timer thread for the view; task is the pending check of the open pair.
	private final Timer timer = new Timer(true);
	private TimerTask task;
	
	/**
	 * Set when the two open cards share a picture; checkCards reads and clears it.
	 */
	static boolean isMatch = false;
	/**
	 * Resets the selection and puts the level into PLAY; MemoryMain calls it after each deal.
	 */
	public void ChangePicture() {
        firstCard = -1;
        secondCard = -1 ;
        MemoryMain.lState = MemoryMain.LEVEL_STATE.PLAY;    		
    }	
	
	public MemoryView(Context context, AttributeSet attrs) {
		 
			super(context, attrs);
			MyContext = context;
			this.setFocusable(true);
			
			this.setFocusableInTouchMode(true);
			handler = new UpdateCardsHandler();
			ChangePicture();
			
	}
	
	/**
	 * Converts a grid cell to pixels below the Y_Start strip; matched cards (NON_VISIBLE) leave
	 * the cell empty.
	 */
	private void drawCard(Canvas canvas,  int col, int row) {
		int X, Y;
			X = MemoryMain.CellWidth*col; 
			Y = MemoryMain.CellHeight*row; 
			try {
					switch (MemoryMain.cardsState[row][col]) {
						case SHIRT: 
							canvas.drawBitmap(MemoryMain.backImage, X, MemoryMain.Y_Start + Y, null);
							break;
						case FACE: 
							// In a tall cell, for example 180x280, the 180x210 face sits 35 px
							// down, centring it vertically; in a wide cell it is also shifted
							// right by half the width surplus.
							if (MemoryMain.CellWidth < MemoryMain.CellHeight)
								canvas.drawBitmap(MemoryMain.bitmaps[MemoryMain.cards[row][col]], X, MemoryMain.Y_Start + Y + MemoryMain.CellHeight / 8, null);
							else
								canvas.drawBitmap(MemoryMain.bitmaps[MemoryMain.cards[row][col]], X + 
										(MemoryMain.CellWidth - MemoryMain.CellHeight) / 2, MemoryMain.Y_Start + Y + MemoryMain.CellHeight / 8, null);
							break;
						case NON_VISIBLE:
							break;
					}

			} catch (NullPointerException ex) {
				Log.d("Error", "Ups");
			}		
	}
    @Override
    protected void onDraw(Canvas canvas) {
            if (canvas != null)
            try {
                canvas.drawColor(Color.BLACK);
                String text = "Tries: "+MemoryMain.turns+"  Level: "+(MemoryMain.CurLevel+1);
                if (MemoryMain.BestScoreLevel[MemoryMain.CurLevel] != 0)
     	    		text += "  Best: "+MemoryMain.BestScoreLevel[MemoryMain.CurLevel];
                // The text baseline sits 3 px above the grid top.
                canvas.drawText(text, 0, MemoryMain.Y_Start-3, MemoryMain.mPaint);

                for (int i = 0; i < MemoryMain.rows; i++) {
                    for (int j = 0; j < MemoryMain.cols; j++) {
                        drawCard(canvas, j, i);
                    }
                }
            } catch(Exception e) {
            	
            }
    }
        
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		boolean rv = true;
		int X,Y;
		switch (action) {
			case MotionEvent.ACTION_DOWN :
				break;
			case MotionEvent.ACTION_UP:
				try {
					X = (int)event.getX();
					// Taps outside the grid give out-of-range indices. The
					// ArrayIndexOutOfBoundsException catch below ignores them. A tap just above
					// the grid, which division would round to row 0, is skipped by Y >= 0.
					Y = (int)event.getY() - MemoryMain.Y_Start;
					// Only face-down cards react, so tapping an open or matched card does nothing.
					if (Y >= 0 && MemoryMain.cardsState[Y / MemoryMain.CellHeight][X / MemoryMain.CellWidth] == MemoryMain.CARD_STATE.SHIRT) {
						
						// A third tap while two cards are still face up resolves them immediately
						// rather than waiting for the timer, whose check is cancelled.
						if (firstCard != -1 && secondCard != -1) {
							task.cancel();
							UpdateCardsHandler.checkCards(); 
						}
						
						
						// Card position is packed as (row << 8) + column
						if (firstCard == -1) {
							firstCard = ((Y / MemoryMain.CellHeight  << 8) + (X / MemoryMain.CellWidth));
							MemoryMain.cardsState[Y / MemoryMain.CellHeight][X / MemoryMain.CellWidth] = MemoryMain.CARD_STATE.FACE;
						} else if (secondCard ==-1) {
							secondCard = ((Y / MemoryMain.CellHeight  << 8) + (X / MemoryMain.CellWidth));
							
							if (firstCard != secondCard) {
								MemoryMain.turns++;
								
								MemoryMain.cardsState[Y / MemoryMain.CellHeight][X / MemoryMain.CellWidth] = MemoryMain.CARD_STATE.FACE;
								// Unpacks both positions: the high bits give the row and the low 8
								// bits give the column.
								if (MemoryMain.cards[firstCard>>8][firstCard & 0xFF]  == MemoryMain.cards[secondCard>>8][secondCard & 0xFF])
									isMatch = true;

								
								task = new TimerTask(){
					                public void run() {
					                	try {
								            synchronized (lock) {
								                     handler.sendEmptyMessage(0);
											}
					                	} catch (Exception ex) {
					                		
					                	}
					                	
					                }
								 };
							      // The second card stays visible for one second before the
							      // handler resolves the pair.
							      timer.schedule(task,1000);
									
								
							} else {
								secondCard = -1;
							}
						}
					}
				
				} catch (ArrayIndexOutOfBoundsException ex) {
				}
				this.invalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
		}
		return rv;
    }

    
	static class UpdateCardsHandler extends Handler {
		public void handleMessage(Message msg) {
			synchronized (lock) {
				UpdateCardsHandler.checkCards();
			}
		}
		
	    /**
	     * Runs from the handler or directly from onTouchEvent, both on the main thread. When
	     * neither card is open and there is no match, it only redraws.
	     */
	    public static void checkCards() {
	    	try {
		    	if (isMatch) {
					isMatch = false;
					MemoryMain.cardsState[firstCard>>8][firstCard & 0xFF] = MemoryMain.CARD_STATE.NON_VISIBLE;
					MemoryMain.cardsState[secondCard>>8][secondCard & 0xFF] = MemoryMain.CARD_STATE.NON_VISIBLE;
					firstCard = secondCard = -1;
					MemoryMain.RemainOpen -= 2;
				} else
					if (firstCard != -1 && secondCard != -1) {
						MemoryMain.cardsState[firstCard>>8][firstCard & 0xFF] = MemoryMain.CARD_STATE.SHIRT;
						MemoryMain.cardsState[secondCard>>8][secondCard & 0xFF] = MemoryMain.CARD_STATE.SHIRT;
						firstCard = secondCard = -1;
					}
				MemoryMain.puzzleView.invalidate();
	    	} catch (Exception e) {
	    		
	    	}
	    }
	}
}
