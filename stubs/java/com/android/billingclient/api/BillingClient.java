// Stand-in for Google Play Billing. The stand-in store lists no products and owns no purchases until a
// test or the host calls addProduct; a purchase flow ends USER_CANCELED (unpaid) unless a test has
// called approvePurchase for that sku, which pays the next flow of it once. Paid purchases stay owned
// for the process, as on a Play account. Asynchronous answers arrive on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
    }

    private static final Map<String, SkuDetails> products = new HashMap<>();
    private static final List<String> approved = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test and host hook: lists a product (skuType "inapp" or "subs") in the stand-in store. */
    public static synchronized void addProduct(String sku, String skuType, String price) {
        try {
            products.put(sku, new SkuDetails(new JSONObject().put("productId", sku).put("type", skuType)
                    .put("price", price).put("title", sku).toString()));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test hook: the next purchase flow of sku is paid. */
    public static synchronized void approvePurchase(String sku) {
        approved.add(sku);
    }

    /** Test hook: drops products, approvals and owned purchases. */
    public static synchronized void reset() {
        products.clear();
        approved.clear();
        owned.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skusList) {
                SkuDetails details = products.get(sku);
                if (details != null && details.getType().equals(params.skuType)) {
                    found.add(details);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase p : owned) {
                if (products.get(p.getSku()).getType().equals(skuType)) {
                    list.add(p);
                }
            }
        }
        return new Purchase.PurchasesResult(list);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.skuDetails.getSku();
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (!products.containsKey(sku)) {
                return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase");
            }
            if (approved.remove(sku)) {
                try {
                    purchase = new Purchase(new JSONObject()
                            .put("orderId", "GPA.STANDIN-" + UUID.randomUUID())
                            .put("productId", sku)
                            .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseToken", UUID.randomUUID().toString())
                            .toString());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                for (int i = owned.size() - 1; i >= 0; i--) {
                    if (owned.get(i).getSku().equals(params.oldSku)) {
                        owned.remove(i);
                    }
                }
                owned.add(purchase);
            }
        }
        final Purchase paid = purchase;
        post(new Runnable() {
            @Override
            public void run() {
                if (paid != null) {
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(paid);
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
