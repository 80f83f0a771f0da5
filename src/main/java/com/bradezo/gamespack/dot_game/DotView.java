/*
 * Shows a connect-the-dots puzzle over a picture. loadPicture scales a picture resource to the
 * free screen area and hands its pixels to PathSolver. placeDots then walks the returned outline,
 * putting one dot every stepsPerDot steps, and separateDots pushes overlapping dots apart. A
 * lifted finger advances lastSelected only when it lands on the next dot in order, and can play
 * that dot's sound from the row chosen by selectSounds. onDraw joins the selected dots with lines
 * and shows the whole picture once every placed dot is selected; dotCount and the three bitmap
 * arrays are static and must be set before loadPicture runs.
 */
package com.bradezo.gamespack.dot_game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import contour.Direction;
import contour.PathSolver;
import contour.PathCursor;

import common.AppResources;
import common.ImageIds;

public class DotView extends View {
	/**
	 * Row of dotSounds chosen by selectSounds and indexed by dot number when a dot is touched;
	 * null until selectSounds runs, and it is shared by every DotView.
	 */
	public static Integer[] currentSounds = null;
	
	// Context used to create the media player
	private final static ThreadLocal<Context> contextHolder = new ThreadLocal<>();
	
	/**
	 * Top-left corner of each dot, indexed in selection order; loadPicture sizes it to dotCount
	 * and placeDots fills it, so entries from placedDots onward stay null.
	 */
	private Point [] dotPositions;
	
	// Number of dots
	public static int dotCount = 0;
	
	/**
	 * placedDots bounds the draw loops and separateDots; stepsPerDot is the number of outline
	 * steps between two dots, derived in loadPicture.
	 */
	private int placedDots, stepsPerDot;
	
	/**
	 * Bitmap for each unselected dot, indexed by dot number; its width sets the hit box in
	 * findTouchedDot and the line centres in onDraw, so it needs at least dotCount entries.
	 */
	public static Bitmap [] dots;
	/**
	 * Drawn instead of dots[i] once dot i is at or before lastSelected.
	 */
	public static Bitmap [] selectedDots;
	/**
	 * Drawn over dot lastSelected + 1 while DotMain.showNextDot is set.
	 */
	public static Bitmap [] nextDots;
	
	// Sounds for each dot, one row per set
	public static Integer [][] dotSounds = { 
		{ImageIds.set1Dot1, ImageIds.set1Dot2, ImageIds.set1Dot3, ImageIds.set1Dot4, ImageIds.set1Dot5,
			ImageIds.set1Dot6, ImageIds.set1Dot7, ImageIds.set1Dot8, ImageIds.set1Dot9, ImageIds.set1Dot10,
			ImageIds.set1Dot11, ImageIds.set1Dot12, ImageIds.set1Dot13, ImageIds.set1Dot14, ImageIds.set1Dot15,
			ImageIds.set1Dot16, ImageIds.set1Dot17, ImageIds.set1Dot18, ImageIds.set1Dot19, ImageIds.set1Dot20},
		{ImageIds.set2Dot1, ImageIds.set2Dot2, ImageIds.set2Dot3, ImageIds.set2Dot4, ImageIds.set2Dot5,
			ImageIds.set2Dot6, ImageIds.set2Dot7, ImageIds.set2Dot8, ImageIds.set2Dot9, ImageIds.set2Dot10,
			ImageIds.set2Dot11, ImageIds.set2Dot12, ImageIds.set2Dot13, ImageIds.set2Dot14, ImageIds.set2Dot15,
			ImageIds.set2Dot16, ImageIds.set2Dot17, ImageIds.set2Dot18, ImageIds.set2Dot19, ImageIds.set2Dot20},
		{ImageIds.set3Dot1, ImageIds.set3Dot2, ImageIds.set3Dot3, ImageIds.set3Dot4, ImageIds.set3Dot5,
			ImageIds.set3Dot6, ImageIds.set3Dot7, ImageIds.set3Dot8, ImageIds.set3Dot9, ImageIds.set3Dot10,
			ImageIds.set3Dot11, ImageIds.set3Dot12, ImageIds.set3Dot13, ImageIds.set3Dot14, ImageIds.set3Dot15,
			ImageIds.set3Dot16, ImageIds.set3Dot17, ImageIds.set3Dot18, ImageIds.set3Dot19, ImageIds.set3Dot20},
		{ImageIds.set4Dot1, ImageIds.set4Dot2, ImageIds.set4Dot3, ImageIds.set4Dot4, ImageIds.set4Dot5,
			ImageIds.set4Dot6, ImageIds.set4Dot7, ImageIds.set4Dot8, ImageIds.set4Dot9, ImageIds.set4Dot10,
			ImageIds.set4Dot11, ImageIds.set4Dot12, ImageIds.set4Dot13, ImageIds.set4Dot14, ImageIds.set4Dot15,
			ImageIds.set4Dot16, ImageIds.set4Dot17, ImageIds.set4Dot18, ImageIds.set4Dot19, ImageIds.set4Dot20},
		{ImageIds.set5Dot1, ImageIds.set5Dot2, ImageIds.set5Dot3, ImageIds.set5Dot4, ImageIds.set5Dot5,
			ImageIds.set5Dot6, ImageIds.set5Dot7, ImageIds.set5Dot8, ImageIds.set5Dot9, ImageIds.set5Dot10,
			ImageIds.set5Dot11, ImageIds.set5Dot12, ImageIds.set5Dot13, ImageIds.set5Dot14, ImageIds.set5Dot15,
			ImageIds.set5Dot16, ImageIds.set5Dot17, ImageIds.set5Dot18, ImageIds.set5Dot19, ImageIds.set5Dot20},
		{ImageIds.set6Dot1, ImageIds.set6Dot2, ImageIds.set6Dot3, ImageIds.set6Dot4, ImageIds.set6Dot5,
			ImageIds.set6Dot6, ImageIds.set6Dot7, ImageIds.set6Dot8, ImageIds.set6Dot9, ImageIds.set6Dot10,
			ImageIds.set6Dot11, ImageIds.set6Dot12, ImageIds.set6Dot13, ImageIds.set6Dot14, ImageIds.set6Dot15,
			ImageIds.set6Dot16, ImageIds.set6Dot17, ImageIds.set6Dot18, ImageIds.set6Dot19, ImageIds.set6Dot20},
		{ImageIds.set7Dot1, ImageIds.set7Dot2, ImageIds.set7Dot3, ImageIds.set7Dot4, ImageIds.set7Dot5,
			ImageIds.set7Dot6, ImageIds.set7Dot7, ImageIds.set7Dot8, ImageIds.set7Dot9, ImageIds.set7Dot10,
			ImageIds.set7Dot11, ImageIds.set7Dot12, ImageIds.set7Dot13, ImageIds.set7Dot14, ImageIds.set7Dot15,
			ImageIds.set7Dot16, ImageIds.set7Dot17, ImageIds.set7Dot18, ImageIds.set7Dot19, ImageIds.set7Dot20},
		{ImageIds.set8Dot1, ImageIds.set8Dot2, ImageIds.set8Dot3, ImageIds.set8Dot4, ImageIds.set8Dot5,
			ImageIds.set8Dot6, ImageIds.set8Dot7, ImageIds.set8Dot8, ImageIds.set8Dot9, ImageIds.set8Dot10,
			ImageIds.set8Dot11, ImageIds.set8Dot12, ImageIds.set8Dot13, ImageIds.set8Dot14, ImageIds.set8Dot15,
			ImageIds.set8Dot16, ImageIds.set8Dot17, ImageIds.set8Dot18, ImageIds.set8Dot19, ImageIds.set8Dot20},
		{ImageIds.set9Dot1, ImageIds.set9Dot2, ImageIds.set9Dot3, ImageIds.set9Dot4, ImageIds.set9Dot5,
			ImageIds.set9Dot6, ImageIds.set9Dot7, ImageIds.set9Dot8, ImageIds.set9Dot9, ImageIds.set9Dot10,
			ImageIds.set9Dot11, ImageIds.set9Dot12, ImageIds.set9Dot13, ImageIds.set9Dot14, ImageIds.set9Dot15,
			ImageIds.set9Dot16, ImageIds.set9Dot17, ImageIds.set9Dot18, ImageIds.set9Dot19, ImageIds.set9Dot20},
		{ImageIds.set10Dot1, ImageIds.set10Dot2, ImageIds.set10Dot3, ImageIds.set10Dot4, ImageIds.set10Dot5,
			ImageIds.set10Dot6, ImageIds.set10Dot7, ImageIds.set10Dot8, ImageIds.set10Dot9, ImageIds.set10Dot10,
			ImageIds.set10Dot11, ImageIds.set10Dot12, ImageIds.set10Dot13, ImageIds.set10Dot14, ImageIds.set10Dot15,
			ImageIds.set10Dot16, ImageIds.set10Dot17, ImageIds.set10Dot18, ImageIds.set10Dot19, ImageIds.set10Dot20},
		{ImageIds.set11Dot1, ImageIds.set11Dot2, ImageIds.set11Dot3, ImageIds.set11Dot4, ImageIds.set11Dot5,
			ImageIds.set11Dot6, ImageIds.set11Dot7, ImageIds.set11Dot8, ImageIds.set11Dot9, ImageIds.set11Dot10,
			ImageIds.set11Dot11, ImageIds.set11Dot12, ImageIds.set11Dot13, ImageIds.set11Dot14, ImageIds.set11Dot15,
			ImageIds.set11Dot16, ImageIds.set11Dot17, ImageIds.set11Dot18, ImageIds.set11Dot19, ImageIds.set11Dot20},
		{ImageIds.set12Dot1, ImageIds.set12Dot2, ImageIds.set12Dot3, ImageIds.set12Dot4, ImageIds.set12Dot5,
			ImageIds.set12Dot6, ImageIds.set12Dot7, ImageIds.set12Dot8, ImageIds.set12Dot9, ImageIds.set12Dot10,
			ImageIds.set12Dot11, ImageIds.set12Dot12, ImageIds.set12Dot13, ImageIds.set12Dot14, ImageIds.set12Dot15,
			ImageIds.set12Dot16, ImageIds.set12Dot17, ImageIds.set12Dot18, ImageIds.set12Dot19, ImageIds.set12Dot20},
		{ImageIds.set13Dot1, ImageIds.set13Dot2, ImageIds.set13Dot3, ImageIds.set13Dot4, ImageIds.set13Dot5,
			ImageIds.set13Dot6, ImageIds.set13Dot7, ImageIds.set13Dot8, ImageIds.set13Dot9, ImageIds.set13Dot10,
			ImageIds.set13Dot11, ImageIds.set13Dot12, ImageIds.set13Dot13, ImageIds.set13Dot14, ImageIds.set13Dot15,
			ImageIds.set13Dot16, ImageIds.set13Dot17, ImageIds.set13Dot18, ImageIds.set13Dot19, ImageIds.set13Dot20},

		{ImageIds.set14Dot1, ImageIds.set14Dot2, ImageIds.set14Dot3, ImageIds.set14Dot4, ImageIds.set14Dot5,
			ImageIds.set14Dot6, ImageIds.set14Dot7, ImageIds.set14Dot8, ImageIds.set14Dot9, ImageIds.set14Dot10,
			ImageIds.set14Dot11, ImageIds.set14Dot12, ImageIds.set14Dot13, ImageIds.set14Dot14, ImageIds.set14Dot15,
			ImageIds.set14Dot16, ImageIds.set14Dot17, ImageIds.set14Dot18, ImageIds.set14Dot19, ImageIds.set14Dot20},
		{ImageIds.set15Dot1, ImageIds.set15Dot2, ImageIds.set15Dot3, ImageIds.set15Dot4, ImageIds.set15Dot5,
			ImageIds.set15Dot6, ImageIds.set15Dot7, ImageIds.set15Dot8, ImageIds.set15Dot9, ImageIds.set15Dot10,
			ImageIds.set15Dot11, ImageIds.set15Dot12, ImageIds.set15Dot13, ImageIds.set15Dot14, ImageIds.set15Dot15,
			ImageIds.set15Dot16, ImageIds.set15Dot17, ImageIds.set15Dot18, ImageIds.set15Dot19, ImageIds.set15Dot20},
		{ImageIds.set16Dot1, ImageIds.set16Dot2, ImageIds.set16Dot3, ImageIds.set16Dot4, ImageIds.set16Dot5,
			ImageIds.set16Dot6, ImageIds.set16Dot7, ImageIds.set16Dot8, ImageIds.set16Dot9, ImageIds.set16Dot10,
			ImageIds.set16Dot11, ImageIds.set16Dot12, ImageIds.set16Dot13, ImageIds.set16Dot14, ImageIds.set16Dot15,
			ImageIds.set16Dot16, ImageIds.set16Dot17, ImageIds.set16Dot18, ImageIds.set16Dot19, ImageIds.set16Dot20},
		{ImageIds.set17Dot1, ImageIds.set17Dot2, ImageIds.set17Dot3, ImageIds.set17Dot4, ImageIds.set17Dot5,
			ImageIds.set17Dot6, ImageIds.set17Dot7, ImageIds.set17Dot8, ImageIds.set17Dot9, ImageIds.set17Dot10,
			ImageIds.set17Dot11, ImageIds.set17Dot12, ImageIds.set17Dot13, ImageIds.set17Dot14, ImageIds.set17Dot15,
			ImageIds.set17Dot16, ImageIds.set17Dot17, ImageIds.set17Dot18, ImageIds.set17Dot19, ImageIds.set17Dot20},
		{ImageIds.set18Dot1, ImageIds.set18Dot2, ImageIds.set18Dot3, ImageIds.set18Dot4, ImageIds.set18Dot5,
			ImageIds.set18Dot6, ImageIds.set18Dot7, ImageIds.set18Dot8, ImageIds.set18Dot9, ImageIds.set18Dot10,
			ImageIds.set18Dot11, ImageIds.set18Dot12, ImageIds.set18Dot13, ImageIds.set18Dot14, ImageIds.set18Dot15,
			ImageIds.set18Dot16, ImageIds.set18Dot17, ImageIds.set18Dot18, ImageIds.set18Dot19, ImageIds.set18Dot20},
		{ImageIds.set19Dot1, ImageIds.set19Dot2, ImageIds.set19Dot3, ImageIds.set19Dot4, ImageIds.set19Dot5,
			ImageIds.set19Dot6, ImageIds.set19Dot7, ImageIds.set19Dot8, ImageIds.set19Dot9, ImageIds.set19Dot10,
			ImageIds.set19Dot11, ImageIds.set19Dot12, ImageIds.set19Dot13, ImageIds.set19Dot14, ImageIds.set19Dot15,
			ImageIds.set19Dot16, ImageIds.set19Dot17, ImageIds.set19Dot18, ImageIds.set19Dot19, ImageIds.set19Dot20},
		{ImageIds.set20Dot1, ImageIds.set20Dot2, ImageIds.set20Dot3, ImageIds.set20Dot4, ImageIds.set20Dot5,
			ImageIds.set20Dot6, ImageIds.set20Dot7, ImageIds.set20Dot8, ImageIds.set20Dot9, ImageIds.set20Dot10,
			ImageIds.set20Dot11, ImageIds.set20Dot12, ImageIds.set20Dot13, ImageIds.set20Dot14, ImageIds.set20Dot15,
			ImageIds.set20Dot16, ImageIds.set20Dot17, ImageIds.set20Dot18, ImageIds.set20Dot19, ImageIds.set20Dot20},
		{ImageIds.set21Dot1, ImageIds.set21Dot2, ImageIds.set21Dot3, ImageIds.set21Dot4, ImageIds.set21Dot5,
			ImageIds.set21Dot6, ImageIds.set21Dot7, ImageIds.set21Dot8, ImageIds.set21Dot9, ImageIds.set21Dot10,
			ImageIds.set21Dot11, ImageIds.set21Dot12, ImageIds.set21Dot13, ImageIds.set21Dot14, ImageIds.set21Dot15,
			ImageIds.set21Dot16, ImageIds.set21Dot17, ImageIds.set21Dot18, ImageIds.set21Dot19, ImageIds.set21Dot20},
		{ImageIds.set22Dot1, ImageIds.set22Dot2, ImageIds.set22Dot3, ImageIds.set22Dot4, ImageIds.set22Dot5,
			ImageIds.set22Dot6, ImageIds.set22Dot7, ImageIds.set22Dot8, ImageIds.set22Dot9, ImageIds.set22Dot10,
			ImageIds.set22Dot11, ImageIds.set22Dot12, ImageIds.set22Dot13, ImageIds.set22Dot14, ImageIds.set22Dot15,
			ImageIds.set22Dot16, ImageIds.set22Dot17, ImageIds.set22Dot18, ImageIds.set22Dot19, ImageIds.set22Dot20},
		{ImageIds.set23Dot1, ImageIds.set23Dot2, ImageIds.set23Dot3, ImageIds.set23Dot4, ImageIds.set23Dot5,
			ImageIds.set23Dot6, ImageIds.set23Dot7, ImageIds.set23Dot8, ImageIds.set23Dot9, ImageIds.set23Dot10,
			ImageIds.set23Dot11, ImageIds.set23Dot12, ImageIds.set23Dot13, ImageIds.set23Dot14, ImageIds.set23Dot15,
			ImageIds.set23Dot16, ImageIds.set23Dot17, ImageIds.set23Dot18, ImageIds.set23Dot19, ImageIds.set23Dot20},
		{ImageIds.set24Dot1, ImageIds.set24Dot2, ImageIds.set24Dot3, ImageIds.set24Dot4, ImageIds.set24Dot5,
			ImageIds.set24Dot6, ImageIds.set24Dot7, ImageIds.set24Dot8, ImageIds.set24Dot9, ImageIds.set24Dot10,
			ImageIds.set24Dot11, ImageIds.set24Dot12, ImageIds.set24Dot13, ImageIds.set24Dot14, ImageIds.set24Dot15,
			ImageIds.set24Dot16, ImageIds.set24Dot17, ImageIds.set24Dot18, ImageIds.set24Dot19, ImageIds.set24Dot20}};


	/**
	 * Holds the scaled picture's pixels in row order only while the PathSolver is built.
	 */
	int [] pixels;
	Bitmap picture;
	/**
	 * Outline returned by PathSolver.findPath; placeDots reads its start point and direction list.
	 */
	PathCursor path;
	/**
	 * Raw list whose elements placeDots casts to Direction, one per step of the outline.
	 */
	List directions;

	
	/**
	 * Codes returned by overlapDirection and handled by moveDot. They are used one at a time and
	 * never combined.
	 */
	final int NO_OVERLAP = 0, MOVE_LEFT_DOWN = 1, MOVE_LEFT_UP = 2,	MOVE_RIGHT_DOWN = 4, MOVE_RIGHT_UP = 8;
	
	/**
	 * Index of the last dot touched in order, with -1 meaning none. Only the dot at lastSelected +
	 * 1 can be touched next.
	 */
	int lastSelected;
	
	/**
	 * Player for the most recent dot sound; it is released before the next one is created, so at
	 * most one exists.
	 */
	MediaPlayer player;
	
	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setFocusable(true);
		setFocusableInTouchMode(true);  
		// Stores the context in the thread-local so onTouchEvent can build a MediaPlayer. The
		// constructor and touch events run on the UI thread, so the get call there returns this
		// value.
		setContext(context);
	}
	
	// Check if the touched position matches with
	// the position of the next dot to be selected
	private int findTouchedDot(int x, int y)
	{
		Point dotPoint = null; 
		try {
			// Only the next dot in order is tested, so touching any other dot returns -1.
			int nextDot = lastSelected + 1;
			
			// Once the last dot is selected, nextDot equals dotCount and no dot can be hit.
			if (nextDot < dotCount)
			{
				dotPoint = dotPositions[nextDot];
				
				// The hit box reaches 5 pixels past the bitmap on each side. For a dot at
				// (100,200) that is 40 wide, x must be in 95 to 144 and y in 195 to 244, because
				// the vertical range also uses the width.
				if (x >= dotPoint.x-5 && x < dotPoint.x + dots[nextDot].getWidth()+5)
				{
					dotPoint = dotPositions[nextDot];
					if (y >= dotPoint.y-5 && y < dotPoint.y + dots[nextDot].getWidth()+5)
					{
						return nextDot;
					}
				}
			}
		}catch(NullPointerException n)
		{

		}
		// Reached on a miss, or when a NullPointerException is swallowed because the bitmaps or
		// positions are not yet set.
		return -1;
	}
	
	/**
	 * Must run before a dot is touched with sound on, because onTouchEvent indexes currentSounds.
	 * Each row has 20 entries, indexed 0 to 19 by dot number.
	 */
	public static void selectSounds(int soundSet) 
	{		
		// soundSet picks one of the 24 rows (0 to 23). Any other value throws.
		currentSounds = dotSounds[soundSet];	

	}
	
	// Walks along the traced outline and places a dot after every stepsPerDot steps
	public void placeDots(int areaWidth, int areaHeight)
	{
		int x, y, stepCtr=0;
		x = path.getStartX();
		y = path.getStartY();
		
		// A negative start row is replaced by its absolute value before walking.
		if (y < 0)
			y *= -1;
		
		Direction direction;
		
		this.directions = path.getDirections();			
		
		// The static PathSolver.pathLength set by findPath bounds the walk, not the size of the
		// list.
		for (int i = 0; i < PathSolver.pathLength; i++)
		{
			direction = (Direction) this.directions.get(i);

			// Screen coordinates, so N lowers y and S raises it; each step moves one pixel,
			// diagonally for the four corner directions.
			switch (direction)
			{
				case N: {
							--y;
							break;
						}
				case NE: {
							++x;
							--y;
							break;
						}
				case E: {
							++x;
							break;
						}
				case SE: {
							++x;
							++y;
							break;
						}
				case S: {
							++y;
							break;
						}
				case SW: {
							--x;
							++y;
							break;
						}
				case W: {
							--x;
							break;
						}
				case NW: {
							--x;
							--y;
							break;
						}
				// An unknown direction moves nothing but still counts as a step.
				default: {

						}
			}
			
			stepCtr++;
			
			// With a pathLength of 1000 and 20 dots, stepsPerDot is 50, so dots fall at steps 50,
			// 100 and so on up to 1000. If stepsPerDot is 0, stepCtr never equals it and no dot is
			// placed.
			if (stepCtr == stepsPerDot)
			{
 				// The point is stored before its coordinates are set, and position.set fills it in below.
 				Point position = new Point();
				dotPositions[placedDots] = position;
				// Each axis is pulled inside the area. With dotSize 40 and areaWidth 480, x of 10
				// becomes 20, x of 470 becomes 450, and x of 200 stays 200.
				int dotX, dotY;

				//Setting the x axis co-ordinates
				if ((x - DotMain.dotSize/2) >= 0)
				{
					if (x + DotMain.dotSize/2 > areaWidth) {
						dotX = x - DotMain.dotSize/2;						
					}	
					else
					{
						dotX = x;
					}
					
				}
				else
				{
					dotX = DotMain.dotSize/2;
				}

				// Same rule on the vertical axis, using dotHeight and areaHeight.
				if ((y - DotMain.dotHeight/2) >= 0)
				{
					if (y + DotMain.dotHeight/2 > areaHeight) {
						dotY = y - DotMain.dotHeight/2;
					}
					else
					{
						dotY = y;
					}
				}
				else
				{
					dotY = DotMain.dotHeight/2;
				}
						
				position.set(dotX, dotY);
				
				placedDots++;

				// Separation only runs once every dot is placed. The break drops leftover steps,
				// so with pathLength 1010 and 20 dots the last 10 steps are never walked.
				if (placedDots == dotCount)
				{
					this.separateDots(areaWidth, areaHeight);
					break;
				}
				
				// The count restarts so the next dot lands stepsPerDot steps later.
				stepCtr = 0;
			}
		}
	}
	
	public void loadPicture(View topLayout)
	{
		// A null layout leaves every field as it was.
		if (topLayout == null)
			return;
		
		try
		{
			int screenWidth, screenHeight, pixelCount;
			ViewGroup.LayoutParams params = topLayout.getLayoutParams();
			
			// The picture fills the screen below the top layout, header and two dot heights. With
			// a 1920 display, 200 layout, 100 header and 60 dot height, it is 1920 - 200 - 100 -
			// 120 = 1500 high.
			screenHeight = DotMain.displayMetrics.heightPixels-params.height
					-DotMain.headerHeight-2*DotMain.dotHeight;
			screenWidth = DotMain.displayMetrics.widthPixels;

			// DotMain.pictureIndex picks the resource id from AppResources.pictures.
			Bitmap toDecode = BitmapFactory.decodeResource(this.getResources(), 
				(Integer) AppResources.pictures.get(DotMain.pictureIndex));

			picture = Bitmap.createScaledBitmap(toDecode, screenWidth, screenHeight, true);

			placedDots = 0;
			pixelCount = screenWidth*screenHeight;
			pixels = new int[pixelCount];
			// The stride equals the width, so pixel (x, y) is at index y * screenWidth + x.
			picture.getPixels(pixels, 0, screenWidth, 0, 0, screenWidth, screenHeight);
			dotPositions = new Point[dotCount];

			PathSolver solver = new PathSolver(screenWidth, screenHeight, pixels);
			// Only this view's reference is dropped; the solver was given the array in its
			// constructor.
			pixels = null;
			path = solver.findPath();
			// Integer division, so with 1010 steps and 20 dots each dot gets 50 steps. A dotCount
			// of zero throws ArithmeticException, which the catch below handles.
			stepsPerDot = PathSolver.pathLength/dotCount; // maximum series of direction coordinates for a dot

			this.placeDots(screenWidth, screenHeight);
			// Set after placement so drawing and hit tests start from dot 0.
			lastSelected = -1;

		}
		catch(Exception | OutOfMemoryError e)
		{
			// On any exception or out-of-memory error, garbage collection is requested and the
			// whole load is repeated once with the same steps.
			try
			{
				System.gc();
				int screenWidth, screenHeight, pixelCount;
				ViewGroup.LayoutParams params = topLayout.getLayoutParams();

				screenHeight = DotMain.displayMetrics.heightPixels-params.height
						-DotMain.headerHeight-2*DotMain.dotHeight;
				screenWidth = DotMain.displayMetrics.widthPixels;

				Bitmap toDecode = BitmapFactory.decodeResource(this.getResources(),
						(Integer) AppResources.pictures.get(DotMain.pictureIndex));

				picture = Bitmap.createScaledBitmap(toDecode, screenWidth, screenHeight, true);

				placedDots = 0;
				pixelCount = screenWidth*screenHeight;
				pixels = new int[pixelCount];
				picture.getPixels(pixels, 0, screenWidth, 0, 0, screenWidth, screenHeight);
				dotPositions = new Point[dotCount];

				PathSolver solver = new PathSolver(screenWidth, screenHeight, pixels);
				pixels = null;
				path = solver.findPath();
				stepsPerDot = PathSolver.pathLength/dotCount; // maximum series of direction coordinates for a dot

				this.placeDots(screenWidth, screenHeight);
				lastSelected = -1;

			}
			catch(Exception | OutOfMemoryError e1)
			{
				// If the retry also fails, the trace is printed and the fields keep whatever the
				// failed attempt had assigned.
				e1.printStackTrace();
			}
		}
	}
	
	// Moves overlapping dots apart, at most 10 times per pair
	public void separateDots(int areaWidth, int areaHeight)
	{
		// Every ordered pair is visited once, and only j is moved. A later move is not checked
		// again against pairs already visited.
		int j = 0, moves;

		for (int i = 0; i < placedDots; i++)
		{
			for (j = 0; j < placedDots; j++)
			{
				if (i != j)
				{
					moves = 0;
					while (true)
					{
						int overlap = overlapDirection(i, j);
						if ( overlap == NO_OVERLAP)
						{
							break;
						}
						// Each move shifts dot j a full dotSize on both axes, so one or two moves
						// usually clear an overlap.
						moveDot(j, overlap, areaWidth, areaHeight);
						++moves;
						if (moves >= 10)
							break;
					}
				}	
			}
		}
	}
	
	// Keeps the x & y coordinates of the dot within the given bounds
	public void clampDot(int i, int areaWidth, int areaHeight)
	{
		Point position = dotPositions[i];
		
		// Each axis is clamped on its own. Values below zero go to zero, and values past the area
		// go to the area size minus dotSize.
		if (position.x < 0)
			position.x = 0;
		
		// With areaWidth 480 and dotSize 40, x of 500 becomes 440, while x of 460 is left alone
		// because only values above 480 are changed.
		if (position.x > areaWidth)
			position.x = areaWidth - DotMain.dotSize;
		
		if (position.y < 0)
			position.y = 0;
		
		if (position.y > areaHeight)
			position.y = areaHeight - DotMain.dotSize;
	}
	
	/**
	 * picture is recycled directly, so loadPicture must have succeeded before this is called.
	 */
	public void cleanUp()
	{
		pixels = null;
		dotPositions = null;
		// The last dot's sound player is released with the view.
		if (player != null)
			player.release();
		player = null;
		picture.recycle();
		picture = null;
		path = null;
	}
	
	/**
	 * Applies one diagonal step of dotSize for the given code, then clamps to the area. Any other
	 * code, such as NO_OVERLAP, leaves the dot where it is but still clamps it.
	 */
	public void moveDot(int i, int direction, int areaWidth, int areaHeight)
	{
		switch (direction)
		{
			// move left and down
			case MOVE_LEFT_DOWN: 
					{
						dotPositions[i].x-=DotMain.dotSize;
						dotPositions[i].y+=DotMain.dotSize;
						
						break;
					}
			// move left and up
			case MOVE_LEFT_UP:	{
						dotPositions[i].x-=DotMain.dotSize;
						dotPositions[i].y-=DotMain.dotSize;
						break;
					}
			// move right and up
			case MOVE_RIGHT_UP:	{
						dotPositions[i].x+=DotMain.dotSize;
						dotPositions[i].y-=DotMain.dotSize;
						break;
					}
			// move right and down
			case MOVE_RIGHT_DOWN:	{
						dotPositions[i].x+=DotMain.dotSize;
						dotPositions[i].y+=DotMain.dotSize;
						break;
					}
		}
		
		clampDot(i, areaWidth, areaHeight);
	}
	
	// Function to check overlapping of icons
	public int overlapDirection(int src, int dst)
	{
		 // dst is the dot that separateDots moves and src stays put. Bounds are inclusive, so
		 // dots exactly dotSize apart still count as overlapping. With dotSize 40 and src at x
		 // 100, a dst at x 140 overlaps on the right.
		 int dstX = dotPositions[dst].x, srcX = dotPositions[src].x, overlap = NO_OVERLAP;

		// The right branch is taken when dst's left edge lies within src's span. Matching
		// positions land here and give MOVE_RIGHT_DOWN.
		if (dstX >= srcX && dstX <= srcX + DotMain.dotSize)
		{
			// Matches the right position
			
			if ((dotPositions[dst].y >= dotPositions[src].y) &&
				(dotPositions[dst].y <= (dotPositions[src].y + DotMain.dotSize)))
			{
				// Overlap exists as 'y' positions overlap
				overlap = MOVE_RIGHT_DOWN;	
			}
			else
			
			if (((dotPositions[dst].y + DotMain.dotSize) >= dotPositions[src].y) &&
				( (dotPositions[dst].y + DotMain.dotSize) <= (dotPositions[src].y + DotMain.dotSize)))
			{
				// Overlap exists as 'y' position matches the right position
				overlap = MOVE_RIGHT_UP;	
			}	
		}		
		else							
		if (dstX + DotMain.dotSize >= srcX && dstX + DotMain.dotSize <= srcX + DotMain.dotSize)
		{
			// Matches just left of the left item
			
			if ((dotPositions[dst].y >= dotPositions[src].y) &&
				(dotPositions[dst].y <= (dotPositions[src].y + DotMain.dotSize)))
			{
				// With dotSize 40, src at (100,100) and dst at (80,120), dst's right edge 120 is
				// within 100 to 140 and its top 120 is within 100 to 140. moveDot then sends dst
				// to (40,160), which no longer overlaps.
				overlap = MOVE_LEFT_DOWN;	
			}
			else
				
			if (((dotPositions[dst].y + DotMain.dotSize) >= dotPositions[src].y) &&
					( (dotPositions[dst].y + DotMain.dotSize) <= (dotPositions[src].y + DotMain.dotSize)))
				{
					overlap = MOVE_LEFT_UP;	
			}
		}

		// NO_OVERLAP is returned when neither edge of dst falls in src's span on both axes.
		return overlap;
		
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		// Any exception while drawing is swallowed, so a frame can end up only partly drawn.
		try
		{
			// Fills the whole canvas with an opaque background before anything else is drawn.
			canvas.drawColor(0xff74a1cf);
			int right, half;
			Bitmap bitmap;

			Point position;

			//	If the last dot has been selected, then display the entire picture
			if ((lastSelected + 1) == placedDots)
			{
				// This branch also runs when no dots are placed and lastSelected is -1, since -1 +
				// 1 equals 0.
				canvas.drawBitmap(picture, 0, 0, null);
			}
			else
			if (dotPositions != null)
			{
				//	Show paths if selected
				for (int i = 1; i <= lastSelected; i++)
				{
					// Lines join the centres of dots i-1 and i, with half of the width used on
					// both axes, so only selected dots are connected.
					half = dots[i].getWidth()/2;
					Point point = dotPositions[i-1];
					
					int startX, endX, startY, endY;

					startX = point.x + half;
					startY = point.y + half;
					point = dotPositions[i];

					endX = point.x + half;
					endY = point.y + half;
					
					canvas.drawLine(startX, startY, endX, endY, DotMain.linePaint);
				}
				
				for (int i = 0; i < placedDots; i++)
				{
					// A dot running past the display's right edge is moved left. The change is
					// written into dotPositions, so it persists for hit tests.
					right = dots[i].getWidth() + dotPositions[i].x;
					if (right > DotMain.displayMetrics.widthPixels)
						dotPositions[i].x = DotMain.displayMetrics.widthPixels - dots[i].getWidth();
					
					if (i <= lastSelected)
					{
						bitmap = selectedDots[i];
						position = dotPositions[i];
					}
					else
					{
						bitmap = dots[i];
						position = dotPositions[i];
					}
					
					canvas.drawBitmap(bitmap, position.x, position.y, null);
				}	
				
				if (DotMain.showNextDot)
				{
					// Next dot to be selected
					canvas.drawBitmap(nextDots[lastSelected + 1], dotPositions[lastSelected + 1].x, dotPositions[lastSelected + 1].y, null);
				}
			}
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) 
	{
        // Coordinates are truncated to ints to match the integer dot positions.
        int action = e.getAction();
        int x = (int) e.getX();
        int y = (int) e.getY();
        
        switch(action)
        {
        	// Only the lift of the finger selects a dot, so a drag ends wherever the finger is
        	// raised.
        	case MotionEvent.ACTION_UP: {
				int dot = findTouchedDot(x, y);

				if (dot!=-1)
				{
					// findTouchedDot only returns lastSelected + 1, so a hit always advances by
					// exactly one dot.
					if (dot-1 == lastSelected)
					{
						lastSelected = dot;
						// These DotMain flags signal the selection and hide the next-dot hint
						// until something sets showNextDot again.
						DotMain.dotSelected = true;
						DotMain.showNextDot = false;

						if (AppResources.soundOn)
						{
							if (player!=null)
							{
								// The previous sound is released even if it is still playing,
								// before the new player replaces it.
								player.release();
							}

							// The sound index equals the dot number, so currentSounds must hold an
							// entry for every dot.
							player = MediaPlayer.create(contextHolder.get(),
									currentSounds[lastSelected]
							);

							if (player!=null)
							{
								player.start();
							}
						}
					}
				}
        	}
        }
        
        // The view is redrawn after every event, touched dot or not.
        invalidate();
        
        // Returning true for every event, ACTION_DOWN included, keeps the later ACTION_UP of the
        // same gesture coming to this view.
        return true;
	}

	/**
	 * The value is kept per thread, so it must be set on the thread that later handles touches.
	 */
	public void setContext(Context context) {
		contextHolder.set(context);
	}
}
