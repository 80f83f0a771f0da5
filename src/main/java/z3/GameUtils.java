package z3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import java.util.Random;

import bradezo.christmas.pack.R;

/**
 * Helpers of the Mahjong game: tile pictures, dealing, the tile frame and its dialogs.
 */
public class GameUtils {
    /** Number of tile pictures; each is dealt four times. */
    public static final int tileTypeCount = 36;

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Fills order with four of each tile id in random order. Entries past tileTypeCount * 4 are
     * set to -4, empty.
     */
    public static void shuffleOrder(int[] order) {
        int count = Math.min(order.length, tileTypeCount * 4);
        for (int i = 0; i < order.length; i++) {
            order[i] = i < count ? i / 4 : -4;
        }
        Random random = new Random();
        for (int i = count - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = order[i];
            order[i] = order[j];
            order[j] = t;
        }
    }

    /**
     * A blank tile of (tileWidth + tileStep) x (tileHeight + tileStep). The face is the top right
     * tileWidth x tileHeight; the side wall fills the tileStep band left of and below it.
     */
    public static Bitmap createTileFrame(int tileWidth, int tileHeight, int tileStep) {
        Bitmap frame = Bitmap.createBitmap(tileWidth + tileStep, tileHeight + tileStep,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(frame);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Path wall = new Path();
        wall.moveTo(tileStep, 0);
        wall.lineTo(0, tileStep);
        wall.lineTo(0, tileHeight + tileStep);
        wall.lineTo(tileWidth, tileHeight + tileStep);
        wall.lineTo(tileWidth + tileStep, tileHeight);
        wall.lineTo(tileStep, tileHeight);
        wall.close();
        paint.setColor(0xff8c7853);
        c.drawPath(wall, paint);
        RectF face = new RectF(tileStep, 0, tileStep + tileWidth, tileHeight);
        float radius = tileStep / 2f;
        paint.setColor(0xfffff8e7);
        c.drawRoundRect(face, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff5a4a30);
        c.drawRoundRect(face, radius, radius, paint);
        return frame;
    }

    /**
     * With finished, the "level done" dialog: it cannot be dismissed, and OK runs listener. Else
     * the "no moves" question: Yes runs listener, No only closes it.
     */
    public static void showConfirmDialog(Activity activity, boolean finished,
            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
        if (finished) {
            dlg.setMessage(R.string.level_done_msg);
            dlg.setCancelable(false);
            dlg.setPositiveButton(R.string.ok, listener);
        } else {
            dlg.setMessage(R.string.no_moves_start_question);
            dlg.setPositiveButton(R.string.yes_msg, listener);
            dlg.setNegativeButton(R.string.no_msg, null);
        }
        dlg.create().show();
    }
}
