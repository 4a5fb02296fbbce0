/*
 * Saves one location in the LocationManager2 singleton before starting the main activity. It then
 * reads every row of the sidebar list to check their order, the header colours and that tapping a
 * row replaces the content fragment. Rows are made straight from the adapter with getView and a
 * null convertView, so each call returns a fresh view, and the test clicks those views directly.
 */
package com.valteno.android.whitelabel.interfaces.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.graphics.Color;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.fragments.location.WHTLocationFragment;
import com.valteno.android.whitelabel.fragments.support.WHTSupportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import unnamed.GeoPoint;

@RunWith(RobolectricTestRunner.class)
public class SidebarTest {

    @Test
    public void rowsListLocationsItemsAndSupportAndATapShowsThePage() {
        // Singleton state is set up before the activity is built, so the sidebar finds the saved
        // location when it is created.
        LocationManager2.getInstance().setPushEnabled(false, null, null);
        LocationManager2.getInstance().addLocation(new WDTLocation("Raleigh", new GeoPoint(35.78, -78.64)), null);
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        Fragment root = activity.getSupportFragmentManager().findFragmentById(R.id.rootInterface);
        // The sidebar is taken as the second child of the root interface's view; a different child
        // order in that layout would break this cast.
        WHTSidebarListView sidebar = (WHTSidebarListView) ((android.view.ViewGroup) root.getView()).getChildAt(1);

        List<String> titles = new ArrayList<>();
        ListAdapter adapter = sidebar.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, sidebar);
            TextView label = row.findViewById(R.id.label);
            // Rows without an R.id.label view are headers, and the test marks them with "#", so
            // the expected string tells "#Weather" apart from an item such as "Raleigh".
            titles.add(label != null ? label.getText().toString() : "#" + ((TextView) row).getText());
        }
        assertEquals("[#Weather, Raleigh, Manage Locations, #More, Map, News, Postcard, Media Alerts, Settings, Support]", titles.toString());

        // Readable on the black header bar and the navy sidebar: the menu button and the section headers are white.
        assertEquals(Color.WHITE, ((DrawerArrowDrawable) activity.getHeaderBar().getNavigationIcon()).getColor());
        // Row 0 is the "#Weather" header, a bare TextView, as the loop above shows.
        assertEquals(Color.WHITE, ((TextView) adapter.getView(0, null, sidebar)).getCurrentTextColor());

        // Index 9 in the list above is "Support".
        adapter.getView(9, null, sidebar).performClick();
        ShadowLooper.idleMainLooper();
        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(content instanceof WHTSupportFragment);

        // Index 1 is "Raleigh"; tapping it both shows the location page and makes it the selected
        // location.
        adapter.getView(1, null, sidebar).performClick();
        ShadowLooper.idleMainLooper();
        Fragment location = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(location instanceof WHTLocationFragment);
        assertEquals("Raleigh", LocationManager2.getInstance().getSelectedLocation().getName());
    }
}
