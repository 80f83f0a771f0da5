/*
 * Shows the user's figures as a stack of PumpkinSprite bitmaps and lets touches select, drag,
 * resize, rotate, raise or delete them. addItem decodes a figure from the resource list of
 * PumpkinMain.selectedBook and appends it. onDraw paints the list in order, with an outline and
 * icon row on the selection. onTouchEvent sends a down to selectAt and turns later moves into a
 * drag or a corner resize. The bounds rectangle is shared: drawSelection fills it,
 * handleSelectionTap hit-tests against it, and resize moves overwrite it; layout and drawing read
 * the button, metrics, sizes and icons from PumpkinMain, so those must be set first.
 */
package com.bradezo.gamespack.pumpkin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Objects;

/*
 * This class allows the user to drag and zoom the selected figure from the currently selected book.
 */

@SuppressWarnings({"ForLoopWithMissingComponent", "ForLoopReplaceableByForEach"})
public class PumpkinView extends View {

    // Drag follows the finger, resize is set by the corner handle and zoom by a second finger;
    // ACTION_UP restores none. In ACTION_MOVE, resize and zoom both take the same corner-resize
    // path.
    public enum TouchMode {drag, zoom, resize, none}

    // Holds the Context per thread. The constructor stores it and addItem reads it back, so on a
    // thread where setContext never ran get returns null and addItem adds nothing.
    private final static ThreadLocal contextHolder = new ThreadLocal();

    long touchDownTime;
    // Sprites in draw order: the last one is painted on top, which is why selectAt scans from the
    // end and the front icon moves the selection to the end.
    ArrayList items = new ArrayList();
    // Finger position inside the grabbed sprite, kept so a drag moves the sprite without its
    // corner jumping to the finger.
    int grabOffsetX;
    int grabOffsetY;
    public int bottomY;
    int selectedLeft;
    int selectedTop;
    float selectedRight;
    float selectedBottom;
    float pinchDistance;
    // touchedItem is the sprite that ACTION_MOVE changes, and is cleared when the gesture ends;
    // selectedItem is the sprite the outline and icons act on, and stays after the gesture.
    PumpkinSprite touchedItem = null;
    PumpkinSprite selectedItem = null;
    // Previous finger position, which resize uses to turn each move into a step.
    private float lastTouchX;
    private float lastTouchY;
    RectF bounds = new RectF();
    Paint outlinePaint = new Paint();
    private static Paint sharedPaint;
    TouchMode touchMode = TouchMode.none;

    public PumpkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The field is static, so each new view replaces the Paint for all instances.
        sharedPaint = new Paint();
        sharedPaint.setAntiAlias(true);
        setContext(context);
    }

    // Runs at the first layout, after PumpkinMain has set the button holder and adHeight.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With a 1920-pixel screen, a 150-pixel button and adHeight 100, bottomY is 1670 and the
        // icon row starts at 1520.
        Button button = (Button)PumpkinMain.buttonHolder.get();
        ViewGroup.LayoutParams lp = Objects.requireNonNull(button).getLayoutParams();
        // Lowest usable y: screen height minus the button's layout height and adHeight. The icon
        // row in drawSelection is placed relative to it.
        bottomY = PumpkinMain.displayMetrics.heightPixels - lp.height - PumpkinMain.adHeight;
    }

    // Draws a 3-pixel red outline and puts the resize icon centred on its top-right corner.
    // Storing the rectangle in bounds is what lets handleSelectionTap find that handle on the next
    // touch.
    private void drawSelection(Canvas canvas, PumpkinSprite selectedSprite) {
        outlinePaint.setColor(0xFFFF0000);
        outlinePaint.setStrokeWidth(3);
        outlinePaint.setAntiAlias(true);
        bounds.left = selectedSprite.getLeft();
        bounds.top = selectedSprite.getTop();
        bounds.right = bounds.left + selectedSprite.getWidth();
        bounds.bottom = bounds.top + selectedSprite.getHeight();
        canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, outlinePaint);
        canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, outlinePaint);
        canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, outlinePaint);
        canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, outlinePaint);
        canvas.drawBitmap(PumpkinMain.resizeIcon, bounds.right - PumpkinMain.buttonSize / 2.0F,
                bounds.top - PumpkinMain.buttonSize / 2.0F, null);
        // The icon row sits one button height above bottomY, where handleSelectionTap looks for it.
        int yOffset = bottomY - PumpkinMain.buttonSize;
        // Icons from the left edge: rotate left, rotate right, front, delete, each buttonSize
        // wide; handleSelectionTap tests the same slots in the same order.
        canvas.drawBitmap(PumpkinMain.rotateLeftIcon, 0, yOffset, null);
        canvas.drawBitmap(PumpkinMain.rotateRightIcon, 0 + PumpkinMain.buttonSize, yOffset, null);
        canvas.drawBitmap(PumpkinMain.frontIcon, 0 + PumpkinMain.buttonSize * 2, yOffset, null);
        canvas.drawBitmap(PumpkinMain.deleteIcon, 0 + PumpkinMain.buttonSize * 3, yOffset, null);
    }

    // Returns 4 when the resize handle is hit, 5 after a rotation, 3 after bringing to front or
    // deleting, and -1 when none is hit; selectAt stops on any value but -1.
    private int handleSelectionTap(int x, int y) {
        // The handle square is one button wide, centred on the outline's top-right corner. With
        // buttonSize 120, right 500 and top 200 it spans x 440 to 560 and y 140 up to 260. It only
        // sets the mode; ACTION_MOVE does the resizing.
        if (x >= bounds.right - (float)PumpkinMain.buttonSize / 2 &&
                x <= bounds.right + ((float)PumpkinMain.buttonSize / 2) &&
                y >= bounds.top - ((float)PumpkinMain.buttonSize / 2) &&
                y < bounds.top + (float)PumpkinMain.buttonSize / 2) {
            touchMode = TouchMode.resize;
            invalidate();
            return  4;
        }
        // Each slot test checks only its right edge, so the order matters: a tap lands in the
        // first slot whose edge lies to its right. With buttonSize 120 and yOffset 1550, x 130
        // fails the first test and matches the second, a clockwise turn.
        float yOffset = bottomY - PumpkinMain.buttonSize;
        if (x >= 0 + 0 && x< 0 + PumpkinMain.buttonSize && y >= yOffset && y< yOffset + PumpkinMain.buttonSize) {
            rotateSelected(false);
            invalidate();
            return 5;
        }
        if (x >= 0 + 0 && x< 0 + PumpkinMain.buttonSize * 2 && y >= yOffset && y< yOffset + PumpkinMain.buttonSize) {
            rotateSelected(true);
            invalidate();
            return 5;
        }
        if (x >= 0 + 0 && x< 0 + PumpkinMain.buttonSize * 3 && y >= yOffset && y< yOffset + PumpkinMain.buttonSize) {
            // Removing and re-adding moves the sprite to the end of items, so it is drawn last and
            // found first by selectAt.
            items.remove(selectedItem);
            items.add(selectedItem);
            invalidate();
            return  3;
        }
        if (x >= 0 + 0 && x< 0 + PumpkinMain.buttonSize * 4 && y >= yOffset && y< yOffset + PumpkinMain.buttonSize) {
            // The deleted sprite's bitmap is recycled. selectedItem still refers to it, but now
            // unselected, so selectAt no longer offers it handle or icon taps.
            items.remove(selectedItem);
            selectedItem.recycle();
            selectedItem.setSelected(false);
            invalidate();
            return  3;
        }
        return -1;
    }

    private float pinchSpan(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * Sets the data for last touch event.
     */
    private void setLastTouch(float x, float y) {
        lastTouchX = x;
        lastTouchY = y;
    }

    /**
     Adds a selected figure to the sprite collection.
     @param index the index of the figure selected by the user.
     */
    public void addItem(int index) {
        // An out-of-range index, or a book with no case, leaves bmp null. requireNonNull then
        // throws and the catch below drops the request without adding a sprite.
        try {
            Bitmap bmp = null;
            switch (PumpkinMain.selectedBook) {
                case pumpkin:
                    if (index < PumpkinMain.pumpkinIds.size()) {
                        Context context = (Context)contextHolder.get();
                        Bitmap nonScaledBmp = Bitmap.createBitmap(BitmapFactory.decodeResource(Objects.requireNonNull(context).getResources(),
                                (Integer) PumpkinMain.pumpkinIds.get(index)));
                        // Pumpkin bodies are scaled to a square as wide as the screen, for example
                        // 1080 by 1080, so pt.x comes out as 0.
                        int size = PumpkinMain.displayMetrics.widthPixels;
                        bmp = Bitmap.createScaledBitmap(nonScaledBmp, size, size, true);
                    }
                    break;
                case rot:
                    if (index < PumpkinMain.rotIds.size())
                        bmp = BitmapFactory.decodeResource(getResources(), (Integer) PumpkinMain.rotIds.get(index));
                    break;
                case nos:
                    if (index < PumpkinMain.nosIds.size()) {
                        Context context = (Context) contextHolder.get();
                        bmp = Bitmap.createBitmap(BitmapFactory.decodeResource(Objects.requireNonNull(context).getResources(),
                                (Integer) PumpkinMain.nosIds.get(index)));
                    }
                    break;
                case glaza:
                    if (index < PumpkinMain.glazaIds.size()) {
                        Context context = (Context) contextHolder.get();
                        bmp = Bitmap.createBitmap(BitmapFactory.decodeResource(Objects.requireNonNull(context).getResources(),
                                (Integer) PumpkinMain.glazaIds.get(index)));
                    }
                    break;
            }
            Point pt = new Point();
            // Centres the figure horizontally: screen 1080 and bitmap 400 give x = 340. Its bottom
            // edge rests one button height above the button's top, out of the drop strip.
            pt.x = (PumpkinMain.displayMetrics.widthPixels - Objects.requireNonNull(bmp).getWidth()) / 2;
            Button button = (Button)PumpkinMain.buttonHolder.get();
            pt.y = Objects.requireNonNull(button).getTop() - button.getHeight() - bmp.getHeight();
            // The old sprite is unselected before the new one replaces it as selectedItem.
            if (selectedItem != null)
                selectedItem.setSelected(false);
            selectedItem = new PumpkinSprite(bmp, pt, PumpkinMain.selectedBook);
            items.add(selectedItem);
            invalidate();
        }
        catch (OutOfMemoryError ignored) {
            System.gc();
            ignored.printStackTrace();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     Draw items to the canvas in their current position.
     @param canvas the canvas used for drawing.
     @param selectNeeded if true then draw selection.
     */
    public void drawItems(Canvas canvas, boolean selectNeeded) {
        try {
            int i = 0;
            // A sprite whose top has moved below the line one button height above the button's top
            // counts as dropped, and is recycled and removed. With button top 1700 and height 150
            // the line is 1550, so a sprite with top 1600 goes.
            while (i < items.size()) {
                PumpkinSprite item = (PumpkinSprite) items.get(i);
                if (((PumpkinSprite) items.get(i)).getTop() > 0 +
                        Objects.requireNonNull((Button) PumpkinMain.buttonHolder.get()).getTop() -
                        ((Button) PumpkinMain.buttonHolder.get()).getHeight()) {
                    item.recycle();
                    item.setSelected(false);
                    items.remove(i);
                } else {
                    // Only a drawn, selected sprite gets the outline, and only when selectNeeded
                    // is true; onDraw passes true.
                    if (item.getBitmap() != null) {
                        canvas.drawBitmap(item.getBitmap(), item.getLeft(), item.getTop(), null);
                        if (item.isSelected() && selectNeeded)
                            drawSelection(canvas, item);
                    }
                }
                i++;
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the figure on touch at point (x,y).
     *
     * Sprites are checked in reverse order, so the topmost one is found first.
     *
     * @param x X coordinate of the touch point
     * @param y Y coordinate of the touch point
     */
    public void selectAt(int x, int y) {
        if (selectedItem != null && selectedItem.isSelected()) {
            // The handle and the icon row come first, so a tap on them acts once and keeps the
            // selection.
            int tappedType = handleSelectionTap(x, y);
            // Only the resize handle makes the selected sprite the one that moves, so the next
            // moves resize it; rotate, front and delete leave nothing held.
            if (tappedType == 4)
                touchedItem = selectedItem;
            if (tappedType != -1)
                return;
            // A tap inside the selected sprite grabs it even when another sprite lies over it at
            // that point.
            if (x > selectedItem.getLeft() && x < selectedItem.getLeft() + selectedItem.getWidth() && y > selectedItem.getTop() &&
                    y < selectedItem.getTop() + selectedItem.getHeight()) {
                touchedItem = selectedItem;
                selectedLeft = selectedItem.getLeft();
                selectedTop = selectedItem.getTop();
                grabOffsetX = x - selectedLeft;
                grabOffsetY = y - selectedTop;
                selectedBottom = bounds.bottom;
                selectedRight = bounds.right;
                selectedItem.setSelected(true);
                return;
            }
        }
        // Scanning from the end finds the topmost sprite first. The strict inequalities mean a tap
        // exactly on an edge misses.
        for (int i = items.size() - 1; i >= 0; i--) {
            PumpkinSprite sprite = (PumpkinSprite)items.get(i);
            if (sprite == null)
                continue;
            if (x > sprite.getLeft() && x < sprite.getLeft() + sprite.getWidth() && y > sprite.getTop() && y < sprite.getTop() + sprite.getHeight()) {
                touchedItem = sprite;
                selectedLeft = sprite.getLeft();
                selectedTop = sprite.getTop();
                grabOffsetX = x - selectedLeft;
                grabOffsetY = y - selectedTop;
                selectedItem.setSelected(false);
                // Picking a sprite also switches selectedBook to its book, so the next addItem
                // decodes from that book's list.
                PumpkinMain.selectedBook = sprite.getBook();
                sprite.setSelected(true);
                selectedItem = sprite;
                selectedBottom = bounds.bottom;
                selectedRight = bounds.right;
                return;
            } else if (sprite.isSelected()) {
                int tappedType = handleSelectionTap(x, y);
                if (tappedType == 4)
                    touchedItem = sprite;
                if (tappedType == -1)
                    sprite.setSelected(false);
            }
        }
    }

    /**
     * Rotate selected figure.
     @param clockWise the order (true - clockwise, false - counter-clockwise)
     */
    public void rotateSelected(boolean clockWise) {
        // Only the first selected sprite in items is turned: by 10 for clockwise, otherwise by
        // -10.
        for (int i = 0; i < items.size(); i++) {
            PumpkinSprite sprite = (PumpkinSprite) items.get(i);
            if (sprite.isSelected()) {
                if (clockWise)
                    sprite.rotate(10);
                else
                    sprite.rotate(-10);
                break;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null)
            drawItems(canvas, true);
    }

    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "SuspiciousMethodCalls", "EmptyCatchBlock"})
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        try {
            // The first switch uses the raw action, which matches DOWN, MOVE and UP; the second
            // masks out the pointer index so POINTER_DOWN and POINTER_UP match for any finger.
            int action = e.getAction();
            int x = (int) e.getX();
            int y = (int) e.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchDownTime = System.currentTimeMillis();
                    selectAt(x, y);
                    setLastTouch(x, y);
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (touchedItem != null) {
                        // Drag example: a grab at (150,260) on a sprite at (100,200) gives offsets
                        // 50 and 60, so moving to (300,400) puts its corner at (250,340).
                        if (touchMode == TouchMode.none || touchMode == TouchMode.drag) {
                            touchMode = TouchMode.drag;
                            touchedItem.setLeft(x - grabOffsetX);
                            touchedItem.setTop(y - grabOffsetY);
                        } else {
                            // The bottom-left corner stays fixed while top follows vertical motion
                            // and right follows horizontal. For a 300 by 300 sprite at (100,200)
                            // and a finger moving from (400,200) to (420,180), top becomes 180 and
                            // right 420, so setSize gets 320 and 320, height first. Updating
                            // lastTouch makes each move add only its own step.
                            bounds.left = touchedItem.getLeft();
                            bounds.top = touchedItem.getTop();
                            bounds.right = bounds.left + touchedItem.getWidth();
                            bounds.bottom = bounds.top + touchedItem.getHeight();
                            bounds.top += y - lastTouchY;
                            bounds.right += x - lastTouchX;
                            lastTouchY = y;
                            lastTouchX = x;
                            touchedItem.setTop((int)bounds.top);
                            touchedItem.setSize((int)(bounds.bottom - bounds.top), (int)(bounds.right - bounds.left));
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (touchedItem != null) {
                        touchMode = TouchMode.none;
                        touchedItem = null;
                    }
                    break;
            }
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (touchedItem != null) {
                        touchMode = TouchMode.zoom;
                        pinchDistance = pinchSpan(e);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    if (touchedItem != null) {
                        // Lifting a second finger restores the sprite's width and height from its
                        // bitmap and releases it. Moves of the remaining finger then change
                        // nothing until a new ACTION_DOWN.
                        touchMode = TouchMode.drag;
                        touchedItem.setWidth(touchedItem.getBitmap().getWidth());
                        touchedItem.setHeight(touchedItem.getBitmap().getHeight());
                        touchedItem = null;
                    }
                    break;
            }
        }
        catch (Exception ignored) {
            ignored.printStackTrace();
        }
        invalidate();
        return true;
    }

    // Stores the context for the current thread only, which is the thread addItem must run on.
    public void setContext(Context context){
        contextHolder.set(context);
    }

}
