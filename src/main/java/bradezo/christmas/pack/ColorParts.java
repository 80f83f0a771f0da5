/*
 * Holds one movable, scalable bitmap item with its current position, its starting position and
 * scale factors. The point constructor sets position and size from a given bitmap. setScale
 * rebuilds the displayed bitmap from the kept unscaled one, within size bounds. free releases both
 * bitmaps.
 */
package bradezo.christmas.pack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import bradezo.christmas.pack.library.GetScreenResolution;

public class ColorParts {
	
	//mettre en private
	int StartX;
	int StartY;
	private int coordX = 0;
	private int coordY = 0;
	private int Height;
	private int Width;
	private Bitmap img;
	private Bitmap imgOrig;
	float Scale;
	float ScaleX;
	float ScaleY;
	private boolean isActiveItem = false;
	/**
	 * Decodes a drawable resource only; position, start, size and scale fields keep their defaults
	 * (0 for numbers) and the item is not active.
	 */
	public ColorParts(Context context, int oRes) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		img = BitmapFactory.decodeResource(context.getResources(), oRes);

		imgOrig = img;
	}
	
	public ColorParts(Bitmap bmpOrig, Point point) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		imgOrig = bmpOrig;

		img = bmpOrig;

		coordX = point.x;
		coordY = point.y;

		// The start point keeps the first position, while setX and setY move only coordX and
		// coordY.
		StartX = coordX; 
		StartY = coordY;

		Height = img.getHeight(); // optimize it for
		Width = img.getWidth(); // performance for realtime
								// copy ?
		Scale = 1.0F;
		ScaleY = 1.0F;
		ScaleX = 1.0F;
		isActiveItem = true;
	}
	public void free()
	{ 
		if (imgOrig!=null){
			imgOrig.recycle();
			imgOrig = null;	
		}
		if (img!=null){
			img.recycle();
			img = null;
		}
		System.gc();
	}

	public boolean isActiveItem() {
		return isActiveItem;
	}
	public void setActiveItemStatus(boolean b){
		this.isActiveItem = b;
	}
	public int getHeight() {
		return Height;
	}

	public int getWidth() {
		return Width;
	}
	public void setHeight(int h){
		Height = h;
	}
	public void setWidth(int w){
		Width = w;
	}
	void setX(int newValue) {
		this.coordX = newValue;
	}
	public int getX() {
		return coordX;
	}

	void setY(int newValue) {
		this.coordY = newValue;
	}
	public int getY() {
		return coordY;
	}
	public Bitmap getBitmap() {
		return img;
	}
	public int getStartX(){
		return StartX;
	}
	public int getStartY(){
		return StartY;
	}
	public float getScale(){ return Scale;}
	public float getScaleX(){ return ScaleX;}
	public float getScaleY(){ return ScaleY;}
	/**
	 * Scales from imgOrig, so repeated calls don't compound. Scale is stored even when the size is
	 * rejected. Height and Width are not updated. With Height 100 and Width 200, s = 0.15 gives 15
	 * x 30, and 15 is not above 20, so img stays unchanged.
	 */
	public void setScale(float s){
		int sHeight = (int) (Height*s); int sWidth = (int) (Width*s);
		Scale = s;
		if (sWidth>20 && sHeight>20 && sWidth<=GetScreenResolution.GetDispMetrics().widthPixels && sHeight<=GetScreenResolution.GetDispMetrics().heightPixels)
		img = Bitmap.createScaledBitmap(imgOrig, sWidth, sHeight, true);
	} public void setScaleX(float s){
		ScaleX = s;
	}
	public void setScaleY(float s){
		ScaleY = s;
	}
}
