// Stand-in for the Play billing helper's product details (billing service, not rebuilt here): the
// stand-in store has no price list, so price and currency are empty.
package com.billing;

public class SkuDetails {
    public String getPrice() {
        return "";
    }

    public String getCurrencyCode() {
        return "";
    }
}
