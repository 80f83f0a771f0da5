// Stand-in for Google Mobile Ads' AdView (not served by Maven Central): a plain grey box where the banner would be.
// No ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
        setText("Ad");
    }

    public void setAdSize(AdSize adSize) { }

    public void setAdUnitId(String adUnitId) { }

    public void loadAd(AdRequest request) { setVisibility(VISIBLE); }

    public void pause() { }

    public void resume() { }

    public void destroy() { setVisibility(GONE); }
}
