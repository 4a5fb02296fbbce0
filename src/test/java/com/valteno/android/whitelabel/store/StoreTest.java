/*
 * Exercises the store activity and FeatureManager under the PlayStore application. The first test
 * reads the single pack page and presses buy. It then sends a purchase result with an unverifiable
 * signature through onActivityResult and checks that nothing is granted. The second test uses
 * TestPurchases to put the essentials pack in the inventory and checks that the feature limits
 * change from the free values to the pack's values. Toast text is read after idling the main
 * looper.
 */
package com.valteno.android.whitelabel.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Button;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.host.PlayStore;
import com.valteno.android.whitelabel.managers.FeatureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = PlayStore.class)
public class StoreTest {

    @Test
    public void theStoreShowsThePacksTitleAndPriceAndABuyIsRefusedAndNothingIsOwned() {
        WHTStoreActivity activity = Robolectric.buildActivity(WHTStoreActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.pager);
        // One page in the pager means one pack is on offer.
        assertEquals(1, pager.getAdapter().getCount());

        Button buy = (Button) findButton(pager);
        // The pack title is taken as the first child of the button's parent, so this depends on
        // the page layout's child order.
        assertEquals("Essentials Pack", ((TextView) ((ViewGroup) buy.getParent()).getChildAt(0)).getText().toString());
        assertEquals("Buy $2.99", buy.getText().toString());
        buy.performClick();
        ShadowLooper.idleMainLooper();
        // The refused buy shows up only as this toast text.
        assertEquals("This product can't be bought now.", ShadowToast.getTextOfLatestToast());

        // Restore finds nothing, and a purchase result that the Play Store did not sign is not kept.
        FeatureManager.getInstance().getStore().restore();
        // The product ID is the app's package name followed by ".prod.essentialspack".
        shadowOf(activity).callOnActivityResult(10002, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + activity.getPackageName() + ".prod.essentialspack\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk"));
        ShadowLooper.idleMainLooper();
        assertEquals("The purchase could not be verified.", ShadowToast.getTextOfLatestToast());
        assertFalse(FeatureManager.getInstance().isEssentialsPurchased());
        // The limit stays at 3, the same as before any purchase.
        assertEquals(3, FeatureManager.getInstance().getNumLocations());
    }

    @Test
    public void featuresComeFromTheFreePackUntilAPackIsOwned() throws Exception {
        FeatureManager features = FeatureManager.getInstance();
        assertEquals(3, features.getNumLocations());
        assertFalse(features.isAllAlerts());
        assertFalse(features.isHideAds());
        // isAllAlerts and isFeatureEnabled(ALL_ALERTS) answer differently here, and both flip once
        // the pack is owned, so the test pins each of them.
        assertTrue(features.isFeatureEnabled(FeatureManager.Feature.ALL_ALERTS));

        TestPurchases.ownEssentialsPack();
        ShadowLooper.idleMainLooper();

        assertTrue(features.isEssentialsPurchased());
        // With the pack, the location limit rises from 3 to 10.
        assertEquals(10, features.getNumLocations());
        assertTrue(features.isAllAlerts());
        assertTrue(features.isHideAds());
        assertTrue(features.isEnabled(FeatureManager.Feature.LIGHTNING));
        assertFalse(features.isFeatureEnabled(FeatureManager.Feature.ALL_ALERTS));
    }

    /**
     * Searches depth-first and returns the first Button in child order, or null if the tree has
     * none; on the pager this finds the button on the first page.
     */
    private static View findButton(View view) {
        if (view instanceof Button) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
