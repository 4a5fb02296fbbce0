/*
 * Lets the user type an address, geocode it, browse the matching places and tap one to open
 * LocationConfirmFragment for it. The keyboard's search or done action and the search button both
 * call performSearch. It sends the text to a geocoder, whose listener replaces the contents of the
 * shared results list and tells the adapter to redraw. The adapter wraps that same list object, so
 * results are changed in place and the list is never reassigned. A tapped place is handed to the
 * confirm screen, and this fragment is hidden rather than removed, so Back returns to it with its
 * results still listed.
 */
package com.valteno.android.whitelabel.fragments.location;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.application.gui.TextStyle;
import com.valteno.android.core.geocoder.BaseGeocoder;
import com.valteno.android.core.geocoder.WDTClientGeocoder;
import com.valteno.android.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.Place;

public class LocationSearchFragment extends Fragment {
    private EditText searchField;
    private ListView resultList;

    private SearchResultAdapter resultAdapter;
    /**
     * The adapter's backing list. performSearch's listener clears it and refills it in place.
     */
    private ArrayList<Place> results;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_location_search, container, false);

        resultList = (ListView) rootView.findViewById(R.id.locationSearchListView);
        searchField = (EditText) rootView.findViewById(R.id.locationSearchAddress);

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true only for these two actions consumes them; the editor handles any
                // other action itself.
                boolean ok = (actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE);
                if (ok) {
                    performSearch();
                }
                return ok;
            }
        });

        rootView.findViewById(R.id.locationSearchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });

        results = new ArrayList<>();
        resultAdapter = new SearchResultAdapter(getActivity(), 0, this.results);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The keyboard is hidden before the confirm screen slides in.
                UiUtils.hideKeyboard(searchField);

                Place place = resultAdapter.getItem(position);
                LocationConfirmFragment confirmFrag = new LocationConfirmFragment();
                // Must come before the transaction, because the confirm screen reads the place in
                // onActivityCreated.
                confirmFrag.setLocation(place);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // Hiding keeps this fragment and its view alive under the confirm screen. Popping
                // the back stack shows it again.
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.transition_from_right,
                                R.anim.transition_to_left,
                                R.anim.transition_to_right,
                                R.anim.transition_from_left)
                        .add(R.id.fullScreenLayout, confirmFrag)
                        .hide(LocationSearchFragment.this)
                        .addToBackStack(null)
                        .commit();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        UiUtils.toggleKeyboard(getContext());
    }

    private void performSearch() {
        String address = searchField.getText().toString();
        // Blank or whitespace-only text, such as "   ", starts no request and leaves the previous
        // results shown.
        if (!address.trim().equals("")) {
            final BaseGeocoder.GeocodeListener listener = new BaseGeocoder.GeocodeListener() {
                @Override
                public void onResults(BaseGeocoder geocoder, List<Place> locations) {
                    // A null result leaves the previous results in place; an empty list clears
                    // them.
                    if (locations != null) {
                        // Removing the list from itself empties it, so old and new results never
                        // mix.
                        results.removeAll(results);
                        for (Place location : locations) {
                            results.add(location);
                        }

                        resultAdapter.notifyDataSetChanged();
                    }
                }

                // Errors are ignored: the list stays as it was and no message is shown.
                @Override
                public void onError(BaseGeocoder geocoder, String address) {
                }
            };

            // A new geocoder is made for each search. If searches overlap, each reply overwrites
            // the shared list, and whichever reply arrives last is shown.
            WDTClientGeocoder clientGeocoder = new WDTClientGeocoder(getActivity());
            clientGeocoder.geocodeAddress(address, listener);
        }
    }

    /**
     * Draws each place as a plain TextView holding its name. The resource id 0 is never inflated,
     * because getView builds its own views.
     */
    private static class SearchResultAdapter extends ArrayAdapter<Place> {
        private TextStyle geocoderCache;

        public SearchResultAdapter(Context context, int resource, ArrayList<Place> results) {
            super(context, resource, results);
            // The text style is built once and applied in every getView call, including for
            // recycled rows.
            geocoderCache = new TextStyle(context, "LightText16");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            // Only new rows get their height, one adview_height tall, and vertical centering.
            // Recycled rows keep what they were given.
            if (convertView == null) {
                Context c = getContext();
                convertView = tv = new TextView(getContext());
                tv.setHeight(c.getResources().getDimensionPixelSize(R.dimen.adview_height));
                tv.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                tv = (TextView) convertView;
            }

            Place clientLocation = getItem(position);
            tv.setText(clientLocation.getName());
            geocoderCache.apply(tv);
            return convertView;
        }
    }
}
