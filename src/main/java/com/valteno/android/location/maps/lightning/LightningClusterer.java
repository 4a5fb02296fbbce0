package com.valteno.android.location.maps.lightning;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.GregorianCalendar;
import java.util.Set;

/**
 * Turns the strikes the lightning controller receives into markers on a map.
 */
public interface LightningClusterer {

    void setMap(GoogleMap map);

    void setStrikeType(int strikeType);

    void onCameraChange(CameraPosition position);

    void onStrikesReceived(Set<WDTLightningStrike> strikes);

    void clearMarkers();

    void setDisplayTime(GregorianCalendar calendar, boolean startThread);

    void clearMap();
}
