package com.valteno.android.whitelabel.fragments.map;

import com.cbcnm.iapp.sld.android.wral.R;

/**
 * The map page: the map with its toolbar, time stamp and legends.
 */
public class WHTMapFragment extends MapFragment {

    @Override
    protected int loadMediaConfig() {
        return R.layout.fragment_map;
    }
}
