/*
 * Process-wide singleton that holds the map, the context and a shared HTTP client for the tile
 * overlays, and builds WDTSwarmOverlay instances for known layer IDs. init must run first with a
 * non-null context and map. It stores them behind weak references and loads the layer lists that
 * the create methods read. Overlays and fetchers reach back through getInstance for the map, base
 * URL and client, so they all share this state.
 */
package com.valteno.android.googlemapslib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.maps.GoogleMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;

@SuppressLint("NewApi")
public class WDTSwarmManager {
    /*static*/
    private static WDTSwarmManager instance;
    private static final String BASE_URL = String.format(Locale.US, "http://%s", "maptiles.example");

    /*reference properties avoid memory leaks*/
    private WeakReference<Context> contextRef;
    private WeakReference<GoogleMap> mapRef;

    /*properties*/
    private List<String> defaultLayers;
    private List<String> overlayGroups;

    private WDTSwarmOverlayListener listener;

    //services
    private OkHttpClient httpClient;

    /*initialization*/
    private WDTSwarmManager(){
        //nothing special here...
    }

    /*singleton accessor*/
    public static synchronized WDTSwarmManager getInstance(){
        // Created lazily; synchronized so that concurrent first calls get one instance.
        if(instance == null){
            instance = new WDTSwarmManager();
        }

        return instance;
    }

    /*initialization*/
    private void loadLayerLists(Context context){
        // overlayGroups comes from the array resource of that name, and defaults are the seven
        // layer IDs the create methods accept.
        final String[] overlays = getStringArray("overlayGroups");
        final String[] defaults = {
                "lowaltradarcontours",
                "nacompradargrid",
                "nalowaltradargrid",
                "irsatellitegrid",
                "globalirgrid",
                "qpe1hrgrid",
                "qpe24hrgrid"
        };

        overlayGroups = new ArrayList<>(Arrays.asList(overlays));
        defaultLayers = new ArrayList<>(Arrays.asList(defaults));
    }

    /*propety accessors*/
    Context getContext() {
        return (contextRef != null) ? contextRef.get() : null;
    }

    GoogleMap getMap(){
        return (mapRef != null) ? mapRef.get() : null;
    }

    /**
     * Created on first use, then shared by every frame fetch.
     */
    OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    String getBaseUrl() {
        return BASE_URL;
    }

    /*api*/
    public void init(Context context, GoogleMap googleMap, WDTSwarmOverlayListener overlayListener) {
        // With a null context or map the call does nothing: earlier state stays in place, and the
        // layer lists remain unloaded if init never succeeded.
        if (context != null && googleMap != null) {
            contextRef = new WeakReference<>(context);
            mapRef = new WeakReference<>(googleMap);
            listener = overlayListener;
            loadLayerLists(context);
        }
    }

    /*layer overlay config builder*/
    private HashMap<String, String> buildLayerConfig(String settingID, String layerID){
        HashMap<String, String> layerConfig = null;
        Context context = getContext();

        if (context != null) {
            final Resources resources = context.getResources();
            final int settingResourceID =
                    resources.getIdentifier(settingID, "array", context.getPackageName());

            if (settingResourceID != 0) {
                String[] settings = resources.getStringArray(settingResourceID);

                //build layer name
                String layerName = layerID;
                if (settings != null && settings.length > 0) {
                    layerName = String.format(settings[0], layerID);
                }

                //build layer config
                layerConfig = new HashMap<>();
                layerConfig.put("baseLayer", layerID);
                layerConfig.put("layerName", layerName);

                //check if style was provided
                if (settings != null && settings.length > 1) {
                    layerConfig.put("layerStyle", settings[1]);
                }
            }
        }

        return layerConfig;
    }

    public WDTSwarmOverlay createLayerOverlay(String layerID) {
        WDTSwarmOverlay overlay = null;
        // Only IDs in the default list produce an overlay; others give null. The layer ID serves
        // as both base and layer name, with no style.
        if (defaultLayers.contains(layerID)) {
            overlay = new WDTSwarmOverlay(listener);
            overlay.init(layerID, layerID, null);
        }

        return overlay;
    }

    public WDTSwarmOverlay createOverlayForLayer(String layerID) {
        return createLayerOverlay(layerID);
    }

    public WDTSwarmOverlay createStyledOverlay(String type, String layerID) {
        // A null layer ID falls back to the first default, "lowaltradarcontours"; a missing style
        // resource degrades to a plain layer overlay.
        String baseLayer = (layerID != null) ? layerID : defaultLayers.get(0);

        WDTSwarmOverlay overlay = null;
        if (defaultLayers.contains(baseLayer)) {
            HashMap<String, String> layerConfig = buildLayerConfig(type, baseLayer);
            if (layerConfig != null) {
                String baseID = layerConfig.get("baseLayer");
                String layerName = layerConfig.get("layerName");
                String layerStyle = layerConfig.get("layerStyle");
                overlay = new WDTSwarmOverlay(listener);
                overlay.init(baseID, layerName, layerStyle);
            } else {
                overlay = createLayerOverlay(baseLayer);
            }
        }

        return overlay;
    }

    public WDTSwarmOverlay createAlertOverlay(String type, String layerID) {
        WDTSwarmOverlay overlay = null;
        String style = null;
        if (defaultLayers.contains(layerID)) {
            String layerName = layerID;
            if (getContext() != null && type != null) {
                List<String> alertIDs = Arrays.asList(getStringArray("mapAlerts"));
                // For a type listed in the "mapAlerts" resource, the name becomes three
                // comma-separated products, with a three-part style to match. For example, type
                // "warn" on "nacompradargrid" gives "warn,nacompradargrid,warn", which the fetcher
                // splits on commas.
                if (alertIDs.contains(type)) {
                    layerName = String.format("%s,%s,%s", type, layerID, type);
                    style = "default,default,wapo";
                }
            }
            overlay = new WDTSwarmOverlay(listener);
            overlay.init(layerID, layerName, style);
        }

        return overlay;
    }

    private String[] getStringArray(String name) {
        final Context context = getContext();
        String[] values = null;

        if (context != null) {
            final Resources resources = context.getResources();
            // Looks up the array resource by name in the app package; the result is null when no
            // context is held.
            int stringsId = resources.getIdentifier(name, "array", context.getPackageName());
            values = resources.getStringArray(stringsId);
        }

        return values;
    }
}
