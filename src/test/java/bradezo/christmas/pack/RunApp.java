/*
 * Drives the whole app inside one Robolectric test. It keeps a stack of activity controllers that
 * mirrors the back stack, runs each scripted step, follows the activities that step started or
 * finished, then prints the top screen and saves it as an image. The order is always tap, then
 * follow, then show. A SurfaceView shadow supplies bitmap-backed holders, and each shown
 * SurfaceView gets its surface callbacks fired once, so games that draw from their own threads
 * still appear in the screenshots.
 */
package bradezo.christmas.pack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The README's start command: launches Open as Android would, follows the activities it starts,
 * then taps what -Dtaps names, one after the other (comma separated): a view id name
 * ("memory_button"), "item:N" (the N-th cell of the screen's grid), "touch:X:Y" (a touch on the
 * screen at X,Y px), "drag:X:Y:X2:Y2" (a finger moved from X,Y to X2,Y2), "dialog:N" (button N of the dialog that shows: -1 yes, -2 no), "list:N" (item N of the dialog's list), "key:back" or
 * "wait:MS". After each step it prints the screen's activity and its visible buttons and texts,
 * and writes the screen as target/screen-STEP.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RunApp.ShownSurface.class)
public class RunApp {
    /**
     * The activity the last follow left on top; every tap and show acts on its window.
     */
    private Activity current;
    /**
     * The top controller is always current's; the ones below are paused and stopped until those
     * above them finish.
     */
    private final java.util.ArrayDeque<org.robolectric.android.controller.ActivityController<? extends Activity>> stack =
            new java.util.ArrayDeque<>();
    /**
     * Numbers both the printed steps and the screenshot files; only show advances it.
     */
    private int step;

    /**
     * SurfaceViews whose callbacks have already fired; show also paints their frames from here.
     */
    private final java.util.Set<View> surfaces = new java.util.HashSet<>();

    @Test
    public void run() throws Exception {
        // sounds play as short clips, as they would on a device
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0));
        // setup runs create, start and resume, as a launch would.
        stack.push(Robolectric.buildActivity(Open.class).setup());
        current = stack.peek().get();
        // Following before the first show means an activity that Open starts straight away is the
        // one "start" shows.
        follow();
        show("start");
        String taps = System.getProperty("taps", "");
        // An empty property gives no steps, so only the start screen is shown; each step is
        // trimmed, so spaces after commas are allowed.
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            tap(tap.trim());
            follow();
            show(tap.trim());
        }
    }

    private void tap(String tap) {
        View root = current.getWindow().getDecorView();
        if (tap.equals("key:back")) {
            current.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            current.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else if (tap.startsWith("wait:")) {
            // the games' own timers run on real time, the views' on the looper's clock
            long ms = Long.parseLong(tap.substring(5));
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the interruption is not lost.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        } else if (tap.startsWith("list:")) {
            // A dialog must be showing; the latest one recorded is assumed to be an AlertDialog.
            android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            int item = Integer.parseInt(tap.substring(5));
            // The item's view comes from the list's adapter, and the position doubles as the row
            // id.
            dialog.getListView().performItemClick(dialog.getListView().getAdapter().getView(item, null, dialog.getListView()), item, item);
        } else if (tap.startsWith("dialog:")) {
            android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            // The number goes straight to getButton, which takes the DialogInterface BUTTON
            // constants, so -3 reaches the neutral button.
            dialog.getButton(Integer.parseInt(tap.substring(7))).performClick();
        } else if (tap.startsWith("item:")) {
            // The first AdapterView found depth-first is the one used.
            AdapterView<?> grid = find(root, AdapterView.class);
            int position = Integer.parseInt(tap.substring(5));
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        } else if (tap.startsWith("touch:") || tap.startsWith("drag:")) {
            // "touch:10:20" splits into three parts, so toX and toY fall back to x and y and a
            // touch becomes a drag of zero length.
            String[] at = tap.split(":");
            long now = SystemClock.uptimeMillis();
            float x = Float.parseFloat(at[1]), y = Float.parseFloat(at[2]);
            float toX = at.length > 3 ? Float.parseFloat(at[3]) : x, toY = at.length > 4 ? Float.parseFloat(at[4]) : y;
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            // Ten moves, 10 ms apart, each going a tenth of the way: drag:0:0:100:0 sends x = 10,
            // 20, ..., 100, and UP follows at 150 ms.
            for (int i = 1; i <= 10; i++) {
                root.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y + (toY - y) * i / 10, 0));
            }
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, toX, toY, 0));
        } else {
            // Any other step is taken as an id name in the app's package, which must be on the
            // current screen.
            int id = current.getResources().getIdentifier(tap, "id", current.getPackageName());
            current.findViewById(id).performClick();
        }
        // On Robolectric's clock this moves scheduled time forward by 1.1 s; idle then runs the
        // delayed work the step set off.
        SystemClock.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Goes on to the activity the current one started, or back to the one below it when it
     * finished, as Android would show them.
     */
    private void follow() throws Exception {
        // Runs pending posts first, so activities they start are recorded before the loop checks
        // for them.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // The loop goes on while a start is recorded or a finishing activity has another below it;
        // a finishing bottom activity stays current.
        while ((next = shadowOf(current).getNextStartedActivity()) != null || (current.isFinishing() && stack.size() > 1)) {
            // An intent without a component goes to another app; it is only printed, and the loop
            // reads the next recorded start.
            if (next != null && next.getComponent() == null) {
                System.out.println("    sent to another app: " + next + " " + next.getExtras());
                continue;
            }
            if (next != null) {
                // The intent is passed to the new controller, so its extras reach the started
                // activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                if (!current.isFinishing()) stack.peek().pause().stop();
                stack.push(Robolectric.buildActivity(type, next).setup());
            } else {
                stack.pop().pause().stop().destroy();
                while (stack.size() > 1 && stack.peek().get().isFinishing()) stack.pop().destroy();
                // The calls Android makes when a stopped activity comes back to the front.
                stack.peek().restart().start().resume();
            }
            current = stack.peek().get();
            // The new activity's posted work runs here and may start yet another activity, which
            // the next loop test picks up.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the screen that ends up on top has its surfaces created.
        createSurfaces(current.getWindow().getDecorView());
    }

    /** The system creates a shown SurfaceView's surface; Robolectric does not, so this does. */
    private void createSurfaces(View view) {
        // Only shown views are handled, and add returns false for a view already handled, so
        // callbacks fire once per view.
        if (view instanceof android.view.SurfaceView && view.isShown() && surfaces.add(view)) {
            android.view.SurfaceHolder holder = ((android.view.SurfaceView) view).getHolder();
            // getFakeSurfaceHolder is overridden below to return this view's Holder, so these are
            // the callbacks the app registered on it.
            for (android.view.SurfaceHolder.Callback callback : shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
                // Reports the view's laid-out size as the surface size.
                callback.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) createSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    private void show(String what) throws Exception {
        // the screen as it stands once its opening animations are over
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        View root = current.getWindow().getDecorView();
        // Clears view animations so the drawing shows views at rest.
        endAnimations(root);
        StringBuilder out = new StringBuilder();
        list(root, out);
        System.out.println("[" + (step) + "] " + what + " -> " + current.getClass().getName()
                + (current.isFinishing() ? " (finishing)" : "") + "\n" + out);
        // The latest dialog may already be dismissed, hence the isShowing check.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("    dialog showing");
        }
        // createBitmap rejects a zero width or height, so a window not laid out still gets a 1 by
        // 1 image.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        // root.draw does not include surface contents, so each shown surface's frame is painted at
        // its window position; getRootView keeps out surfaces of other activities still held in
        // the set.
        for (View view : surfaces) {
            if (view.isShown() && view.getRootView() == root) {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                ((ShownSurface.Holder) ((android.view.SurfaceView) view).getHolder()).draw(canvas, at[0], at[1]);
            }
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View box = dialog.getWindow().getDecorView();
            // Centres the dialog on the shot: for a 1080 px screen and an 800 px wide box, it
            // shifts 140 px right.
            canvas.translate((shot.getWidth() - box.getWidth()) / 2f, (shot.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        // step is read before it is incremented, so "start" is saved as screen-0.png, matching its
        // printed index; the target directory must already exist.
        try (FileOutputStream file = new FileOutputStream("target/screen-" + (step++) + ".png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }

    private static void list(View view, StringBuilder out) {
        // Invisible views are skipped along with their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() > 0 && (view.isClickable() || view instanceof TextView)) {
            String name;
            try {
                // Ids that have no resource entry throw, and are printed as a number instead.
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                name = "#" + view.getId();
            }
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
            out.append("    ").append(view.getClass().getSimpleName()).append(' ').append(name)
                    .append(text.length() > 0 ? " \"" + text + "\"" : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) list(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Depth-first search, counting the view itself; returns null when nothing matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The system's part for a SurfaceView: its holder hands out a canvas on a bitmap of the view's
     * size, at most 60 frames a second as a device's display takes them, and keeps the last frame
     * posted, which the screenshot shows where the view is.
     */
    @Implements(android.view.SurfaceView.class)
    public static class ShownSurface extends ShadowSurfaceView {
        /**
         * One holder per shadow, so getHolder and getFakeSurfaceHolder hand out the same object,
         * which show's cast relies on.
         */
        private final Holder holder = new Holder();

        /**
         * Replaces SurfaceView.getHolder itself, so the app draws into this Holder.
         */
        @Implementation
        @Override
        protected android.view.SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }

        /**
         * drawn is the buffer being painted and posted is the last finished frame; a post swaps
         * the two.
         */
        class Holder extends FakeSurfaceHolder {
            private Bitmap drawn, posted;
            /**
             * frames counts posts and is what draw waits on.
             */
            private long postedAt, frames;

            @Override
            public Canvas lockCanvas() {
                // Null, as from a surface that is not available, until the view has a size;
                // callers must skip the frame.
                if (realView.getWidth() == 0 || realView.getHeight() == 0) return null;
                // Keeps at least 16 ms between a post and the next lock: posting at 1000 and
                // locking at 1005 sleeps 11 ms.
                long wait = postedAt + 16 - System.currentTimeMillis();
                if (wait > 0) {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                // The game's drawing thread and show's thread both touch the buffers.
                synchronized (this) {
                    // A new buffer is made on first use and whenever the view's size changes.
                    if (drawn == null || drawn.getWidth() != realView.getWidth() || drawn.getHeight() != realView.getHeight()) {
                        drawn = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
                    }
                    return new Canvas(drawn);
                }
            }

            @Override
            public Canvas lockCanvas(android.graphics.Rect dirty) {
                return lockCanvas();
            }

            @Override
            public synchronized void unlockCanvasAndPost(Canvas canvas) {
                // After the first post the old front buffer is null, so the next lock allocates a
                // new one.
                Bitmap shown = posted;
                posted = drawn;
                drawn = shown;
                postedAt = System.currentTimeMillis();
                frames++;
                // Wakes a draw call waiting for new frames.
                notifyAll();
            }

            @Override
            public android.graphics.Rect getSurfaceFrame() {
                return new android.graphics.Rect(0, 0, realView.getWidth(), realView.getHeight());
            }

            /** Draws a frame begun after this call, the second one posted from now, waiting up to a second for it. */
            synchronized void draw(Canvas canvas, int x, int y) throws InterruptedException {
                // With frames at 7, it waits until 9; wait releases the monitor so posts can go
                // through, and after a second it draws whatever was last posted, or nothing.
                long until = System.currentTimeMillis() + 1000, frame = frames + 2;
                while (frames < frame && System.currentTimeMillis() < until) wait(Math.max(1, until - System.currentTimeMillis()));
                if (posted != null) canvas.drawBitmap(posted, x, y, null);
            }
        }
    }
}
