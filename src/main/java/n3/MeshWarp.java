/*
 * Keeps one shared grid of (WIDTH+1)×(HEIGHT+1) vertex points over a bitmap, for drawing the
 * bitmap with a mesh. mOrig holds the even rest positions and mVerts the warped ones, stored as
 * x,y pairs. InitMesh must run first to spread both arrays over the bitmap. onTouchMesh then maps
 * the touch through mInverse and, when the touch lands on a new whole-pixel point, warp rebuilds
 * every vertex from its rest position. Because each warp starts from mOrig, warps do not add up
 * over successive touches.
 */
package n3;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.FloatMath;
import android.view.MotionEvent;

public class MeshWarp {
	public static final int WIDTH = 20;
	public static final int HEIGHT = 20;
	/**
	 * 21 × 21 = 441 vertices, so each array holds 882 floats.
	 */
	private static final int COUNT = (WIDTH + 1) * (HEIGHT + 1);
	//mVerts[x, y] — координаты узлов сетки изображения
	public static final float[] mVerts = new float[COUNT*2];
    private static final float[] mOrig = new float[COUNT*2];
    private static final Matrix mMatrix = new Matrix();
    private static final Matrix mInverse = new Matrix();
    /**
     * Starts far outside any normal touch, so the first touch triggers a warp.
     */
    private static int mLastWarpX = -9999;
    private static int mLastWarpY;

    private static void setXY(float[] array, int index, float x, float y) {
        array[index*2 + 0] = x;
        array[index*2 + 1] = y;
    }

    private static void warp(float cx, float cy) {
    	float K = 10000 ;

    	final float[] src = mOrig;
        final float[] dst = mVerts;

        for (int i = 0; i < COUNT*2; i += 2) {
        	//координаты точки изображения
            float x = src[i+0];
            float y = src[i+1];
            
            //смещение от точки до курсора
            float dx = cx - x;
            float dy = cy - y;
            
            //квадрат расстояния от курсора до точки
            float dd = dx*dx + dy*dy;
            
            //расстояние от курсора до точки
            float d = FloatMath.sqrt(dd);
            
            
            //степень внешнего воздействия
            float pull = K / (dd + 0.000001f);

            // pull equals K / d³. The small added term keeps a touch exactly on a vertex from
            // dividing by zero. For example, d 100 gives 0.01, so the vertex moves 1% of the way
            // toward the touch.
            pull /= (d + 0.000001f);
            
            // Vertices closer than the cube root of K (about 21.5) get a pull of at least 1 and
            // are placed exactly on the touch point.
            if (pull >= 1) {
                dst[i+0] = cx;
                dst[i+1] = cy;
            } else {
                dst[i+0] = x + dx*pull;
                dst[i+1] = y + dy*pull;                
            }            
        }
    }
	
	public static void InitMesh(Bitmap FillBitmap){
		int index = 0;
		final float bitmapWidth = FillBitmap.getWidth();
		final float bitmapHeight = FillBitmap.getHeight();
        for (int y = 0; y <= HEIGHT; y++) {
            float fy = bitmapHeight * y / HEIGHT;
            for (int x = 0; x <= WIDTH; x++) {
                float fx = bitmapWidth * x / WIDTH;
                setXY(mVerts, index, fx, fy);
                setXY(mOrig, index, fx, fy);
                index += 1;
            }
        }        
        // The identity transform makes mInverse the identity too, so touch coordinates are used
        // unchanged.
        mMatrix.setTranslate(0, 0);
        mMatrix.invert(mInverse);
	}
	
	public static void onTouchMesh(MotionEvent event){
		float[] pt = { event.getX(), event.getY() };
        mInverse.mapPoints(pt);
        int x = (int)pt[0];
        int y = (int)pt[1];
        if (mLastWarpX != x || mLastWarpY != y) {
            mLastWarpX = x;
            mLastWarpY = y;
            warp(pt[0], pt[1]);
        }
	}

	public static Matrix getMatrix(){
		return mMatrix;
	}
}
