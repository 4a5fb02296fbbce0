/*
 * Callbacks that WDTApplicationStateService invokes when it is created and destroyed.
 */
package com.valteno.android.core.application;

public interface ApplicationStateListener
{

    void onAppForeground();
    void onAppBackground();
}
