/*
 * A scratch-off picture view: a random picture from Start.Images is scaled to the view area and
 * covered by an opaque layer, and finger strokes are drawn onto that layer with a transparent SRC
 * paint, clearing pixels so the picture shows through. PuzzleViewInit must run first to size the
 * area and build the shared static path and paint; onSizeChanged does this and then calls
 * SetPicture to build the bitmaps for the current mode. In hide mode the cover is a solid-color
 * bitmap over a picture drawn through MeshWarp. In gray and color modes the cover is a recolored
 * copy of the picture itself.
 */
package bradezo.christmas.pack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.bradezo.gamespack.Start;

import java.util.LinkedList;
import java.util.Random;

import n3.MeshWarp;

public class ScratchView extends View{
	
	Paint paint = new Paint();
	public static Paint mPaint;
	private Canvas mCanvas;
	Bitmap mBitmap;
	private static Path mPath;
	
	public static Context MyContext;
	
	static ViewGroup.LayoutParams bparams;
	
	static int Width;
	static int Height;
	
	private float mX, mY;
	/**
	 * A move of under 4 pixels on both axes is ignored, which keeps tiny jitters out of the path.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	
	static Xfermode xmode;
	
	Bitmap bitmap;
	Bitmap FillBitmap;
	Bitmap MaskBitmap;
	
	Canvas tempCanvas;
	
    Paint filterPaint = new Paint();
    
    Random rand;
    
    ColorFilter c_filter;
    
    /**
     * Holds the bitmaps the view keeps so that SetPicture and FreeRes can recycle them; they are
     * recycled newest first.
     */
    LinkedList<Bitmap> bmp_ref;
    
    // grayscale color matrix
    float[] mat = new float[] {
            .3f, .59f, .11f, 0, 0,
            .3f, .59f, .11f, 0, 0,
            .3f, .59f, .11f, 0, 0,
            0, 0, 0, 1.0f, 0 };
    
    /**
     * Set on ACTION_UP; the next hide-mode onDraw replays savedEvent to MeshWarp once and then
     * clears it.
     */
    private boolean isMeshActivity;
    MotionEvent savedEvent;
	
	public ScratchView(Context context, AttributeSet attrs) {		
		super(context, attrs);
		
		MyContext = context;
		 
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		rand = new Random();
		bmp_ref = new LinkedList<Bitmap>();
	}
	
	/**
	 * Draws the picture and then the cover onto the given canvas, without the mesh warp or the
	 * stroke still in progress that onDraw adds.
	 */
	public void DrawCanvas(Canvas canvas)
	{
		if(ScratchMain.PicMode == ScratchMain.PICTURE_MODE.PICTURE_HIDE)
		{
			canvas.drawBitmap(FillBitmap, 0, 0, null);
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
		else
		{
			canvas.drawBitmap(FillBitmap, 0, 0, null);
			canvas.drawBitmap(MaskBitmap, 0, 0, null);
		}
	}
	
	/**
	 * Once this returns, bmp_ref is null, so SetPicture and ConvertToRandomColor can no longer run
	 * on this view. The static path and paint are cleared for every instance.
	 */
	public void FreeRes()
	{
		paint = null;
		mPath = null;
		mPaint = null;
		mCanvas = null;
		tempCanvas = null;
		rand = null;
		mat = null;
		xmode = null;
		c_filter = null;
		
		FillBitmap = null;
		mBitmap = null;
		MaskBitmap = null;
		
		while(!bmp_ref.isEmpty())
		{
			Bitmap old = bmp_ref.removeLast();
			old.recycle();
		}
		
		bmp_ref.clear();
		
		bmp_ref = null;
	}
	
	/**
	 * Static, so the size, path and paint are shared by all instances. Example: with a 1920-pixel
	 * display height, a 120-pixel button and a 150-pixel ad, Height is 1920 - 120 - 150 = 1650.
	 */
	public static void PuzzleViewInit()
	{
		bparams = ScratchMain.modeButton.getLayoutParams();
		
		Height = ScratchMain.dm.heightPixels - bparams.height - ScratchMain.adparams_height;
		Width = ScratchMain.dm.widthPixels;
		mPath = new Path();
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		xmode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
		mPaint.setXfermode(xmode);
		mPaint.setStrokeWidth(ScratchMain.LineWidth);
		
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// A fully transparent color with SRC mode writes alpha 0 wherever a stroke passes, which
		// punches holes in the cover.
		mPaint.setColor(0x00000000);		
	}
	
	public static Context GetContext()
	{
		return MyContext;
	}
	
	/**
	 * In color mode each of the nine RGB weights is random in [0,1); otherwise the fixed luminance
	 * weights are restored. Offsets and the alpha row never change. The result is tracked in
	 * bmp_ref, yet SetPicture also recycles it directly.
	 */
	public Bitmap ConvertToRandomColor( Bitmap paramBitmap )
	{
	
		bitmap = Bitmap.createBitmap(paramBitmap.getWidth(), paramBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		bmp_ref.add(bitmap);
		
		if(ScratchMain.PicMode == ScratchMain.PICTURE_MODE.PICTURE_COLOR)
		{
			
			// Each output channel gets weights of its own; equal rows would give gray.
			mat[0] = rand.nextFloat(); mat[5] = rand.nextFloat(); mat[10] = rand.nextFloat();
			mat[1] = rand.nextFloat(); mat[6] = rand.nextFloat(); mat[11] = rand.nextFloat();
			mat[2] = rand.nextFloat(); mat[7] = rand.nextFloat(); mat[12] = rand.nextFloat();
		}
		else
		{
			mat[0] = mat[5] =  mat[10] = 0.30f;
			mat[1] = mat[6] =  mat[11] = 0.59f;
			mat[2] = mat[7] =  mat[12] = 0.11f;
		}
		
        c_filter = new ColorMatrixColorFilter(mat);
        filterPaint.setColorFilter(c_filter);

       
		tempCanvas = new Canvas(bitmap);
		tempCanvas.drawBitmap(paramBitmap, 0 ,0 , filterPaint);
		
		return bitmap;
	}
	
	/**
	 * Every tracked bitmap is recycled before new ones are built, so any reference held from an
	 * earlier picture becomes invalid.
	 */
	public void SetPicture()
	{
		Context context = getContext();
		
		while(!bmp_ref.isEmpty())
		{
			Bitmap old = bmp_ref.removeLast();
			old.recycle();
		}
		
		if(FillBitmap!=null)
		{
			FillBitmap.recycle();
			FillBitmap = null;
		}
		
		if(MaskBitmap!=null)
		{
			MaskBitmap.recycle();
			MaskBitmap = null;
		}
		
		if(mBitmap!=null)
		{
			mBitmap.recycle();
			mBitmap = null;
		}
		
		mCanvas = null;
		System.gc();
		
		try
		{
			// If the first attempt throws or runs out of memory, the catch repeats the same steps
			// once after a gc. An exception on the second attempt is swallowed by the outer catch;
			// running out of memory again goes on to the caller.
			try
			{	
				mBitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
				
				bmp_ref.add(mBitmap);
				
				// Here FillBitmap is the picture and MaskBitmap is its recolored copy. mCanvas
				// targets the mask, so strokes erase the recolored copy and reveal the original;
				// mBitmap is filled but not drawn by onDraw in these modes.
				if(ScratchMain.PicMode == ScratchMain.PICTURE_MODE.PICTURE_GRAY ||
						ScratchMain.PicMode == ScratchMain.PICTURE_MODE.PICTURE_COLOR)
					{
						Bitmap Img =  BitmapFactory.decodeResource(context.getResources(),
								Start.Images.get(rand.nextInt(Start.Images.size())));
						FillBitmap = Bitmap.createScaledBitmap(Img, Width, Height, true);
						
						bmp_ref.add(FillBitmap);
						
						Bitmap Temp = ConvertToRandomColor(FillBitmap);
						
						MaskBitmap = Bitmap.createScaledBitmap(Temp, Width, Height, false);
						bmp_ref.add(MaskBitmap);
			
						Img.recycle();
						Temp.recycle();
						
						mCanvas = new Canvas(MaskBitmap);
						mBitmap.eraseColor(0xFF8888FF);
					}
				else
				{
					// OR-ing sets the alpha byte to opaque; for example, 0x12345678 becomes
					// 0xFF345678.
					mBitmap.eraseColor(rand.nextInt()|0xFF000000);
					mCanvas = new Canvas(mBitmap);
					Bitmap Img = BitmapFactory.decodeResource(context.getResources(),
							Start.Images.get(rand.nextInt(Start.Images.size())));
				
					FillBitmap = Bitmap.createScaledBitmap(Img, Width, Height, true);
					
					bmp_ref.add(FillBitmap);
					Img.recycle();
				}
				
				// In hide mode, onDraw draws FillBitmap through MeshWarp's matrix and vertices.
				MeshWarp.InitMesh(FillBitmap);
				
				// Clears any stroke left from the last picture so that it is not drawn onto the
				// new cover.
				mPath.reset();
				invalidate();
			}
			catch(Exception | OutOfMemoryError e)
			{
				System.gc();
						
				mBitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
				
				bmp_ref.add(mBitmap);
				
				if(ScratchMain.PicMode == ScratchMain.PICTURE_MODE.PICTURE_GRAY ||
						ScratchMain.PicMode == ScratchMain.PICTURE_MODE.PICTURE_COLOR)
					{
						Bitmap Img =  BitmapFactory.decodeResource(context.getResources(),
								Start.Images.get(rand.nextInt(Start.Images.size())));
						FillBitmap = Bitmap.createScaledBitmap(Img, Width, Height, true);
						
						bmp_ref.add(FillBitmap);
						
						Bitmap Temp = ConvertToRandomColor(FillBitmap);
						
						MaskBitmap = Bitmap.createScaledBitmap(Temp, Width, Height, false);
						bmp_ref.add(MaskBitmap);
			
						Img.recycle();
						Temp.recycle();
						
						mCanvas = new Canvas(MaskBitmap);
						mBitmap.eraseColor(0xFF8888FF);
					}
				else
				{
					mBitmap.eraseColor(rand.nextInt()|0xFF000000);
					mCanvas = new Canvas(mBitmap);
					Bitmap Img = BitmapFactory.decodeResource(context.getResources(),
							Start.Images.get(rand.nextInt(Start.Images.size())));
				
					FillBitmap = Bitmap.createScaledBitmap(Img, Width, Height, true);
					
					bmp_ref.add(FillBitmap);
					Img.recycle();
				}
				
				MeshWarp.InitMesh(FillBitmap);
				
				mPath.reset();
				invalidate();
			}
		}
		catch(Exception e)
		{
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{		
		try 
		{
			if (ScratchMain.PicMode == ScratchMain.PICTURE_MODE.PICTURE_HIDE) {
				// The concatenated matrix also applies to the cover drawn below, so the picture
				// and the cover move together.
				canvas.concat(MeshWarp.getMatrix());

				canvas.drawBitmapMesh(FillBitmap, MeshWarp.WIDTH,
						MeshWarp.HEIGHT, MeshWarp.mVerts, 0, null, 0, null);

				// The in-progress path is drawn into the cover on every frame, so a stroke erases
				// as the finger moves; touch_up draws it once more and resets it.
				mCanvas.drawPath(mPath, mPaint);
				canvas.drawBitmap(mBitmap, 0, 0, paint);

				// The saved UP event is moved to (0,0) and passed to MeshWarp once; the extra
				// invalidate redraws after that call.
				if (isMeshActivity) {
					savedEvent.setLocation(0, 0);
					MeshWarp.onTouchMesh(savedEvent);
					isMeshActivity = false;
					invalidate();
				}

			} else {
				canvas.drawBitmap(FillBitmap, 0, 0, paint);
				mCanvas.drawPath(mPath, mPaint);
				canvas.drawBitmap(MaskBitmap, 0, 0, paint);
			}
		}
		catch(NullPointerException e)
		{
			Log.d("ERRORRRRRRRRRRRR", "Null PointerException");
		}
		catch(RuntimeException e)
		{
			// Any other runtime failure while drawing rebuilds all the bitmaps from scratch with a
			// new random picture.
			System.gc();
			
			SetPicture();
		}
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh)
	{
		super.onSizeChanged(w, h, ow, oh);
		
		try 
		{
			PuzzleViewInit();
			 // This bitmap is put in bmp_ref and is recycled at once by SetPicture, which creates
			 // its own.
			 mBitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
			 bmp_ref.add(mBitmap);
			 
		     mCanvas = new Canvas(mBitmap);
		     
		     // Forcing hide mode means every size change starts over with a solid cover.
		     ScratchMain.PicMode = ScratchMain.PICTURE_MODE.PICTURE_HIDE;
		     
		     SetPicture();
		}
		catch(NullPointerException e)
		{
			Log.d("ERRORRRRRRRRRRRR", "Null PointerException");
		}
	}
	
	private void touch_start(float x, float y) {
		if(mPath!=null)
		{
	        mPath.reset();
	    	
	        mPath.moveTo(x, y); 
	        mX = x;
	        mY = y;
		}
	}
	/**
	 * Each accepted move adds a quadratic curve with the last point as control and the midpoint as
	 * end. For example, from (100,100) to (110,104), dx=10 passes the tolerance and the curve ends
	 * at (105,102); a move to (102,103) is dropped, leaving mX and mY unchanged.
	 */
	private void touch_move(float x, float y) {
		if(mPath!=null)
		{	
			float dx = Math.abs(x - mX);
	        float dy = Math.abs(y - mY);
	        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	            mPath.quadTo( mX, mY, (x + mX)/2, (y + mY)/2);
	            mX = x;
	            mY = y;
	        }
		}
    }
	/**
	 * lineTo adds the last half segment from the midpoint left by touch_move to the final point.
	 */
	private void touch_up()
	{
		if (mPath!=null && mPaint!=null) {
			mPath.lineTo(mX, mY);
			// commit the path to our offscreen
			mCanvas.drawPath(mPath, mPaint);
			// kill this so we don't double draw
			mPath.reset();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		try {
			int eventaction = event.getAction();
			int X = (int) event.getX();
			int Y = (int) event.getY();
			
			// A copy: the framework reuses the event once this call returns.
			savedEvent = MotionEvent.obtain(event);
			
			// MeshWarp receives the live event on every action; the copy is used only for the
			// later replay in onDraw.
			MeshWarp.onTouchMesh(event);

			switch (eventaction) {
			case MotionEvent.ACTION_DOWN:
				touch_start(X, Y);
				break;

			case MotionEvent.ACTION_MOVE:
				touch_move(X, Y);
				break;

			// Besides committing the stroke, the flag makes the next hide-mode frame send the
			// saved event to MeshWarp.
			case MotionEvent.ACTION_UP:
				touch_up();
				isMeshActivity = true;
				break;
			}
		}
		catch(NullPointerException e)
		{
			
		}

		// The view redraws even after a swallowed null-pointer failure. Returning true keeps MOVE
		// and UP events coming after DOWN.
		invalidate();
		
		return true;
	}
}
