/*
 * Caches SKU details and purchases in two maps keyed by product id. The maps are filled through
 * the package-private add methods and read through the public getters and checks.
 */
package com.valteno.android.store;

import com.valteno.android.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class WdtStoreInventory {
    
    private Map<String, SkuDetails> skuDetailsMap;
    
    private Map<String, Purchase> purchaseMap;
    
    WdtStoreInventory() {
        LogUtils.debug("constructing new WDTStoreInventory");
        this.skuDetailsMap = new HashMap<String, SkuDetails>();
        this.purchaseMap = new HashMap<String, Purchase>();
    }
    
    /**
     * Returns null when no details were added under this id.
     */
    public SkuDetails getSkuDetails(String productId) {
        LogUtils.debug("getSkuDetails - " + productId + ", size: " + this.skuDetailsMap.size());
        return this.skuDetailsMap.get(productId);
    }
    
    public boolean hasPurchase(String productId) {
        return this.purchaseMap.containsKey(productId);
    }
    
    public boolean hasSkuDetails(String sku) {
        return this.skuDetailsMap.containsKey(sku);
    }
    
    /**
     * The first entry for a product id wins, so a later one with the same id is ignored rather
     * than replacing it.
     */
    void addSkuDetails(SkuDetails skuDetails) {
        if(!this.hasSkuDetails(skuDetails.getProductId())) {
            LogUtils.debug("addSkuDetails - " + skuDetails.getProductId());
            this.skuDetailsMap.put(skuDetails.getProductId(), skuDetails);
        }
    }
    
    /**
     * Like addSkuDetails, this keeps only the first purchase for each product id.
     */
    void addPurchase(Purchase purchase) {
        if(!this.hasPurchase(purchase.getProductId())) {
            LogUtils.debug("addPurchase - " + purchase.getProductId());
            this.purchaseMap.put(purchase.getProductId(), purchase);
        }
    }
}
