package com.bradezo.gamespack.gomoku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import bradezo.christmas.pack.Open;
import r3.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class GomokuMainTest {

    @Test
    public void theFifthStoneInARowTappedOnTheBoardWinsATakenCellDoesNothing() {
        Robolectric.buildActivity(Open.class).setup();
        GomokuMain activity = Robolectric.buildActivity(GomokuMain.class).setup().get();
        GomokuView view = activity.findViewById(ViewIds.gomokuView);
        for (int col = 2; col <= 5; col++) {
            GomokuGame.setCell(col, 3, '\u0001');
        }

        tap(view, 4, 3);
        assertEquals(0, GomokuGame.lastCol);

        tap(view, 6, 3);
        assertEquals(1, GomokuGame.state);
        assertEquals(1, GomokuMain.soundToPlay);
        assertArrayEquals(new int[]{2, 3}, GomokuGame.winLine[0]);
        assertArrayEquals(new int[]{6, 3}, GomokuGame.winLine[4]);
    }

    @Test
    public void theShownBannerGoesWithTheGame() {
        Robolectric.buildActivity(Open.class).setup();
        ActivityController<GomokuMain> game = Robolectric.buildActivity(GomokuMain.class).setup();
        View banner = ((ViewGroup) game.get().findViewById(ViewIds.adContainer)).getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        game.pause().stop().destroy();
        assertEquals(View.GONE, banner.getVisibility());
    }

    private static void tap(GomokuView view, int col, int row) {
        int x = (col - 1) * GomokuMain.cellWidth + GomokuMain.cellWidth / 2;
        int y = (row - 1) * GomokuMain.cellHeight + GomokuMain.cellHeight / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
