// Stand-in for Google Mobile Ads' ad sizes (ad service, not rebuilt here).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
