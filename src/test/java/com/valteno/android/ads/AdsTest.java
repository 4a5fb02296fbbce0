/*
 * Checks the banner slot on a page shown through MapTest. While ads are shown the slot holds an
 * AdView as its first child and is GONE, because the ad SDK returns no ad. Once TestPurchases
 * records the Essentials Pack as owned, a newly built activity's slot has no children at all.
 */
package com.valteno.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.cbcnm.iapp.sld.android.wral.R;
import com.garrotor.advert.AdView;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.fragments.map.MapTest;
import com.valteno.android.whitelabel.store.TestPurchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.support.v4.app.Fragment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Idles the main looper first so that work the page posted has run before the slot is looked
     * up; it relies on the page's view already existing.
     */
    private static ViewGroup adSlot(Fragment page) {
        ShadowLooper.idleMainLooper();
        return page.getView().findViewById(R.id.adViewLayout);
    }

    @Test
    public void aPageWithAdsGetsABannerThatHidesWithoutAnAdUntilAdsAreBoughtOff() throws Exception {
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        ViewGroup slot = adSlot(MapTest.show(activity, "News"));
        assertTrue(slot.getChildAt(0) instanceof AdView);
        // The ad SDK has no ad to give: the slot is hidden.
        assertEquals(View.GONE, slot.getVisibility());

        // The purchase is recorded before the second activity is built, and the check is made on
        // that activity rather than on the first.
        TestPurchases.ownEssentialsPack();
        WHTMainActivity again = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        assertEquals(0, adSlot(MapTest.show(again, "News")).getChildCount());
    }
}
