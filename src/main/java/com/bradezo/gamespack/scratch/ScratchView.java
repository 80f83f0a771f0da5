/*
 * Draws the scratch-off surface: a randomly chosen picture resource scaled to the static viewWidth
 * x viewHeight, under a layer that strokes wipe away. In hide mode that layer is an opaque cover
 * of random color, and the picture is drawn through a MeshWarp mesh. In gray and color mode the
 * layer is a recolored copy laid over the original picture. Touch events build a smoothed path,
 * and onDraw and endStroke paint it with a transparent SRC paint into scratchCanvas, which clears
 * those pixels. Sizes and the stroke paint are statics that initPaint sets from ScratchMain's
 * statics when onSizeChanged runs.
 */
package com.bradezo.gamespack.scratch;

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

import com.bradezo.gamespack.scratch.ScratchMain.PictureMode;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Random;

import n3.MeshWarp;

import r3.AppResources;

public class ScratchView extends View
{
	/**
	 * SRC replaces the destination pixel, alpha included, so drawing the transparent color makes
	 * pixels clear.
	 */
	static Xfermode srcXfermode;

	/**
	 * Derived from the screen size, not from the size onSizeChanged receives: screen height minus
	 * the brush button height minus the ad height. For example, 1920 - 135 - 150 = 1635.
	 */
	static int viewHeight;
	static int viewWidth;
	
	public static final ThreadLocal contextHolder = new ThreadLocal();

    /**
     * Points at the bitmap that strokes erase: filteredBitmap in gray and color mode, coverBitmap
     * in hide mode.
     */
    private Canvas     scratchCanvas;
    private static Path       strokePath;
    public static Paint      strokePaint;
    Bitmap         pictureBitmap;
    Bitmap         filteredBitmap;
    Bitmap         coverBitmap;
    /**
     * The last accepted touch point, which also serves as the control point of the next curve
     * segment.
     */
    private float lastX, lastY;
    
    Bitmap filterBitmap;
    Canvas filterCanvas;
    Paint bitmapPaint = new Paint();
    /**
     * Row-major 4x5 color matrix. The rows produce R, G, B and A, and the columns weight r, g, b
     * and a, followed by an offset. The starting rows give every channel the same luminance mix,
     * and the last row keeps alpha.
     */
    float colorMatrix[] = { .30f, .59f, .11f, 0, 0,
                		    .30f, .59f, .11f, 0, 0,
                		    .30f, .59f, .11f, 0, 0,
                		    0, 0, 0, 1, 0 };
    Paint filterPaint = new Paint();
    ColorFilter colorFilter;
    
    static ViewGroup.LayoutParams layoutParams;
    
	Random random;
	/**
	 * Collects the bitmaps made for a scene. The next resetScratch recycles them, newest first.
	 */
	LinkedList bitmapsToRecycle;
	/**
	 * A copy of the latest touch, kept so that onDraw can replay it to MeshWarp after the finger
	 * lifts.
	 */
	MotionEvent lastEvent;
	
	public ScratchView(Context context, AttributeSet atts)
	{
		super(context, atts);
		setFocusable(true);
        setFocusableInTouchMode(true);
        random = new Random();
		bitmapsToRecycle = new LinkedList();
	}
	
	public static void initPaint()
	{
		View view = (View) ScratchMain.brushButtonHolder.get();
		// Throws if ScratchMain.setBrushButton has not run on this thread. onSizeChanged catches this
		// and only logs it.
		Objects.requireNonNull(view);
    	layoutParams = view.getLayoutParams();
    	// Uses the brush button's height, since the buttons are square at one eighth of the screen
    	// width.
    	viewHeight = ScratchMain.displayMetrics.heightPixels - layoutParams.height - ScratchMain.adHeight;
		viewWidth = ScratchMain.displayMetrics.widthPixels;
		
		strokePath = new Path();
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        srcXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        strokePaint.setXfermode(srcXfermode);        

        // Takes the width that ScratchMain.onCreate chose. Later brush changes set it on this
        // paint directly.
        strokePaint.setStrokeWidth(ScratchMain.strokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // transparent color with SRC mode clears the scratched pixels
        strokePaint.setColor(0x00000000);
	}
	
	/**
	 * Ignores moves shorter than 4 px on both axes. From (100,100), a move to (102,103) is
	 * dropped. A move to (108,102) adds a curve with control point (100,100) that ends at the
	 * midpoint (104,101), which keeps the line smooth.
	 */
	private void continueStroke(float eventX, float eventY)
	{
		if (strokePath != null)
        {
			final float dX = Math.abs(eventX - this.lastX);
	        final float dY = Math.abs(eventY - this.lastY);
	         
	        if (dX >= 4 || dY >= 4)
	        {
	        	strokePath.quadTo(this.lastX, this.lastY,
	                              (eventX + this.lastX) / 2,
	                              (eventY + this.lastY) / 2);
	            this.lastX = eventX;
	            this.lastY = eventY;
	        }
        }
    }
	
	private void startStroke(float eventX, float eventY)
	{
		if (strokePath != null)
		{
			// Reset first, so each touch-down starts a new stroke.
			strokePath.reset();
			strokePath.moveTo(eventX, eventY);
			lastX = eventX;
			lastY = eventY;
		}
    }

    /**
     * Extends the path to the last accepted point, then writes it into the erasable bitmap for
     * good. The reset stops onDraw from drawing it again.
     */
    private void endStroke() 
    {
    	if (strokePath != null && strokePaint != null)
        {
	        strokePath.lineTo(lastX, lastY);
	        scratchCanvas.drawPath(strokePath, strokePaint);
	        strokePath.reset();
        }
    }
    
    /**
     * The result is also added to bitmapsToRecycle. In color mode the nine RGB weights are each
     * random in [0,1). A row such as 0.2r + 0.9g + 0.5b can go past 255, and the color filter
     * clamps it.
     */
    public Bitmap createFilteredCopy(Bitmap source)
    {
    	filterBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    	bitmapsToRecycle.add(filterBitmap);
    	
        if (ScratchMain.pictureMode == PictureMode.PICTURE_COLOR)
        {
        	// Each output channel gets weights of its own; equal rows would give gray.
        	colorMatrix[0] = random.nextFloat(); colorMatrix[5] = random.nextFloat(); colorMatrix[10] = random.nextFloat();
        	colorMatrix[1] = random.nextFloat(); colorMatrix[6] = random.nextFloat(); colorMatrix[11] = random.nextFloat();
        	colorMatrix[2] = random.nextFloat(); colorMatrix[7] = random.nextFloat(); colorMatrix[12] = random.nextFloat();
        }
        else
        {
        	colorMatrix[0] = colorMatrix[5] = colorMatrix[10] = 0.30f;
    	    colorMatrix[1] = colorMatrix[6] = colorMatrix[11] = 0.59f;
    	    colorMatrix[2] = colorMatrix[7] = colorMatrix[12] = 0.11f;   	   
        }

        colorFilter = new ColorMatrixColorFilter(colorMatrix);
	    filterPaint.setColorFilter(colorFilter);

    	filterCanvas = new Canvas(filterBitmap);
    	filterCanvas.drawBitmap(source, 0, 0, filterPaint);
    	     	
    	return  filterBitmap;
  
    }
    
    /**
     * Flat drawing for the saved image: the picture with the cover or the recolored layer on top,
     * with no mesh transform.
     */
    public void drawScene(Canvas mainCanvas)
    {
    	if (ScratchMain.pictureMode == ScratchMain.PictureMode.PICTURE_HIDE)
    	{
    		mainCanvas.drawBitmap(pictureBitmap, 0, 0, null);
    		mainCanvas.drawBitmap(coverBitmap, 0, 0, null);
    	}
    	else
    	{
    		mainCanvas.drawBitmap(pictureBitmap, 0, 0, null);
            mainCanvas.drawBitmap(filteredBitmap, 0, 0, null);
    	}
    }
       
	/**
	 * Set on finger lift and cleared after one replay in onDraw, which happens only in hide mode.
	 */
	private boolean needsRedraw;
   
    /**
     * Recycles everything from the previous scene, then builds a new one for the current
     * pictureMode. If anything fails, it collects garbage and builds once more. A second Exception
     * is swallowed.
     */
    public void resetScratch()
    {
        Context context = getContext();

        int count;

        while (!bitmapsToRecycle.isEmpty())
        {
            ((Bitmap) bitmapsToRecycle.removeLast()).recycle();
        }
        if (pictureBitmap != null)
        {
            pictureBitmap.recycle();
            pictureBitmap = null;
        }
        if (filteredBitmap != null)
        {
            filteredBitmap.recycle();
            filteredBitmap = null;
        }
        if (coverBitmap != null)
        {
            coverBitmap.recycle();
            coverBitmap = null;
        }

        scratchCanvas = null;

        System.gc();

        try
        {
            coverBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            bitmapsToRecycle.add(coverBitmap);
            if (ScratchMain.pictureMode == PictureMode.PICTURE_GRAY ||
                    ScratchMain.pictureMode == PictureMode.PICTURE_COLOR) {
                count = AppResources.pictureImages.size();
                // nextInt throws when pictureImages is empty, and the catch blocks handle that.
                Bitmap sourceBitmap = BitmapFactory.decodeResource(context.getResources(), AppResources.pictureImages.get(random.nextInt(count)));
                pictureBitmap = Bitmap.createScaledBitmap(sourceBitmap, viewWidth, viewHeight, true);
                bitmapsToRecycle.add(pictureBitmap);
                Bitmap filteredCopy = createFilteredCopy(pictureBitmap);
                // Strokes go into this recolored copy, so scratching shows the original colors of
                // pictureBitmap beneath it.
                filteredBitmap = Bitmap.createScaledBitmap(filteredCopy, viewWidth, viewHeight, false);
                bitmapsToRecycle.add(filteredBitmap);
                sourceBitmap.recycle();
                filteredCopy.recycle();
                scratchCanvas = new Canvas(filteredBitmap);
                coverBitmap.eraseColor(0xFF8888FF);
            } else {
                // OR with 0xFF000000 forces alpha to full, so the cover is opaque. For example,
                // 0x12345678 becomes 0xFF345678.
                int color = (random.nextInt() | 0xFF000000);
                coverBitmap.eraseColor(color);
                scratchCanvas = new Canvas(coverBitmap);
                count = AppResources.pictureImages.size();
                Bitmap sourceBitmap = BitmapFactory.decodeResource(context.getResources(), AppResources.pictureImages.get(random.nextInt(count)));
                pictureBitmap = Bitmap.createScaledBitmap(sourceBitmap, viewWidth, viewHeight, true);
                bitmapsToRecycle.add(pictureBitmap);
                sourceBitmap.recycle();
            }
            MeshWarp.InitMesh(pictureBitmap);

            // Drops any stroke still held from the last scene, so it never lands on the new layer.
            strokePath.reset();

            invalidate();
        }
        catch(Exception | OutOfMemoryError e)
        {
        	// retry once after freeing memory
        	try
            {
            	System.gc();
            	coverBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                bitmapsToRecycle.add(coverBitmap);
 
                if (ScratchMain.pictureMode == PictureMode.PICTURE_GRAY ||
                		ScratchMain.pictureMode == PictureMode.PICTURE_COLOR)
                {
		    		count = AppResources.pictureImages.size();
                    Bitmap sourceBitmap = BitmapFactory.decodeResource(context.getResources(), AppResources.pictureImages.get(random.nextInt(count)));
                    pictureBitmap = Bitmap.createScaledBitmap(sourceBitmap, viewWidth, viewHeight, true);
                    bitmapsToRecycle.add(pictureBitmap);
                    Bitmap filteredCopy = createFilteredCopy(pictureBitmap);
                    filteredBitmap = Bitmap.createScaledBitmap(filteredCopy, viewWidth, viewHeight, false);
                    bitmapsToRecycle.add(filteredBitmap);
                    sourceBitmap.recycle();
                    filteredCopy.recycle();
			        scratchCanvas = new Canvas(filteredBitmap);
			    	coverBitmap.eraseColor(0xFF8888FF);
                }
                else
                {
	                int color = (random.nextInt() | 0xFF000000);
			    	coverBitmap.eraseColor(color);
			    	scratchCanvas = new Canvas(coverBitmap);
		    		count = AppResources.pictureImages.size();
			    	Bitmap sourceBitmap = BitmapFactory.decodeResource(context.getResources(), AppResources.pictureImages.get(random.nextInt(count)));
                    pictureBitmap = Bitmap.createScaledBitmap(sourceBitmap, viewWidth, viewHeight, true);
                    bitmapsToRecycle.add(pictureBitmap);
                    sourceBitmap.recycle();
                }
	
                MeshWarp.InitMesh(pictureBitmap);
		
		        strokePath.reset();
		        
		        invalidate();
            }
            catch(Exception e2)
            {
            }
        }
    }
    
    @Override
    public void onDraw(Canvas mainCanvas)
    {
    	try
		{
    		// With no picture yet, this frame builds the scene instead of drawing it, and
    		// resetScratch's invalidate brings on the next frame.
    		if (pictureBitmap == null)
    			resetScratch();
        	else
    		{
            	if (ScratchMain.pictureMode != PictureMode.PICTURE_HIDE)
                {
                	mainCanvas.drawBitmap(pictureBitmap, 0, 0, bitmapPaint);
                	// The stroke in progress is painted into the erasable bitmap on every frame,
                	// so the wiping shows while the finger is still down.
                	scratchCanvas.drawPath(strokePath, strokePaint);
                	mainCanvas.drawBitmap(filteredBitmap, 0, 0, bitmapPaint);
                }
                else
                {
                	// The concat also applies to the cover drawn after it, so the picture and the
                	// cover move under the same transform. The picture is drawn as a 20 x 20 mesh
                	// on MeshWarp.mVerts.
                	mainCanvas.concat(MeshWarp.getMatrix());
                	mainCanvas.drawBitmapMesh(pictureBitmap, 20, 20, MeshWarp.mVerts, 0, null, 0, null);
                	scratchCanvas.drawPath(strokePath, strokePaint);
                	mainCanvas.drawBitmap(coverBitmap, 0, 0, bitmapPaint);
                	
                	if (needsRedraw)
            		{
            			// After a lift, the stored event is moved to (0,0) and passed to MeshWarp
            			// once, then one more frame is requested.
            			lastEvent.setLocation(0, 0);
            			MeshWarp.onTouchMesh(lastEvent);
            			needsRedraw = false;
            			invalidate();
            		}
                }   
            }
		}
        catch(NullPointerException np)
        {
        	Log.d("ERRORRRRRRRRRRRR", "Null PointerException");
        }
        catch(RuntimeException r)
        {
        	System.gc();;
        	// Any other runtime failure while drawing rebuilds the whole scene.
        	resetScratch();
        }            
    }
    
    @Override
    public void onSizeChanged (int w, int h, int oldw, int oldh)
    {
    	super.onSizeChanged(w, h, oldw, oldh);
		try
    	{
	        initPaint();
	        coverBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
	        bitmapsToRecycle.add(coverBitmap);
	        scratchCanvas = new Canvas(coverBitmap);      
		    ScratchMain.pictureMode = ScratchMain.PictureMode.PICTURE_HIDE;
	        resetScratch();
    	}
    	catch(NullPointerException np)
    	{
    		Log.d("ERRORRRRRRRRRRRR", "Null PointerException");
    	}
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	try
		{
    		final int action = event.getAction();
	        final int X = (int) event.getX();
	        final int Y = (int) event.getY();	
	       	// A copy: the framework reuses the event after this call, and onDraw moves this one.
	       	lastEvent = MotionEvent.obtain(event);
	       	MeshWarp.onTouchMesh(event);
	        
	        switch (action)
	        {
	            case MotionEvent.ACTION_DOWN:
	            	startStroke(X, Y);
	                break;
	            case MotionEvent.ACTION_MOVE:
	            	continueStroke(X, Y);
	                break;
	            case MotionEvent.ACTION_UP:
	            {
	            	endStroke();
	            	needsRedraw = true;
	                break;
	            }
	        }
		}
    	catch(NullPointerException np)
    	{
    		
    	}
        invalidate();
        return true;
    }
	
	/**
	 * Stores the context in contextHolder for the calling thread only.
	 */
	public void setContext(Context context)
	{
		contextHolder.set(context);
	}

}
