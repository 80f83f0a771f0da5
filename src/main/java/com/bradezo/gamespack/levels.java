/*
 * Shows a grid of level cells for the game chosen by the "Game" extra. The cell count, lock state
 * and launch target all come from static fields of that game's main class. Cells at or below the
 * last open level show a numbered copy of unlockBitmap, and the others show lockBitmap. Tapping an
 * open cell writes its index into the game's static current-level field, keeps music going across
 * the switch, and starts the game for a result. isLevelChoosed blocks further taps until onResume,
 * and isLevelChanged makes onResume rebuild the grid.
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.LinkedList;

import bradezo.christmas.pack.PuzzleMain;
import bradezo.christmas.pack.R;
import bradezo.christmas.pack.ShapeMain;
import bradezo.christmas.pack.SokobanLevels;
import bradezo.christmas.pack.SokobanMain;
import bradezo.christmas.pack.ThanksgivingAttackMain;
import bradezo.christmas.pack.library.GetScreenResolution;
import bradezo.christmas.pack.library.Music;

import com.bradezo.gamespack.ball_color.BallColorMain;
import com.bradezo.gamespack.mahjong.MahjongMain;
import com.bradezo.gamespack.match.MatchMain;
import com.bradezo.gamespack.memory.MemoryMain;
import com.bradezo.gamespack.puzzle8.Puzzle8Main;
import com.bradezo.gamespack.repeat.RepeatMain;
import com.bradezo.gamespack.rotate.RotateMain;
import com.bradezo.gamespack.rotate_puzzle.RotatePuzzleMain;

import z3.BoardLayout;

/**
 * Класс с реализацией окна выбора уровней.
 */
public class levels extends Activity {

	/**
	 * Флаг: уровень уже выбран и игра запускается.
	 */
	private boolean isLevelChoosed;
	/**
	 * Static, so code outside this activity can set it. onResume reads it and clears it, then
	 * redraws the cells so that newly opened levels show as unlocked.
	 */
	public static boolean isLevelChanged = false;
	/**
	 * Selects the branch taken in each switch in this class: tap handling, getCount and getView.
	 */
	private Start.GameType Game;
	private GridView gridView;
	private ImageView imageView;
	private ImageAdapter adapter;
	private Bitmap unlockBitmap;
	private Bitmap lockBitmap;
	/**
	 * Numbered copies of unlockBitmap made by getView, one per shown cell; those still kept are
	 * recycled in onDestroy.
	 */
	LinkedList<Bitmap> bitmaps;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes a game's success on to whoever started this window. Any other result code leaves
		// this activity's own result as it was.
		if(resultCode == Activity.RESULT_OK){
			setResult(Activity.RESULT_OK);
		}
	}
	
	/**
	 * Обработчик события onWindowFocusChanged
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// While the activity is finishing, focus changes are not passed to Music, so closing this
		// window does not switch the music through it.
		if (!this.isFinishing())
			Music.setCurActivityFocus(hasFocus, this);
	}

	/**
	 * Создание окна выбора уровня.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Убираем статусбар
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		// The layout must contain R.id.gridview; both onCreate and onDestroy look it up by that
		// id.
		setContentView(R.layout.choose_book);
		
		// The caller must put an ordinal of Start.GameType under "Game"; if it is missing, the
		// default -1 makes values()[-1] throw.
		Game = Start.GameType.values()[getIntent().getIntExtra("Game", -1)];
		isLevelChoosed = false;
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageAdapter(this);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Stops a second quick tap from starting another game before this window is left.
				if (!isLevelChoosed) {
					switch (Game) {
					case MEMORY:
						// Positions are zero-based, and a level is open when its position is at or
						// below the last open level. For example, with lastOpenLevel 2, cells 0, 1
						// and 2 launch the game, and a tap on cell 3 does nothing.
						if (position <= MemoryMain.lastOpenLevel) {
							isLevelChoosed = true;
							// The transition flag is set before the window loses focus. Music.stop
							// only stops playback when neither the current-window flag nor the
							// transition flag is set, so the music keeps playing into the game.
							Music.setBetweenActivityFocus(true, levels.this);
							// The current level is set before the start so the game can read the chosen
							// level from it.
							MemoryMain.currentLevel = position;
							Intent intent = new Intent(levels.this, MemoryMain.class);
							// Request code 0 is the only one used; onActivityResult does not check
							// it.
							startActivityForResult(intent, 0);
						}
						break;
					case MATCH:
						if (position <= MatchMain.lastOpenLevel) {
							isLevelChoosed = true;
							Music.setBetweenActivityFocus(true, levels.this);
							MatchMain.levelIndex = position;
							Intent intent = new Intent(levels.this, MatchMain.class);
							startActivityForResult(intent, 0);
						}
						break;
					case MAHJONG:
						if (position <= MahjongMain.maxOpenLevel) {
							isLevelChoosed = true;
							// From this case on, Music is given Start.activity rather than this
							// activity as its context.
							Music.setBetweenActivityFocus(true, Start.activity);
							MahjongMain.currentLevel = position;
							Intent intent = new Intent(levels.this, MahjongMain.class);
							startActivityForResult(intent, 0);
						}
						break;
					case REPEAT:
						if (position <= RepeatMain.lastOpenLevel) {
							isLevelChoosed = true;
							Music.setBetweenActivityFocus(true, Start.activity);
							RepeatMain.level = position;
							Intent intent = new Intent(levels.this, RepeatMain.class);
							startActivityForResult(intent, 0);
						}
						break;
					case JIGSAW:
						if (position <= PuzzleMain.LastOpenLevel) {
							isLevelChoosed = true;
							Music.setBetweenActivityFocus(true, Start.activity);
							PuzzleMain.CurLevel = position;
							Intent intent = new Intent(levels.this, PuzzleMain.class);
							startActivityForResult(intent, 0);
						}
						break;
					case ROTATE:
						if (position <= RotatePuzzleMain.highestLevel) {
							isLevelChoosed = true;
							Music.setBetweenActivityFocus(true, Start.activity);
							RotatePuzzleMain.currentLevel = position;
							Intent intent = new Intent(levels.this, RotatePuzzleMain.class);
							startActivityForResult(intent, 0);
						}
						break;
					case SHAPE:
						if (position <= ShapeMain.LastOpenLevel) {
							isLevelChoosed = true;
							Music.setBetweenActivityFocus(true, Start.activity);
							ShapeMain.CurLevel = position;
							Intent intent = new Intent(levels.this, ShapeMain.class);
							startActivityForResult(intent, 0);
						}
						break;
					case SOCOBAN:
						if (position <= SokobanMain.LastOpenLevel) {
							isLevelChoosed = true;
							Music.setBetweenActivityFocus(true, Start.activity);
							SokobanMain.CurLevel = position;
							Intent intent = new Intent(levels.this, SokobanMain.class);
							startActivityForResult(intent, 0);
						}
						break;
					case ATTACK:
						if (position <= ThanksgivingAttackMain.LastOpenLevel) {
							isLevelChoosed = true;
							Music.setBetweenActivityFocus(true, Start.activity);
							ThanksgivingAttackMain.CurLevel = position;
							Intent intent = new Intent(levels.this, ThanksgivingAttackMain.class);
							startActivityForResult(intent, 0);
						}
						break;
					case PUZZLE_N:
						if (position <= Puzzle8Main.maxLevel) {
							isLevelChoosed = true;
							Music.setBetweenActivityFocus(true, Start.activity);
							Puzzle8Main.currentLevel = position;
							Intent intent = new Intent(levels.this, Puzzle8Main.class);
							startActivityForResult(intent, 0);
						}
						break;
					case ROTATE_ONLY:
						if (position <= RotateMain.maxLevel) {
							isLevelChoosed = true;
							Music.setBetweenActivityFocus(true, Start.activity);
							RotateMain.currentLevel = position;
							Intent intent = new Intent(levels.this, RotateMain.class);
							startActivityForResult(intent, 0);
						}
						break;
					case COUNT:
						if (position <= BallColorMain.lastOpenLevel) {
							isLevelChoosed = true;
							Music.setBetweenActivityFocus(true, Start.activity);
							BallColorMain.currentLevel = position;
							Intent intent = new Intent(levels.this, BallColorMain.class);
							startActivityForResult(intent, 0);
						}
						break;
					// Any other game type ignores taps.
					default:
						break;
					}
				}
			}
		});
		
		// Each cell is a square one quarter of the screen width; for example, 720 pixels gives
		// 180-pixel cells.
		int Size = GetScreenResolution.GetDispMetrics(getWindowManager()).widthPixels/4; // размер ячейки — четверть ширины экрана

		// Создание Bitmap для открытых и закрытых уровней.
		unlockBitmap =  Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.unlock), Size, Size, true);
		// Both images are decoded and scaled to the cell size once. getView copies unlockBitmap
		// for each open cell but uses lockBitmap directly.
		lockBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lock), Size, Size, true);
		bitmaps = new LinkedList<Bitmap>();	

	}

	/**
	 * При возврате в окно сбрасываем выбор и, если открылись новые уровни, перерисовываем сетку.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables taps after coming back from a game.
		isLevelChoosed = false;
		if (isLevelChanged) {
			isLevelChanged = false;
			// Setting the adapter again makes the grid build its cells anew, so getView reads the
			// current last open level for every cell.
			adapter.notifyDataSetChanged();
			gridView.setAdapter(adapter);
		}
	}

	// Adapter for array grid.
	public class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context c) {
			context = c;
		}
		
		@Override
		public int getCount() {
			// The count is the length of the chosen game's level table. A game type not listed
			// gives 0, which shows an empty grid.
			int count = 0;
			switch (Game) {
			case MEMORY:
				count = MemoryMain.level.length;
				break;
			case MATCH:
				count = MatchMain.layout.length;
				break;
			case MAHJONG:
				count = BoardLayout.layouts.length;
				break;
			case REPEAT:
				count = RepeatMain.levelLengths.length;
				break;
			case JIGSAW:
				count = PuzzleMain.level.length;
				break;
			case ROTATE:
				count = RotatePuzzleMain.levelTable.length;
				break;
			case SHAPE:
				count = ShapeMain.level.length;
				break;
			case SOCOBAN:
				// Sokoban counts the entries of levels_map, and Mahjong reads BoardLayout rather
				// than its Main class.
				count = SokobanLevels.levels_map.size();
				break;
			case ATTACK:
				count = ThanksgivingAttackMain.level.length;
				break;
			case PUZZLE_N:
				count = Puzzle8Main.levelTable.length;
				break;
			case ROTATE_ONLY:
				count = RotateMain.levelTable.length;
				break;
			case COUNT:
				count = BallColorMain.level.length;
				break;
			default:
				break;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Items are identified only by their position; the tap listener and getView work from
			// the position alone.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Starts at 0, so for a game type not listed only the first cell is drawn as open.
			int LastOpenLevel = 0;
			// Recomputed on every call so that the text sizes below match the cell size set in
			// onCreate.
			int Size = GetScreenResolution.GetDispMetrics(getWindowManager()).widthPixels/4; // размер ячейки — четверть ширины экрана
			if (convertView == null) {
				// imageView is a field of the activity, so after each call it holds the last cell
				// returned, and onDestroy clears it.
				imageView = new ImageView(context);
				imageView.setLayoutParams(new GridView.LayoutParams(Size, Size));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The 2-pixel padding on each side leaves a small gap between neighbouring cells.
				imageView.setPadding(2, 2, 2, 2);
			} else {
				imageView = (ImageView) convertView;
				// The numbered copy the cell showed is let go; the one made below replaces it.
				if (imageView.getDrawable() instanceof BitmapDrawable)
					bitmaps.remove(((BitmapDrawable) imageView.getDrawable()).getBitmap());
			}
			
			switch (Game) {
			case MEMORY:
				LastOpenLevel = MemoryMain.lastOpenLevel;
				break;
			case MATCH:
				LastOpenLevel = MatchMain.lastOpenLevel;
				break;
			case MAHJONG:
				LastOpenLevel = MahjongMain.maxOpenLevel;
				break;
			case REPEAT:
				LastOpenLevel = RepeatMain.lastOpenLevel;
				break;
			case JIGSAW:
				LastOpenLevel = PuzzleMain.LastOpenLevel;
				break;
			case ROTATE:
				LastOpenLevel = RotatePuzzleMain.highestLevel;
				break;
			case SHAPE:
				LastOpenLevel = ShapeMain.LastOpenLevel;
				break;
			case SOCOBAN:
				LastOpenLevel = SokobanMain.LastOpenLevel;
				break;
			case ATTACK:
				LastOpenLevel = ThanksgivingAttackMain.LastOpenLevel;
				break;
			case PUZZLE_N:
				LastOpenLevel = Puzzle8Main.maxLevel;
				break;
			case ROTATE_ONLY:
				LastOpenLevel = RotateMain.maxLevel;
				break;
			case COUNT:
				LastOpenLevel = BallColorMain.lastOpenLevel;
				break;
			default:
				break;
			}

				// Открытый уровень — копия картинки с номером, закрытый — замок
				if (position <= LastOpenLevel) {			
					// Canvas needs a mutable bitmap, so the number is drawn on an ARGB_8888 copy
					// and unlockBitmap stays blank for later cells. Every call adds a copy to
					// bitmaps, which keeps it until the cell is redrawn or onDestroy.
					bitmaps.add(unlockBitmap.copy(Bitmap.Config.ARGB_8888, true));
					// Draws on the copy just added, which is always the last entry in the list.
					Canvas canvas = new Canvas(bitmaps.getLast());

					Paint textPaint = new Paint();
					textPaint.setColor(Color.BLUE);
					textPaint.setAntiAlias(true);
					// The integer arithmetic multiplies before dividing. For example, with Size
					// 180 the text is 54 pixels tall, centred at x 60 with its baseline at y 135.
					textPaint.setTextSize(Size * 9/30);
					textPaint.setStrokeWidth(20);
					textPaint.setTextAlign(Align.CENTER);
					// Shows position + 1, so level numbers start at 1 while positions start at 0.
					canvas.drawText(String.valueOf(position + 1), Size/3, Size * 3/4, textPaint);
					
					// The cell now shows this copy. When the cell is reused, getView finds this
					// same bitmap through the drawable and removes it from the list.
					imageView.setImageDrawable(new BitmapDrawable(imageView.getContext().getResources(), bitmaps.getLast()));
				} else {
					// Locked cells share the one lockBitmap, each through its own drawable. No
					// copy is made, so nothing is added to bitmaps.
					imageView.setImageDrawable(new BitmapDrawable(imageView.getContext().getResources(), lockBitmap));
				}
			return imageView;
		}
	}

	/**
	 * Функция, применяющаяся для освобождения ресурсов.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (adapter != null) {
			adapter = null;
		}
		
		if (imageView != null) {
			imageView = null;
		}
		
		// All three bitmap sets are recycled here, so the grid must not draw any of them after
		// this point.
		lockBitmap.recycle();
		lockBitmap = null;
		unlockBitmap.recycle();
		unlockBitmap = null;
		// Recycles every numbered copy still listed, newest first. Copies already removed by
		// getView are not recycled here.
		while (!bitmaps.isEmpty()) {
			Bitmap b = bitmaps.removeLast();
			b.recycle();
		}
		bitmaps.clear();
		bitmaps = null;

		
		// The loop runs up to the item count, but getChildAt only returns existing child views and
		// gives null past them. The null check skips those indexes.
		GridView gridView = (GridView)findViewById(R.id.gridview);
		int count = gridView.getCount();
		for(int i = 0; i < count; i++){
			ImageView v = (ImageView)gridView.getChildAt(i);
			if(v == null || v.getDrawable() == null) continue;
			// Unhooks each drawable from its view before the view's image is cleared.
			v.getDrawable().setCallback(null);
			v.setImageDrawable(null);
		}
	}
}
