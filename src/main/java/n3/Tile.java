/*
 * Holds one tile image with its position, target position and rotation angle. Ids come from a
 * static counter that all tiles share: each new tile takes the current count in creation order,
 * and Reset sets the counter back to zero.
 */
package n3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

public class Tile {

	private int coordX = 0;
	private int coordY = 0;
	private float angle;
	private int aimX = 0;
	private int aimY = 0;
	private int Width;
	private int Height;
	private Bitmap img;
	private int id; 
	private static int count = 0;
	private boolean goRight = true;
	private boolean goDown = true;
	
	public Tile(Bitmap resParts, Point ptPosition, Point ptAim) {
		BitmapFactory.Options optionsParts=new BitmapFactory.Options(); 
		optionsParts.inJustDecodeBounds = true;
		img = resParts;
		id = count;
		count++;
		
		coordX  = ptPosition.x;
		coordY  = ptPosition.y;
		aimX  = ptAim.x;
		aimY  = ptAim.y;
		Height = img.getHeight();
		Width = img.getWidth();
	}

	public static void Reset() {
		count = 0;
	}

	/**
	 * Frees the pixel memory; getBitmap returns null from then on.
	 */
	public void release() {
		img.recycle();
		img = null;
	}

	public void setRotation(float newAngle) {
		this.angle = newAngle;
		// Only exactly 360 wraps to 0; for example, 450 or -90 is kept as given.
		if(angle == 360)
			angle = 0;
	}
	
	public float getRotation() {
		return angle;
	}
	
	public int getHeight() {
		return Height;
	}

	public int getWidth() {
		return Width;
	}

	public void setX(int newValue){
		coordX = newValue;
	}

	public int getX(){
		return coordX;
	}		

	public int getAimX(){
		return aimX;
	}	

	public void setY(int newValue){
		coordY = newValue;
	}

	public int getY(){
		return coordY;
	}	

	public int getAimY(){
		return aimY;
	}

	public int getIndex() {
		return id;
	}

	public Bitmap getBitmap() {
		return img;
	}

	/**
	 * The old bitmap is recycled before the new one is stored, so any other holder of the old
	 * bitmap must stop drawing it.
	 */
	public void setBitmap(Bitmap newB) {
		img.recycle();
		img = null;
		img = newB;

	}
}
