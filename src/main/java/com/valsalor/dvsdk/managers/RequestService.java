package com.valsalor.dvsdk.managers;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valsalor.dvsdk.requests.RequestData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Keeps the SDK's requests until they are sent: a queued request is stored in the manager's
 * database and sent once the bootstrap answer is in; a sent one is deleted; a failed one stays and
 * is sent again on the next refresh (at start, on the bootstrap answer, or when the device comes
 * back online).
 */
public class RequestService extends IntentService {

    private static RequestManagerCallback managerCallback;

    public RequestService() {
        super("RequestService");
    }

    public static void setManagerCallback(RequestManagerCallback callback) {
        managerCallback = callback;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (managerCallback == null || intent == null || intent.getAction() == null) {
            return;
        }
        SQLiteDatabase db = managerCallback.getDatabase();
        LinkedHashMap<Integer, RequestData> pending = managerCallback.getPendingRequests();
        switch (intent.getAction()) {
            case "add_requests_to_que": {
                RequestData data = (RequestData) intent.getSerializableExtra("get_saved_requests_count");
                ContentValues row = new ContentValues();
                row.put("data", serialize(data));
                int id = (int) db.insert(DBHelper.TABLE, null, row);
                data.setRequestId(id);
                pending.put(id, data);
                send(data);
                break;
            }
            case "refresh_pending_requests":
                try (Cursor rows = db.query(DBHelper.TABLE, new String[]{"id", "data"}, null, null, null, null, "id")) {
                    while (rows.moveToNext()) {
                        int id = rows.getInt(0);
                        if (!pending.containsKey(id)) {
                            RequestData data = deserialize(rows.getBlob(1));
                            data.setRequestId(id);
                            pending.put(id, data);
                        }
                    }
                }
                for (RequestData data : new ArrayList<>(pending.values())) {
                    send(data);
                }
                break;
            case "request_sent_successfully": {
                RequestData data = (RequestData) intent.getSerializableExtra("get_saved_requests_count");
                db.delete(DBHelper.TABLE, "id = ?", new String[]{String.valueOf(data.getRequestId())});
                pending.remove(data.getRequestId());
                break;
            }
            default:
                // request_sent_failed: the request stays stored for the next refresh
                break;
        }
    }

    private static void send(RequestData data) {
        // without the bootstrap answer there is no host to send to yet
        if (managerCallback.isBootstrapExists()) {
            managerCallback.sendRequest(data);
        }
    }

    private static byte[] serialize(RequestData data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static RequestData deserialize(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return (RequestData) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
