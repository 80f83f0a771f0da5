package com.bradezo.gamespack.gomoku;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import r3.LayoutIds;
import r3.ViewIds;

/**
 * Provides the help for the game
 */
public class GomokuHelp extends Activity {

	// Data Members
	TextView helpView;

	/**
	 * Initializes this instance of GomokuHelp
	 * 
	 * @param icicle the saved instance state
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// create view from .xml file
		this.setContentView(LayoutIds.gomokuHelp);

		helpView = (TextView) findViewById(ViewIds.helpText);
		// Without a scrolling movement method a plain TextView cuts off help text longer than the
		// screen instead of letting it scroll.
		helpView.setMovementMethod(new ScrollingMovementMethod());

	}

}
