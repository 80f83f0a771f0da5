/*
 * Cuts the active picture into a grid of tiles, shuffles their positions and rotations, and lets
 * the player drag a tile onto another to swap the two or tap it to turn it 90 degrees.
 * SetOncePicture sizes a square board and the pixel buffers from the screen, button and ad
 * heights, then SetPicture cuts the picture into bitmaps and Tile objects and shuffles them.
 * ChangePicture reuses the arrays and buffers from the last SetOncePicture with the current row
 * and column counts. Touch handling moves between State 0 (idle) and State 1 (dragging), and
 * onDraw applies a pending tap rotation and draws the picked tile last so it sits on top. A
 * finished board sets RotatePuzzleMain.PlayWin, and FreeRes recycles the bitmaps and drops the
 * arrays.
 */
package bradezo.christmas.pack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

import com.bradezo.gamespack.Start;

import n3.Tile;

public class RotatePuzzleView extends View {
	/**
	 * Height always equals Width, because the board is square. HeightOffset is the gap above the
	 * board.
	 */
	static int Height, HeightOffset;
	int Width, RelativeX, RelativeY;
	private Point[] point, aim_point;
	Bitmap[] part;
	private int partID, newpartID;
	int startX, startY, State;
	int PartNum, NumRow, NumCol, OneRowWidth, OneColHeight;
	/**
	 * One Tile per grid cell, indexed as NumCol * row + col in SetPicture.
	 */
	private Tile[] colorparts;
	public boolean isRotate;
	Random rand;
	int[] pixels, new_pixels;
	public static Context MyContext;

	public RotatePuzzleView(Context context, AttributeSet attrs) {
		super(context,attrs);
        MyContext = context;
        
		setFocusable(true);
		setFocusableInTouchMode(true);
		State = 0;
		isRotate = false;
		rand = new Random();
	}
    
    public static Context GetContext()
	{
		return MyContext;
	}	

	/**
	 * Walks the grid with the current NumRow and NumCol, so it has to run before those change.
	 * Afterwards the view has no tiles until SetOncePicture runs again.
	 */
	public void FreeRes()
	{
		pixels = null;
		new_pixels = null;
		point = null;
		aim_point = null;
		
		for (int row = 0; row < NumRow; row++) {
			for (int col = 0; col < NumCol; col++) {
				int PartInd = NumCol * row + col;
				if (part[PartInd] != null)
				{
					part[PartInd].recycle();
					part[PartInd] = null;
				}
				if (colorparts[PartInd] != null)
				{
					colorparts[PartInd].release();
					colorparts[PartInd] = null;
				}				
			}
		}
		part = null;
		colorparts = null;

		rand = null;
	}

	/**
	 * With Randomize, the first tile's own position goes to the second tile. Otherwise
	 * TargetX/TargetY are used, because a dragged tile has already left its start. Example: A is
	 * dragged from (0,100) and released on B at (120,100); A gets (120,100) and B gets (0,100).
	 */
	private void SwapParts(int PartInd1, int PartInd2, int TargetX,
			int TargetY, boolean Randomize) {
		Point tmp_point;

		tmp_point = new Point();
		if (Randomize) {
			tmp_point.x = colorparts[PartInd1].getX();
			tmp_point.y = colorparts[PartInd1].getY();
		} else {
			tmp_point.x = TargetX;
			tmp_point.y = TargetY;
		}

		colorparts[PartInd1].setX(colorparts[PartInd2].getX());
		colorparts[PartInd1].setY(colorparts[PartInd2].getY());

		colorparts[PartInd2].setX(tmp_point.x);
		colorparts[PartInd2].setY(tmp_point.y);
	}

	public void RandomizePart() {
		// Only positions are swapped here; each tile keeps its aim point. NumRow * col + row still
		// covers every index from 0 to PartNum - 1. FreeRes drops the generator, so it is made
		// again here for a picture set after it.
		if (rand == null) rand = new Random();
		for (int col = 0; col < NumCol; col++) {
			for (int row = 0; row < NumRow; row++) {
				int PartInd = NumRow * col + row;
				int new_col = rand.nextInt(NumCol);
				int new_row = rand.nextInt(NumRow);
				int NewPartInd = NumRow * new_col + new_row;
				if (PartInd != NewPartInd) {
					SwapParts(PartInd, NewPartInd, colorparts[PartInd].getX(),
							colorparts[PartInd].getY(), true);
				}
			}
		}

		// Applies the level's quarter-turn count. Picks may repeat, so one tile can take several
		// turns.
		for (int i = 0; i < RotatePuzzleMain.level[RotatePuzzleMain.CurLevel][2]; i++)
		{
			int col = rand.nextInt(NumCol);
			int row = rand.nextInt(NumRow);
			int Ind = NumRow * col + row;
			colorparts[Ind].setRotation(colorparts[Ind].getRotation()+90);
			colorparts[Ind].setBitmap(RotateBitmap(colorparts[Ind]));
		}
	}

	/**
	 * Stops at the first tile that is off its aim point or has a rotation other than 0. With
	 * PartNum 0 the result is true.
	 */
	private boolean IsComplete() {
		boolean win = true;
		for (int x = 0; x < PartNum; x++) {
			Tile part = colorparts[x];
			if ((part.getX() == part.getAimX())
					&& (part.getY() == part.getAimY()) && (part.getRotation() == 0)) {
				win = true;
			} else {
				win = false;
				break;
			}
		}
		return win;
	}

	/**
	 * Decodes the picture, scales it to the board, copies it into pixels, and cuts one bitmap per
	 * cell through new_pixels.
	 */
	private void SetPicture() {
		partID = 0;
		newpartID = 0;

		Tile.Reset();
		try
		{
			Bitmap orig;
			Bitmap img;
			
			orig = BitmapFactory.decodeResource(getResources(), RotatePuzzleMain.ActiveImage);
			if (orig!=null)
			{
				img = Bitmap.createScaledBitmap(orig, Width, Height, true);
				// A picture that already has the board's size comes back as orig itself.
				if (img != orig) orig.recycle();
	
				img.getPixels(pixels, 0, Width, 0, 0, Width, Height);
				img.recycle();
			
				for (int row = 0; row < NumRow; row++) {
					for (int col = 0; col < NumCol; col++) {
						int PartInd = NumCol * row + col;
						int destOffset = 0;
						// Example: Width 300 and 100-pixel tiles. The cell at row 1, col 2 starts
						// at 100*2 + 100*1*300 = 30200. Each of its 100 lines copies 100 pixels,
						// then steps 300 ahead.
						int offset = (OneRowWidth * col + (OneColHeight * row)
								* Width);
						for (int y = 0; y < OneColHeight; y++) {
							System.arraycopy(pixels, offset, new_pixels,
									destOffset, OneRowWidth);
							destOffset += OneRowWidth;
							offset += Width;
						}
						part[PartInd] = Bitmap
								.createBitmap(new_pixels, OneRowWidth,
										OneColHeight,
										Bitmap.Config.RGB_565);
						Point mypoint;
						mypoint = new Point();
						mypoint.x = (col * OneRowWidth);
						mypoint.y = HeightOffset + (row * OneColHeight);
						point[PartInd] = mypoint;
						// A cell starts at its aim point; both arrays hold the same Point object
						// for that cell.
						aim_point[PartInd] = mypoint;
					}
				}
	
				for (int x = 0; x < PartNum; x++) {
					colorparts[x] = new Tile(part[x], point[x],
							aim_point[x]);
				}
				// Runs only after every Tile exists, because SwapParts reads both
				// indices.
				RandomizePart();
			}
		}
		catch (Exception e) { e.printStackTrace(); }    
	}

	/**
	 * Does nothing until RotatePuzzleMain.showButton exists; a NullPointerException leaves the
	 * board unchanged.
	 */
	public void SetOncePicture()
	{
		try
		{
			if (RotatePuzzleMain.showButton !=null)
			{
				NumRow = RotatePuzzleMain.RowPref;
				NumCol = RotatePuzzleMain.ColPref;
				PartNum = NumCol * NumRow;
	
				colorparts = new Tile[PartNum];
				point = new Point[PartNum];
				aim_point = new Point[PartNum];
				part = new Bitmap[PartNum];
	
				// ActiveInd wraps around the image list by modulo.
				RotatePuzzleMain.ActiveImage = Start.Images.get(RotatePuzzleMain.ActiveInd%Start.Images.size());				
				
				int PartSize;
				
				ViewGroup.LayoutParams bparams = RotatePuzzleMain.showButton.getLayoutParams();
				
				Height=Width=RotatePuzzleMain.dm.widthPixels;
				// Example: a 1080x1920 screen, a 180 px button and a 150 px ad give
				// (1920-180-1080-150)/2 = 255.
				HeightOffset = (RotatePuzzleMain.dm.heightPixels - bparams.height - Height - RotatePuzzleMain.adparams_height)/2;
	
				pixels = new int[Width * Height];
				// Integer division drops any remainder: 1080 px over 7 columns gives 154 px per
				// tile, leaving 2 px unused.
				OneRowWidth = Width / NumCol;
				OneColHeight = Height / NumRow;
	
				PartSize = OneRowWidth * OneColHeight;
				new_pixels = new int[PartSize];
				SetPicture();
			}
		}
		catch (NullPointerException e){}
	}
	
	public void ChangePicture()
	{
		NumRow = RotatePuzzleMain.RowPref;
		NumCol = RotatePuzzleMain.ColPref;
		PartNum = NumCol * NumRow;
		SetPicture();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try
		{
			// draw background color
			canvas.drawColor(0xFF68C5DC);
			
			// The picked tile is skipped here and drawn after the rest.
			for (int x = 0; x < PartNum; x++) {
				if (x != partID) {
					Tile part = colorparts[x];
					canvas.drawBitmap(part.getBitmap(), part.getX(),
							part.getY(), null);
				}
			}
	
			// A tap's rotation is applied while drawing. IsComplete reads only position and
			// rotation, so it can run before the bitmap is rebuilt.
			if (isRotate) {
				colorparts[partID].setRotation(colorparts[partID].getRotation() + 90);
				isRotate = false;
	
				if (IsComplete()) {
					RotatePuzzleMain.PlayWin = true;
				}
				colorparts[partID].setBitmap(RotateBitmap(colorparts[partID]));
			}
	
			canvas.drawBitmap(colorparts[partID].getBitmap(),
					colorparts[partID].getX(), colorparts[partID].getY(), null);
		}
		catch (Exception e) {}
	}

	/**
	 * Returns a new bitmap turned 90 degrees. The tile's current bitmap is left untouched, and a
	 * non-square tile swaps its width and height.
	 */
	public static Bitmap RotateBitmap(Tile part) {
		Bitmap source = part.getBitmap();
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// Пересоздаём изображение
		return Bitmap.createBitmap(source, 0, 0,
				source.getWidth(), source.getHeight(), matrix, true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventaction = event.getAction();

		int X = (int) event.getX();
		int Y = (int) event.getY();

		switch (eventaction) {
		case MotionEvent.ACTION_DOWN:
			try
			{
				if (State == 0) {
					for (int x = 0; x < PartNum; x++) {
						Tile part = colorparts[x];
						// The comparisons are strict, so a touch on a tile's edge pixel misses it.
						// The first hit in array order wins.
						if ((X > part.getX())
								&& (X < part.getX() + part.getWidth())
								&& (Y > part.getY())
								&& (Y < part.getY() + part.getHeight())) {
							partID = part.getIndex();
							startX = part.getX();
							startY = part.getY();
							// This offset keeps the grab point under the finger during
							// ACTION_MOVE.
							RelativeX = X - startX;
							RelativeY = Y - startY;
	
							State = 1;
							break;
						}
					}
				}
			}
			catch (NullPointerException e){}
			break;

		case MotionEvent.ACTION_MOVE:
			if (State == 1) {

				colorparts[partID].setX(X - RelativeX);
				colorparts[partID].setY(Y - RelativeY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (State == 1) {
				newpartID = partID;
				// Looks for a different tile under the finger at release. If none is found,
				// newpartID stays equal to partID.
				for (int x = 0; x < PartNum; x++) {
					Tile part = colorparts[x];
					if ((part.getIndex() != partID) && (X > part.getX())
							&& (X < part.getX() + part.getWidth())
							&& (Y > part.getY())
							&& (Y < part.getY() + part.getHeight())) {
						newpartID = part.getIndex();
						break;
					}
				}

				// Releasing over another tile swaps the two. The else branch ends the drag without
				// a completion check.
				if (partID != newpartID) {
					if (colorparts[partID].getX() != startX
							|| colorparts[newpartID].getY() != startY)
						SwapParts(partID, newpartID, startX, startY,
								false);
					else
					{
						State=0;
						break;
					}
				} else {
					colorparts[partID].setX(startX);
					colorparts[partID].setY(startY);
					isRotate = true;
				}
				if (IsComplete()) {
					RotatePuzzleMain.PlayWin = true;
				}
				
				State = 0;
			}
			break;
		}

		// redraw the canvas
		invalidate();
		return true;
	}
}
