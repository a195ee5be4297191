/*
 * Listens for call state changes. For kind 1, it finishes the owner activity once a call rings or
 * goes off-hook; other kinds and the idle state do nothing.
 */
package scanner;

import android.app.Activity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Kind 1: closes the lock screen activity (owner) when a call rings or is answered, so the phone
 * app can show.
 */
public final class CallStateListener extends PhoneStateListener {
	public final Object owner;
	public final int kind;

	public CallStateListener(Object owner, int kind) {
		this.owner = owner;
		this.kind = kind;
	}

	@Override
	public void onCallStateChanged(int state, String phoneNumber) {
		// owner must be an Activity when kind is 1, or the cast throws ClassCastException.
		if (kind == 1 && (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK)) {
			((Activity) owner).finish();
		}
	}
}
