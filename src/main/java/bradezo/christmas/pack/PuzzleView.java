/*
 * Draws the current picture cut into a grid of tiles and lets the player drag one tile onto
 * another to swap their positions. SetOncePicture sizes the play area from the activity's static
 * layout values and allocates the arrays. SetPicture decodes, scales, slices and shuffles the
 * picture, onDraw paints the tiles, and onTouchEvent moves and swaps them. After a swap or a snap
 * back, IsComplete compares every tile's position with its aim and sets PuzzleMain.PlayWin when
 * all match.
 */
package bradezo.christmas.pack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

import bradezo.christmas.pack.library.ColorParts;
import com.bradezo.gamespack.Start;

public class PuzzleView extends View {
    int Width;
	/**
	 * Static, so every instance shares the play area height.
	 */
	static int Height;
    /**
     * Scratch buffer holding one tile's pixels, reused for each tile.
     */
    int new_pixels[];
    /**
     * The whole scaled picture as ARGB ints, Width × Height.
     */
    int pixels[];
    
    int OneRowWidth; //in pixels
    int OneColHeight; //in pixels
    
    int NumRow; //num rows of parts
	int NumCol; //num columns of parts
	int PartNum; //how many parts
	
	private ColorParts colorparts[];

	Bitmap part[];
	
	/**
	 * A part is in place when its coordinates equal its aim.
	 */
	private Point aim_point[];
	private Point point[];
	
	
	private int partID;
	private int newpartID;
	int RelativeX;
	int RelativeY;
	int startX;
	int startY;
	int State=0; //0-default, 1-dragging a part

	Random rand;

	/**
	 * Static context of the latest view; the activity's timer uses it to create sound players, and
	 * PuzzleMain.onDestroy clears it.
	 */
	public static Context MyContext;

	public PuzzleView(Context context, AttributeSet attrs) {
		super(context,attrs);
		PuzzleView.MyContext=context;
		setFocusable(true);
		setFocusableInTouchMode( true );
		rand = new Random();
	}

	public static Context GetContext() {
		return PuzzleView.MyContext;
	}

	/**
	 * Recycles every tile bitmap, frees each ColorParts and drops all arrays. Afterwards onDraw
	 * paints only black until SetOncePicture builds them again.
	 */
	public void FreeRes(){
		pixels=null;
		new_pixels=null;
		point=null;
		aim_point=null;
		for (int row=0;row<NumRow;row++){
			for (int col=0;col<NumCol;col++){
				 int PartInd=NumCol*row+col;
					if (part[PartInd]!=null) {
						part[PartInd].recycle();
						part[PartInd]=null;
					}
					if (colorparts[PartInd]!=null) {
						colorparts[PartInd].FreeResource();
						colorparts[PartInd]=null;
					}
			}
		}
		part=null;
		colorparts=null;
		rand=null;
	}

	/**
	 * With Randomize true, the two parts simply exchange positions. With it false, PartInd1 takes
	 * PartInd2's position and PartInd2 moves to TargetX/TargetY, the drop handler's pick-up spot;
	 * this is needed because PartInd1's own coordinates by then hold where it was dragged.
	 */
	private void SwapParts(int PartInd1, int PartInd2, int TargetX, int TargetY, boolean Randomize){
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
	
	/**
	 * Swaps each cell with a random cell, skipping when both are the same. A part can move several
	 * times, so some parts may end where they began.
	 */
	public void RandomizePart() {
		for (int col=0;col<NumCol;col++){
			for (int row=0;row<NumRow;row++){
				int PartInd=NumRow*col+row;
				int new_col=rand.nextInt(NumCol);
				int new_row=rand.nextInt(NumRow);
				int NewPartInd=NumRow*new_col+new_row;
				if (PartInd != NewPartInd) {
					SwapParts(PartInd, NewPartInd, colorparts[PartInd].getX(), colorparts[PartInd].getY(), true);
				}
			}
		}
	}

	/**
	 * Stops at the first part off its aim; with PartNum 0 the result stays true.
	 */
	private boolean IsComplete(){
		boolean result = true;
		for (int i=0;i<PartNum;i++){
			ColorParts color=colorparts[i];
			if ((color.getX()!=color.getAimX()) || (color.getY()!=color.getAimY())){
				result=false;
				break;
			}
		}
		return result;
	}
	
	private void SetPicture() {
		partID = 0;
		newpartID = 0;
		ColorParts.Reset();
        try {
        	Bitmap orig=BitmapFactory.decodeResource(getResources(), PuzzleMain.ActiveImage); 
        	if (orig!=null){
        		// Stretches the picture to exactly the play area, ignoring its aspect ratio.
        		Bitmap img=Bitmap.createScaledBitmap(orig,Width,Height,true);
        		// A picture that already has the area's size comes back as orig itself.
        		if (img!=orig) orig.recycle();
        		orig=null;
        		
        		img.getPixels(pixels, 0, Width, 0, 0, Width, Height);
				img.recycle();
				img=null;
				
        		for (int row=0;row<NumRow;row++){
        			for (int col=0;col<NumCol;col++){
        				int PartInd=NumCol*row+col;
        				// A tile starts at its column offset plus all the pixel rows above it. For
        				// a 360×401 tile in a 1080-wide picture, col 1 row 2 starts at 360 + 802 ×
        				// 1080; each pass copies one tile row, then moves the source down one
        				// picture row.
        				int from_ind=OneRowWidth*col+OneColHeight*row*Width;
        				int to_ind=0;
        				for (int y=0;y<OneColHeight;y++){
        					System.arraycopy(pixels,from_ind,new_pixels,to_ind,OneRowWidth);
        					to_ind+=OneRowWidth;
        					from_ind+=Width;
        				}
        				// RGB_565 stores two bytes per pixel and no alpha.
        				part[PartInd]=Bitmap.createBitmap(new_pixels,OneRowWidth,OneColHeight,Bitmap.Config.RGB_565); 
			            Point mypoint;
			            mypoint = new Point();
			            mypoint.x=OneRowWidth*col;
			            mypoint.y=OneColHeight*row;
						point[PartInd]=mypoint;
						// Both arrays start with the same Point for each part.
						aim_point[PartInd]=mypoint;
        			}
        		}
        		for (int i=0;i<PartNum;i++){
                    colorparts[i] = new ColorParts(part[i],point[i],aim_point[i]);
        		}
        		RandomizePart();
			}
        }
        catch (Exception e) {
        }
	}

	/**
	 * Does nothing until the activity has set showButton, whose height it needs. Height is the
	 * screen height minus the button and the banner: 1920 − 216 − 100 = 1604. With 3 columns by 4
	 * rows, each tile is 1080/3 = 360 by 1604/4 = 401; leftover pixels from the divisions fall
	 * outside every tile.
	 */
	public void SetOncePicture() {
        try{
			if (PuzzleMain.showButton!=null) {
				NumRow = PuzzleMain.RowPref;
				NumCol = PuzzleMain.ColPref;

				PartNum = NumCol * NumRow;

				colorparts = new ColorParts[PartNum];
				point = new Point[PartNum];
				aim_point = new Point[PartNum];

				part = new Bitmap[PartNum];

				PuzzleMain.ActiveImage = Start.Images.get(PuzzleMain.ActiveInd % Start.Images.size());

				ViewGroup.LayoutParams bparams = PuzzleMain.showButton.getLayoutParams();
				Height = PuzzleMain.dm.heightPixels - bparams.height - PuzzleMain.adparams_height;
				Width = PuzzleMain.dm.widthPixels;
				pixels = new int[Width * Height];
				OneRowWidth = Width / NumCol;    //in pixels
				OneColHeight = Height / NumRow;  //in pixels
				int PartSize = OneRowWidth * OneColHeight;
				new_pixels = new int[PartSize];   //pixels that will contain 1 tile of bitmap

				SetPicture();
			}
        } catch (NullPointerException e) {
        }
	}

	public void ChangePicture() {
		NumRow = PuzzleMain.RowPref;
		NumCol = PuzzleMain.ColPref;

		PartNum = NumCol * NumRow;

		// SetOncePicture sizes the arrays, tiles and buffer for the new grid before cutting.
		SetOncePicture();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			canvas.drawColor(Color.BLACK);
	        
			for (int x = 0; x < PartNum; x++) {
		        // Every part except the selected one is drawn first, so the dragged part is
		        // painted over the others.
		        if (x != this.partID) {
		        	ColorParts color = colorparts[x];
		        	canvas.drawBitmap(color.getBitmap(), color.getX(), color.getY(), null);
		        }
	        }
	        canvas.drawBitmap(colorparts[partID].getBitmap(),colorparts[partID].getX(),colorparts[partID].getY(), null); // selected part is drawn last, on top
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		int eventaction=event.getAction();
		int X=(int)event.getX();
		int Y=(int)event.getY();
		switch (eventaction)
		{
		case MotionEvent.ACTION_DOWN:
	        try {
	        	// The bounds are strict, so a touch exactly on an edge misses that part, and the
	        	// first match in array order wins. RelativeX/Y keep the grip offset so the part
	        	// does not jump to the finger.
	        	if (State == 0) {
					for (int x = 0; x < PartNum; x++) {
						ColorParts color = colorparts[x];
						if ((X > color.getX()) && (X < (color.getX() + color.getWidth())) && (Y > color.getY()) && (Y < (color.getY() + color.getHeight()))) {
							// The part's ID serves as its index into colorparts.
							partID = color.getID();
							startX=color.getX();
							startY=color.getY();
							RelativeX=X-startX;
							RelativeY=Y-startY;
							State=1;
							break;
						}
					}
				}
			} catch (NullPointerException e) {    
			}
			break;
		case MotionEvent.ACTION_UP:
			if (State == 1) {
				// Looks for a different part under the finger; if none is found, newpartID stays
				// partID and the part snaps back.
				newpartID = partID;
				for (int x = 0; x < PartNum; x++) {
					ColorParts color = colorparts[x];
					if ((color.getID() != partID) && (X > color.getX()) && (X < (color.getX() + color.getWidth())) && (Y > color.getY()) && (Y < (color.getY() + color.getHeight()))) {
						newpartID = color.getID();
						break;
					}
				}
				if (partID != newpartID) {
					// If neither coordinate differs, State resets and the method leaves the switch
					// without checking completion.
					if ((colorparts[partID].getX() != startX) || (colorparts[newpartID].getY() != startY)) {
						SwapParts(partID, newpartID, startX, startY, false);
					} else {
						State=0;
						break;
					}
				} else {
					colorparts[partID].setX(startX);
					colorparts[partID].setY(startY);
				}
				if (IsComplete()) {
					// The activity's timer acts on this flag.
					PuzzleMain.PlayWin = true;
				}
				State=0;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (State == 1) {
				// Keeps the grip offset taken at ACTION_DOWN.
				colorparts[partID].setX(X-RelativeX);
				colorparts[partID].setY(Y-RelativeY);
			}
			break;
		}

		// Redraws on every event and returns true, which keeps the move and up events of the
		// gesture coming to this view.
		invalidate();
		return true;
	}
}
