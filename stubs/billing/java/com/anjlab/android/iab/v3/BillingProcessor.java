package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the in-app billing library: there is no store, so it always answers unpaid.
 * Initialising succeeds (posted to the main thread), every purchase fails with an error, and
 * isPurchased is false unless a test marked the product bought through setPurchasedForTest.
 */
public class BillingProcessor {
    /** Error code passed to onBillingError: billing is unavailable. */
    public static final int BILLING_UNAVAILABLE = 3;
    private static final Set<String> purchasedForTest = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IBillingHandler handler;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BillingProcessor.this.handler.onBillingInitialized();
            }
        });
    }

    /** Test hook only (the app never calls it): marks a product bought or not bought. */
    public static void setPurchasedForTest(String productId, boolean purchased) {
        if (purchased) purchasedForTest.add(productId);
        else purchasedForTest.remove(productId);
    }

    /**
     * True only after setPurchasedForTest; the real library answers from purchases it has cached
     * from the store.
     */
    public boolean isPurchased(String productId) {
        return purchasedForTest.contains(productId);
    }

    /**
     * Always fails: no purchase screen opens, and BILLING_UNAVAILABLE is posted instead of the
     * store purchase flow that the real library starts.
     */
    public boolean purchase(Activity activity, String productId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onBillingError(BILLING_UNAVAILABLE, null);
            }
        });
        return false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }
}
