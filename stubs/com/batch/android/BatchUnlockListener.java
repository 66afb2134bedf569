// Stand-in for the Batch SDK's unlock callback (ad and push service, not rebuilt here).
package com.batch.android;

public interface BatchUnlockListener {
    void onRedeemAutomaticOffer(Offer offer);
}
