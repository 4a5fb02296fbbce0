/*
 * Puts a purchase of the essentials pack straight into StoreHelper's private inventory by
 * reflection. It then publishes StoreFetchedEvent with null so that code listening for a finished
 * store fetch sees the new inventory.
 */
package com.valteno.android.whitelabel.store;

import com.valteno.android.store.Purchase;
import com.valteno.android.store.StoreHelper;
import com.valteno.android.whitelabel.managers.FeatureManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import unnamed.StoreFetchedEvent;

/**
 * Test-only: makes the billing stand-in report the essentials pack as bought.
 */
public class TestPurchases {

    public static void ownEssentialsPack() throws Exception {
        StoreHelper store = FeatureManager.getInstance().getStore();
        Field inventory = StoreHelper.class.getDeclaredField("inventory");
        inventory.setAccessible(true);
        // addPurchase is looked up on the field's declared type, so it must be declared there
        // rather than inherited.
        Method add = inventory.getType().getDeclaredMethod("addPurchase", Purchase.class);
        add.setAccessible(true);
        add.invoke(inventory.get(store), new Purchase("{\"productId\":\".prod.essentialspack\"}"));
        // Publishing comes after the purchase is added, so any reader of the event finds it
        // already in the inventory.
        StoreFetchedEvent.publish(null);
    }
}
