/*
 * Holds the display fields and purchasability of one store product. The constructor fills them
 * either with fixed test data, for skus starting with android.test, or from the store's SkuDetails
 * obtained through FeatureManager. The static type strings are the prefixes WHTStoreFragment
 * compares against in click tags.
 */
package com.valteno.android.whitelabel.store;

import com.valteno.android.store.SkuDetails;
import com.valteno.android.store.StoreHelper;
import com.valteno.android.whitelabel.managers.FeatureManager;

public class ProductInfo {

	// Type field for product blocks
	// Used to determine how to execute onClick actions
	public static String CUSTOM_TYPE = "custom";
	public static String PAGE_TYPE = "page";
	public static String STORE_TYPE = "store";
	public static String PURCHASE_TYPE = "storePurchase";

	private boolean isTestProduct;

	private String title;
	private String description;
	private String price;
	private boolean purchasable;
	private String sku;

	public ProductInfo(String sku) {
		// The store lookup runs only when the sku is not a test sku.
		if (!loadTestProduct(sku)) {
			loadStoreProduct(sku);
		}
	}

	private boolean loadTestProduct(String sku) {
		isTestProduct = sku.startsWith("android.test");
		// Test skus get filled with dummy data
		if (isTestProduct) {
			title = "This is a test...";
			description = String.format("test inapp purchase with sku = %s", sku);
			price = "$0.99";
			this.sku = sku;
			purchasable = false;
		}
		return isTestProduct;
	}

	private void loadStoreProduct(String sku) {
		FeatureManager featureManager = FeatureManager.getInstance();
		StoreHelper store = featureManager.getStore();
		SkuDetails skuDetails = store.getSkuDetails(sku);
		// With no details from the store, every field stays null and purchasable stays false.
		if (skuDetails != null) {
			title = skuDetails.getTitle();
			description = skuDetails.getDescription();
			price = skuDetails.getPrice();
			// The store may map the given sku, and purchasability is checked on the mapped value.
			this.sku = store.getSku(sku);
			purchasable = store.isPurchasable(this.sku);
			FeatureManager.getInstance();
			// the essentials pack is handled by the feature manager
			if (".prod.essentialspack".equals(sku)) {
				// Compared with the sku as passed in: an essentials pack that is already bought is
				// shown but not purchasable.
				purchasable = purchasable && !FeatureManager.getInstance().isEssentialsPurchased();
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	public boolean isPurchasable() {
		return purchasable;
	}
}
