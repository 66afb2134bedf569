// Stand-in for the Batch SDK (ad and push service), which is not rebuilt here: the lifecycle calls
// do nothing and no offer is ever redeemed by the stand-in; only a test's own call hands an Offer
// to a BatchUnlockListener.
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

public final class Batch {
    private Batch() {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static final class Unlock {
        private Unlock() {
        }

        /**
         * The listener is dropped; Batch would keep it and call it.
         */
        public static void setUnlockListener(BatchUnlockListener unlockListener) {
        }
    }
}
