/*
 * Fetches storm reports inside a latitude/longitude box and keeps the last parsed list. getHeaders
 * supplies the request parameters from buildParams: an HOURS value and a box taken from
 * setBoundingBox or, failing that, computed around the feed's location. onResult parses the JSON
 * OUTPUT array into StormReport objects. It notifies observers only when the new list differs from
 * the stored one.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valteno.android.core.dates.DateFormatter;
import com.valteno.android.location.maps.stormreport.StormReport;
import com.valteno.android.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StormReportLoader extends LocationFeed {

    /**
     * Set only by setBoundingBox; while it is null, each request derives its box from location.
     */
    private Segment boundingBox;

    /**
     * Starts empty, so a first response with no reports counts as unchanged and notifies nobody.
     */
    private ArrayList<StormReport> stormReports = new ArrayList<StormReport>();


    @Override
    protected Map getHeaders() {
        // The query parameters are returned as the header map. They are rebuilt on every call, so
        // a box set later is picked up.
        return buildParams();
    }


    public StormReportLoader(GeoPoint locale) {
        super(locale);
    }

    @Override
    protected String getUrl() {
        return "https://api.weather.example/feeds/mobile/lsrbb";
    }


    protected HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        // HOURS is always sent as 3.
        params.put("HOURS", "3");

        Segment queryBox;
        if (boundingBox != null)
            queryBox = boundingBox;
        else
            queryBox = computeBoundingBox(this.location);

        double lowerLat = queryBox.start.latitude;
        double lowerLon = queryBox.start.longitude;
        double upperLat = queryBox.end.latitude;
        double upperLon = queryBox.end.longitude;

        // Locale.US keeps a decimal point. The order is end latitude, end longitude, start
        // latitude, start longitude, so a computed box around (40, -100) gives roughly
        // 41.4389,-98.1216,38.5611,-101.8784.
        String boundingBox = String.format(Locale.US, "%f,%f,%f,%f", upperLat, upperLon, lowerLat, lowerLon);
        params.put("BB", boundingBox);

        return params;
    }


    @Override
    protected void onResult(Object resp, String error) {
        ArrayList<StormReport> newReportList = null;
        boolean changedList = false;

        // An error, a null body, unparsable JSON or a missing OUTPUT array all leave stormReports
        // as it was and send no notification.
        if ((resp != null) && (error == null)) {
            byte[] respData = (byte[])resp;

            JsonObject json = JsonUtils.fromBytes(respData);
            if (json != null) {
                JsonArray data = JsonUtils.getJsonArray(json, "OUTPUT");
                if (data != null) {
                    newReportList = new ArrayList<StormReport>(data.size());

                    for (JsonElement item : data) {
                        JsonObject dataDict = JsonUtils.asJsonObject(item);
                        // Array items that are not JSON objects are skipped.
                        if (dataDict != null) {
                            StormReport report = parseStormReport(dataDict);
                            newReportList.add(report);
                        }
                    }

                    // Make a clone to prevent any downstream changes from changing the source data
                    ArrayList<StormReport> cloneReportList = (ArrayList<StormReport>)newReportList.clone();
                    // ArrayList.equals compares size and then each element in order using
                    // StormReport.equals.
                    changedList = !stormReports.equals(cloneReportList);

                    if (changedList)
                        stormReports = cloneReportList;
                }
            }
        }

        // If we actually have new data, let's update the records
        if (changedList) {
            setChanged();
            // Observers receive newReportList, while the stored list is the clone.
            notifyObservers(newReportList);
        }
    }


    private StormReport parseStormReport(JsonObject jsonDict) {
        DateFormatter dateFormatter = new DateFormatter("yyyy-MM-dd HH:mm:ss", null);

        StormReport result = new StormReport();

        result.setId(JsonUtils.getInt(jsonDict, "ID"));

        double lat = JsonUtils.getDouble(jsonDict, "LAT");
        double lon = JsonUtils.getDouble(jsonDict, "LON");
        result.setLocation(new GeoPoint(lat, lon));

        String dateStr = JsonUtils.getString(jsonDict, "EVENT_DATE");
        result.setDate(dateFormatter.parseDate(dateStr));

        result.setSite(JsonUtils.getString(jsonDict, "SITE"));
        result.setEvent(JsonUtils.getString(jsonDict, "EVENT"));
        result.setLocationName(JsonUtils.getString(jsonDict, "LOCATION"));
        result.setCounty(JsonUtils.getString(jsonDict, "COUNTY"));
        result.setState(JsonUtils.getString(jsonDict, "STATE"));
        result.setUnits(JsonUtils.getString(jsonDict, "UNITS"));
        result.setSource(JsonUtils.getString(jsonDict, "SOURCE"));
        result.setComments(JsonUtils.getString(jsonDict, "COMMENTS"));

        String magStr = JsonUtils.getString(jsonDict, "MAG");
        if (magStr != null) {
            try {
                result.setMagnitude(Double.valueOf(magStr));
            } catch (NumberFormatException e) {
                // Magnitude stays unset when the text is not numeric.
            }
        }

        // Only the exact string M sets the flag; a missing field or any other value gives false.
        boolean measEst = "M".equals(JsonUtils.getString(jsonDict, "MEAS_EST"));
        result.setMeasEst(measEst);

        return result;
    }


    public void setBoundingBox(Segment boundingBox) {
        this.boundingBox = boundingBox;
        // The box must not be null. location moves to its midpoint, and later requests send this
        // box instead of a computed one.
        this.location = boundingBox.getMidpoint();
    }

    //////////
    //// Bounding box calculations

    /**
       Discovers a box 160 kilometers on each side of the specified GeoPoint.
     */

    private Segment computeBoundingBox(GeoPoint base) {
        float earthRadius = 6371;   // km

        // Longitude degrees shrink with the cosine of latitude, so the 160 km offset is divided by
        // cos(latitude). At latitude 40, the latitude offset is about 1.4389 degrees and the
        // longitude offset about 1.8784.
        double left = base.longitude - Math.toDegrees((160.0 / earthRadius) / Math.cos(Math.toRadians(base.latitude)));
        double right = base.longitude + Math.toDegrees((160.0 / earthRadius) / Math.cos(Math.toRadians(base.latitude)));
        double upper = base.latitude - Math.toDegrees(160.0/earthRadius);
        double lower = base.latitude + Math.toDegrees(160.0/earthRadius);

        // Despite the names, upper holds the smaller latitude. The start point is therefore the
        // south-west corner and the end point the north-east one.
        Segment bounds = new Segment(new GeoPoint(upper, left), new GeoPoint(lower, right));
        return bounds;
    }

}
