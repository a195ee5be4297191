/*
 * Holder that is passed around during a manual scan. The listener, dialog and base message are
 * fixed at creation, and count is the only field that changes while the scan runs.
 */
package app.scan;

import android.app.ProgressDialog;

import app.ui4.PreferenceClickListener2;

/**
 * Progress of a manual media scan: the dialog showing it, its base message, the preference
 * listener that started it and the number of files found so far.
 */
public final class ScanProgress {
	public final PreferenceClickListener2 listener;
	public final ProgressDialog dialog;
	public final String message;
	public int count;

	public ScanProgress(PreferenceClickListener2 listener, ProgressDialog dialog, String message) {
		this.listener = listener;
		this.dialog = dialog;
		this.message = message;
	}
}
