/*
 * Computes the smallest latitude and longitude box around a GeoJSON polygon's first ring and keeps
 * its north-west and south-east corners. Input with any ring count other than one throws.
 * Positions use GeoJSON order, [longitude, latitude].
 */
package unnamed;

import com.google.gson.JsonArray;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.utils.JsonUtils;

public class BoundingBox {
    private LatLng northWest;
    private LatLng southEast;

    /**
     * For example, points [-98,35], [-97,36] and [-96,34] give left -98, right -96, top 36 and
     * bottom 34, so northWest is (36,-98) and southEast is (34,-96).
     */
    public BoundingBox(JsonArray coordinatesJsonArr) throws Exception {
        if(coordinatesJsonArr.size() == 1) {
            JsonArray list = coordinatesJsonArr.get(0).getAsJsonArray(); //get first ring
            if(list != null) {
                double top, left, bottom, right;
                // The bounds start from the first point, so no sentinel values are needed; the
                // loop revisits index 0 without changing anything.
                JsonArray firstLatLng = list.get(0).getAsJsonArray();
                left = right = firstLatLng.get(0).getAsDouble();
                top = bottom = firstLatLng.get(1).getAsDouble();
                for(int i = 0; i < list.size(); i++) {
                    // Entries that are not arrays are skipped.
                    JsonArray latlngArr = JsonUtils.getJsonArrayAt(list, i); //coordinate pair at index i
                    if(latlngArr != null) {
                        // Index 0 is longitude and index 1 is latitude, so coordR moves top and
                        // bottom while coordL moves left and right.
                        double coordL = latlngArr.get(0).getAsDouble();
                        double coordR = latlngArr.get(1).getAsDouble();
                        if(coordR > top) {
                            top = coordR;
                        }
                        if(coordL < left) {
                            left = coordL;
                        }
                        if(coordR < bottom) {
                            bottom = coordR;
                        }
                        if(coordL > right) {
                            right = coordL;
                        }

                    }
                }
                northWest = new LatLng(top, left);
                southEast = new LatLng(bottom, right);
            } else {
                throw new Exception("array not found");
            }
        } else {
            throw new Exception("too many coords");
        }

    }
}
