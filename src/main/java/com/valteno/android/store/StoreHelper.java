package com.valteno.android.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import unnamed.StoreFetchedEvent;
import unnamed.StoreLoadedEvent;

/**
 * The app's store: products named by the config's feature packs, their details and the user's
 * purchases. It stands in for the Google Play billing service, which this build has no way to
 * reach: setup reports billing as unavailable, so no product can be bought and the user owns
 * nothing (the purchase checks stay in force).
 */
public class StoreHelper {

    private final Context context;
    private final String publicKey;
    private final WdtStoreInventory inventory = new WdtStoreInventory();
    private final List<String> productIds = new ArrayList<>();
    private String packageName;
    private boolean billingAvailable;
    private StoreError lastError;

    public StoreHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.publicKey = base64PublicKey;
    }

    /** Connects to the billing service; there is none here, so the store stays unavailable. */
    public void startSetup() {
        billingAvailable = false;
        lastError = new StoreError(StoreError.BILLING_UNAVAILABLE, "In-app billing is not available on this device.");
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /** Asks the billing service for the products' details and the owned purchases. */
    public void queryProducts(OkHttpClient httpClient, Object listener, List<String> featureNames) {
        productIds.clear();
        if (featureNames != null) {
            productIds.addAll(featureNames);
        }
        StoreFetchedEvent.publish(null);
    }

    public void restore() {
        queryProducts(null, null, new ArrayList<>(productIds));
    }

    /** The Play product id of a feature pack: ".prod.x" belongs to the app's package. */
    public String getSku(String featureName) {
        return featureName != null && featureName.startsWith(".") && packageName != null
                ? packageName + featureName : featureName;
    }

    public SkuDetails getSkuDetails(String featureName) {
        return inventory.getSkuDetails(getSku(featureName));
    }

    public boolean isPurchasable(String sku) {
        return billingAvailable && inventory.hasSkuDetails(sku) && !inventory.hasPurchase(sku);
    }

    public boolean isPurchased(String productId) {
        return inventory.hasPurchase(productId) || inventory.hasPurchase(getSku(productId));
    }

    public void purchase(Activity activity, String sku, int requestCode) {
        if (!billingAvailable) {
            StoreLoadedEvent.publish(lastError);
        }
    }

    /** A purchase flow's result; none can be pending without the billing service. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public StoreError getLastError() {
        return lastError;
    }
}
