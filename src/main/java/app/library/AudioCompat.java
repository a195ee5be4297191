/*
 * Wraps two platform calls as static helpers: one gets the user action from a recoverable security
 * exception, and one switches offloaded playback on an AudioTrack builder.
 */
package app.library;

import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.media.AudioTrack;

public abstract class AudioCompat {
	
	public static RemoteAction getUserAction(RecoverableSecurityException exception) {
		return exception.getUserAction();
	}

	public static void setOffloaded(AudioTrack.Builder builder, boolean enable) {
		builder.setOffloadedPlayback(enable);
	}
	
}
