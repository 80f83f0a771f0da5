/*
 * Shows the figures of whichever book PumpkinMain.selectedBook names as a grid of square previews,
 * falling back to the pumpkin figures for any other value. The adapter maps each grid position to
 * the same index in a figures list and a parallel previews list. A tap hands that position to the
 * pumpkin screen's view, then closes the grid. A cell is a quarter of the screen width, so a
 * 1080-pixel-wide screen gives 270-pixel cells.
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bradezo.gamespack.pumpkin.PumpkinMain;
import com.bradezo.gamespack.pumpkin.PumpkinView;

import java.util.List;

import n3.DisplayUtil;

import r3.LayoutIds;
import r3.ViewIds;

/**
 * Grid of the figures of the book PumpkinMain.selectedBook. A tap adds that figure to the pumpkin
 * screen's PumpkinView (PumpkinMain.viewHolder, set on this same UI thread) and closes the grid.
 */
public class choose_book extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.chooseBook);

        // These are raw lists of Integer resource ids, and previews is read at every position that
        // figures has, so the two lists are index-aligned.
        final List figures;
        final List previews;
        switch (PumpkinMain.selectedBook) {
            case rot:
                figures = PumpkinMain.rotIds;
                previews = PumpkinMain.prRotIds;
                break;
            case nos:
                figures = PumpkinMain.nosIds;
                previews = PumpkinMain.prNosIds;
                break;
            case glaza:
                figures = PumpkinMain.glazaIds;
                previews = PumpkinMain.prGlazaIds;
                break;
            // Any other value of selectedBook shows the pumpkin figures.
            default:
                figures = PumpkinMain.pumpkinIds;
                previews = PumpkinMain.prPumpkinIds;
                break;
        }
        // a cell is a quarter of the screen width
        final int size = DisplayUtil.getMetrics(getWindowManager()).widthPixels / 4;

        GridView gridView = (GridView) findViewById(ViewIds.gridView);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return figures.size();
            }

            @Override
            public Object getItem(int position) {
                // The item is just its position, and the click listener below also works from the
                // position.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell already has its size and scale type, so only its picture is set
                // again.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(choose_book.this);
                    imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                // a figure without a pr_ preview (0) shows itself
                int preview = (Integer) previews.get(position);
                imageView.setImageResource(preview != 0 ? preview : (Integer) figures.get(position));
                return imageView;
            }
        });

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // get() may give no view, and then the tap only closes the grid.
            PumpkinView pumpkinView = (PumpkinView) PumpkinMain.viewHolder.get();
            if (pumpkinView != null)
                pumpkinView.addItem(position);
            // The grid closes after every tap, whether or not a figure was added.
            finish();
        });
    }
}
