// Stand-in for Heyzap's HeyzapAds (not served by Maven Central): no interstitial is ever shown, so Back is never taken by one.
package com.heyzap.sdk.ads;

public final class HeyzapAds {
    public static boolean onBackPressed() { return false; }
}
