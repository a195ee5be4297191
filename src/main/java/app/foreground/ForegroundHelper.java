/*
 * Puts a service into the foreground with an explicit service type, each method pairing its own
 * fixed notification id with a type. The two scanner methods share the data-sync type but use
 * different ids, so the short start and the scan's progress are separate notifications. The sleep
 * timer passes the manifest type and lets the declared type apply.
 */
package app.foreground;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/**
 * startForeground with a service type, needed from API 29 (sleep timer) and API 34 (scanner). The
 * notification ids match the ones the callers use on older releases.
 */
public final class ForegroundHelper {

	/** The scanner's short foreground start in onCreate; the caller stops it right after. */
	public static void startEmptyForeground(Service service, Notification notification) {
		service.startForeground(527, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
	}

	/** The scanner's progress notification while a scan runs. */
	public static void startScanForeground(Service service, Notification notification) {
		service.startForeground(5252, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
	}

	/** The sleep timer's countdown notification; the service type comes from the manifest. */
	public static void startForegroundCompat(Service service, Notification notification) {
		service.startForeground(53561, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
	}
}
