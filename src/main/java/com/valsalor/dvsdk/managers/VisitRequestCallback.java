package com.valsalor.dvsdk.managers;

import com.valsalor.dvsdk.entities.Visit;

/** Told when a visit has been answered. */
public interface VisitRequestCallback {

    void visitRequestFinished(Visit visit);
}
