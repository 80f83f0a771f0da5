/*
 * Runs one Mahjong solitaire screen. It sets up a banner and control buttons, loads the tile
 * layout for CurLevel, deals tile values into a three-dimensional grid and draws the board into an
 * off-screen bitmap that the play view shows. mLayer holds each cell's tile value, with FREE_PLACE
 * for empty cells, and the game logic reads and writes it. Touches arrive through PenDown, which
 * marks a free tile or removes a matching pair, records the move and calls ResumeMove to redraw
 * and count the remaining pairs. NewGame must run after the content view is set, because it looks
 * up the play view and buttons and sizes the board from the button height.
 */
package bradezo.christmas.pack;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.HeyzapAds;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.Vector;

import bradezo.christmas.pack.library.GetScreenResolution;

public class MahjongMain extends Activity
{
    /**
     * Index into MahjongData.level for the game NewGame builds; ResumeMove advances it after a win
     * and wraps it to 0 past the last level.
     */
    public static int CurLevel;
    /**
     * Highest level reached; it only grows, and ResumeMove stores it in the shared preferences
     * under "MahjongLastOpenLevel".
     */
    public static int LastOpenLevel;
    
    /**
     * Touch search radius in pixels, set in NewGame from the shortest screen side: 15 below 320,
     * 30 above 320, 20 at exactly 320.
     */
    private int					mTouchArrea = 20;
    private MahjongView         mPlayView;
    /**
     * Selected dies; after each clickAction this holds at most one die, because every path there
     * either clears it or adds a single entry to an empty list.
     */
    private Vector<Die>         mMarked = new Vector<Die>();    
    /**
     * Free dies from the last updateAvailableList or shuffle; updateAvailableMovesCount sorts it
     * by value in place.
     */
    private Vector<Die>         mAvailableList = new Vector<Die>();
    /**
     * Number of matching pairs among the free dies; ResumeMove treats 0 as the end of the game.
     */
    private int                 mAvailableMoves;
    
    /**
     * Grid indexed [layer][row][column] in half-die steps, so a die covers two columns and two
     * rows and its same-row neighbours sit two columns away; a value of 0 or more is an index into
     * mDieImage.
     */
    int[][][]                   mLayer;
    protected Handler 			mHandler = new Handler();

    /**
     * Negative so that every ">= 0" test in this class reads the cell as empty.
     */
    private static final int    FREE_PLACE = -4; 

	//stroke width of the frame around a marked die
	protected int				   mMarkedBorder = 2;
	
	/**
	 * Tile values from MahjongUtils.Deal, placed in scan order over the layout's place cells;
	 * Restart reuses them to lay out the same deal again.
	 */
	protected int[]				   mStartDies = new int[200];

	/**
	 * One scaled picture per tile value, indexed by the values stored in mLayer.
	 */
	Bitmap[]                       mDieImage;
	/**
	 * Tile body including its side wall, built by MahjongUtils.createDieImage whenever the tile
	 * size is recomputed.
	 */
	protected Bitmap			   mDieBase;
	/**
	 * Off-screen board bitmap; RedrawZBuffer paints into it and the play view receives it through
	 * setZBuffer.
	 */
	protected Bitmap			   mZBuffer;
	private MahjongMoveMemory	   mMemory;

	/**
	 * Pixel position of layer 0's top-left cell inside mZBuffer; each higher layer is drawn
	 * mSideWallSize further right and further up.
	 */
	protected int                  mXOffset;
	protected int                  mYOffset;
	
	/**
	 * Thickness in pixels of the drawn tile edge, also the per-layer shift; updateZBuffer sets 12
	 * when the shortest screen side is at least 480, otherwise 9.
	 */
	protected int				   mSideWallSize;

	/**
	 * Tile size in pixels, each equal to two grid steps; updateZBuffer keeps mDieWidth even and
	 * rounds mDieHeight to an even number.
	 */
	protected int 				   mDieWidth;
	protected int 				   mDieHeight;
    
    private MahjongData mData;
    private Configuration PortraitConfig;

    private AdView admob_adview;
    private BannerAdView bannerAdView;
    
    /**
     * Height in pixels of the banner strip; NewGame subtracts it from the screen height to size
     * the board.
     */
    private static int adparams_height;
    /**
     * Static so the click listeners and NewGame share them; onDestroy sets them back to null so
     * they stop holding this activity's views.
     */
    private static Button restartButton;
    private static Button undoButton;
    private static Button redoButton;
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
    	// The music helper gets focus changes only while the activity is not finishing.
    	if(!this.isFinishing())
    		bradezo.christmas.pack.library.Music.setCurActivityFocus(hasFocus, this); 
    }

    /**
     * Picks the layout and banner for Start.ActiveBannerProvider. Any exception inside a provider
     * branch falls back to the first layout with a smart banner, and if that fallback also throws,
     * the activity finishes. The banner size is 728x90 dp when Start.canFit(728) holds, otherwise
     * 480x60 dp when 480 fits, otherwise 320x50 dp.
     */
    private void SetContentViewAD(){
    	try{  
        	try{  
                // Create the adView	                
          		int AdWidth = 320;
           		int AdHeight = 50;
        		
                // Converts dp to pixels; for example, 50 dp at a density of 2 gives 100 px.
                adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  50, getResources().getDisplayMetrics());
                if(Start.canFit(728,this.getResources())){
               	 	AdWidth = 728;
               	 	AdHeight = 90;
               	 	adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  90, getResources().getDisplayMetrics());
                }else if(Start.canFit(480,this.getResources())){
               	 	AdWidth = 480;
               	 	AdHeight = 60;
               	 	adparams_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  60, getResources().getDisplayMetrics());
                }
                
                switch(Start.ActiveBannerProvider){
                	case ADMOB:{ 
		                setContentView(R.layout.game_mahjong_admob);
		                admob_adview = new AdView(Start.getAppContext());
	                	// The smart banner chooses its own size, but its container is still forced
	                	// to adparams_height so the board measurement in NewGame stays consistent.
	                	admob_adview.setAdSize(AdSize.SMART_BANNER);
	                	admob_adview.setAdUnitId(Start.AdMobBannerId);
	                  
		                // Add the adView to it
		                LinearLayout adContainer = (LinearLayout) findViewById(R.id.ad);
		                adContainer.addView(admob_adview);
		                ViewGroup.LayoutParams adparams = adContainer.getLayoutParams();
		                adparams.height = adparams_height;
		        
		                // Initiate a generic request to load it with an ad
		                AdRequest adRequest = new AdRequest.Builder()
		                	.tagForChildDirectedTreatment(true)
		                	.build();
		                admob_adview.loadAd(adRequest);
	                }
	                break;
                	case HEYZAP:{
                	
    	            	setContentView(R.layout.game_mahjong_admob);
	                    bannerAdView = new BannerAdView(this);
	                    LinearLayout bannerWrapper = (LinearLayout)findViewById(R.id.ad);
	                    bannerWrapper.addView(bannerAdView);
		                ViewGroup.LayoutParams adparams = bannerWrapper.getLayoutParams();
		                adparams.height = adparams_height;
	                    bannerAdView.load();
                	}
                	break;
                	// This provider's layout uses a RelativeLayout, so the banner gets an explicit
                	// pixel size converted from the chosen dp dimensions and is pinned to the top
                	// centre.
                	case MMEDIA:
                		
                		setContentView(R.layout.game_mahjong_mmedia);
                		
	                    RelativeLayout adRelativeLayout = (RelativeLayout)findViewById(R.id.adBannerRelativeLayout);
	                    MMAdView adView = new MMAdView(this);
	                    adView.setApid(Start.MMediaBannerId);
	                    adView.setWidth(AdWidth);
	                    adView.setHeight(AdHeight);
	                    int MMDefaultItemWidth_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdWidth, getResources().getDisplayMetrics());
	                    int MMDefaultItemHeight_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdHeight, getResources().getDisplayMetrics());
	                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MMDefaultItemWidth_px,MMDefaultItemHeight_px);
	                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	                    adView.setLayoutParams(layoutParams);
	                    adRelativeLayout.addView(adView);
	                    
	                    MMRequest request = new MMRequest();
	                    adView.setMMRequest(request);
	                    adView.getAd();
	                    break;
	                // Unknown provider: the layout is set but no banner is added.
	                default:
	            		setContentView(R.layout.game_mahjong_admob);
	            		break;
                }//switch
                
        	}catch (Exception e) {
        		// setContentView here replaces any layout a failed branch had already set.
        		setContentView(R.layout.game_mahjong_admob);
                admob_adview = new AdView(Start.getAppContext());
                admob_adview.setAdSize(AdSize.SMART_BANNER);
                admob_adview.setAdUnitId(Start.AdMobBannerId);
                  
                // Add the adView to it
                LinearLayout adContainer = (LinearLayout) findViewById(R.id.ad);
                adContainer.addView(admob_adview);
                ViewGroup.LayoutParams adparams = adContainer.getLayoutParams();
                adparams.height = adparams_height;
        
                // Initiate a generic request to load it with an ad
                AdRequest adRequest = new AdRequest.Builder()
                	.tagForChildDirectedTreatment(true)
                	.build();
                admob_adview.loadAd(adRequest);
			}
        }catch (Exception e) {
			finish();
		}
    }
    
    @Override
    public void onConfigurationChanged(Configuration config)
    {
    	// The new configuration is passed on here, not the one captured in onCreate.
    	super.onConfigurationChanged(config);
    }
    
    /**
     * Builds a full game for CurLevel. It loads the level data and pictures, sets the touch
     * radius, allocates the grid and move memory, binds the views, sizes the board, wires the
     * buttons and then deals through Start(false). A failed level load or a picture that cannot be
     * decoded twice finishes the activity and returns before any view is touched.
     */
    void NewGame(){
    	Resources res = getResources();
        
        try {
			mData = new MahjongData(this, CurLevel);
		} catch (MahjongData.LoadExeption e1) {
			e1.printStackTrace();
			finish();
			return;
		}
                
        mDieImage = new Bitmap[MahjongUtils.DIE_COUNT];
        
        for(int i = 0; i < MahjongUtils.DIE_COUNT; i++){
        	//Resize picture by screen resolution
        	int ScaledWidth = GetScreenResolution.GetDispMetrics(getWindowManager()).widthPixels/10;
        	int ScaledHeight = GetScreenResolution.GetDispMetrics(getWindowManager()).heightPixels/10;
        	
        	try {
        		mDieImage[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, Start.Pictures.get(i)), ScaledWidth, ScaledHeight, true);
			} catch (Exception | OutOfMemoryError e) {
				// On failure, garbage collection is requested and the decode is retried once
				// before giving up.
				System.gc();
				try {
					mDieImage[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, Start.Pictures.get(i)), ScaledWidth, ScaledHeight, true);
				} catch (Exception | OutOfMemoryError e2) {
					finish();
					return;
				}
			}
        }
              
        DisplayMetrics dm = MahjongUtils.getDisplayMetrics(this);
        int min_size = Math.min(dm.heightPixels, dm.widthPixels);
        if (min_size < 320)
            mTouchArrea = 15;
        else if (min_size > 320)
            mTouchArrea = 30;
        else
            mTouchArrea = 20;

        int[] dims = new int[3];
        dims[0] = mData.getLayerCount();
        dims[1] = mData.getLayerHeight();
        dims[2] = mData.getLayerWidth();
        // Array.newInstance with int.class and three sizes yields int[layers][height][width].
        mLayer = (int[][][]) Array.newInstance(Integer.TYPE, dims);

        mMemory = new MahjongMoveMemory(this);
        
        mPlayView = (MahjongView) findViewById(R.id.PlayArea);
        
        restartButton = (Button) findViewById(R.id.restart);
        undoButton = (Button) findViewById(R.id.back);
        redoButton = (Button) findViewById(R.id.redo);
      
    	ViewGroup.LayoutParams bparams = restartButton.getLayoutParams();
    	// The board gets the full width and the screen height minus the banner strip and the
    	// button row.
    	updateZBuffer(dm.widthPixels,dm.heightPixels-adparams_height-bparams.height);
        // Restart puts the original deal back in scan order, and shuffle(true) then reassigns the
        // values, disables undo and rechecks the moves.
        restartButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Restart();
                shuffle(true);
                mPlayView.invalidate();
            }
        });
        undoButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                mMemory.Undo();
                mPlayView.invalidate();
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                mMemory.Redo();
                mPlayView.invalidate();
            }
        });

        int layer_count = mData.getLayerCount();
        int layer_width = mData.getLayerWidth();
        int layer_height = mData.getLayerHeight();
        for(int i = 0; i < layer_count; i++)
            for(int j = 0; j < layer_height; j++)
                for(int k = 0; k < layer_width; k++)
                    mLayer[i][j][k] = FREE_PLACE;

        // With false, Start posts ResumeMove to the handler, so the first move check and any
        // resulting dialog run only after the current message, here onCreate, finishes.
        Start(false);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

		// Window features must be requested before SetContentViewAD calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        SetContentViewAD();

        PortraitConfig = getResources().getConfiguration(); 
        
        // NewGame depends on the views inflated by SetContentViewAD.
        NewGame();
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        if(admob_adview!=null)
        	admob_adview.resume();
    }

    @Override
    protected void onPause(){
    	if(admob_adview!=null)
    		admob_adview.pause();
        super.onPause();
    }

	/**
	 * Frees the tile pictures and banners, then clears the static buttons before the activity goes
	 * away.
	 */
	@Override
	protected void onDestroy() 
	{
        // mDieImage is still null when NewGame closed the activity before loading any picture.
        for(int i = 0; mDieImage != null && i < MahjongUtils.DIE_COUNT; i++)
		{
			if(mDieImage[i] != null)
			{
				mDieImage[i].recycle();
				mDieImage[i] = null;
			}
		}
        
		if(bannerAdView != null)
			bannerAdView.destroy();
        if(admob_adview!=null)
    			admob_adview.destroy();
		
		// The interstitial is shown each time this screen is destroyed, as it is after a win.
		Start.ShowInterstitial();
        
		bradezo.christmas.pack.library.Music.setBetweenActivityFocus(true, this);
		restartButton = null;
        undoButton = null;
        redoButton = null;
        
        super.onDestroy();
	}
	
	 @Override
	 public void onBackPressed() {
	     // When HEYZAP is the active interstitial provider, its SDK back handler is called first;
	     // the activity's default back handling follows in every branch.
	     if(Start.ActiveInterstitialProvider == Start.AD_INTERSTITIAL_PROVIDER.HEYZAP){
			 if(!HeyzapAds.onBackPressed()){
		     	super.onBackPressed();
			 }else{
		     	super.onBackPressed();
			 }
	     }else{
	      	super.onBackPressed();
	     }
	 }
    
    /**
     * Redraws the board and, unless the move memory is full, recounts the free pairs. Zero pairs
     * after DIE_COUNT*2 recorded pair moves means the board was cleared: DIE_COUNT*2 is the number
     * of pairs in DIE_COUNT*4 tiles, the capacity that shuffle allocates. In that case the level
     * advances and the win dialog opens; otherwise the player is offered a new deal.
     */
    void ResumeMove(){
        RedrawZBuffer();
        mPlayView.invalidate();

        if(!mMemory.isFull()){
            updateAvailableList();

            if(mAvailableMoves == 0){
                if(mMemory.getUndoCount() == MahjongUtils.DIE_COUNT * 2){
                	CurLevel++;
                	// Wraps past the last level; for example, with 10 levels, level 9 becomes 10
                	// and then 0.
                	if(CurLevel >= MahjongData.level.length){
                		CurLevel = 0;
                	}
          			// Unlocks only forward, so wrapping to 0 never lowers LastOpenLevel.
          			if(CurLevel > LastOpenLevel){
          				LastOpenLevel = CurLevel;
          		    	levels.isLevelChanged = true;
          				Start.editor.putInt("MahjongLastOpenLevel", LastOpenLevel);
        		    	Start.editor.commit();
          			}
                    Win();
                }else
                    noMoveLeftQuestion();
            }
        }
    }

    private void noMoveLeftQuestion(){
    	// The no-moves dialog's button deals a fresh board through Start(true), which checks the
    	// moves right away.
    	MahjongUtils.Note(this, false, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int arg1){
                Start(true);
            }
        });
    }

    
    private void Win(){
    	// Confirming the win frees the pictures and board state and shows an interstitial, then
    	// NewGame rebuilds everything for the already advanced CurLevel.
    	MahjongUtils.Note(this, true, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int arg1){
            	
                for(int i = 0; i < MahjongUtils.DIE_COUNT; i++){
    				mDieImage[i].recycle();
    				mDieImage[i] = null;
                }
                
                mLayer = null;
                mMemory = null;
                mPlayView = null;
                
    			Start.ShowInterstitial();
                
                NewGame();
            }
        });       
    }
    
    void Unmark(){
        // Redraws only when something was actually marked.
        if(mMarked.size() > 0){
            mMarked.clear();
            RedrawZBuffer();
        	mPlayView.invalidate();
        }
    }

    /**
     * Resets the move memory, deals new values into mStartDies, places them in scan order on the
     * layout's place cells and shuffles them. With inGame set, the move check runs at once;
     * otherwise it is posted so it runs after the current message.
     */
    void Start(boolean inGame){
        mMemory.Reset(false);

        MahjongUtils.Deal(mStartDies);

        int layer_count = mData.getLayerCount();
        int layer_width = mData.getLayerWidth();
        int layer_height = mData.getLayerHeight();
        int n = 0;
        for(int i = 0; i < layer_count; i++)
            for(int j = 0; j < layer_height; j++){
                for(int k = 0; k < layer_width; k++){
                    // Place cells beyond the 200 dealt values stay empty.
                    if(mData.isPlace(i, j, k) && n < mStartDies.length){
                        mLayer[i][j][k] = mStartDies[n];
                        ++n;
                    }else{
                        mLayer[i][j][k] = FREE_PLACE;
                    }
                }
            }
        shuffle(false);
        if(inGame)
        	ResumeMove();
        else
        	mHandler.post(new Runnable(){
				@Override
				public void run() {
        			ResumeMove();
				};
        	});
    }

    /**
     * Passes the size as its own minimum, so the board bitmap is never trimmed; the view receives
     * the bitmap only when a new one was allocated.
     */
    boolean updateZBuffer(int width, int height){
        if(updateZBuffer(width, height, width, height)){
            mPlayView.setZBuffer(mZBuffer);
            return true;
        }else{
            return false;
        }
    }

    /**
     * A die is free when no die in any higher layer covers its cell or a half-step around it, and
     * at least one side is open. Left neighbours sit two columns left in rows row-1, row and
     * row+1; for example, a die at column 4 checks column 2. The right side is checked the same
     * way.
     */
    private boolean isAvailable(int layer, int row, int collumn){
    	int layer_count = mData.getLayerCount();
        int layer_width = mData.getLayerWidth();
        int layer_height = mData.getLayerHeight();

        // Clamps the covering window at the grid edges so the loops stay inside the array.
        int X1 = (collumn > 0) ? collumn - 1 : collumn;
        int Y1 = (row > 0) ? row - 1 : row;
        int X2 = (collumn < layer_width - 1) ? collumn + 1 : collumn;
        int Y2 = (row < layer_height - 1) ? row + 1 : row;
        for(int i = layer + 1; i < layer_count; i++)
            for(int j = Y1; j <= Y2; j++)
                for(int k = X1; k <= X2; k++)
                    if(mLayer[i][j][k] >= 0)
                        return false;

        boolean free = true;
        // Dies in columns 0 and 1 have no room for a left neighbour, so their left side counts as
        // open.
        if(collumn >= 2){
            if(mLayer[layer][row][collumn - 2] >= 0
                    || row > 0 && mLayer[layer][row - 1][collumn - 2] >= 0
                    || row < layer_height - 2 && mLayer[layer][row + 1][collumn - 2] >= 0)
                free = false;
        }
        if(free)
            return true;
        // A right neighbour needs columns collumn+2 and collumn+3 on the grid; otherwise the right
        // side counts as open.
        if(collumn <= layer_width - 4){
            if(mLayer[layer][row][collumn + 2] >= 0
                    || row > 0 && mLayer[layer][row - 1][collumn + 2] >= 0
                    || row < layer_height - 2 && mLayer[layer][row + 1][collumn + 2] >= 0)
                return false;
            else
                return true;
        }else
            return true;
    }

    /**
     * Sorts free dies by value, then counts adjacent equal pairs, adding one more when the die two
     * places on matches too. Two equal values give 1, and three give 3, one for each way to pair
     * them. Callers rely only on 0 meaning that no two free dies share a value.
     */
    private void updateAvailableMovesCount(){
        Collections.sort(mAvailableList);
        mAvailableMoves = 0;

        for(int i = 0; i < mAvailableList.size() - 1; i++)
            if(mAvailableList.elementAt(i).Value == mAvailableList.elementAt(i + 1).Value){
                ++mAvailableMoves;
                if(i < mAvailableList.size() - 2){
                    if(mAvailableList.elementAt(i).Value == mAvailableList.elementAt(i + 2).Value)
                        ++mAvailableMoves;
                }
            }
    }

    /**
     * Rebuilds the free-die list from the current grid, then recounts the pairs.
     */
    private void updateAvailableList(){
        mAvailableList.clear();
        int layer_count = mData.getLayerCount();
        int layer_width = mData.getLayerWidth();
        int layer_height = mData.getLayerHeight();
        for(int i = 0; i < layer_count; i++)
            for(int j = 0; j < layer_height; j++)
                for(int k = 0; k < layer_width; k++)
                    if(mLayer[i][j][k] >= 0){
                        if(isAvailable(i, j, k))
                            mAvailableList.add(new Die(mLayer[i][j][k], i, j, k));
                    }
        updateAvailableMovesCount();
    }

    /**
     * Moves the touch point into this layer's coordinates, limits the scan to columns and rows
     * whose dies could lie within arrea pixels, and adds each free die with Distance set to the
     * larger of its x and y gap to the die's rectangle, or 0 inside it. For example, with
     * half_width 20, x 100 and arrea 20, columns 3 to 5 are scanned, and a die at column 3 spans x
     * 60 to 99, so dx is 1.
     */
    private void getLayerTouchList(int x, int y, Vector<Die> result, int layer, int arrea){
        int layer_width = mData.getLayerWidth();
        int layer_height = mData.getLayerHeight();
        int half_width = mDieWidth / 2;
        int half_height = mDieHeight / 2;

        int[][] map = mLayer[layer];

        // Matches RedrawZBuffer, which shifts each higher layer right and up by the wall size.
        int layer_x_off = mXOffset + mSideWallSize * layer;
        int layer_y_off = mYOffset - mSideWallSize * layer;
        x -= layer_x_off;
        y -= layer_y_off;
		int min_collumn = Math.max(0, (x - arrea - half_width) / half_width);
		int max_collumn = Math.min(layer_width - 1, (x + arrea + half_width - 1) / half_width);
        int min_row = Math.max(0, (y - arrea - half_height) / half_height);
        int max_row = Math.min(layer_height - 1, (y + arrea + half_height - 1) / half_height);
        for(int i = min_row; i <= max_row; i++){
            for(int j = min_collumn; j <= max_collumn; j++){
                if(
                		map[i][j] >= 0
                		&& isAvailable(layer, i, j)
                	)
                {
                    Die die = new Die(map[i][j], layer, i, j);
                    result.add(die);

                    int dx, dy;
                    dx = j * half_width;
                    if(x < dx)
                        dx = dx - x;
                    else if(x > dx + mDieWidth - 1)
                        dx = x - (dx + mDieWidth - 1);
                    else
                        dx = 0;
                    dy = i * half_height;
                    if(y < dy)
                        dy = dy - y;
                    else if(y > dy + mDieHeight - 1)
                        dy = y - (dy + mDieHeight - 1);
                    else
                        dy = 0;
                    die.Distance = Math.max(dx, dy);
                }
            }
        }
    }

    /**
     * Searches every layer within the touch radius and retries with twice the radius if nothing is
     * found. It then sorts by distance; because Collections.sort is stable, dies at equal distance
     * keep their lower-layer-first order.
     */
    private Vector<Die> getTouchList(int x, int y){
        int layer_count = mData.getLayerCount();
        Vector<Die> result = new Vector<Die>();
        for(int i = 0; i < layer_count; i++)
            getLayerTouchList(x, y, result, i, mTouchArrea);
        if(result.size() == 0)
            for(int i = 0; i < layer_count; i++)
                getLayerTouchList(x, y, result, i, mTouchArrea * 2);
        Collections.sort(result, new Comparator<Die>(){
            public int compare(Die die1, Die die2){
                return die1.Distance - die2.Distance;
            }
        });
        return result;
    }

    /**
     * If a die is marked, any touched free die with the same value at another cell completes a
     * pair: both cells are emptied, the move is recorded and ResumeMove runs. Otherwise the mark
     * is dropped. The closest touched die that has a free partner is then marked, or the closest
     * touched die if none has one. A touch that hits no free die only unmarks.
     */
    private void clickAction(int x, int y){
        Vector<Die> list = getTouchList(x, y);
        if(list.size() > 0){
            Die disabled = null;
            if(mMarked.size() > 0){
                for(Die marked: mMarked){
                    for(Die marker: list){
                        if(!marker.equals(marked)){
                            if(marker.Value == marked.Value){
                                mLayer[marked.Layer][marked.Row][marked.Collumn] = FREE_PLACE;
                                mLayer[marker.Layer][marker.Row][marker.Collumn] = FREE_PLACE;
                                // The memory takes value, layer, column and row for each die, with
                                // column before row, unlike the Die constructor.
                                mMemory.add(marker.Value, marker.Layer, marker.Collumn, marker.Row, marked.Value, marked.Layer, marked.Collumn, marked.Row);
                                mMarked.clear();
                                ResumeMove();
                                return;
                            }
                        }
                    }
                }
                // The die just unmarked is remembered so the search below prefers a different
                // touched die.
                disabled = mMarked.get(0);

                Unmark();
            }

            // mark the first touched die that has a free partner, skipping the one just unmarked
            search:
            for(Die marker: list){
                for(Die marked: mAvailableList){
                    // Skips every partner check for the die just unmarked, so it is chosen only
                    // through the closest-die fallback.
                    if(disabled != null && disabled.Collumn == marker.Collumn && disabled.Row == marker.Row && disabled.Layer == marker.Layer)
                        continue;
                    // equals excludes the die's own entry, since mAvailableList holds a Die with
                    // identical fields for it.
                    if(!marker.equals(marked))
                        if(marker.Value == marked.Value){
                            mMarked.add(marker);
                            break search;
                        }
                }
            }
            // Falls back to the closest touched die even when it has no free partner.
            if(mMarked.size() == 0)
            	mMarked.add(list.firstElement());
            RedrawZBuffer();
			mPlayView.invalidate();
        }else
            Unmark();
    }

    void PenDown(int x, int y){
        clickAction(x, y);
    }

    @Override
   public boolean onKeyDown(int keyCode, KeyEvent event){
        if(!KeyDown(keyCode, event))
            return super.onKeyDown(keyCode, event);
        else
            return true;
    }

    /**
     * Returns false, so onKeyDown passes every key to the default activity handling.
     */
    boolean KeyDown(int keyCode, KeyEvent event){
        return false;
    }

    boolean KeyUp(int keyCode, KeyEvent event){
        return false;
    }

    int getLayerHeight(){
        return mData.getLayerHeight();
    }

    int getLayerWidth(){
        return mData.getLayerWidth();
    }

    int getLeftLayerCount(){
        return mData.getLeftLayerCount();
    }

    int getTopLayerCount(){
        return mData.getTopLayerCount();
    }

    int getLayerCount(){
        return mData.getLayerCount();
    }

    /**
     * RedrawZBuffer skips any layer for which this returns false; here every layer is drawn.
     */
    protected boolean isLayerVisible(int layer){
    	return true;
    }

    protected boolean isMarked(int layer, int row, int collumn){
        for(Die marked: mMarked)
        	if( (marked.Layer == layer)&&(marked.Row == row)&&(marked.Collumn == collumn) )
        		return true;
    	
    	return false;
    }

    /**
     * Walks one column at a time in the given direction. It returns 2 for a cell that is not in
     * the layout, 0 for an occupied cell, 1 when an empty path reaches the edge or runs out of
     * layout cells, and -1 when a die lies further along the same row or in the rows just above
     * and below.
     */
    private int getNeighbourStatus(int layer, int row, int collumn, int direction){
        if(!mData.isPlace(layer, row, collumn))
            return 2;
        if(mLayer[layer][row][collumn] >= 0)
            return 0;
        if(direction < 0 && collumn < 2 || direction > 0 && collumn > mData.getLayerWidth() - 3)
            return 1;
        int status = getNeighbourStatus(layer, row, collumn + direction, direction);
        if(status <= 0)
            return -1;
        if(status == 1)
            return 1;

        if(row > 0)
            status = getNeighbourStatus(layer, row - 1, collumn + direction, direction);
        else
            status = 2;
        if(status <= 0)
            return -1;

        if(row < mData.getLayerHeight() - 1)
            status = getNeighbourStatus(layer, row + 1, collumn + direction, direction);
        else
            status = 2;
        if(status <= 0)
            return -1;

        return 1;
    }

    /**
     * Resets the move memory with true and puts the original deal back in scan order, with no
     * shuffle, before rechecking the moves.
     */
    void Restart(){
        mMemory.Reset(true);

        int layer_count = mData.getLayerCount();
        int layer_width = mData.getLayerWidth();
        int layer_height = mData.getLayerHeight();
        int n = 0;
        for(int i = 0; i < layer_count; i++)
            for(int j = 0; j < layer_height; j++)
                for(int k = 0; k < layer_width; k++){
                    if(mData.isPlace(i, j, k) && n < mStartDies.length){
                        mLayer[i][j][k] = mStartDies[n];
                        ++n;
                    }else{
                        mLayer[i][j][k] = FREE_PLACE;
                    }
                }
        ResumeMove();
    }

    /**
     * Collects the values on the board in scan order, permutes them randomly and writes them back
     * into the same occupied cells, so the layout stays and only the values move; the free list
     * and pair count are rebuilt on the way. During play, undo is disabled because the recorded
     * moves hold die values that no longer match the cells.
     */
    private void shuffle(boolean inGame){
        Random random = new Random();
        int layer_count = mData.getLayerCount();
        int layer_width = mData.getLayerWidth();
        int layer_height = mData.getLayerHeight();

        int[] dies = new int[MahjongUtils.DIE_COUNT * 4];

        int count = 0;
        Vector<Die> mUnAvailableList = new Vector<Die>();
        for(int i = 0; i < layer_count; i++)
            for(int j = 0; j < layer_height; j++)
                for(int k = 0; k < layer_width; k++)
                	{
                    if(mLayer[i][j][k] >= 0){
                        dies[count++] = mLayer[i][j][k];
	                    }
                	}
			
        int[] new_dies = new int[count];
        // Each step draws one of the k remaining values and closes the gap. For example, with
        // [a,b,c], m=1 takes b and leaves [a,c]; m=0 takes a; and the last slot gets c, giving
        // [b,a,c].
        for(int i = 0, k = count; k > 1; i++, k--){
            int m = random.nextInt(k);
            if(m >= k)
                m = k - 1;
            new_dies[i] = dies[m];
            for(int j = m + 1; j < k; j++)
                dies[j - 1] = dies[j];
        }
        new_dies[count - 1] = dies[0];

        count = 0;
        mAvailableList.clear();
        for(int i = 0; i < layer_count; i++)
            for(int j = 0; j < layer_height; j++)
                for(int k = 0; k < layer_width; k++)
                	{
                    if(mLayer[i][j][k] >= 0){
                    	mLayer[i][j][k] = new_dies[count++];
                        if(isAvailable(i, j, k)){
                        	mAvailableList.add(new Die(mLayer[i][j][k], i, j, k));
                        }
                        else
                            mUnAvailableList.add(new Die(mLayer[i][j][k], i, j, k));
                    }
                	}
        
        updateAvailableMovesCount();

        if(inGame){
            mMemory.disableUndo();

            Unmark();

            ResumeMove();
        }
    }

    /**
     * Sets the wall size and tile size from the available space, centres the board, optionally
     * trims the bitmap toward its minimum size, and allocates and redraws mZBuffer only when its
     * size changes. It returns true only when a new bitmap was made.
     */
    protected boolean updateZBuffer(int width, int height, int min_width, int min_height){
        if(width > 0 && height > 0){
        	
        	DisplayMetrics dm = MahjongUtils.getDisplayMetrics(this);
            int min_size = Math.min(dm.heightPixels, dm.widthPixels);
            if (min_size >= 480)
            	{mSideWallSize = 12; mMarkedBorder = 9;}
            else
            	mSideWallSize = 9;
        	
            int layer_width = getLayerWidth();
            int layer_height = getLayerHeight();
            int left_layer_count = getLeftLayerCount();
            int top_layer_count = getTopLayerCount();

            // Grid step after reserving room for the layer shifts; for example, (1080 - 4*12) / 30
            // gives 34, so the tile is 68 px wide.
            int half_width = (width - left_layer_count * mSideWallSize) / layer_width;
            int half_height = (height - top_layer_count * mSideWallSize) / layer_height;

            mDieWidth = half_width * 2;
        	if(dm.heightPixels>dm.widthPixels)
        	{
        		// Portrait uses the picture's aspect ratio, then clears the low bit to keep the
        		// height even; for example, 68*192/108 gives 120, plus 2 gives 122.
        		mDieHeight = (mDieWidth * mDieImage[0].getHeight() / mDieImage[0].getWidth() + 2) & 0xFFFE;
        		if (half_height < mDieHeight / 2){
        			mDieHeight = half_height * 2;
        		}else{
        			half_height = mDieHeight / 2;
        		}
        	}else{
        		// In landscape the height comes from the grid, and the width is cut to the height
        		// so tiles are never wider than tall.
        		mDieHeight = half_height * 2;
        		if (mDieWidth > mDieHeight){
        			mDieWidth = mDieHeight;
        			half_width = half_height;
        		}
        	}

            mDieBase = MahjongUtils.createDieImage(mDieWidth, mDieHeight, mSideWallSize);
            mXOffset = (width - left_layer_count * mSideWallSize - layer_width * half_width) / 2;
            mYOffset = (height - top_layer_count * mSideWallSize - layer_height * half_height) / 2;
            // When called through the two-argument overload, min_width equals width, so no
            // trimming happens.
            if(min_width < width){
                if(mXOffset > mYOffset){
                    width -= (mXOffset - mYOffset) * 2;
                    if(width < min_width){
                        width = min_width;
                		mXOffset = (width - left_layer_count * mSideWallSize - layer_width * half_width) / 2;
                    }else
                        mXOffset = mYOffset;
                }else if(mXOffset < mYOffset){
                    height -= (mYOffset - mXOffset) * 2;
                    if(height < min_height){
                        height = min_height;
                		mYOffset = (height - top_layer_count * mSideWallSize - layer_height * half_height) / 2;
                    }else
                        mYOffset = mXOffset;
                }
            }
            // Moves the origin down because higher layers are drawn upward by mSideWallSize each.
            mYOffset += (top_layer_count - 1) * mSideWallSize;
            if(mZBuffer == null || mZBuffer.getWidth() != width || mZBuffer.getHeight() != height){
                mZBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                RedrawZBuffer();
                return true;
            }else
                return false;
        }else
            return false;
    }

    /**
     * Decides whether a die's face must be painted: a top-layer die always is, and a lower die is
     * skipped when a die sits directly above it or when same-layer dies a half-step away cover it
     * on both sides vertically, on both sides horizontally or on all four diagonals.
     */
    private boolean isDieVisible(int layer, int row, int collumn){
        if(layer == getLayerCount() - 1)
            return true;
        else if(mLayer[layer + 1][row][collumn] >= 0)
            return false;
        else{
            boolean inner_row = row > 0 && row < getLayerHeight() - 2;
            if(inner_row && mLayer[layer][row - 1][collumn] >= 0 && mLayer[layer][row + 1][collumn] >= 0)
                return false;
            if(collumn > 0 && collumn < getLayerWidth() - 2){
                if(mLayer[layer][row][collumn - 1] >= 0 && mLayer[layer][row][collumn + 1] >= 0)
                    return false;

                if(inner_row){
                    if(mLayer[layer][row - 1][collumn - 1] >= 0 && mLayer[layer][row - 1][collumn + 1] >= 0
                            && mLayer[layer][row + 1][collumn - 1] >= 0 && mLayer[layer][row + 1][collumn + 1] >= 0)
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Clears the bitmap to opaque black and, for each layer from the bottom, paints all tile
     * bodies right to left so the side walls overlap correctly, then the visible faces and
     * pictures left to right, then the red outline of the marked die. The picture keeps its aspect
     * ratio inside the tile height minus 1 and is centred past the wall; for example, with a
     * 68x122 tile and a 108x192 picture, it is 68 px wide and starts 12 px in.
     */
    void RedrawZBuffer(){
        if(mZBuffer != null){
            Canvas canvas = new Canvas(mZBuffer);
            canvas.drawColor(0xFF000000);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            int layer_count = getLayerCount();
            int layer_width = getLayerWidth();
            int layer_height = getLayerHeight();
            int half_width = mDieWidth / 2;
            int half_height = mDieHeight / 2;

            // Selects the face part of mDieBase, skipping the side-wall strip on its left.
            Rect src_rect = new Rect(mSideWallSize, 0, mSideWallSize + mDieWidth, mDieHeight);
            Rect image_rect = new Rect(0, 0, mDieImage[0].getWidth(), mDieImage[0].getHeight());
            Rect dst_rect = new Rect();
            int image_width = (mDieHeight - 1) * mDieImage[0].getWidth() / mDieImage[0].getHeight();
            int image_x_off = mSideWallSize + (mDieWidth - image_width) / 2;

            Paint marked_paint = new Paint();
				marked_paint.setStyle(Paint.Style.STROKE);
				marked_paint.setColor(Color.RED);
				marked_paint.setStrokeWidth(mMarkedBorder);
            
            for(int i = 0; i < layer_count; i++){
            	if(!isLayerVisible(i))
            		continue;
            	
                int map[][] = mLayer[i];

                // die bases, drawn right to left so the side walls overlap correctly
                int y_line = mYOffset - i * mSideWallSize;
                for(int j = 0; j < layer_height; j++, y_line += half_height){
                    int x_line = mXOffset + i * mSideWallSize + (layer_width - 1) * half_width;
                    
                    for(int k = layer_width - 1; k >= 0; k--, x_line -= half_width){
                        if(map[j][k] >= 0){
                            canvas.drawBitmap(mDieBase, x_line, y_line, paint);
                        }
                    }
                }

                // die faces with pictures
                int marked_X = -1;
                int marked_Y = -1;
                y_line = mYOffset - i * mSideWallSize;
                for(int j = 0; j < layer_height; j++, y_line += half_height)
                    for(int k = 0, x_line = mXOffset + i * mSideWallSize; k < layer_width; k++, x_line += half_width){
                        if(map[j][k] >= 0 && isDieVisible(i, j, k)){
                            dst_rect.set(x_line + mSideWallSize, y_line, x_line + mSideWallSize + mDieWidth, y_line + mDieHeight);
                            canvas.drawBitmap(mDieBase, src_rect, dst_rect, paint);

                        	dst_rect.set(x_line + image_x_off, y_line + 1,
                        		x_line + image_x_off + image_width, y_line + mDieHeight);
                            canvas.drawBitmap(mDieImage[map[j][k]], image_rect, dst_rect, paint);


                            if(isMarked(i, j, k)){
                            	marked_X = x_line;
                            	marked_Y = y_line;
                            }
                        }
                    }
                if(marked_X != -1){
                    dst_rect.set(marked_X + mSideWallSize + 1, marked_Y + 1, marked_X + mSideWallSize + mDieWidth - 1, marked_Y + mDieHeight - 1);
                    canvas.drawRect(dst_rect, marked_paint);
                }
            }
            
        }
    }

    /**
     * A tile value and its grid cell; Distance is set only by the touch search. compareTo orders
     * by value alone so sorting groups equal tiles, while equals compares value and position and
     * ignores Distance.
     */
    private final class Die implements Comparable<Die>{
        final int Value;
        final int Layer;
        final int Row;
        final int Collumn;
        int Distance;

        Die(int value, int layer, int row, int collumn){
            Value = value;
            Layer = layer;
            Row = row;
            Collumn = collumn;
        }

        @Override
        public boolean equals(Object obj){
            boolean result = false;
            if(obj instanceof Die){
                Die die = (Die) obj;
                if(die.Value == Value && die.Layer == Layer && die.Row == Row && die.Collumn == Collumn)
                    result = true;
            }
            return result;
        }

        public int compareTo(Die die){
            return Value - die.Value;
        }
    }
}
