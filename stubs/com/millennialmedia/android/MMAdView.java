// Stand-in for Millennial Media's MMAdView (not served by Maven Central): a plain grey box of the size it is given.
package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class MMAdView extends TextView {
    public MMAdView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
        setText("Ad");
    }

    public void setApid(String apid) { }

    public void setMMRequest(MMRequest request) { }

    public void getAd() { setVisibility(VISIBLE); }
}
