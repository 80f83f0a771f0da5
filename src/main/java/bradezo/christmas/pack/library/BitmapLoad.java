/*
 * Hands a resource id and the wanted width and height straight to BitmapLoader.decodeSampled and
 * returns the bitmap it gives.
 */
package bradezo.christmas.pack.library;

import android.content.res.Resources;
import android.graphics.Bitmap;

import n3.BitmapLoader;

/**
 * gen-1 name of n3.BitmapLoader.
 */
public class BitmapLoad {
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		return BitmapLoader.decodeSampled(res, resId, reqWidth, reqHeight);
	}
}
