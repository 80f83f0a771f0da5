// Stand-in for Heyzap's BannerAdView (not served by Maven Central): a plain grey box where the banner would be.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

public class BannerAdView extends TextView {
    public BannerAdView(Activity activity) {
        super(activity);
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
        setText("Ad");
    }

    public void load() { setVisibility(VISIBLE); }

    public void destroy() { setVisibility(GONE); }
}
