// Stand-in for a Batch SDK offer (ad and push service, not rebuilt here): the stand-in never makes
// one; a test builds it and hands it to the listener.
package com.batch.android;

public class Offer {
    private final String reference;
    private final boolean features;

    public Offer(String reference, boolean features) {
        this.reference = reference;
        this.features = features;
    }

    public boolean hasFeatures() {
        return features;
    }

    public String getOfferReference() {
        return reference;
    }
}
