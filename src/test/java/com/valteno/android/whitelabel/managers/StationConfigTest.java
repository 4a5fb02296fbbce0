/*
 * Checks that setting a station ID fetches that station's config, stores it under "jsonconfig_2"
 * and rebuilds the root interface as tabs. The StandIn rule answers a request for the registered
 * address with the given JSON string, so no real server is reached.
 */
package com.valteno.android.whitelabel.managers;

import static org.junit.Assert.assertTrue;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.host.MainLooper;
import com.valteno.android.host.StandIn;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.interfaces.WHTTabInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import unnamed.Prefs;

@RunWith(RobolectricTestRunner.class)
public class StationConfigTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void aStationsRemoteConfigIsKeptAndRebuildsTheInterface() throws Exception {
        String station = "{\"rootInterface\":\"Tab\",\"sections\":[{\"name\":\"Station\",\"items\":"
                + "[{\"class\":\"Media\",\"title\":\"Station News\",\"feeds\":[]}]}]}";
        // The station ID appears twice in the address, in "ABC/ABC_3.json", and must match the
        // "ABC" passed to setStationId below.
        standIn.put("content.forecast-host.example/clients/CLIENT/com.cbcnm.iapp.sld.android.wral/ABC/ABC_3.json", station);
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();

        StationManager.getInstance().setStationId("ABC");
        // The fetch and the rebuild happen later, so the test idles the main looper until a tab
        // interface is in place.
        MainLooper.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.rootInterface) instanceof WHTTabInterface);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.rootInterface) instanceof WHTTabInterface);
        // The fetched JSON is stored as it came, so its item title can be found in the saved
        // string.
        assertTrue(Prefs.getString("jsonconfig_2").contains("Station News"));
    }
}
