package bradezo.christmas.pack;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the thread that does all of the work on the pumpkins (aka moving them
 * and what not).
 *
 */
public class ThanksgivingAttackThread extends Thread {

    private boolean mRun = false;

    private Paint background = new Paint();

    private int mCanvasHeight;

    private int mCanvasWidth;

    private long mLastTime;

    private List<ThanksgivingAttackObj> mPumpkins;

    private final SurfaceHolder mSurfaceHolder;
    private int mFrameCount;

    /**
     * Constructor.
     * @param surfaceHolder holder of the surface the pumpkins are drawn on
     */
    public ThanksgivingAttackThread(SurfaceHolder surfaceHolder) {
        background.setColor(0xFFEEEEEC);
        mSurfaceHolder = surfaceHolder;
    }

    /**
     * setSurfaceSize must be called first. With a zero size, the object constructor calls nextInt
     * with a negative bound and throws.
     */
    public void doStart() {
        synchronized (mSurfaceHolder) {

            createPumpkins();
            mLastTime = System.currentTimeMillis();
            mFrameCount = 0;
            mRun = true;
        }
    }

    @Override
    public void run() {
        // An exception drops the frame and is printed. While lockCanvas returns null, no frame
        // runs, so physics does not advance unseen.
        while (mRun) {
            long now = System.currentTimeMillis();
            Canvas c = null;
            try {
                c = mSurfaceHolder.lockCanvas();
                if (c == null)
                    continue;
                synchronized (mSurfaceHolder) {
                    updatePhysics();
                    // Draw pumpkins
                    updateScreen(c);
                }
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                // do this in a finally so that if an exception is thrown
                // during the above, we don't leave the Surface in an
                // inconsistent state
                if(c!= null){
                    mSurfaceHolder.unlockCanvasAndPost(c);
                }
            }

            mFrameCount++;
            int delta = (int) (now - mLastTime);
            if (delta > 5000) {
                double fps = delta / 1000.0;
                mLastTime = System.currentTimeMillis();
                mFrameCount = 0;
            }
        }
    }

    public void setSurfaceSize(int width, int height) {
        mCanvasWidth = width;
        mCanvasHeight = height;
    }

    /**
     * This creates the pumpkins for the current level and places them in mPumpkins.
     */
    public void createPumpkins() {
        mPumpkins = new ArrayList<ThanksgivingAttackObj>();
        // The enemy count comes from the current level row, not from NumberEnemies.
        for(int i=0;i<ThanksgivingAttackMain.level[ThanksgivingAttackMain.CurLevel][ThanksgivingAttackMain.NUMBER_OF_ENEMY];i++){
            mPumpkins.add(new ThanksgivingAttackObj(mCanvasWidth, mCanvasHeight, ThanksgivingAttackMain.bSize));
        }
    }

    /**
     * Used to signal the thread whether it should be running or not.
     * Passing true allows the thread to run; passing false will shut it
     * down if it's already running. Calling start() after this was most
     * recently called with false will result in an immediate shutdown.
     *
     * @param b true to run, false to shut down
     */
    public void setRunning(boolean b) {
        mRun = b;
    }

    /**
     * Updates the physics before drawing the new frame.
     */
    public void updatePhysics() {
        // Each object checks collisions against the whole list, including objects already moved
        // this frame.
        for(int i = 0; i< mPumpkins.size(); i++)
            mPumpkins.get(i).step(mPumpkins);
    }

    /**
     * Paints the pumpkins to the screen.
     */
    public void updateScreen(Canvas canvas) {
        int HoldingNum = 0;
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), background);
            for(int i = 0; i< mPumpkins.size(); i++){
                ThanksgivingAttackObj pumpkin = mPumpkins.get(i);
                if(pumpkin.dead){
                    // A dead object is removed from the list but is still drawn and counted once
                    // more in this pass.
                    mPumpkins.remove(pumpkin);
                }
                if(pumpkin.exploding || pumpkin.holding){
                    canvas.drawBitmap(ThanksgivingAttackMain.pumpkins_big_bitmap[pumpkin.PumpkinIndex], (int)pumpkin.x - ThanksgivingAttackMain.bSize/2, (int)pumpkin.y - ThanksgivingAttackMain.bSize/2, ThanksgivingAttackMain.paint);
                    HoldingNum++;
                }else{
                    canvas.drawBitmap(ThanksgivingAttackMain.pumpkins_small_bitmap[pumpkin.PumpkinIndex], (int)pumpkin.x - ThanksgivingAttackMain.bSize/8, (int)pumpkin.y - ThanksgivingAttackMain.bSize/8, ThanksgivingAttackMain.paint);
                }
            }
        // A failed level restarts only when no explosion is on screen and all turns are used, so
        // the last chain reaction finishes first.
        if (HoldingNum == 0){
            if (ThanksgivingAttackMain.steps>=ThanksgivingAttackMain.MaxSteps){
                //out of steps - failed, restart the level
                ThanksgivingAttackMain.LoadLevel();
            }
        }
        //if kill them all - win
        if (ThanksgivingAttackMain.NumberEnemies <=0) {
            // This runs after the failure test. A reset there refills NumberEnemies, so the
            // failure restart and the level advance never both happen in one frame.
            ThanksgivingAttackMain.Move2NextLevel();
        }
        String status = "Enemies: " + Integer.toString(ThanksgivingAttackMain.NumberEnemies)+" Steps: "+Integer.toString(ThanksgivingAttackMain.steps)+" Level: "+Integer.toString(ThanksgivingAttackMain.CurLevel);
        canvas.drawText(status, 0, ThanksgivingAttackMain.Y_Start-3, ThanksgivingAttackMain.mPaint);
    }


    /**
     * Each finger lift while turns remain drops a special explosion at the touch point and uses
     * one turn. The lock keeps the list from changing while run() iterates over it.
     */
    public void onTouch(int action,int x, int y) {
        synchronized (mSurfaceHolder) {
            if (ThanksgivingAttackMain.steps<ThanksgivingAttackMain.MaxSteps) {
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        ThanksgivingAttackObj pumpkin = new ThanksgivingAttackObj();
                        pumpkin.x = x;
                        pumpkin.y = y;
                        pumpkin.explode();
                        pumpkin.special = true;
                        mPumpkins.add(pumpkin);
                        ThanksgivingAttackMain.steps++;
                        break;
                }
            }
        }
    }

}
