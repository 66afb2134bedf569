// Stand-in for the Play in-app billing helper (billing service, not rebuilt here). Setup succeeds
// at once; the inventory lists the products asked for, owned only where the billing stand-in says
// so (never, unless a test's own call set it); no purchase flow is started here, so no activity
// result is its own.
package com.billing;

import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;

import java.util.List;

public class IabHelper {
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    /**
     * Unlike IabHelper, which queries on another thread, this calls the listener before returning.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        for (String sku : skus) {
            inventory.add(sku, IInAppBillingService.Stub.isOwned(sku));
        }
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }
}
