// Stand-in for the Play Store's in-app billing service (billing service, not rebuilt here). It
// answers unpaid: a buy request is refused as billing unavailable and nothing is owned, unless a
// test's own call to Stub.setOwned marks a product as bought.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public interface IInAppBillingService {
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub implements IInAppBillingService {
        private static final int BILLING_UNAVAILABLE = 3;
        private static final Set<String> owned = new LinkedHashSet<>();

        public static void setOwned(String sku, boolean isOwned) {
            if (isOwned) {
                owned.add(sku);
            } else {
                owned.remove(sku);
            }
        }

        public static boolean isOwned(String sku) {
            return owned.contains(sku);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            return new Stub() {
                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                    Bundle answer = new Bundle();
                    // Every buy request is refused here, whereas the Play service returns a buy
                    // intent when billing works.
                    answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
                    return answer;
                }

                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    ArrayList<String> skus = new ArrayList<>(owned);
                    ArrayList<String> data = new ArrayList<>();
                    for (String sku : skus) {
                        data.add("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + packageName + "." + sku
                                + "\",\"developerPayload\":\"\"}");
                    }
                    Bundle answer = new Bundle();
                    answer.putInt("RESPONSE_CODE", 0);
                    // Unlike the Play service, no INAPP_DATA_SIGNATURE_LIST comes with these
                    // purchases.
                    answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                    answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                    return answer;
                }
            };
        }
    }
}
