// Stand-in for Google Mobile Ads' AdSize (not served by Maven Central): the two sizes the code names.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
}
