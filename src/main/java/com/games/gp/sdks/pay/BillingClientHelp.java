package com.games.gp.sdks.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks._Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Wrapper over Google Play Billing for GooglePay. Calls are made on the main thread; results come
 * back through the _Callback given.
 */
public class BillingClientHelp implements PurchasesUpdatedListener {
    private final Activity mActivity;
    private final BillingClient mClient;
    private final HashMap<String, SkuDetails> mSkuDetails = new HashMap<>();
    /** Skus seen as subscriptions in the owned purchases. */
    private final HashSet<String> mSubsSkus = new HashSet<>();
    /** The purchase flow running now; its callback is answered once. */
    private String mPurchaseSku = null;
    private _Callback mPurchaseCallback = null;

    /**
     * The public key is accepted for the signature check of purchases, which this wrapper does
     * not make.
     */
    public BillingClientHelp(Activity activity, String base64PublicKey) {
        mActivity = activity;
        // This object receives every purchase update through onPurchasesUpdated.
        mClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    /**
     * Connects to billing; the callback gets true once the connection is set up, else false.
     */
    public void dealInit(final _Callback callback) {
        mClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.i("billing setup " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                // Only OK counts as ready. A disconnect is only logged, and nothing in this class
                // reconnects.
                callback.OnResult(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.e("billing service disconnected");
            }
        });
    }

    /**
     * Looks up the products given to Payment.setProducts and caches each one's details JSON in
     * Payment.cacheChargeDetail.
     */
    public void querySkuDetails() {
        // The two queries run independently, and details from either go into the same cache.
        querySkuDetails(BillingClient.SkuType.INAPP, Payment.getAllNormalProducts(), null);
        querySkuDetails(BillingClient.SkuType.SUBS, Payment.getAllMonthProducts(), null);
    }

    private void querySkuDetails(String skuType, String[] skus, final Runnable done) {
        // With nothing to query no request is made and done is not run.
        if (skus == null || skus.length == 0) {
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Arrays.asList(skus)).setType(skuType).build();
        mClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // On error the list may be null, yet done still runs, so a waiting purchase gets
                // its answer through the missing-details path.
                if (skuDetailsList != null) {
                    for (SkuDetails details : skuDetailsList) {
                        mSkuDetails.put(details.getSku(), details);
                        Payment.cacheChargeDetail(details.getSku(), details.getOriginalJson());
                    }
                }
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    /**
     * The callback gets the owned purchases, in-app and subscriptions, as a List of Purchase.
     */
    public void queryPurchases(_Callback callback) {
        List<Purchase> all = new ArrayList<>();
        // In-app purchases come first in the list, then subscriptions.
        List<Purchase> inapp = mClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
        if (inapp != null) {
            all.addAll(inapp);
        }
        List<Purchase> subs = mClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
        if (subs != null) {
            for (Purchase p : subs) {
                // Owned subscriptions are remembered, so isSubsSku knows them even when they are
                // not listed as month products.
                mSubsSkus.add(p.getSku());
                all.add(p);
            }
        }
        callback.OnResult(all);
    }

    public boolean isSubsSku(String sku) {
        String[] month = Payment.getAllMonthProducts();
        // A sku counts as a subscription when it is owned as one or listed in the month products.
        return mSubsSkus.contains(sku) || (month != null && Arrays.asList(month).contains(sku));
    }

    /**
     * Buys sku, replacing the subscription oldSku when it is not null. The callback gets the
     * Purchase, or null when the flow is cancelled or fails.
     */
    public void initiatePurchaseFlow(final String sku, final String oldSku, final _Callback callback) {
        if (mSkuDetails.containsKey(sku)) {
            launchPurchaseFlow(sku, oldSku, callback);
            return;
        }
        // Products may be set after init, so details missing here are looked up first.
        String skuType = (oldSku != null || isSubsSku(sku)) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        querySkuDetails(skuType, new String[]{sku}, new Runnable() {
            @Override
            public void run() {
                launchPurchaseFlow(sku, oldSku, callback);
            }
        });
    }

    private void launchPurchaseFlow(String sku, String oldSku, _Callback callback) {
        // Only one flow is tracked; a new one replaces the sku and callback of an earlier one.
        mPurchaseSku = sku;
        mPurchaseCallback = callback;
        // If the details are still missing after the lookup, the callback gets null.
        if (!mSkuDetails.containsKey(sku)) {
            Logger.e("no product details for " + sku);
            finishPurchase(null);
            return;
        }
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(mSkuDetails.get(sku));
        if (oldSku != null) {
            builder.setOldSku(oldSku);
        }
        BillingResult result = mClient.launchBillingFlow(mActivity, builder.build());
        // A flow that fails to start is answered here; one that starts is answered in
        // onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Logger.e("launchBillingFlow " + result.getResponseCode() + " " + result.getDebugMessage());
            finishPurchase(null);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Logger.i("onPurchasesUpdated " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        Purchase found = null;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase p : purchases) {
                // Only a PURCHASED purchase of the awaited sku counts, so a pending one answers
                // null. If several match, the last one wins.
                if (p.getSku().equals(mPurchaseSku) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    found = p;
                }
            }
        }
        // Every update answers the tracked callback, with null for cancels and errors; updates
        // with no flow running reach no callback.
        finishPurchase(found);
    }

    private void finishPurchase(Purchase purchase) {
        // The fields are cleared before the call, so a flow started inside the callback stays
        // tracked.
        _Callback callback = mPurchaseCallback;
        mPurchaseSku = null;
        mPurchaseCallback = null;
        if (callback != null) {
            callback.OnResult(purchase);
        }
    }
}
