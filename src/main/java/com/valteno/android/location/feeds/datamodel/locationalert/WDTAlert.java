package com.valteno.android.location.feeds.datamodel.locationalert;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.pushlib.PushAlertManager;
import com.valteno.android.utils.JsonUtils;

import java.io.IOException;

/**
 * A watch, warning or advisory for a location, from the alert list feed: "id", "code" (the
 * product code, also its radar overlay), "title", "text", "expires" and "type". Its full text
 * comes from the alert text feed when first asked for.
 */
public class WDTAlert implements Parcelable {

    public enum AlertType {
        WARNING, WATCH, ADVISORY, STATEMENT
    }

    public interface AlertUpdateListener {
        void onAlertUpdated(WDTAlert alert);
    }

    private final JsonObject json;
    private String detailText;
    private AlertUpdateListener updateListener;
    private boolean fetching;

    public WDTAlert(JsonObject json) {
        this.json = json;
    }

    public String getId() {
        return JsonUtils.getString(json, "id");
    }

    public String getCode() {
        return JsonUtils.getString(json, "code");
    }

    public String getTitle() {
        return JsonUtils.getString(json, "title");
    }

    public String getText() {
        return JsonUtils.getString(json, "text");
    }

    /** The full text, once the alert text feed has answered. */
    public String getDetailText() {
        return detailText;
    }

    /** The text to read aloud: the full text if known, else the summary. */
    public String getAudioText() {
        return detailText != null ? detailText : getText();
    }

    public WDTDate getExpiration() {
        return WDTDate.parseUtc(JsonUtils.getString(json, "expires"));
    }

    public AlertType getAlertType() {
        String type = JsonUtils.getString(json, "type");
        for (AlertType alertType : AlertType.values()) {
            if (alertType.name().equalsIgnoreCase(type)) {
                return alertType;
            }
        }
        return AlertType.STATEMENT;
    }

    public int getBackgroundColor() {
        switch (getAlertType()) {
            case WARNING:
                return Color.rgb(0xC6, 0x28, 0x28);
            case WATCH:
                return Color.rgb(0xEF, 0x6C, 0x00);
            case ADVISORY:
                return Color.rgb(0xF9, 0xA8, 0x25);
            default:
                return Color.rgb(0x54, 0x6E, 0x7A);
        }
    }

    public int getTextColor() {
        return getAlertType() == AlertType.ADVISORY ? Color.BLACK : Color.WHITE;
    }

    /** The listener hears of the alert at once, and again when its full text has come. */
    public void setUpdateListener(AlertUpdateListener listener) {
        this.updateListener = listener;
        if (listener == null) {
            return;
        }
        listener.onAlertUpdated(this);
        if (detailText == null && !fetching) {
            fetching = true;
            PushAlertManager.getInstance().fetchAlertText(getId(), new PushAlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject result, IOException e) {
                    fetching = false;
                    if (result != null) {
                        detailText = JsonUtils.getString(result, "text");
                        if (updateListener != null) {
                            updateListener.onAlertUpdated(WDTAlert.this);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(json.toString());
        out.writeString(detailText);
    }

    public static final Creator<WDTAlert> CREATOR = new Creator<WDTAlert>() {
        @Override
        public WDTAlert createFromParcel(Parcel in) {
            WDTAlert alert = new WDTAlert(JsonUtils.parseJsonObject(in.readString()));
            alert.detailText = in.readString();
            return alert;
        }

        @Override
        public WDTAlert[] newArray(int size) {
            return new WDTAlert[size];
        }
    };
}
