// Stand-in for the AppsFlyer ad-attribution SDK (ad service, not rebuilt here): it reports nothing.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    public static void sendTracking(Context context) {
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
    }

    public static void setCurrencyCode(String currencyCode) {
    }
}
