package com.valteno.android.whitelabel.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.whitelabel.managers.FeatureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void theStoreListsThePackButNothingCanBeBoughtWithoutBilling() {
        WHTStoreActivity activity = Robolectric.buildActivity(WHTStoreActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());

        Button buy = (Button) findButton(pager);
        assertFalse(buy.isEnabled());
        assertTrue(buy.getTag().toString().startsWith(ProductInfo.STORE_TYPE + ":"));
        FeatureManager.getInstance().getStore().purchase(activity, ".prod.essentialspack", 10002);
        ShadowLooper.idleMainLooper();
        assertEquals("In-app billing is not available on this device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void featuresComeFromTheFreePackUntilAPackIsOwned() throws Exception {
        FeatureManager features = FeatureManager.getInstance();
        assertEquals(3, features.getNumLocations());
        assertFalse(features.isAllAlerts());
        assertFalse(features.isHideAds());
        assertTrue(features.isFeatureEnabled(FeatureManager.Feature.ALL_ALERTS));

        TestPurchases.ownEssentialsPack();
        ShadowLooper.idleMainLooper();

        assertTrue(features.isEssentialsPurchased());
        assertEquals(10, features.getNumLocations());
        assertTrue(features.isAllAlerts());
        assertTrue(features.isHideAds());
        assertTrue(features.isEnabled(FeatureManager.Feature.LIGHTNING));
        assertFalse(features.isFeatureEnabled(FeatureManager.Feature.ALL_ALERTS));
    }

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
