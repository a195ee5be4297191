package crash;

import android.util.Log;

/**
 * Stand-in for the crash-reporting service's client (not served here): a recorded exception is
 * written to the log and sent nowhere.
 */
public final class CrashReporter {

	private static final CrashReporter instance = new CrashReporter();

	public static CrashReporter getInstance() {
		return instance;
	}

	public void recordException(Throwable t) {
		Log.e("CrashReporter", "Recorded exception", t);
	}
}
