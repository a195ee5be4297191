/*
 * Keeps a runtime HEADSET_PLUG receiver registered while the "analog_start" preference is on.
 * syncServiceState compares the preference with the static running flag to decide whether to start
 * or stop the service; onCreate sets the flag and onDestroy clears it. On start, the service
 * registers its HeadsetPlugReciever, or stops itself if the preference is off. On destruction it
 * unregisters and broadcasts to AppKilledReceiver, which calls syncServiceState again and so
 * restarts the service while the preference stays on.
 */
package com.ixvivio.bpcommon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.ixvivio.bpcommon.util.BPUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class PlugService extends Service {

	public static final IntentFilter headsetFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");

	/**
	 * Static, so it is shared by every caller in the process. It tells syncServiceState whether a
	 * start or stop request is actually needed.
	 */
	public static final AtomicBoolean running = new AtomicBoolean(false);

    public final HeadsetPlugReciever headsetReceiver = new HeadsetPlugReciever();

	public final static void syncServiceState(final Context paramContext){
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(paramContext);
			boolean shouldBeRunning = prefs.getBoolean("analog_start", false);
			if (shouldBeRunning){
				if (!running.get())
					paramContext.startService(new Intent(paramContext, PlugService.class));
			} else if (running.get()){
				paramContext.stopService(new Intent(paramContext, PlugService.class));
			}
		} catch (Throwable ignored) {
		}
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		running.set(true);
	}
	
	@Override
	public final IBinder onBind(Intent paramIntent) {
		return null;
	}
	
	@Override
	public void onDestroy(){
		running.set(false);
		super.onDestroy();
        try {
            // An IllegalArgumentException means the receiver was never registered, as when
            // onStartCommand found the preference off. Other failures are reported.
            unregisterReceiver(headsetReceiver);
        } catch (IllegalArgumentException ignored) {
        } catch (Throwable e) {
            BPUtils.reportError(e);
        }
		
		Intent localIntent1 = new Intent(this, AppKilledReceiver.class);
		sendBroadcast(localIntent1);
	}
	
	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		final boolean startOnPlugIn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("analog_start", false);
		if (startOnPlugIn) {
            try {
                registerReceiver(headsetReceiver, headsetFilter);
            } catch (Throwable e) {
                BPUtils.reportError(e);
            }
		} else {
			stopSelf();
		}
		// With START_STICKY, a killed service is recreated and onStartCommand runs again,
		// re-registering the receiver.
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(final Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
	}
}
