/*
 * Holds one part image with its current position and its target position, plus an id taken from a
 * static counter that all instances share. Each constructor gives the counter's value as the id
 * and then increments it, so ids run 0, 1, 2 in creation order until Reset sets the counter back
 * to zero.
 */
package bradezo.christmas.pack.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

public class ColorParts {

	private int coordX = 0;
	private int coordY = 0;
	
	private int aimX = 0;
	private int aimY = 0;
	private int Width;
	private int Height;
	private Bitmap img;
	private int id; 
	/**
	 * Shared by all instances. getCount returns how many parts were created since the last Reset,
	 * which is also the id the next part will get.
	 */
	private static int count = 0;

	public ColorParts(Context con, int resParts){
		BitmapFactory.Options optionsParts=new BitmapFactory.Options(); 
		optionsParts.inJustDecodeBounds = true;
		img = BitmapFactory.decodeResource(con.getResources(), resParts);
		id = count;
		count++;
	}
	/**
	 * The position and target are copied out of the points, and the size is read from the bitmap
	 * once. Later calls to setX or setY move the part but do not change the target.
	 */
	public ColorParts(Bitmap partBitmap, Point ptPosition, Point ptAim) {
		BitmapFactory.Options optionsParts=new BitmapFactory.Options(); 
		optionsParts.inJustDecodeBounds = true;
		img = partBitmap;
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
	 * After recycling, the pixel memory is gone and getBitmap returns null, so the part must not
	 * be drawn again.
	 */
	public void FreeResource() {
		img.recycle();
		img = null;
	}
	
	public int getHeight() {
		return Height;
	}
	
	public int getWidth() {
		return Width;
	}
	
	public static int getCount() {
		return count;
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
	
	public int getID() {
		return id;
	}
	
	public Bitmap getBitmap() {
		return img;
	}
}
