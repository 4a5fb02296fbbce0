/*
 * Holds one alert read from a Gson JsonObject: its id, subject, and creation and expiry times. All
 * parsing happens in the constructor. The two times arrive as epoch seconds and become UTC dates.
 * AlertAdapter turns them back into seconds when writing JSON.
 */
package unnamed;

import com.google.gson.JsonObject;

import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.core.dates.WDTTimeStamp;
import com.valteno.android.utils.JsonUtils;

import java.util.TimeZone;

public class Alert {

    private WDTDate expiresAt;
    private WDTDate createdAt;
    private int alertId;
    private String subject;

    public Alert(JsonObject json) {

        // getInteger is used for the times so that an absent key leaves the matching date null
        // instead of failing.
        Integer expiresAtSecs = JsonUtils.getInteger(json, "expireTime");
        if (expiresAtSecs != null) {
            WDTTimeStamp ts = WDTTimeStamp.fromSeconds(expiresAtSecs);
            expiresAt = WDTDate.fromTimeStamp(ts, TimeZone.getTimeZone("UTC"));
        }

        Integer createdAtSecs = JsonUtils.getInteger(json, "creationTime");
        if (createdAtSecs != null) {
            WDTTimeStamp ts = WDTTimeStamp.fromSeconds(createdAtSecs);
            createdAt = com.valteno.android.core.dates.WDTDate.fromTimeStamp(ts, TimeZone.getTimeZone("UTC"));
        }

        alertId = JsonUtils.getInt(json, "id");
        subject = JsonUtils.getString(json, "subject");
    }

    public WDTDate getExpiresAt() {
        return expiresAt;
    }

    public WDTDate getCreatedAt() {
        return createdAt;
    }

    public int getAlertId() {
        return alertId;
    }

    public String getSubject() {
        return subject;
    }
}
