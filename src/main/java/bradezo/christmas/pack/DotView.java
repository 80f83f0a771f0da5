/*
 * Turns a picture into a connect-the-dots puzzle and runs it on screen. ChangePicture decodes the
 * active picture and scales it to the area left after the button, the ad and two rows of numbers.
 * It traces the outline with MarchingSquares and has CalcPointCoordinate drop NUMBER_OF_DOTS
 * evenly spaced points along it, after which CheckIfCloseAndMove pushes overlapping numbers apart.
 * onDraw paints tapped numbers red and the rest blue, joins tapped ones with lines, and shows the
 * whole picture once the last point is reached. onTouchEvent advances CurPoint only when the next
 * number in order is tapped, and plays that number's sound from the row chosen by
 * SetActiveLanguage.
 */
package bradezo.christmas.pack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import bradezo.christmas.pack.library.Direction;
import bradezo.christmas.pack.library.MarchingSquares;
import bradezo.christmas.pack.library.Path;

import com.bradezo.gamespack.Start;

/**
 * Per-view puzzle progress lives in instance fields, while the context, dot count, number images
 * and sound rows are static and shared by every DotView.
 */
public class DotView extends View {
    /**
     * Pixels of the scaled picture, handed to MarchingSquares and then cleared so the field does
     * not keep the array.
     */
    int[] pixels;
    /**
     * Outline traced from the current picture: an origin plus a list of single-step directions.
     */
    Path path;
    /**
     * Scaled current picture, drawn whole when the puzzle is solved and recycled in FreeRes.
     */
    Bitmap orig;

    /**
     * Positions of the numbers in the order they must be tapped; drawBitmap uses each one as the
     * image's top-left corner.
     */
    private Point[] points;
    /**
     * Number of outline steps between consecutive dots.
     */
    private int DistanceBetweenDot;
    /**
     * Count of points placed so far; it reaches NUMBER_OF_DOTS after a full layout.
     */
    private int CurPointInd;
    List<Direction> directionList;
    /**
     * Context of the most recently constructed DotView, shared by all instances and used to create
     * sound players.
     */
    public static Context MyContext;
    /**
     * Index of the last number tapped in order; -1 means none yet, so index 0 is next.
     */
    int CurPoint;
    /**
     * Player for the most recently tapped number.
     */
    MediaPlayer sound;
    /**
     * Dots per picture; it must be at least 1 for the spacing division, and no larger than a sound
     * row (20) or the number image arrays.
     */
    public static int NUMBER_OF_DOTS; 

    /**
     * Number images indexed by dot, drawn for points not yet reached; their width also sizes the
     * touch box and the line offset.
     */
    public static Bitmap[] num_blue;
    /**
     * Images drawn for points already tapped.
     */
    public static Bitmap[] num_red;
    /**
     * Image drawn over the next point while DotMain.ShowHint is set.
     */
    public static Bitmap[] num_green;
    
    /**
     * Row of Soundid_arr chosen by SetActiveLanguage; entry k plays when dot k is tapped.
     */
    public static Integer[] Numbers_sound;
	/**
	 * Raw sound resource ids in 24 rows of 20; the row index is the langnum given to
	 * SetActiveLanguage and the column is the dot index.
	 */
	public static Integer[][] Soundid_arr={
		{R.raw.n1_en, R.raw.n2_en, R.raw.n3_en, R.raw.n4_en, R.raw.n5_en, R.raw.n6_en, R.raw.n7_en, R.raw.n8_en, R.raw.n9_en, R.raw.n10_en,
		 R.raw.n11_en, R.raw.n12_en, R.raw.n13_en, R.raw.n14_en, R.raw.n15_en, R.raw.n16_en, R.raw.n17_en, R.raw.n18_en, R.raw.n19_en, R.raw.n20_en}, 
		 
		 {R.raw.n1_fr, R.raw.n2_fr, R.raw.n3_fr, R.raw.n4_fr, R.raw.n5_fr, R.raw.n6_fr, R.raw.n7_fr, R.raw.n8_fr, R.raw.n9_fr, R.raw.n10_fr,
		 R.raw.n11_fr, R.raw.n12_fr, R.raw.n13_fr, R.raw.n14_fr, R.raw.n15_fr, R.raw.n16_fr, R.raw.n17_fr, R.raw.n18_fr, R.raw.n19_fr, R.raw.n20_fr},   

		{R.raw.n1_it, R.raw.n2_it, R.raw.n3_it, R.raw.n4_it, R.raw.n5_it, R.raw.n6_it, R.raw.n7_it, R.raw.n8_it, R.raw.n9_it, R.raw.n10_it,
		 R.raw.n11_it, R.raw.n12_it, R.raw.n13_it, R.raw.n14_it, R.raw.n15_it, R.raw.n16_it, R.raw.n17_it, R.raw.n18_it, R.raw.n19_it, R.raw.n20_it},  
		 
		 {R.raw.n1_es, R.raw.n2_es, R.raw.n3_es, R.raw.n4_es, R.raw.n5_es, R.raw.n6_es, R.raw.n7_es, R.raw.n8_es, R.raw.n9_es, R.raw.n10_es,
		 R.raw.n11_es, R.raw.n12_es, R.raw.n13_es, R.raw.n14_es, R.raw.n15_es, R.raw.n16_es, R.raw.n17_es, R.raw.n18_es, R.raw.n19_es, R.raw.n20_es},  
		 
		 {R.raw.n1_ko, R.raw.n2_ko, R.raw.n3_ko, R.raw.n4_ko, R.raw.n5_ko, R.raw.n6_ko, R.raw.n7_ko, R.raw.n8_ko, R.raw.n9_ko, R.raw.n10_ko,
		 R.raw.n11_ko, R.raw.n12_ko, R.raw.n13_ko, R.raw.n14_ko, R.raw.n15_ko, R.raw.n16_ko, R.raw.n17_ko, R.raw.n18_ko, R.raw.n19_ko, R.raw.n20_ko},  
		 
		 {R.raw.n1_ja, R.raw.n2_ja, R.raw.n3_ja, R.raw.n4_ja, R.raw.n5_ja, R.raw.n6_ja, R.raw.n7_ja, R.raw.n8_ja, R.raw.n9_ja, R.raw.n10_ja,
		 R.raw.n11_ja, R.raw.n12_ja, R.raw.n13_ja, R.raw.n14_ja, R.raw.n15_ja, R.raw.n16_ja, R.raw.n17_ja, R.raw.n18_ja, R.raw.n19_ja, R.raw.n20_ja},  
		 
		 {R.raw.n1_ru, R.raw.n2_ru, R.raw.n3_ru, R.raw.n4_ru, R.raw.n5_ru, R.raw.n6_ru, R.raw.n7_ru, R.raw.n8_ru, R.raw.n9_ru, R.raw.n10_ru,
		 R.raw.n11_ru, R.raw.n12_ru, R.raw.n13_ru, R.raw.n14_ru, R.raw.n15_ru, R.raw.n16_ru, R.raw.n17_ru, R.raw.n18_ru, R.raw.n19_ru, R.raw.n20_ru}, 
		 
		 {R.raw.n1_de, R.raw.n2_de, R.raw.n3_de, R.raw.n4_de, R.raw.n5_de, R.raw.n6_de, R.raw.n7_de, R.raw.n8_de, R.raw.n9_de, R.raw.n10_de,
		 R.raw.n11_de, R.raw.n12_de, R.raw.n13_de, R.raw.n14_de, R.raw.n15_de, R.raw.n16_de, R.raw.n17_de, R.raw.n18_de, R.raw.n19_de, R.raw.n20_de},  

		{R.raw.n1_nl, R.raw.n2_nl, R.raw.n3_nl, R.raw.n4_nl, R.raw.n5_nl, R.raw.n6_nl, R.raw.n7_nl, R.raw.n8_nl, R.raw.n9_nl, R.raw.n10_nl,
		 R.raw.n11_nl, R.raw.n12_nl, R.raw.n13_nl, R.raw.n14_nl, R.raw.n15_nl, R.raw.n16_nl, R.raw.n17_nl, R.raw.n18_nl, R.raw.n19_nl, R.raw.n20_nl},  

		 {R.raw.n1_fi, R.raw.n2_fi, R.raw.n3_fi, R.raw.n4_fi, R.raw.n5_fi, R.raw.n6_fi, R.raw.n7_fi, R.raw.n8_fi, R.raw.n9_fi, R.raw.n10_fi,
		 R.raw.n11_fi, R.raw.n12_fi, R.raw.n13_fi, R.raw.n14_fi, R.raw.n15_fi, R.raw.n16_fi, R.raw.n17_fi, R.raw.n18_fi, R.raw.n19_fi, R.raw.n20_fi},  
		 
		 {R.raw.n1_no, R.raw.n2_no, R.raw.n3_no, R.raw.n4_no, R.raw.n5_no, R.raw.n6_no, R.raw.n7_no, R.raw.n8_no, R.raw.n9_no, R.raw.n10_no,
		 R.raw.n11_no, R.raw.n12_no, R.raw.n13_no, R.raw.n14_no, R.raw.n15_no, R.raw.n16_no, R.raw.n17_no, R.raw.n18_no, R.raw.n19_no, R.raw.n20_no}, 
		 
		 {R.raw.n1_sv, R.raw.n2_sv, R.raw.n3_sv, R.raw.n4_sv, R.raw.n5_sv, R.raw.n6_sv, R.raw.n7_sv, R.raw.n8_sv, R.raw.n9_sv, R.raw.n10_sv,
		 R.raw.n11_sv, R.raw.n12_sv, R.raw.n13_sv, R.raw.n14_sv, R.raw.n15_sv, R.raw.n16_sv, R.raw.n17_sv, R.raw.n18_sv, R.raw.n19_sv, R.raw.n20_sv},  

		{R.raw.n1_da, R.raw.n2_da, R.raw.n3_da, R.raw.n4_da, R.raw.n5_da, R.raw.n6_da, R.raw.n7_da, R.raw.n8_da, R.raw.n9_da, R.raw.n10_da,
		 R.raw.n11_da, R.raw.n12_da, R.raw.n13_da, R.raw.n14_da, R.raw.n15_da, R.raw.n16_da, R.raw.n17_da, R.raw.n18_da, R.raw.n19_da, R.raw.n20_da}, 

		 {R.raw.n1_pt, R.raw.n2_pt, R.raw.n3_pt, R.raw.n4_pt, R.raw.n5_pt, R.raw.n6_pt, R.raw.n7_pt, R.raw.n8_pt, R.raw.n9_pt, R.raw.n10_pt,
		 R.raw.n11_pt, R.raw.n12_pt, R.raw.n13_pt, R.raw.n14_pt, R.raw.n15_pt, R.raw.n16_pt, R.raw.n17_pt, R.raw.n18_pt, R.raw.n19_pt, R.raw.n20_pt},   
		 
		 {R.raw.n1_hi, R.raw.n2_hi, R.raw.n3_hi, R.raw.n4_hi, R.raw.n5_hi, R.raw.n6_hi, R.raw.n7_hi, R.raw.n8_hi, R.raw.n9_hi, R.raw.n10_hi,
		 R.raw.n11_hi, R.raw.n12_hi, R.raw.n13_hi, R.raw.n14_hi, R.raw.n15_hi, R.raw.n16_hi, R.raw.n17_hi, R.raw.n18_hi, R.raw.n19_hi, R.raw.n20_hi},   
		 
		 {R.raw.n1_zh, R.raw.n2_zh, R.raw.n3_zh, R.raw.n4_zh, R.raw.n5_zh, R.raw.n6_zh, R.raw.n7_zh, R.raw.n8_zh, R.raw.n9_zh, R.raw.n10_zh,
		 R.raw.n11_zh, R.raw.n12_zh, R.raw.n13_zh, R.raw.n14_zh, R.raw.n15_zh, R.raw.n16_zh, R.raw.n17_zh, R.raw.n18_zh, R.raw.n19_zh, R.raw.n20_zh},   

		   {R.raw.n1_tzs, R.raw.n2_tzs, R.raw.n3_tzs, R.raw.n4_tzs, R.raw.n5_tzs, R.raw.n6_tzs, R.raw.n7_tzs, R.raw.n8_tzs, R.raw.n9_tzs, R.raw.n10_tzs,
		   R.raw.n11_tzs, R.raw.n12_tzs, R.raw.n13_tzs, R.raw.n14_tzs, R.raw.n15_tzs, R.raw.n16_tzs, R.raw.n17_tzs, R.raw.n18_tzs, R.raw.n19_tzs, R.raw.n20_tzs},  
		   
		   
		   {R.raw.n1_pl, R.raw.n2_pl, R.raw.n3_pl, R.raw.n4_pl, R.raw.n5_pl, R.raw.n6_pl, R.raw.n7_pl, R.raw.n8_pl, R.raw.n9_pl, R.raw.n10_pl,
		   R.raw.n11_pl, R.raw.n12_pl, R.raw.n13_pl, R.raw.n14_pl, R.raw.n15_pl, R.raw.n16_pl, R.raw.n17_pl, R.raw.n18_pl, R.raw.n19_pl, R.raw.n20_pl},  

		   {R.raw.n1_ar, R.raw.n2_ar, R.raw.n3_ar, R.raw.n4_ar, R.raw.n5_ar, R.raw.n6_ar, R.raw.n7_ar, R.raw.n8_ar, R.raw.n9_ar, R.raw.n10_ar,
		   R.raw.n11_ar, R.raw.n12_ar, R.raw.n13_ar, R.raw.n14_ar, R.raw.n15_ar, R.raw.n16_ar, R.raw.n17_ar, R.raw.n18_ar, R.raw.n19_ar, R.raw.n20_ar},
		   
		   {R.raw.n1_tr, R.raw.n2_tr, R.raw.n3_tr, R.raw.n4_tr, R.raw.n5_tr, R.raw.n6_tr, R.raw.n7_tr, R.raw.n8_tr, R.raw.n9_tr, R.raw.n10_tr,
		   R.raw.n11_tr, R.raw.n12_tr, R.raw.n13_tr, R.raw.n14_tr, R.raw.n15_tr, R.raw.n16_tr, R.raw.n17_tr, R.raw.n18_tr, R.raw.n19_tr, R.raw.n20_tr},
		   
		   {R.raw.n1_bg, R.raw.n2_bg, R.raw.n3_bg, R.raw.n4_bg, R.raw.n5_bg, R.raw.n6_bg, R.raw.n7_bg, R.raw.n8_bg, R.raw.n9_bg, R.raw.n10_bg,
		   R.raw.n11_bg, R.raw.n12_bg, R.raw.n13_bg, R.raw.n14_bg, R.raw.n15_bg, R.raw.n16_bg, R.raw.n17_bg, R.raw.n18_bg, R.raw.n19_bg, R.raw.n20_bg},
		   
		   {R.raw.n1_cz, R.raw.n2_cz, R.raw.n3_cz, R.raw.n4_cz, R.raw.n5_cz, R.raw.n6_cz, R.raw.n7_cz, R.raw.n8_cz, R.raw.n9_cz, R.raw.n10_cz,
		   R.raw.n11_cz, R.raw.n12_cz, R.raw.n13_cz, R.raw.n14_cz, R.raw.n15_cz, R.raw.n16_cz, R.raw.n17_cz, R.raw.n18_cz, R.raw.n19_cz, R.raw.n20_cz},
		   
		   {R.raw.n1_he, R.raw.n2_he, R.raw.n3_he, R.raw.n4_he, R.raw.n5_he, R.raw.n6_he, R.raw.n7_he, R.raw.n8_he, R.raw.n9_he, R.raw.n10_he,
		   R.raw.n11_he, R.raw.n12_he, R.raw.n13_he, R.raw.n14_he, R.raw.n15_he, R.raw.n16_he, R.raw.n17_he, R.raw.n18_he, R.raw.n19_he, R.raw.n20_he},
		   
		   {R.raw.n1_hu, R.raw.n2_hu, R.raw.n3_hu, R.raw.n4_hu, R.raw.n5_hu, R.raw.n6_hu, R.raw.n7_hu, R.raw.n8_hu, R.raw.n9_hu, R.raw.n10_hu,
		   R.raw.n11_hu, R.raw.n12_hu, R.raw.n13_hu, R.raw.n14_hu, R.raw.n15_hu, R.raw.n16_hu, R.raw.n17_hu, R.raw.n18_hu, R.raw.n19_hu, R.raw.n20_hu}
		 };

	
	/**
	 * orig is recycled without a null check, so this must follow a ChangePicture that set it, and
	 * must not run twice.
	 */
	public void FreeRes(){
		// The last dot's sound player is released with the view.
		if (sound!=null) sound.release();
		sound=null;
		pixels=null;
		points=null;
		// A recycled bitmap can no longer be drawn, so ChangePicture has to run again before a
		// solved picture is shown.
		orig.recycle();
		orig=null;
		path=null;
	}

	/**
	 * Static access to the shared context, read by onTouchEvent when it creates a MediaPlayer.
	 */
	public static Context GetContext(){
		return MyContext;
	}
	
	/**
	 * Stores the context in the shared static field and makes the view focusable, including in
	 * touch mode.
	 */
	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MyContext=context;
		setFocusable(true);
		setFocusableInTouchMode(true);	
	}
	
	/**
	 * langnum must be 0 to 23 or an ArrayIndexOutOfBoundsException is thrown; because the field is
	 * static, the choice applies to every DotView.
	 */
	public static void SetActiveLanguage(int langnum){
		Numbers_sound=Soundid_arr[langnum];
	}
	
	/**
	 * Walks the outline from its origin one step at a time and drops a point every
	 * DistanceBetweenDot steps until NUMBER_OF_DOTS are placed. For example, a SurfaceLen of 1000
	 * with 20 dots gives a spacing of 50, so points land after steps 50, 100 and so on up to 1000,
	 * and the 20th runs the overlap pass and returns. With a spacing of 0, cnt never equals it and
	 * no point is placed.
	 */
	public void CalcPointCoordinate(int w, int h) {
		int x, y;
		int cnt;

		cnt=0;
		
		x = path.getOriginX();
		y = path.getOriginY();
		
		// A negative origin y is flipped to its absolute value before the walk.
		if (y<0) y = y*-1;
		directionList = path.getDirections();
		
		// The loop bound is MarchingSquares.SurfaceLen, so the direction list must hold at least
		// that many steps.
		for (int i = 0; i < MarchingSquares.SurfaceLen; i++) {
			Direction Cur = directionList.get(i);
			// Screen axes: N and its diagonals decrease y, S and its diagonals increase it, W
			// decreases x and E increases it.
			switch (Cur) {
				case N:
					y--;
					break;
				case NW:
					x--;
					y--;
					break;
				case W:
					x--;
					break;
				case SW:
					x--;
					y++;
					break;
				case S:
					y++;
					break;
				case SE:
					x++;
					y++;
					break;
				case E:
					x++;
					break;
				case NE:
					x++;
					y--;
					break;
			}
			
			// cnt counts steps since the last dropped point.
			cnt++;
			if (cnt == DistanceBetweenDot) {
				int TempX, TempY;
				cnt = 0;
				// With NumberWidth 40 and w 480, x 10 becomes 20, x 475 becomes 455 because 475+20
				// exceeds 480, and x 200 stays as it is.
				Point mypoint = new Point();
				points[CurPointInd] = mypoint;
				// keep the number inside the layout bounds
				if (x-DotMain.NumberWidth/2<0) TempX=DotMain.NumberWidth/2;
				else if (x+DotMain.NumberWidth/2>w) TempX=x-DotMain.NumberWidth/2;
				else TempX=x;
				// Y follows the same rule with NumberHeight and h; with NumberHeight 40 and h 600,
				// y 590 becomes 570.
				if (y-DotMain.NumberHeight/2<0) TempY=DotMain.NumberHeight/2;
				else if (y+DotMain.NumberHeight/2>h) TempY=y-DotMain.NumberHeight/2;
				else TempY=y;
				
				points[CurPointInd].set(TempX, TempY);
				
				CurPointInd++;
				// Stops as soon as the last slot is filled, so the remaining outline steps are
				// ignored; this is the only call site of the overlap pass.
				if (CurPointInd == NUMBER_OF_DOTS) {
					CheckIfCloseAndMove(w, h);
					return;
				}
			} 

		}// конец цикла по точкам контура
	}
	
	/**
	 * Overlap kinds returned by isOverlaped and read by MoveAside; they are distinct bits, but
	 * only one is returned at a time.
	 */
	final int OVER_NONE=0;
	final int OVER_LEFT_TOP=1;
	final int OVER_LEFT_BOTTOM=2;
	final int OVER_RIGHT_TOP=4;
	final int OVER_RIGHT_BOTTOM=8;

	/**
	 * Tests whether ind2's corner, or the point NumberWidth below it, falls inside a square of
	 * side NumberWidth at ind1's corner, using NumberWidth for the height too, with inclusive
	 * bounds. The x test picks right (ind2.x within ind1's span) before left (ind2.x+NumberWidth
	 * within it), then top before bottom. With NumberWidth 40, ind1 at (100,100) and ind2 at
	 * (120,130), both 120 and 130 lie in 100..140, giving OVER_RIGHT_TOP.
	 */
	int isOverlaped(int ind1, int ind2){
		int res=OVER_NONE;

		if ((points[ind2].x>=points[ind1].x)&&(points[ind2].x<=points[ind1].x+DotMain.NumberWidth)){
			if ((points[ind2].y>=points[ind1].y)&&(points[ind2].y<=points[ind1].y+DotMain.NumberWidth)) res=OVER_RIGHT_TOP;
			else
				if ((points[ind2].y+DotMain.NumberWidth>=points[ind1].y)&&(points[ind2].y+DotMain.NumberWidth<=points[ind1].y+DotMain.NumberWidth)) res=OVER_RIGHT_BOTTOM;
		} else
			if ((points[ind2].x+DotMain.NumberWidth>=points[ind1].x)&&(points[ind2].x+DotMain.NumberWidth<=points[ind1].x+DotMain.NumberWidth)){
				if ((points[ind2].y>=points[ind1].y)&&(points[ind2].y<=points[ind1].y+DotMain.NumberWidth)) res=OVER_LEFT_TOP;
				else 
					if ((points[ind2].y+DotMain.NumberWidth>=points[ind1].y)&&(points[ind2].y+DotMain.NumberWidth<=points[ind1].y+DotMain.NumberWidth)) res=OVER_LEFT_BOTTOM;
			}

		return res;
	}
	
	/**
	 * A negative coordinate becomes 0, and one past w or h becomes that edge minus NumberWidth. A
	 * value between the edge minus NumberWidth and the edge is left unchanged.
	 */
	void FixBorder(int ind, int w, int h){
		if (points[ind].x<0) points[ind].x=0;
		if (points[ind].x>w) points[ind].x=w-DotMain.NumberWidth;
		if (points[ind].y<0) points[ind].y=0;
		if (points[ind].y>h) points[ind].y=h-DotMain.NumberWidth;
	}
	
	/**
	 * Shifts ind2 by one NumberWidth on each axis: RIGHT kinds move right, LEFT kinds move left,
	 * TOP kinds move down and BOTTOM kinds move up, then FixBorder clamps it. In the isOverlaped
	 * example, (120,130) moves to (160,170), which no longer overlaps (100,100). OVER_NONE matches
	 * no case, so only the clamp runs.
	 */
	void MoveAside(int ind2, int overType, int w, int h){
			switch (overType){
			case OVER_LEFT_TOP:
				points[ind2].x=points[ind2].x-DotMain.NumberWidth;
				points[ind2].y=points[ind2].y+DotMain.NumberWidth;
				break;
			case OVER_LEFT_BOTTOM:
				points[ind2].x=points[ind2].x-DotMain.NumberWidth;
				points[ind2].y=points[ind2].y-DotMain.NumberWidth;
				break;
			case OVER_RIGHT_TOP:
				points[ind2].x=points[ind2].x+DotMain.NumberWidth;
				points[ind2].y=points[ind2].y+DotMain.NumberWidth;
				break;
			case OVER_RIGHT_BOTTOM:
				points[ind2].x=points[ind2].x+DotMain.NumberWidth;
				points[ind2].y=points[ind2].y-DotMain.NumberWidth;
				break;
			}
		FixBorder(ind2, w, h);
	}
	
	/**
	 * Visits every ordered pair of placed points once, i then j, moving j aside while it overlaps
	 * i; because both orders are visited, either point of a pair may end up moved.
	 */
	void CheckIfCloseAndMove(int w, int h) {
		for(int i=0;i<CurPointInd;i++)
			for(int j=0;j<CurPointInd;j++)
				if (i!=j){
			
						// Cnt caps each pair at 10 moves, since FixBorder can push a point back
						// into the overlap it was moved out of.
						int Cnt=0;
			            do {
			        			// если точки пересекаются, сдвигаем точку j
			        			int overType=isOverlaped(i, j);
			        			if (overType==OVER_NONE) break;
			        			MoveAside(j, overType, w, h);
			        			Cnt++;
			            } while(Cnt<10);
				}
	}
	
	/**
	 * Lays out a new puzzle for the picture at DotMain.ActiveInd, and does nothing while
	 * DotMain.nextButton is null. On any Exception or OutOfMemoryError it requests garbage
	 * collection and repeats the same steps once; a failure in that retry reaches the caller.
	 */
	public void ChangePicture() {
     if (DotMain.nextButton!=null){
        	try {
     		ViewGroup.LayoutParams bparams=DotMain.nextButton.getLayoutParams();
     		// Available height is the screen height minus the button, the ad and two number
     		// heights, e.g. 1280-100-90-2*40 = 1010.
     		int h=DotMain.dm.heightPixels-bparams.height- DotMain.adparams_height - DotMain.NumberHeight*2;
     		int w=DotMain.dm.widthPixels;
		// The decoded image is replaced by a scaled copy of exactly w by h, so the pixel array
		// below holds w*h values with a row stride of w.
		orig = BitmapFactory.decodeResource(getResources(), Start.Pictures.get(DotMain.ActiveInd));
		orig = Bitmap.createScaledBitmap(orig, w, h, true);
		// Reset before CalcPointCoordinate, which fills points from index 0.
		CurPointInd = 0;
	
		pixels = new int[w*h];
		orig.getPixels(pixels, 0, w, 0, 0, w, h);
		points = new Point[NUMBER_OF_DOTS];
		// контур объекта

		MarchingSquares ms = new MarchingSquares(w, h, pixels);
		// Clearing the field does not affect the array reference already passed to the
		// MarchingSquares constructor.
		pixels=null;
		path = ms.identifyPerimeter();
		// Read only after identifyPerimeter has run on this picture; integer division drops the
		// remainder, e.g. 1010/20 = 50.
		DistanceBetweenDot = MarchingSquares.SurfaceLen / NUMBER_OF_DOTS;
		// Выбираем точки через заданный интервал.
		CalcPointCoordinate(w, h);
		
		// Starts with nothing tapped, so every number is blue and dot 0 is next.
		CurPoint = -1;
		
            } catch (Exception | OutOfMemoryError e) {
     		// The retry repeats the layout steps above after asking the VM to collect garbage.
     		System.gc();
    		ViewGroup.LayoutParams bparams=DotMain.nextButton.getLayoutParams();
    		int h=DotMain.dm.heightPixels-bparams.height- DotMain.adparams_height - DotMain.NumberHeight*2;
    		int w=DotMain.dm.widthPixels;
		orig = BitmapFactory.decodeResource(getResources(), Start.Pictures.get(DotMain.ActiveInd));
		orig = Bitmap.createScaledBitmap(orig, w, h, true);
		CurPointInd = 0;
	
		pixels = new int[w*h];
		orig.getPixels(pixels, 0, w, 0, 0, w, h);
		points = new Point[NUMBER_OF_DOTS];
		MarchingSquares ms = new MarchingSquares(w, h, pixels);
		pixels=null;
		path = ms.identifyPerimeter();
		DistanceBetweenDot = MarchingSquares.SurfaceLen / NUMBER_OF_DOTS;
		CalcPointCoordinate(w, h);
		
		CurPoint = -1;
            	
            }
     }
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
		// The background is filled every frame before anything else is drawn.
		canvas.drawColor(Color.rgb(116, 161, 207));
			
		// Solved state: once the last placed point has been tapped, only the picture is drawn.
		// With no points placed, the initial CurPoint -1 and CurPointInd 0 meet this at once.
		if (CurPoint + 1 == CurPointInd) {
			canvas.drawBitmap(orig, 0, 0, null);
		} else {
                   // Before the first ChangePicture, points is null and only the background shows.
                   if(points==null) {
                   } else {
			// Draws CurPoint segments, each joining a tapped point to the one before it; with
			// CurPoint 3 these are 0-1, 1-2 and 2-3.
			for (int j = 1; j <= CurPoint; j++) {
				// Both ends are shifted by half of image j's width on both axes.
				int offset=num_blue[j].getWidth()/2;
				int StartX = points[j - 1].x+offset;
				int StartY = points[j - 1].y+offset;
				int EndX = points[j].x+offset;
				int EndY = points[j].y+offset;
				// рисуем линию
				canvas.drawLine(StartX, StartY, EndX, EndY, DotMain.paint);
			}

			for (int i = 0; i < CurPointInd; i++) {
				// Pulls a number that would stick out past the right screen edge back inside. This
				// rewrites the stored point, so touch tests use the moved position too.
				if (num_blue[i].getWidth()+points[i].x>DotMain.dm.widthPixels) points[i].x=DotMain.dm.widthPixels-num_blue[i].getWidth();
				if (i<=CurPoint) canvas.drawBitmap(num_red[i], 
						points[i].x,
						points[i].y, null); 
				else canvas.drawBitmap(num_blue[i],  
						points[i].x,  
						points[i].y, null);
			}
			
                        // The hint is drawn after the blue numbers, so the green image covers the
                        // next point's blue one.
                        if (DotMain.ShowHint) canvas.drawBitmap(num_green[CurPoint+1],  points[CurPoint+1].x,  points[CurPoint+1].y, null);
                }
           }
		} catch (Exception e) {
			// Drawing errors are logged, and the frame keeps whatever was drawn before the
			// failure.
			e.printStackTrace();
		}
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventaction = event.getAction();

		// Coordinates are truncated to whole pixels to compare with the int point positions.
		int X = (int) event.getX(); 
		int Y = (int) event.getY();

		switch (eventaction) {
		// Only lifting the finger counts as a tap; other events just trigger the redraw below.
		case MotionEvent.ACTION_UP:
			int PointInd=CheckIfNextPointIsTouched(X, Y);
			// Accepts only the number right after the last one tapped, so the numbers must be
			// reached in order.
			if ((PointInd!=-1)&&(PointInd-1==CurPoint)) {
				
				CurPoint=PointInd;
				DotMain.NextNumberTouched = true;
				DotMain.ShowHint=false;
	         	if (DotMain.SoundIsOn) {
	     		// The previous player is released before a new one is made, so at most one is
	     		// held. Entry CurPoint of the active row plays, e.g. the first entry for dot 0.
	     		if (sound!=null) sound.release();
	     		sound = MediaPlayer.create(DotView.GetContext(), Numbers_sound[CurPoint]);
	     		if (sound!=null) sound.start();
	         	}
			}
			break;

		case MotionEvent.ACTION_MOVE:break;

		}
		// Redraws after every event, whether or not progress changed.
		invalidate();
		// Returning true consumes the gesture, so the view keeps receiving its later events
		// through ACTION_UP.
		return true;
	}
	
	/**
	 * Hit-tests only the next number, CurPoint+1, against its image box widened by 5 pixels on
	 * every side, using the image width for both axes. A point at (100,200) with a 40-pixel image
	 * accepts x from 95 to 144 and y from 195 to 244.
	 */
	private int CheckIfNextPointIsTouched(int x, int y) {
		try {
		int i=CurPoint+1;//touch to next point
                    // Past the last dot there is nothing left to touch.
                    if (i<NUMBER_OF_DOTS){
			if (x>=points[i].x-5){
			if (x<points[i].x+num_blue[i].getWidth()+5)
				if (y>=points[i].y-5)
					if (y<points[i].y+num_blue[i].getWidth()+5) return i;}
		}	} catch (NullPointerException e){}
		// Reached on a miss, after the last dot, or when a NullPointerException from unset points
		// or images was swallowed above.
		return -1;
	}


}
