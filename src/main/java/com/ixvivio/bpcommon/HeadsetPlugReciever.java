/*
 * Reacts to headset plug and boot broadcasts. A plug-in (state 1) starts playback through remote
 * action 22 when "analog_start" is on, unless the player is active or reports state 2. Boot
 * completion calls PlugService.syncServiceState, which starts or stops the service that registers
 * this receiver at runtime.
 */
package com.ixvivio.bpcommon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import app.library.ActivityLauncher;

import app.library.PlaybackController;

public class HeadsetPlugReciever extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {

        // This skips the sticky HEADSET_PLUG that is replayed when the receiver is registered.
        // Registering it while a headset is already plugged in therefore does not start playback.
        if (!isInitialStickyBroadcast() && intent != null) {
            if (intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                boolean startOnPlugIn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("analog_start", false);

                if (startOnPlugIn) {
                    final int state = intent.getIntExtra("state", -1);
                    if (state == 1) {
                        if (PlaybackController.instance.active) {
                            return;
                        }

                        if (PlaybackController.instance.getState() == 2) {
                            return;
                        }
                        ActivityLauncher.sendRemoteAction(context, 22);
                    }
                }
            }

            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                PlugService.syncServiceState(context);
            }
        }
    }
}
