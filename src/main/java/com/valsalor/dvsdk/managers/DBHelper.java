package com.valsalor.dvsdk.managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The SDK's database: the requests that wait to be sent, each serialized under its id. */
public class DBHelper extends SQLiteOpenHelper {

    static final String TABLE = "requests";

    public DBHelper(Context context) {
        super(context, "dvsdk_requests.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // one version so far
    }
}
