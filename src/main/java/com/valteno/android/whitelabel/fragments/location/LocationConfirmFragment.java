/*
 * Lets the user confirm a place picked from search. The place's name goes into an editable field
 * and a draggable marker goes on a map; saving stores the field text and the marker's position as
 * a new location. setLocation must be called before the fragment is shown, because
 * onActivityCreated and the map callback both read it. A fresh map child is added on each resume
 * and removed on each pause, and each new map puts a new marker at the place's original
 * coordinates.
 */
package com.valteno.android.whitelabel.fragments.location;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cbcnm.iapp.sld.android.wral.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.whitelabel.WHTMainActivity;

import unnamed.FragmentUtils;
import unnamed.GeoPoint;
import unnamed.MapUtils;
import unnamed.Place;

/**
 * Shows a confirmation map screen for a new location chosen from the location search.
 */
public class LocationConfirmFragment extends Fragment {
    private EditText addressField;
    private SupportMapFragment mapFragment;
    private Marker marker;
    /**
     * Set by setLocation. getX is used as latitude and getY as longitude when the marker is
     * placed.
     */
    private Place location;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_location_search_confirm, container, false);

        addressField = (EditText) rootView.findViewById(R.id.locationSaveAddress);

        setupSaveButton(rootView);

        return rootView;
    }

    private void setupSaveButton(View rootView) {
        View addButton = rootView.findViewById(R.id.locationSaveButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No marker exists until the first map's async callback has run, so a tap before
                // then is ignored.
                if (marker == null) {
                    return;
                }
                GeoPoint geo = MapUtils.toGeoPoint(marker.getPosition());
                // The name comes from the field, so the user's edits are kept. The coordinates
                // come from the marker's current position, including any drag.
                final WDTLocation loc = new WDTLocation(addressField.getText().toString(), geo);
                ((WHTMainActivity)getActivity()).showLoadingPopup("Adding " + loc.getName() + " ...");
                // When the callback fires, the popup is hidden and this screen is popped whatever
                // the value of success.
                LocationManager2.getInstance().addLocation(loc, new LocationManager2.LocationCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        ((WHTMainActivity)getActivity()).hidePopup();
                        FragmentUtils.popBackStackSafely(getActivity(), false);
                    }
                });
            }
        });
    }

    /**
     * Both the place and the map are needed; if either is null, nothing is drawn and marker keeps
     * its previous value.
     */
    private void showMapLocation(GoogleMap googleMap) {
        if ((location != null) && (googleMap != null)) {
            LatLng latLng = new LatLng(location.getX(), location.getY());
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder().target(latLng).zoom(12.0f).build()));

            marker = googleMap.addMarker(new MarkerOptions().position(latLng));
            marker.setDraggable(true);

            googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(Marker marker) {}

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    // The listener's parameter shadows the field, which is why the field is
                    // reached through LocationConfirmFragment.this.
                    LocationConfirmFragment.this.marker.setPosition(marker.getPosition());
                }

                @Override
                public void onMarkerDrag(Marker marker) {}
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null place throws here, so setLocation must run before the fragment reaches this
        // point.
        addressField.setText(location.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeMapFragment in onPause, so at most one map child from this fragment
        // exists at a time.
        addMapFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeMapFragment();
    }

    public void setLocation(Place location) {
        this.location = location;
    }

    private void addMapFragment() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        mapFragment = new SupportMapFragment();
        // The callback fires later, after the map is ready. Only then does showMapLocation set
        // marker.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                showMapLocation(googleMap);
            }
        });

        // Added through the activity's fragment manager into mapFragmentContainer, a container
        // inside this fragment's layout.
        ft.add(R.id.mapFragmentContainer, mapFragment);
        ft.commit();
    }

    private void removeMapFragment() {
        if (mapFragment != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(mapFragment);
            ft.commit();
            // Cleared so that a second pause without a resume in between does not remove it again.
            mapFragment = null;
        }
    }
}
