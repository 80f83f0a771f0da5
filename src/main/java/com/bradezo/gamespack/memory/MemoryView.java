/*
 * Draws a memory-match board from the static state in MemoryMain and turns taps into card flips. A
 * tap on a face-down card records its position in the static firstIndex or secondIndex, which hold
 * -1 when empty. The second flip counts a move and schedules a one-second timer. The timer posts
 * to MemoryHandler, which resolves the pair under the shared lock: a match hides both cards and
 * takes two from tilesLeft, otherwise both turn face down again. A tap that arrives while both
 * indices are still set resolves that pair at once.
 */
package com.bradezo.gamespack.memory;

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

public class MemoryView extends View
{
	private MemoryHandler handler;
	/**
	 * Set when both face-up cards show the same face index, and cleared by resolvePair when it
	 * hides the pair.
	 */
	static boolean matched = false;
	/**
	 * Static, so every MemoryView shares one selection; the value is a packed position or -1.
	 */
	private static int firstIndex = -1;
	private static int secondIndex = -1;
	Timer hideTimer;
	TimerTask hideTask;
	/**
	 * Held by the timer thread while it posts and by handleMessage around resolvePair.
	 */
	private static final Object lock = new Object();
	private static final ThreadLocal contextHolder = new ThreadLocal();

	public static Object getLock()
	{
		return lock;
	}

	public static MemoryHandler getHandler(MemoryView view)
	{
		return view.handler;
	}

	public static int getFirstIndex()
	{
		return firstIndex;
	}
	
	/**
	 * Returns the stored value so calls can chain, as in setFirstIndex(setSecondIndex(-1)), which
	 * clears both.
	 */
	public static int setFirstIndex(int firstIndex)
	{
		MemoryView.firstIndex = firstIndex;
		return MemoryView.firstIndex;
	}

	public static int getSecondIndex()
	{
		return secondIndex;
	}

	public static int setSecondIndex(int secondIndex)
	{
		MemoryView.secondIndex = secondIndex;
		return MemoryView.secondIndex;
	}

	/**
	 * The handler is created here, so it is bound to the thread that builds the view.
	 */
	public MemoryView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		handler = new MemoryHandler();
		reset();
	}

	/**
	 * Row i gives y and column j gives x. A NON_VISIBLE card draws nothing and leaves the black
	 * background. A NullPointerException from a missing bitmap or array is only logged.
	 */
	private void drawTile(Canvas canvas, int i, int j)
	{
		int x = j * MemoryMain.tileWidth;
		int y = i * MemoryMain.tileHeight;

		try
		{
			switch (MemoryMain.cards[i][j])
			{
				case FACE:

					// A tall tile draws the face at its left edge. A wide tile centres it by half
					// the extra width, e.g. width 120 and height 100 gives an offset of 10. Both
					// are pushed down by an eighth of the tile height below the HUD.
					if(MemoryMain.tileWidth < MemoryMain.tileHeight)
							canvas.drawBitmap(MemoryMain.faces[MemoryMain.cardIndex[i][j]], x ,y + MemoryMain.topPad + MemoryMain.tileHeight / 8.0f, null);
					else
						canvas.drawBitmap(MemoryMain.faces[MemoryMain.cardIndex[i][j]], x + (MemoryMain.tileWidth - MemoryMain.tileHeight) / 2.0f,y + MemoryMain.topPad + MemoryMain.tileHeight / 8.0f, null);

					break;

				case SHIRT:
					// Unlike a face, the back is drawn with no extra downward offset.
					canvas.drawBitmap(MemoryMain.back, x, y + MemoryMain.topPad, null);
					break;
				case NON_VISIBLE:
					break;
			}
		}
		catch(NullPointerException e)
		{
			Log.d("Error", "Ups");
		}
	}

	/**
	 * Clears the selection and sets the phase to PLAY; card states are left as they are.
	 */
	public void reset()
	{
		firstIndex = -1;
		secondIndex = -1;
		MemoryMain.phase = MemoryMain.GamePhase.PLAY;
	}

	/**
	 * Cancelling the task and the timer keeps a pending flip-back from running. A task that still
	 * fires finds no handler, and run swallows the resulting exception.
	 */
	public void release()
	{
		handler = null;

		if (hideTask != null)
		{
			hideTask.cancel();
			hideTask = null;
		}

		if (hideTimer != null)
		{
			hideTimer.cancel();
			hideTimer = null;
		}
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		try
		{
			canvas.drawColor(Color.BLACK);
			// The level is shown 1-based, and the best score is appended only when it is not zero.
			String text = "Tries: " + MemoryMain.moves + "  Level: "
					+ (MemoryMain.currentLevel + 1);
			
			if (MemoryMain.bestScore[MemoryMain.currentLevel] != 0)
				text += "  Best: "+ MemoryMain.bestScore[MemoryMain.currentLevel];
			
			canvas.drawText(text, 0, MemoryMain.topPad - 3, MemoryMain.paint);
			for (int i = 0; i < MemoryMain.nRow; i++)
			{
				for (int j = 0; j < MemoryMain.nCol; j++)
					drawTile(canvas, i, j);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent)
	{
		int action = motionEvent.getAction();
		int x = (int) motionEvent.getX();
		int y = (int) motionEvent.getY();
		// Converts to board coordinates; taps beyond the last row or column index outside cards
		// and are ignored by the catch below.
		y -= MemoryMain.topPad;
		if (action == MotionEvent.ACTION_UP)
		{
			try
			{
				// Only face-down cards react; taps on shown or removed cards change nothing.
				if (MemoryMain.cards[y / MemoryMain.tileHeight][x
						/ MemoryMain.tileWidth] == MemoryMain.CardState.SHIRT)
				{
					if (firstIndex != -1 && secondIndex != -1)
					{
						MemoryHandler.resolvePair();
					}

					// A card position is packed as (row << 8) + column
					if (firstIndex == -1)
					{
						// Example: row 2, column 3 packs to 2*256+3 = 515.
						firstIndex = ((y / MemoryMain.tileHeight) << 8) + x
								/ MemoryMain.tileWidth;
						MemoryMain.cards[y / MemoryMain.tileHeight][x
								/ MemoryMain.tileWidth] = MemoryMain.CardState.FACE;

					}
					else
					{
						if (secondIndex == -1)
						{
							secondIndex = ((y / MemoryMain.tileHeight) << 8) + x
									/ MemoryMain.tileWidth;
							if (firstIndex != secondIndex)
							{
								// Counts pairs turned over, not single taps.
								MemoryMain.moves++;
								MemoryMain.cards[y / MemoryMain.tileHeight][x
										/ MemoryMain.tileWidth] = MemoryMain.CardState.FACE;

								// Unpacks with >>8 for the row and &0xFF for the column, so 515
								// gives row 2, column 3.
								int firstTile = MemoryMain.cardIndex[firstIndex >> 8][firstIndex & 0xFF];
								int secondTile = MemoryMain.cardIndex[secondIndex >> 8][secondIndex & 0xFF];
								if (firstTile == secondTile)
									matched = true;

								hideTask = new TimerTask()
								{
									@Override
									public void run()
									{
										try
										{
											synchronized (getLock())
											{
												getHandler(MemoryView.this)
														.sendEmptyMessage(0);
											}
										}
										catch (Exception e)
										{
										}
									}
								};
								// A new one-shot, non-daemon timer is created for each pair and
								// fires after 1000 ms.
								hideTimer = new Timer(false);
								hideTimer.schedule(hideTask, 1000);
							}
							else
								secondIndex = -1;
						}
					}
				}
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				// Do nothing
			}
			invalidate();
		}
		return true;
	}

	public void setContext(Context context)
	{
		contextHolder.set(context);
	}

	public static class MemoryHandler extends Handler
	{
		/**
		 * Static so onTouchEvent can call it directly; it then redraws the view held in
		 * MemoryMain.viewHolder, and any exception is swallowed.
		 */
		public static void resolvePair()
		{
			try
			{
				if (MemoryView.matched)
				{
					MemoryView.matched = false;
					MemoryMain.cards[MemoryView.getFirstIndex() >> 8][MemoryView.getFirstIndex() & 0xFF] = MemoryMain.CardState.NON_VISIBLE;
					MemoryMain.cards[MemoryView.getSecondIndex() >> 8][MemoryView.getSecondIndex() & 0xFF] = MemoryMain.CardState.NON_VISIBLE;
					MemoryView.setFirstIndex(MemoryView.setSecondIndex(-1));
					MemoryMain.tilesLeft -= 2;
				}
				else
				{
					// When the pair was already resolved by a tap, the indices are not both set,
					// so the late timer call flips nothing.
					if (MemoryView.getFirstIndex() != -1
							&& MemoryView.getSecondIndex() != -1)
					{
						MemoryMain.cards[MemoryView.getFirstIndex() >> 8][MemoryView
								.getFirstIndex() & 0xFF] = MemoryMain.CardState.SHIRT;
						MemoryMain.cards[MemoryView.getSecondIndex() >> 8][MemoryView
								.getSecondIndex() & 0xFF] = MemoryMain.CardState.SHIRT;
						MemoryView.setFirstIndex(MemoryView.setSecondIndex(-1));
					}
				}
				((MemoryView) MemoryMain.viewHolder.get()).invalidate();
			}
			catch (Exception e)
			{
			}
		}

		@Override
		public void handleMessage(Message message)
		{
			synchronized (MemoryView.getLock())
			{
				resolvePair();
			}
		}
	}
}
