/*
 * Serves as the ServiceConnection for three kinds of owner, chosen by an integer: 0 is a
 * SettingsActivity bound to the scanner, 1 is a SleepTimerActivity, and any other value is an
 * AudioLibraryTestFragment. On connect it casts the binder and owner to the types for that case,
 * stores the service on the owner and sets its bound flag. On disconnect it clears that state
 * again. The owner must match the type, or the casts throw ClassCastException.
 */
package app.ui4;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;

import com.ixvivio.blackplayerfree.activities.SettingsActivity;
import com.musicplayer.blackplayerfree.R;

import java.io.File;

import app.ui5.AudioLibraryTestFragment;
import app.scanner.LocalBinder;
import app.scanner.SleepTimerBinder;

public final class BoundServiceConnection implements ServiceConnection{
	
	public final int proxytype;
	public final Object owner;
	
	/**
	 * The owner is typed as Object, so the caller must pair it with the matching type.
	 */
	public BoundServiceConnection(final Object owner, final int type) {
		this.proxytype = type;
		this.owner = owner;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName className,
	        final IBinder service) {
		
		switch (proxytype) {
		case 0:
			// Hook to scanner service
			LocalBinder binder = (LocalBinder) service;
			SettingsActivity owner2 = (SettingsActivity) owner;
			owner2.scannerService = binder.service;
			owner2.serviceBound = true;
			// The scanning dialog is shown only after the service reference and the bound flag are
			// set on the owner.
			BaseSettingsActivity.showScanningDialog(owner2);
			break;
		case 1:
			// SleepTimer binder connected
			SleepTimerActivity owner3 = (SleepTimerActivity) owner;
			owner3.sleepTimer = (SleepTimerBinder) service;
			owner3.serviceBound = true;
			// A running timer shows the countdown and the stop label; otherwise the minutes input
			// and the start label are shown.
			if (owner3.sleepTimer != null && owner3.sleepTimer.service.running) {
		    	// Display the remaining time
		    	owner3.countdownText.setVisibility(View.VISIBLE);
		    	owner3.minutesInput.setVisibility(View.INVISIBLE);
		    	owner3.countdownText.setText(owner3.sleepTimer.getTimeText());
		    	owner3.clearButton.setVisibility(View.VISIBLE);
		    	owner3.startStopButton.setText(R.string.Sleeptimer_stop);
			} else {
		    	// Allow user to type in minutes
		    	owner3.countdownText.setVisibility(View.INVISIBLE);
		    	owner3.minutesInput.setVisibility(View.VISIBLE);
		    	owner3.clearButton.setVisibility(View.INVISIBLE);
		    	owner3.startStopButton.setText(R.string.Sleeptimer_start);
			}
			break;
		default:
			// Library Test bound
			LocalBinder binder2 = (LocalBinder) service;
			AudioLibraryTestFragment owner4 = (AudioLibraryTestFragment) owner;
			owner4.scanner = binder2.service;
			owner4.bound = true;
			File file = Environment.getExternalStorageDirectory();
			// A scan starts only when the external storage root exists and is readable; otherwise
			// the fragment stays bound without scanning.
			if (file != null && file.exists() && file.canRead()) {
				// Start a scan
				owner4.scanner.beginScan(true, false, false);
			}
			break;
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		
		switch (proxytype) {
		case 0:
			// Scanner service disconnected
			SettingsActivity owner2 = (SettingsActivity) owner;
			owner2.scannerService = null;
			if (owner2.scanDialog != null) {
				// Any open scan dialog is cancelled, since the scanner it reports on is gone.
				owner2.scanDialog.cancel();
			}
			owner2.serviceBound = false;
			break;
		case 1:
			// SleepTimer disconnected
			SleepTimerActivity owner3 = (SleepTimerActivity) owner;
			// Only the flag is cleared here; the stored sleepTimer reference is kept.
			owner3.serviceBound = false;
			break;
		default:
			// Library Test not bound
			AudioLibraryTestFragment owner4 = (AudioLibraryTestFragment) owner;
			owner4.scanner = null;
			owner4.bound = false;
			break;
		}
	}
}
