/*
 * Starts the main activity under an application that first writes a cached tab-style station
 * config into the default shared preferences. It then checks that the root interface is built from
 * that config as tabs. The test reads the tab bar's entries and switches tabs by clicking one. It
 * idles the main looper after each step so that fragment changes have taken effect before they are
 * read.
 */
package com.valteno.android.whitelabel.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.utils.AppUtils;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.application.WHTApplication;
import com.valteno.android.whitelabel.fragments.location.WHTLocationFragment;
import com.valteno.android.whitelabel.fragments.support.WHTSupportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = TabTest.CachedTabConfigApp.class)
public class TabTest {

    /** The app as it starts with a station config of the tab interface cached from an earlier run. */
    public static class CachedTabConfigApp extends WHTApplication {
        /**
         * The preferences are written before super.onCreate so the application's own start-up
         * finds them; writing them afterward would leave the cached config unread.
         */
        @Override
        public void onCreate() {
            // commit() writes synchronously, unlike apply(), so the values are in place when
            // super.onCreate reads them; the config has one section, "Main", holding two items.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("lastVersion", "1.0")
                    .putString("jsonconfig_2", "{\"rootInterface\":\"Tab\",\"sections\":[{\"name\":\"Main\",\"items\":["
                            + "{\"class\":\"Location\",\"title\":\"Weather\",\"image\":\"weather\"},"
                            + "{\"class\":\"Support\",\"title\":\"Help\",\"image\":\"support\"}]}],\"persistentData\":{}}")
                    .commit();
            super.onCreate();
        }
    }

    @Test
    public void theTabBarComesFromSectionZeroAndSwitchesPages() {
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // The root interface fragment is looked up by its container id, R.id.rootInterface.
        Fragment root = activity.getSupportFragmentManager().findFragmentById(R.id.rootInterface);
        assertTrue(root instanceof WHTTabInterface);
        ViewGroup tabBar = root.getView().findViewById(R.id.tabBar);
        assertEquals(2, tabBar.getChildCount());
        // The second tab shows "Support", the item's class, not its configured title "Help", so
        // this pins where the tab label is taken from.
        assertEquals("Support", ((TextView) tabBar.getChildAt(1).findViewById(R.id.tabTitle)).getText().toString());
        // The first page may sit in the activity's fragment manager or in the tab interface's
        // child manager; either one satisfies the check.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.tabContentLayout) instanceof WHTLocationFragment
                || root.getChildFragmentManager().findFragmentById(R.id.tabContentLayout) instanceof WHTLocationFragment);

        tabBar.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // After the switch, only the activity's fragment manager is searched for the tab content.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.tabContentLayout);
        assertTrue(shown instanceof WHTSupportFragment);
    }
}
