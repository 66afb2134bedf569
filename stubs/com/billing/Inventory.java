// Stand-in for the Play billing helper's inventory (billing service, not rebuilt here): the
// details and purchases of the products asked for.
package com.billing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Inventory {
    private final Map<String, SkuDetails> details = new HashMap<>();
    private final Set<String> purchases = new HashSet<>();

    void add(String sku, boolean purchased) {
        details.put(sku, new SkuDetails());
        if (purchased) {
            purchases.add(sku);
        }
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.contains(sku);
    }
}
