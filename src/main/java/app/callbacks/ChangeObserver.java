/*
 * Clears the library caches whenever observed content changes, but only while the settings flag is
 * enabled.
 */
package app.callbacks;

import android.database.ContentObserver;
import android.os.Handler;

import com.ixvivio.bpcommon.util.BPUtils;

import app.backup.BackupFile;

import app.library.LibraryHelper;
import app.cursor.CursorMapper;

public final class ChangeObserver extends ContentObserver {
	
	public final CursorMapper listener;
	public final BackupFile settings;

	public ChangeObserver(final BackupFile settings, final CursorMapper listener) { 
		// new Handler() binds to the looper of the constructing thread, which must have one, and
		// onChange runs on that thread.
		super(new Handler());
		this.settings = settings;
		this.listener = listener;
	}

	@Override
	public final void onChange(boolean selfChange) {
		if (settings.enabled) {
			boolean dev = BPUtils.sdkAtLeast22;

			listener.getClass();
			LibraryHelper.clearCaches();
		}
	}
}
