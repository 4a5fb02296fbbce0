/*
 * Binds an activity to WDTApplicationStateService, asking bindService to create it if needed, and
 * keeps two flags. One records whether bindService reported success. The other records whether the
 * service connection is currently live. Call bind before unbind, because unbind only acts when the
 * earlier bind succeeded.
 */
package com.valteno.android.core.application;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class AppStateServiceConnection implements ServiceConnection
{
    private boolean connected = false;
    private boolean bound = false;


    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        this.connected = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        this.connected = false;
    }

    public void bind(Activity context)
    {
        // bindService returns false when the service cannot be bound, and that stored result is
        // what gates unbind.
        bound = context.bindService(new Intent(context, WDTApplicationStateService.class), this,
                Context.BIND_AUTO_CREATE);
    }

    public void unbind(Activity context)
    {
        // Nothing is unbound unless bindService succeeded. The flag is cleared so a second
        // call does nothing.
        if (bound) {
            context.unbindService(this);
            bound = false;
            connected = false;
        }
    }


}
