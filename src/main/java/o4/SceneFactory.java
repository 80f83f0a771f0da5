/*
 * The Sum game's page as a PageFragment. Its view is a GameView built in code, with columns and
 * rows taken from BoardSize.defaultSize.
 */
package o4;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradezo.gamespack.sum_game.GameView;

import q3.PageFragment;

/**
 * The Sum game's page: a board of the default size filling the page.
 */
public class SceneFactory extends PageFragment {

    /**
     * The arguments go through setArguments, so the framework can restore them when it recreates
     * the fragment.
     */
    public static SceneFactory newInstance(Bundle args) {
        SceneFactory page = new SceneFactory();
        page.setArguments(args);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout is inflated, and each call makes a fresh board: 5 columns by 6 rows with the
        // default size.
        return new GameView(getActivity(), BoardSize.defaultSize[0], BoardSize.defaultSize[1]);
    }
}
