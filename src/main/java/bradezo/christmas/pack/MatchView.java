/*
 * Draws the board that MatchMain keeps in static fields and turns taps into triples of face-up
 * cards. Each tap on a face-down card fills the next of three slots. When the third slot is filled
 * the try is counted, the match is decided at once, and a timer task fires a second later that
 * sends a message to UpdateCardsHandler. Its checkCards removes a matching triple and lowers
 * RemainOpen by three, or turns the three back down, then empties the slots.
 */
package bradezo.christmas.pack;

import android.annotation.SuppressLint;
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

public class MatchView extends View  {
	
	public static Context MyContext;
	public static Context GetContext(){
		return MyContext;		
	}
	
	/**
	 * Each slot holds (row << 8) + col, or -1 when empty; row 2, col 5 is stored as 517, and 517
	 * >> 8 = 2, 517 & 0xFF = 5, which works because no level has more than 12 columns.
	 */
	private static int firstCard = -1;
	private static int secondCard = -1;
	private static int thirdCard = -1;
	/**
	 * Held by the timer task while it sends and by the handler while it checks.
	 */
	private static final Object lock = new Object();

	/**
	 * Empties all three slots and returns to PLAY; MatchMain calls it after each newGame.
	 */
	public void ChangePicture() {
		firstCard = -1;
		secondCard = -1;
		thirdCard = -1;
		MatchMain.lState = MatchMain.LEVEL_STATE.PLAY;
	}

	public MatchView(Context context, AttributeSet attr) {
		super(context, attr);
		MyContext = context;
		setFocusable(true);
		setFocusableInTouchMode(true);

		// A Handler built here is bound to the thread that inflates this view, so checkCards from
		// messages runs on that thread.
		handler = new UpdateCardsHandler();

		ChangePicture();
	}

	/**
	 * A face is shifted down by CellHeight / 8 to centre a picture 3/4 of the cell tall; in wide
	 * cells it is CellHeight wide and shifted right by (CellWidth - CellHeight) / 2. NON_VISIBLE
	 * cells draw nothing.
	 */
	private void drawCard(Canvas canvas, int x, int y) {
		int X_pos = 0;
		int Y_pos = 0;
		X_pos = x * MatchMain.CellWidth;
		Y_pos = y * MatchMain.CellHeight;

		try {
			switch (MatchMain.cardsState[y][x]) {
			case SHIRT:
				canvas.drawBitmap(MatchMain.backImage, X_pos, MatchMain.Y_Start + Y_pos, null);
				break;
			case FACE:
				if (MatchMain.CellWidth < MatchMain.CellHeight) {
					canvas.drawBitmap(MatchMain.bitmaps[MatchMain.cards[y][x]], X_pos, MatchMain.Y_Start
							+ Y_pos + MatchMain.CellHeight / 8, null);
				}
				else
					canvas.drawBitmap(MatchMain.bitmaps[MatchMain.cards[y][x]],
							(MatchMain.CellWidth - MatchMain.CellHeight) / 2 + X_pos, MatchMain.Y_Start
									+ Y_pos + MatchMain.CellHeight / 8, null);
				break;
			default:
				break;
			}
		} catch (NullPointerException ex) {
			Log.d("Error", "Ups");
		}
	}

	private UpdateCardsHandler handler;
	// One timer thread for the view; task is the pending check of the open triple.
	private final Timer timer = new Timer(true);
	private TimerTask task;
	static boolean isMatch = false;

	@Override
	protected void onDraw(Canvas canvas) {
if(canvas!=null){
		try{
		canvas.drawColor(Color.BLACK);	
		// The status line is drawn with its baseline 3 px above the top of the grid.
		String Status = "Tries: " + MatchMain.turns + "  Level: " + (MatchMain.CurLevel+1);
		if(MatchMain.BestScoreLevel[MatchMain.CurLevel]!=0)
			Status = Status+"  Best: "+MatchMain.BestScoreLevel[MatchMain.CurLevel];
		canvas.drawText(Status, 0, MatchMain.Y_Start - 3,
				MatchMain.mPaint);

		int x, y;
		for (y = 0; y < MatchMain.rows; ++y) {
			for (x = 0; x < MatchMain.cols; ++x) {
				drawCard(canvas, x, y);				
			}
		}
		}
		catch(Exception ex){}
	}
	}

	public boolean onTouchEvent(MotionEvent event) {
		int eventaction = event.getAction();
		int X = (int) event.getX();
		// Y is measured from the top of the grid, not the view.
		int Y = (int) event.getY() - MatchMain.Y_Start;
		switch (eventaction) {
		case MotionEvent.ACTION_UP:
			// Taps whose indices fall outside the arrays are dropped by the catch below; a tap just
			// above the grid, which division would round to row 0, by Y >= 0.
			try {
				if (Y >= 0 && MatchMain.cardsState[Y / MatchMain.CellHeight][X / MatchMain.CellWidth] == MatchMain.CARD_STATE.SHIRT) {

					// A fourth tap before the 1 s delay ends resolves the pending triple at once and
					// cancels its timed check.
					if (firstCard != -1 && secondCard != -1 && thirdCard != -1) {
						task.cancel();
						UpdateCardsHandler.checkCards();
					}

					if (firstCard == -1) {
						firstCard = ((Y / MatchMain.CellHeight) << 8) + X / MatchMain.CellWidth;
						MatchMain.cardsState[Y / MatchMain.CellHeight][X / MatchMain.CellWidth] = MatchMain.CARD_STATE.FACE;
					} else if (secondCard == -1) {
						secondCard = ((Y / MatchMain.CellHeight) << 8) + X / MatchMain.CellWidth;
						MatchMain.cardsState[Y / MatchMain.CellHeight][X / MatchMain.CellWidth] = MatchMain.CARD_STATE.FACE;
					} else if (thirdCard == -1) {
						thirdCard = ((Y / MatchMain.CellHeight) << 8) + X / MatchMain.CellWidth;
						// The third slot is kept only if its cell differs from the first;
						// otherwise it is emptied and the tap has no effect.
						if (firstCard != secondCard && firstCard != thirdCard) {
							MatchMain.turns +=1;
							MatchMain.cardsState[Y / MatchMain.CellHeight][X / MatchMain.CellWidth] = MatchMain.CARD_STATE.FACE;
							if (MatchMain.cards[firstCard >> 8][firstCard & 0xFF] == MatchMain.cards[secondCard >> 8][secondCard & 0xFF] 
								&&	MatchMain.cards[firstCard >> 8][firstCard & 0xFF] == MatchMain.cards[thirdCard >> 8][thirdCard & 0xFF])
								isMatch = true;
									
							task = new TimerTask() {
								public void run() {
									try {
										synchronized (lock) {
											handler.sendEmptyMessage(0);
										}
									} catch (Exception ex) {}
								}
							};
							// The 1 s delay keeps all three faces visible before checkCards runs.
							timer.schedule(task, 1000);
						}
						else
							thirdCard = -1;
					}
				}
			} catch (ArrayIndexOutOfBoundsException ex) {			
			}
			invalidate();
			break;
		default:
			break;
		}
		// Returning true for ACTION_DOWN too is what lets the view receive the ACTION_UP that
		// follows.
		return true;
	}

	@SuppressLint("HandlerLeak")
	static class UpdateCardsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			synchronized (lock) {
				checkCards();
			}
		}
		public static void checkCards(){
			try {
				// isMatch was set on the third tap; after either branch the slots are empty, so a
				// fourth tap that triggered this check becomes the first card of the next triple.
				if (isMatch) {
					isMatch = false;
					MatchMain.cardsState[firstCard >> 8][firstCard & 0xFF] = MatchMain.CARD_STATE.NON_VISIBLE;
					MatchMain.cardsState[secondCard >> 8][secondCard & 0xFF] = MatchMain.CARD_STATE.NON_VISIBLE;
					MatchMain.cardsState[thirdCard >> 8][thirdCard & 0xFF] = MatchMain.CARD_STATE.NON_VISIBLE;
					firstCard = -1;
					secondCard = -1;
					thirdCard = -1;
					MatchMain.RemainOpen -= 3;
				} else
					if (firstCard != -1 && secondCard != -1 && thirdCard != -1) {
						MatchMain.cardsState[firstCard >> 8][firstCard & 0xFF] = MatchMain.CARD_STATE.SHIRT;
						MatchMain.cardsState[secondCard >> 8][secondCard & 0xFF] = MatchMain.CARD_STATE.SHIRT;
						MatchMain.cardsState[thirdCard >> 8][thirdCard & 0xFF] = MatchMain.CARD_STATE.SHIRT;
						firstCard = -1;
						secondCard = -1;
						thirdCard = -1;
					}
				MatchMain.puzzleView.invalidate();
				} catch (Exception ex) {}
		}
	}
}
