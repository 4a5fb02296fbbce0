/*
 * Receives animation frame times and each loaded frame bitmap with its map bounds, numbered
 * against a total.
 */
package com.valteno.android.googlemapslib;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Calendar;
import java.util.List;

interface FrameListener {
 public void onFrameTimes(List<Calendar> times);
    public void onFrameReady(int frame, int total, Bitmap bitmap, LatLngBounds bounds);
}
