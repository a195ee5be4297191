/*
 * PlugService broadcasts here from onDestroy. If "analog_start" is still enabled, syncServiceState
 * sees the running flag cleared and starts the service again.
 */
package com.ixvivio.bpcommon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class AppKilledReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context paramContext, Intent paramIntent) {
        if (PreferenceManager.getDefaultSharedPreferences(paramContext).getBoolean("analog_start", false)) {
            PlugService.syncServiceState(paramContext);
        }
    }
}
