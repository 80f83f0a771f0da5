package bradezo.christmas.pack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Sokoban board: draws SokobanMain.gameState centred, one IMAGE_SIZE tile a cell, and moves the
 * player one cell toward each tap or along each swipe. A solved map shows the win picture; the next
 * tap opens the next map.
 */
public class SokobanView extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int left, top;
	private float downX, downY;

	public SokobanView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** Takes back the last move. */
	public void backPressed()
	{
		SokobanMain.gameState.undo();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (SokobanMain.gameState == null)
			return; // quit() has dropped the state while the finishing screen can still draw
		char[][] map = SokobanMain.gameState.getMap();
		int size = SokobanMain.IMAGE_SIZE;
		int columns = 0;
		for (char[] row : map)
			columns = Math.max(columns, row.length);
		left = (getWidth() - columns * size) / 2;
		top = (getHeight() - map.length * size) / 2;
		canvas.drawColor(Color.rgb(40, 60, 40));
		for (int r = 0; r < map.length; r++)
		{
			for (int c = 0; c < map[r].length; c++)
			{
				char cell = map[r][c];
				float x = left + c * size, y = top + r * size;
				if (cell == '\'')
					continue;
				paint.setColor(cell == '#' ? Color.DKGRAY : Color.rgb(230, 220, 190));
				canvas.drawRect(x, y, x + size, y + size, paint);
				if (cell == '.' || cell == '*' || cell == '+')
				{
					paint.setColor(Color.rgb(0, 170, 0));
					canvas.drawCircle(x + size / 2f, y + size / 2f, size / 4f, paint);
				}
				if (cell == '$' || cell == '*')
				{
					paint.setColor(cell == '*' ? Color.rgb(230, 140, 0) : Color.rgb(140, 80, 20));
					canvas.drawRect(x + size / 8f, y + size / 8f, x + size * 7 / 8f, y + size * 7 / 8f, paint);
				}
				else if (cell == '@' || cell == '+')
				{
					paint.setColor(Color.BLUE);
					canvas.drawCircle(x + size / 2f, y + size / 2f, size * 3 / 8f, paint);
				}
			}
		}
		if (SokobanMain.gameState.isSolved() && SokobanMain.win != null)
			canvas.drawBitmap(SokobanMain.win, (getWidth() - SokobanMain.win.getWidth()) / 2f,
					(getHeight() - SokobanMain.win.getHeight()) / 2f, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			downX = event.getX();
			downY = event.getY();
		}
		if (event.getAction() != MotionEvent.ACTION_UP)
			return true;
		if (SokobanMain.gameState.isSolved())
		{
			SokobanMain.NewLevel();
		}
		else
		{
			// the step goes along the longer axis of a swipe, or of a tap seen from the player
			char[][] map = SokobanMain.gameState.getMap();
			float dx = event.getX() - downX, dy = event.getY() - downY;
			if (Math.hypot(dx, dy) < SokobanMain.IMAGE_SIZE / 2)
				for (int r = 0; r < map.length; r++)
					for (int c = 0; c < map[r].length; c++)
						if (map[r][c] == '@' || map[r][c] == '+')
						{
							dx = event.getX() - (left + (c + 0.5f) * SokobanMain.IMAGE_SIZE);
							dy = event.getY() - (top + (r + 0.5f) * SokobanMain.IMAGE_SIZE);
						}
			if (Math.abs(dx) > Math.abs(dy))
				SokobanMain.gameState.move(0, dx > 0 ? 1 : -1);
			else
				SokobanMain.gameState.move(dy > 0 ? 1 : -1, 0);
		}
		invalidate();
		return true;
	}
}
