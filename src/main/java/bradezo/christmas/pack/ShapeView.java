package bradezo.christmas.pack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.Random;

import bradezo.christmas.pack.library.BitmapLoad;
import bradezo.christmas.pack.library.ColorParts;

public class ShapeView extends View {
	Bitmap orig; /* original picture */
	Bitmap[] part; /* result (sorted array) */
	private ViewGroup.LayoutParams bparams;	
		
	public static Context MyContext;        
        public static Context GetContext(){
        	return MyContext;
        }
        /* following variables used to save image parameters */
        static int Height; /* height of image */
        int Width;         /* wight of the image */
        int NumRow; /* number of parts by height */
        int NumCol; /* number of parts by width */
        int PartNum; /* number of parts */
             
        int OneRowWidth; /* length of one part */
        int OneColHeight; /* height of one part */
        private int PartSize; /* pixels of one part */
           
        
        int[] pixels; /* pixel image buffer */
        int[] new_pixels;
        /* control structures for animation */
        private ColorParts[] colorparts; /* image builder */
        private Point[] point;  /* corner coordinates. 0,0 for up left */
        private Point[] aim_point; /* aims to draw a part of the picture*/
	int RelativeX;         /* relative x position of the click*/
        int RelativeY;         /* relative y position of the click*/
        private int groupID;          
        Matrix orig_matrix;
        Random  rand;
        /* 
         * @Areas - structure to save one area. Area is a part of image that connected
         * with other parts. Area can be sorted. 
         */
        public class Areas{
        	private int X;          /* X pixel position on image */
        	private int Y;          /* Y pixel position on image */
        	private int offsetX;    /* relative position in group */
        	private int offsetY;    /* relative position in group */
        	private int Side; /* TOP, DOWN, RIGHT, LEFT */
        	private int Height;
        	private int Width;
        	private float FillPercent; /* percentage */
        	private int GroupId; /* group id */
        	
        	public Areas(){
        		X = 0;
        		Y = 0;
        		Side = 0;
        		Height = 0;
        		Width = 0;
        		FillPercent = (float)0.0;
        		// Group id -1 means the area belongs to no group.
        		GroupId = -1;
        	}
        	public int getGroupId(){
        		return GroupId;
        	}
        	public void setGroupId(int part){
        		GroupId = part;
        	} 
        	public int getConnectSide(){
        		return Side;
        	}
        	public float getFillPerc(){
        		return FillPercent; 
        	}
        	public void setFillPerc(float val){
        		FillPercent = val;
        	}
        	public int getHeight(){
        		return Height;
        	}
        	public int getWidth(){
        		return Width;
        	}
        	public void setHeight(int newValue){
        		Height = newValue;
        	}
        	public void setWidth(int newValue){
        		Width = newValue;
        	}
        	public int getX(){
        		return X;
        	}
        	public void setX(int newValue){
        		X = newValue;
        	}
        	public void setY(int newValue){
        		Y = newValue;
        	}
        	public int getY(){
        		return Y;
        	}
        	public int getOffsetX(){
        		return offsetX;
        	}
        	public int getOffsetY(){
        		return offsetY;
        	}
        	public void setOffsetX(int newValue){
        		offsetX = newValue;
        	}
        	public void setOffsetY(int newValue){
        		offsetY = newValue;
        	}
        	 	
        }
        /* pointer to area list */
        private Areas[]  areas;
        /* pointer to area list */
        protected LinkedList<AreaIndList> IndList;
        /*
         * @AreaIndList - element of the list of areas
         */
        protected class AreaIndList{
        	public int Ind; 
        	public AreaIndList(int Ind){
        		this.Ind = Ind;
        	}
        	public int getIndex(){
        		return Ind;
        	}
        }
        /*
         * @GroupAreas - group areas id
         */
        protected class GroupAreas{
        	protected boolean finished = false;
        	protected int GroupId; /* group Id */
        	protected  LinkedList<AreaIndList>  IndList;
        	protected int AreaCnt;
        	protected int MinX;    /* up left for group. Useful for move group */
                protected int MinY;	
                protected int Width;
                protected int Height; 
                protected int targetX;
                protected int targetY;
            
        	public GroupAreas(int Ind){
        		this.GroupId = Ind;
        		IndList = new LinkedList<AreaIndList>();
        		AreaCnt = 0;
        		finished = false;
                }
        	public void addToGroup(int areaNum){
        		AreaIndList Elem = new  AreaIndList(areaNum);
        		IndList.add(Elem);
        		AreaCnt++;
        	}
        	public int getArea(int index){
        		AreaIndList Elem = IndList.get(index);
        		return Elem.getIndex();
        	}
        	public boolean isFinished(){
        		return finished;
        	}
        	public int getAreaCnt(){
        		return AreaCnt;
        	}
        	public void setMinX(int Min){
        		MinX = Min;
        	}
        	public void setMinY(int Min){
        		MinY = Min;
        	}
        	public void setWidth(int Wid){
        		Width = Wid;
        	}
        	public void setHeight(int Height){
        		this.Height = Height;
        	}
        	public int getMinX(){
        		return MinX;
        	}
        	public int getMinY(){
        		return MinY;
        	}
        	public int getWidth(){
        		return Width;
        	}
        	public int getHeight(){
        		return Height;
        	}
        	public void setTargetX(int X){
        		targetX = X;
        	}
        	public void setTargetY(int Y){
        		targetY = Y;
        	}
        	public int getTargetX(){
        		return targetX;
        	}
        	public int getTargetY(){
        		return targetY;
        	}
          		
        }
        /* pointer to area group list */
        protected LinkedList<GroupAreas> AreaGroup;
        /**
         * Bit flags for Areas.Side, combined with OR; one flag per inner grid edge that a cell's
         * opaque pixels touch.
         */
        final int TOP = 0x01;
        final int DOWN = 0x02;
        final int LEFT = 0x04;
        final int RIGHT = 0x08;
        int State = 0;
        /* number of created groups */
        private int AreaGroupInd = 0;
      	
              
                 
        public ShapeView(Context context, AttributeSet attrs) {
        	super(context, attrs);
                MyContext = context;
                 
          	this.setFocusable(true);
        	this.setFocusableInTouchMode(true);	
        }
        /**
         * The loops read NumRow and NumCol, so these must still match the arrays sized in
         * SetOncePicture. Bitmaps are recycled before their references are dropped.
         */
        public void FreeRes(){
        	pixels = null;
        	new_pixels = null;
        	point = null;
        	aim_point = null;
        	for(int lcl_row = 0;lcl_row < NumRow;lcl_row++){
        		for(int lcl_col = 0;lcl_col < NumCol;lcl_col++){
        			int lcl_PartInd = lcl_col + NumCol * lcl_row; 
        			if(part[lcl_PartInd] != null){
        				part[lcl_PartInd].recycle();
        				part[lcl_PartInd] = null;
        			}
        			if(colorparts[lcl_PartInd] != null){
        				colorparts[lcl_PartInd].FreeResource();
        				colorparts[lcl_PartInd] = null;
        			}
        		}
        	}
        	part = null;
        	colorparts = null;
        	rand = null;
        	orig_matrix = null;
        	/* free list */
        	IndList.clear();
        	IndList = null;
        	AreaGroup.clear();
        	AreaGroup = null;
        	areas = null;
        	orig.recycle();
        	orig = null;
        }
        /*
         * @MoveActiveGroup
         * Move active group to new position
         * MoveX new x absolute position
         * MoveY new y absolute position
         */
        public void MoveActiveGroup( int MoveX, int MoveY ){ 
        	
        	GroupAreas Elem =  AreaGroup.get(groupID);
        	if(Elem.isFinished()) return;
        	// Moves by the finger's change since the last event. An axis whose new corner falls
        	// outside 1..Width-51, or 1..ScreenHeight-101 vertically, keeps its old value, but the
        	// reference point still advances.
        	int lcl_newX = Elem.getMinX() + (MoveX - RelativeX);
        	int lcl_newY = Elem.getMinY() + (MoveY- RelativeY);
        	if(lcl_newX > 0 && lcl_newX < Width - 50) Elem.setMinX(lcl_newX);
        	if(lcl_newY > 0 && lcl_newY < ShapeMain.ScreenHeight - 100) Elem.setMinY(lcl_newY);
        	RelativeX = MoveX; /* set current position */
        	RelativeY = MoveY;
        	/* calculate if group completed */     	
        	int lcl_deltaX = Elem.getMinX() - Elem.getTargetX();
        	int lcl_deltaY = Elem.getMinY() - Elem.getTargetY();
        	if( lcl_deltaX < -5 || lcl_deltaX > 5 || lcl_deltaY < -5 || lcl_deltaY > 5) 
        		return; 
        	Elem.setMinX(Elem.getTargetX());
        	Elem.setMinY(Elem.getTargetY());
        	ShapeMain.PlayChpok = true;
        	Elem.finished = true;
        	return;
        }
        /*
         * @FindActiveGroup
         * Define on what group target is clicked
         * X touch click position (absolute)
         * Y touch click position (absolute)
         */
        public boolean FindActiveGroup( int X, int Y){
        	
        	for( int r = 0; r < AreaGroupInd; r++){ /* groups */
                	GroupAreas Elem =  AreaGroup.get(r);
                	Areas lclAreaElem = areas[Elem.getArea(0)];
                	/* check if click is inside the group rectangle */                	 
                	if( X >= Elem.getMinX() && X < Elem.getMinX() + Elem.getWidth()  &&
               		  Y >= Elem.getMinY() && Y < Elem.getMinY() + Elem.getHeight() &&
               		  !Elem.isFinished()){
                		/* find area that has been hitted */
                		int  lclAreaNum = -1;
                		// The group rectangle can cover empty space between its areas, so the
                		// touch must also fall inside one area's rectangle.
                		for( int lclNumArea = 0; lclNumArea < Elem.getAreaCnt(); lclNumArea++){
                			lclAreaElem = areas[Elem.getArea(lclNumArea)];
                			/* validate x position */
                			if( X - Elem.getMinX() >= lclAreaElem.getOffsetX() && 
                				X - Elem.getMinX() < lclAreaElem.getOffsetX() + lclAreaElem.getWidth()  &&
                				Y - Elem.getMinY()>= lclAreaElem.getOffsetY() && 
                				Y - Elem.getMinY() < lclAreaElem.getOffsetY() + lclAreaElem.getHeight()){
                					lclAreaNum = lclNumArea;
                					break;
                			}    
                		}
                		if(lclAreaNum == -1) continue;
                		ColorParts lcl_colorparts = colorparts[Elem.getArea(lclAreaNum)];
                		Bitmap lcl_part = lcl_colorparts.getBitmap();
                		// Reads only the hit area, whose width and height are below one cell's
                		// size, so the one-cell buffer new_pixels is large enough. A fully
                		// transparent pixel under the finger passes the touch on to the next
                		// group, so pieces can be picked through each other's clear parts.
                		lcl_part.getPixels(new_pixels, 0, lclAreaElem.getWidth(), 0, 0,lclAreaElem.getWidth(), lclAreaElem.getHeight()); 
                		// Row-major index with the area width as stride: y 3, x 10 in an area 39
                		// wide gives 3*39+10 = 127.
                		int lcl_pos = (Y - Elem.getMinY() - lclAreaElem.getOffsetY())*lclAreaElem.getWidth() + (X - Elem.getMinX() - lclAreaElem.getOffsetX());
                		if(new_pixels[lcl_pos] == 0) 
                			continue;
                	
        		   	groupID = r;
        		   	RelativeX = X;
        		   	RelativeY = Y;
        		   	return true;
                	}
               			
                }
        	return false;
        }
        /*
         * @RandomizeGroup
         * Randomize image after it was initialized. Random(N) - expect value [0...n)
         */
        public void RandomizeGroup(){
        	for( int r = 0; r < AreaGroupInd; r++){ /* groups */
                	GroupAreas Elem1 =  AreaGroup.get(r);
        		   	if(rand == null) rand = new Random();
        		   	/* set new position of the groups */
        		   	int lcl_newX = Width - Elem1.getWidth();
        		   	// Groups are scattered into the band from Height to Height*3/2 below the
        		   	// picture. With Height 600 the corner y lies in 600..899, and a group 200 tall
        		   	// is lifted to start at 700 so it ends inside the band. nextInt needs a
        		   	// positive bound, so Height must be at least 2.
        		   	int lcl_newY = Height*3/2 - Height;
        		    
        		   	// A group as wide as the picture gets x 0, since nextInt rejects a bound of
        		   	// zero.
        		   	if(lcl_newX > 0)
        		   		lcl_newX = rand.nextInt(lcl_newX);
        		   	else
        		   		lcl_newX = 0;
        		   	lcl_newY = Height + rand.nextInt(lcl_newY);
        		   	if(Elem1.getHeight() + lcl_newY > Height*3/2){
        		   		lcl_newY = Height*3/2 - Elem1.getHeight();
        		   	}
        		   	Elem1.setMinX( lcl_newX);
        		   	Elem1.setMinY(lcl_newY);
                }        	
        }
        /*
         * @IsComplete
         * check if image is sorted
         */
        private boolean IsComplete(){
        	boolean lcl_isComplete  = true;
        	for( int r = 0; r < AreaGroupInd; r++){ /* groups */
                    GroupAreas Elem1 =  AreaGroup.get(r);
                    if(Elem1.getMinX() != Elem1.getTargetX() ||
        		   Elem1.getMinY() != Elem1.getTargetY()){
        		    lcl_isComplete = false;
        		    break;
                     }      	
                }
        	return lcl_isComplete;
        }
        
     
 
        /* 
         * @SetPicture
         * load active image, split it on the parts and randomize them
         */        
        private void SetPicture(){
        	ColorParts.Reset();
        	try{
	        	orig = Bitmap.createScaledBitmap(BitmapLoad.decodeSampledBitmapFromResource(this.getResources(), 
	        			   		 ShapeMain.ActiveImage, Width, Height),
	        			   		 Width,Height, true);        
	        	orig.getPixels(pixels, 0, Width, 0, 0, Width, Height);
	        	// The order matters. Pixels must be filled before cells are measured, and groups
	        	// need their sizes before RandomizeGroup places them.
	        	AreaGroupInd = 0;
	        	AreasEstimation();
	        	/* translate partimage to pixel */
	        	PartImgToRect();
	        	/* randomize picture */
	        	RandomizeGroup();
        	}
        	catch(OutOfMemoryError e){
        		System.gc();
	        	orig = Bitmap.createScaledBitmap(BitmapLoad.decodeSampledBitmapFromResource(this.getResources(), 
        				ShapeMain.ActiveImage, Width, Height),
        				Width,Height, true);
	        	orig.getPixels(pixels, 0, Width, 0, 0, Width, Height);
	        	AreaGroupInd = 0;
	        	AreasEstimation();
	        	/* translate partimage to pixel */
	        	PartImgToRect();
	        	/* randomize picture */
	        	RandomizeGroup();
        	}
          
        }
       
         /*
          * @SetOncePicture
          * During application start set initial image and split it on the part 
          */ 
        public void SetOncePicture(){
        	                   
            // The button's layout parameters give the reserved bottom height, so nothing is set up
            // until the button exists.
            if(ShapeMain.soundButton == null) return;
        	if(orig_matrix == null){
        	    orig_matrix = new Matrix();
        	}
        	/* set number of parts by row col  */
            NumRow = ShapeMain.RowPref;  /* number of parts by height */
            NumCol = ShapeMain.ColPref;  /* number of parts by width */
            PartNum = NumCol*NumRow; /* number of parts */
            /* allocate color part structure */
            colorparts = new ColorParts[PartNum];
            /* allocate buf to save parts */
            point = new Point[PartNum];
            aim_point = new Point[PartNum];
            part = new Bitmap[PartNum];
          
            bparams = ShapeMain.soundButton.getLayoutParams();
            /* need to draw buttons on the bottom */
            
            Height = (ShapeMain.dm.heightPixels - bparams.height - ShapeMain.adparams_height) * 2/3;
            Width = ShapeMain.dm.widthPixels;
            pixels = new int[ Width* Height ] ; /* main buffer */
            // Integer division: leftover pixels on the right and bottom belong to no cell. A width
            // of 1000 split into 3 gives cells 333 wide and leaves one column unused.
            OneRowWidth = Width / NumCol;
            OneColHeight = Height / NumRow;
            
            PartSize = OneRowWidth * OneColHeight;
            
            new_pixels = new int [ PartSize ];
            SetPicture();      	
          
        }
        /*
         * @Split2RectangleAndCalculateTransparency
         * split image on rectangles, collect their fill percentage and connected sides  
         */
        
        private void Split2RectangleAndCalculateTransparency(){ 
        	for(int lcl_row = 0; lcl_row < NumRow;lcl_row++){
        		for(int lcl_col = 0; lcl_col < NumCol ;lcl_col++){
        			int lcl_AreaInd = lcl_col + NumCol * lcl_row;
        			int offsetX = lcl_col * OneRowWidth;
        		 	int offsetY = lcl_row * OneColHeight;
        		 	int offset = offsetY * Width + offsetX;  /* offset in orig image */
        		 	int pxlCounter = 0;
        		 	/* clean partsum */
        		 	areas[lcl_AreaInd] = new Areas(); /* pixel perimetr */
        		 	areas[lcl_AreaInd].setX(OneRowWidth * lcl_col);
        		 	areas[lcl_AreaInd].setY(OneColHeight * lcl_row);
        		 	int MaxX = 0; /* variable to keep width parameter */
        		 	int MaxY = 0; /* variable to keep height parameter */ 
        		 	for(int y = 0; y < OneColHeight;y++){ 
        		 		for(int x = 0;x < OneRowWidth; x++){
        		 			int lcl_ind = offset + y * Width + x;
        		 			/* collect percentage */
        		 			if( pixels[lcl_ind] == 0 ) 
        		 				continue;
        		 				pxlCounter++;
        		 				if(x > MaxX) 
        		 					MaxX = x;
        		 				if(y > MaxY) 
        		 					MaxY = y; 
        		                   /* calculate sides */
        		 				if( x == 0 && lcl_col != 0)  /* left */
        		 					areas[lcl_AreaInd].Side |= LEFT;
        		 				if( x == OneRowWidth - 1 && lcl_col != NumCol - 1) 
        		 					areas[lcl_AreaInd].Side |= RIGHT;
        		 				if( y == 0 && lcl_row != 0) /* top */
        		 					areas[lcl_AreaInd].Side |= TOP;
        		 				if( y == OneColHeight - 1 && lcl_row != NumRow - 1){ /* bottom */
        		 					areas[lcl_AreaInd].Side |= DOWN;
        		 				}
        		 						        		 			
        		 		}/* end for x */ 
        		 	}/* end for y */
        		    
        		 	// Width and height are the largest x and y index of an opaque pixel inside the
        		 	// cell, not a pixel count. They are one less than the opaque extent and are
        		 	// always measured from the cell's left and top edges.
        		 	areas[lcl_AreaInd].setWidth(MaxX); /* define width */
        		 	areas[lcl_AreaInd].setHeight(MaxY); /* define height */
        		 	// Cells with no opaque pixel on an inner grid edge keep fill 0 and group id
        		 	// -1. They join no group and no list, so they are never drawn or hit.
        		 	if(areas[lcl_AreaInd].getConnectSide() == 0) 
        		 		continue;
                    // Fill is the share of opaque pixels in the whole cell: 1000 opaque pixels in
                    // a 50 x 40 cell give 0.5.
                    areas[lcl_AreaInd].setFillPerc((float)pxlCounter / (OneColHeight*OneRowWidth));
                    /* collect group by pixels */
                 	if(areas[lcl_AreaInd].getFillPerc() >= ShapeMain.FILL_PERCENT){ /* check if fill reaches FILL_PERCENT */
	            		GroupAreas Elem1 = new GroupAreas(AreaGroupInd);
	            		AreaGroup.add(Elem1);
	            		Elem1.addToGroup(lcl_AreaInd);
	            		areas[lcl_AreaInd].setGroupId(AreaGroupInd);
	            		AreaGroupInd++;
	            	}
	            	else if( areas[lcl_AreaInd].getFillPerc() > 0.0){
	            		AreaIndList Elem = new AreaIndList(lcl_AreaInd);
	            	    IndList.add(Elem);
         			} 
        		 } /* end for col */
        	}/* end for row */
        	
        	
        }
        
        private void AreasEstimation(){
        	areas = new Areas[PartNum];
        	IndList = new LinkedList<AreaIndList>();
        	/* initialize list element */
        	AreaGroup = new LinkedList<GroupAreas>();
        	/* run algorithm that collects areas */
        	Split2RectangleAndCalculateTransparency();
        	/* run combine algorithm */
        	int Misses = 0; /* areas queued again since the last join */
        	while(!IndList.isEmpty()) {
        		AreaIndList Cur = IndList.removeFirst();
        		int Ind = Cur.getIndex();
         		boolean Joined = false; 
         		// An area still in the queue may already have been pulled into a group as the
         		// neighbour of a founding pair. Its fill is then above the limit, and it is
         		// dropped here without being queued again.
         		if(areas[Ind].getFillPerc() < ShapeMain.FILL_PERCENT){
         			if((areas[Ind].getConnectSide() & RIGHT) != 0)
         				Joined = CombineWithReady(Ind, Ind + 1);
         			if( !Joined && (areas[Ind].getConnectSide() & DOWN) != 0)
         				Joined = CombineWithReady(Ind, Ind + NumCol);
         			if( !Joined && ((areas[Ind].getConnectSide() & LEFT)) != 0)
         				Joined = CombineWithReady(Ind, Ind - 1);
     				if(!Joined && (areas[Ind].getConnectSide() & TOP) != 0){
     					Joined = CombineWithReady(Ind, Ind - NumCol);
     				
     					}
     				if( !Joined)
     					IndList.addLast(Cur);
     				// A whole pass with no join: the rest can reach no group (a small detached
     				// part), so it is dropped like areas with no connecting side.
     				Misses = Joined ? 0 : Misses + 1;
     				if(Misses >= IndList.size())
     					break;
         		} 			
	        }
	    /* Calculate offsets */
	    for( int r = 0; r < AreaGroupInd; r++){ /* groups */
                   GroupAreas Elem =  AreaGroup.get(r);
                   int MinX = areas[Elem.getArea(0)].X;
        	   int MinY = areas[Elem.getArea(0)].Y;
        	   int Width = areas[Elem.getArea(0)].X + areas[Elem.getArea(0)].Width;
        	   int Height = areas[Elem.getArea(0)].Y + areas[Elem.getArea(0)].Height;
        	   for( int i = 1; i < Elem.getAreaCnt(); i++){
        	        if( MinX > areas[Elem.getArea(i)].X) MinX = areas[Elem.getArea(i)].X;
                     	if( MinY > areas[Elem.getArea(i)].Y) MinY = areas[Elem.getArea(i)].Y;
                     	if( Width < areas[Elem.getArea(i)].X + areas[Elem.getArea(i)].Width)
                     		Width = areas[Elem.getArea(i)].X + areas[Elem.getArea(i)].Width;
                     	if( Height < areas[Elem.getArea(i)].Y + areas[Elem.getArea(i)].Height)
                     		Height = areas[Elem.getArea(i)].Y + areas[Elem.getArea(i)].Height;
        	    }
        	    Elem.setWidth(Width - MinX);
        	    Elem.setHeight(Height - MinY);
        	    Elem.setMinX(MinX);
        	    Elem.setMinY(MinY);
        	    Elem.setTargetX(MinX);
        	    Elem.setTargetY(MinY);
        	    // Offsets place each area relative to the group corner; drawing and hit tests add
        	    // them to MinX and MinY.
        	    for( int i = 0; i < Elem.getAreaCnt();i++){
                 	areas[Elem.getArea(i)].setOffsetX(areas[Elem.getArea(i)].X - MinX);
                 	areas[Elem.getArea(i)].setOffsetY(areas[Elem.getArea(i)].Y - MinY);
                    } 	
               }
        }
        /*
         * @CombineWithReady
         * Join area to the group of its neighbour if the neighbour is filled enough,
         * or create the first group from both areas
         */
        private boolean CombineWithReady( int CurAreaId, int NeigborId){
        	boolean Joined = false; 
        	if(areas[NeigborId].getFillPerc() >= ShapeMain.FILL_PERCENT){
        		GroupAreas Elem = AreaGroup.get(areas[NeigborId].getGroupId());
        		Elem.addToGroup(CurAreaId);
        		// Raising the fill above FILL_PERCENT marks the area as grouped. Later neighbours
        		// can then attach to it through the first branch, which relies on a valid group
        		// id.
        		areas[CurAreaId].setFillPerc((float)(ShapeMain.FILL_PERCENT + 0.01));
        		areas[CurAreaId].setGroupId(areas[NeigborId].getGroupId());
        		Joined = true;
        	}
        	else{
        		// Two partial areas may found a group together only while no group exists yet.
        		// After that, partial areas can only attach to an existing group.
        		if( AreaGroupInd == 0 && areas[NeigborId].getFillPerc() + areas[CurAreaId].getFillPerc() >= ShapeMain.FILL_PERCENT){
        			GroupAreas Elem1 = new GroupAreas(AreaGroupInd);
	            		AreaGroup.add(Elem1);
	            		Elem1.addToGroup(CurAreaId);
	            		areas[CurAreaId].setGroupId(AreaGroupInd);
	            	    AreaGroupInd++;
	            	    Elem1.addToGroup(NeigborId);
	            	    areas[NeigborId].setFillPerc((float)(ShapeMain.FILL_PERCENT + 0.01));
	            	    areas[NeigborId].setGroupId(areas[CurAreaId].getGroupId());
	            	    Joined = true;
	            	}
        	}
        	return Joined;
        }
        /* 
         * @PartImgToRect
         * function to create image structures
         */
        public void PartImgToRect(){
        	for( int lcl_row = 0;lcl_row < NumRow;lcl_row++){
                    for( int lcl_col = 0;lcl_col < NumCol;lcl_col++){
                 	 int PartInd = lcl_col + NumCol*lcl_row;
                 	 int lcl_coor = 0;
                 	 int  start_offset = lcl_row*OneColHeight*Width + lcl_col*OneRowWidth;
                 	 for(int y = 0;y < OneColHeight;y++){
                 		 // Copies one cell row by row, because a cell's rows are Width apart in
                 		 // pixels but packed back to back in new_pixels. The buffer is reused for
                 		 // every cell.
                 		 System.arraycopy(pixels, start_offset,  new_pixels, lcl_coor, OneRowWidth);
                 		 lcl_coor += OneRowWidth;
                 		 start_offset += Width;                  		  
                 	  }
                 	 part[PartInd] = Bitmap.createBitmap(new_pixels, OneRowWidth, OneColHeight, Bitmap.Config.ARGB_8888);            
                 	 Point mypoint = new Point();
             		/* if image is higher than wide, the targets are on the right, otherwise below */
             		if(Height > Width){ 
             			mypoint.x = OneRowWidth * lcl_col + Width + 5;
             			mypoint.y = OneColHeight * lcl_row;
             		}
             		else{
             			mypoint.x = OneRowWidth * lcl_col;
             			mypoint.y = OneColHeight * lcl_row + Height + 5;
             		}
             		point[PartInd] = mypoint;
             		// point and aim_point hold the same Point object for each part.
             		aim_point[PartInd] = mypoint;
             	 }
           }
           /* initialize parts */
           for( int x = 0;x < PartNum;x++){
        	      colorparts[x] = new ColorParts(part[x], point[x], aim_point[x]);
     	   }
        }  
       /*
        * @ChangePicture
        * Initialize picture after picture is selected 
        */
        public void ChangePicture(){
               	 /* set new picture */
                   NumRow = ShapeMain.RowPref;  /* number of parts by height */
                   NumCol = ShapeMain.ColPref;  /* number of parts by width */
                   /* calculate count of the parts */
                   PartNum = NumCol*NumRow; /* number of parts */
                   
                   Log.w("Pause start\n",  "");
                      	 
                      	 
                   SetOncePicture();         
                   Log.w("Pause end\n",  "");
      	      
        }
        
 
        @Override
	protected void onDraw(Canvas canvas) {
        	int X; 
          	int Y;
        	try{
        		canvas.drawColor(ShapeMain.BackgoundColor);
        		if(ShapeMain.DrawShadow) doDrawShadow(canvas);
        		for( int r = 0; r < AreaGroupInd; r++){ /* groups */
                      if(r != groupID){
                    	   GroupAreas Elem =  AreaGroup.get(r);
               		   for( int i = 0; i < Elem.getAreaCnt(); i++){ 
                       		   ColorParts part = colorparts[Elem.getArea(i)];
               			   X = Elem.getMinX() + areas[Elem.getArea(i)].getOffsetX();
               			   Y = Elem.getMinY() + areas[Elem.getArea(i)].getOffsetY();
               			   if(part != null)
               			       canvas.drawBitmap(part.getBitmap(), X, Y, null); /* draw image */
                         }
                      }
                  }
        	  /* draw the active group last */
        	   GroupAreas Elem =  AreaGroup.get(groupID);
        	   for( int i = 0; i < Elem.getAreaCnt(); i++){ 
                  /* draw active part */
        		   ColorParts part = colorparts[Elem.getArea(i)];
        		   X = Elem.getMinX() + areas[Elem.getArea(i)].getOffsetX();
        		   Y = Elem.getMinY() + areas[Elem.getArea(i)].getOffsetY();
        		   if(part != null)
        		       canvas.drawBitmap(part.getBitmap(), X, Y, null); /* draw image */                  	     
                  } 
        	} catch(Exception ex){
        	}
            
        }
        /* 
         * doDrawShadow
         * draw picture under puzzle
         */
        private void doDrawShadow(Canvas canvas){       	
        	try{
	        	Paint paint = new Paint();
	                int color = ShapeMain.backgroundImgColor; //half transparent light grey
	                // SRC_IN keeps the grey only where the picture is opaque, so the shadow is the
	                // picture's silhouette at half opacity.
	                paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
	         	
	 		canvas.drawBitmap(orig,orig_matrix,paint);
	            }
            catch(Exception ex){}
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent event) {
        	// State 0 is idle; 1 means a group found on ACTION_DOWN is being dragged.
        	int eventaction = event.getAction();
        	int X = (int)event.getX();
        	int Y = (int)event.getY();
        	try{
        	        
        		switch (eventaction) {
		        case MotionEvent.ACTION_DOWN:
		        	if(State == 0 && FindActiveGroup(X,Y))
	        		  State = 1;
		        	break;
		        case MotionEvent.ACTION_MOVE:
		        	if(State == 1){
		        		GroupAreas Elem =  AreaGroup.get(groupID);
		        		
		        			// The bounds use the group's far edge after the move. The bottom must
		        			// stay above the buttons and the ad, and the right edge may pass the
		        			// screen by up to 30 pixels. Passing the previous coordinate for a
		        			// blocked axis keeps that axis still while the other still moves.
		        			int lcl_Y = Y - RelativeY; 
		        			int lcl_X = X - RelativeX;
		        			if(Elem.getMinY() + Elem.getHeight() + lcl_Y < ShapeMain.dm.heightPixels - bparams.height - ShapeMain.adparams_height){
		        				if(Elem.getMinX() + Elem.getWidth() + lcl_X - 30 < ShapeMain.dm.widthPixels){
		        					MoveActiveGroup(X, Y);
		        				}
		        				else{
		        				MoveActiveGroup(RelativeX, Y);
		        				}
		        			}
		        			else if(Elem.getMinX() + Elem.getWidth() + lcl_X - 30 < ShapeMain.dm.widthPixels){
		        				MoveActiveGroup(X, RelativeY);
		        			}
		        		
                                }	
				break;
		        case MotionEvent.ACTION_UP:
		        	if(State == 1){
		        		// Completion is checked only when a drag ends, after any snap in
		        		// MoveActiveGroup.
		        		if(IsComplete()){ /* play sound */
		        			ShapeMain.PlayWin = true;		        			
		        		}
		        		State = 0; /* clean states */
		        	}
		        	break;
        		}  
                
        		invalidate();
                } catch(Exception e){}
             // Returning true for every event keeps the rest of the gesture's move and up events
             // coming to this view.
             return true;
        }
}
