/*
 * Draws one strike as a small centred square marker and recolours it by age each time the display
 * time changes. setTime picks the age band from fixed thresholds and changes the icon only when
 * the band changes. Icons are solid bitmaps shared by all markers and made on first use. keyFor
 * gives a position string so callers can match markers to strikes.
 */
package com.valteno.android.location.maps.lightning;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valteno.android.core.dates.WDTDate;

import java.util.Locale;

/**
 * A strike on the map. Its colour tells the strike's age at the display time: white for the
 * last 5 minutes, yellow up to 15, orange after that; a strike later than the display time is
 * hidden.
 */
public class LightningStrikeMarker {

    /**
     * Band limits in milliseconds: below 5 minutes is band 0, below 15 minutes band 1, otherwise
     * band 2.
     */
    private static final long[] AGES = {5 * WDTDate.MILLIS_PER_MINUTE, 15 * WDTDate.MILLIS_PER_MINUTE};
    /**
     * One more colour than limits, so every band index from setTime has a colour.
     */
    private static final int[] COLORS = {Color.WHITE, Color.YELLOW, 0xFFFF8C00};
    /**
     * Shared by all markers; each slot is filled the first time its band is needed.
     */
    private static final BitmapDescriptor[] icons = new BitmapDescriptor[COLORS.length];

    private final Marker marker;
    private final long strikeTime;
    /**
     * -1 matches no band, so the first setTime always sets an icon.
     */
    private int ageIndex = -1;

    public static String keyFor(LatLng position) {
        // Rounds to five decimal places, so positions that differ only below that round to the
        // same key.
        return String.format(Locale.US, "%.5f,%.5f", position.latitude, position.longitude);
    }

    public LightningStrikeMarker(GoogleMap map, LatLng position, long strikeTime) {
        this.strikeTime = strikeTime;
        // Anchoring at the centre puts the square's middle on the strike.
        this.marker = map.addMarker(new MarkerOptions().position(position).anchor(0.5f, 0.5f));
    }

    public String getKey() {
        return keyFor(marker.getPosition());
    }

    public void remove() {
        marker.remove();
    }

    public boolean isWithin(LatLngBounds bounds) {
        return bounds.contains(marker.getPosition());
    }

    public void setTime(long displayTime) {
        long age = displayTime - strikeTime;
        // A strike after the display time has negative age and is hidden.
        marker.setVisible(age >= 0);
        int index = 0;
        // Counts the limits reached: an age of 3 minutes gives 0 (white), 7 minutes gives 1
        // (yellow), 20 minutes gives 2 (orange).
        while (index < AGES.length && age >= AGES[index]) {
            index++;
        }
        // The icon is replaced only when the band changes, not on every time step.
        if (index != ageIndex) {
            ageIndex = index;
            marker.setIcon(iconFor(index));
        }
    }

    private static BitmapDescriptor iconFor(int index) {
        if (icons[index] == null) {
            // A 12 by 12 pixel square filled with the band's colour.
            Bitmap bitmap = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[index]);
            icons[index] = BitmapDescriptorFactory.fromBitmap(bitmap);
        }
        return icons[index];
    }
}
