// Stand-in for Google Mobile Ads' AdRequest (not served by Maven Central): a request with nothing to send.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public Builder tagForChildDirectedTreatment(boolean childDirected) { return this; }

        public AdRequest build() { return new AdRequest(); }
    }
}
