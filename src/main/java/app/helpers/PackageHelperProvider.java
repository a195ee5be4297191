package app.helpers;

import android.content.Context;

public final class PackageHelperProvider {
	public static final PackageHelperProvider instance = new PackageHelperProvider();
	public PackageHelper helper;

	/**
	 * Return a Helper instance which uses application Context
	 * 
	 * @param context Any Context
	 * @return Package helper with application Context
	 */
	public static PackageHelper getHelper(Context context) {
		// Creates one shared helper lazily under the instance lock. Only the first caller's
		// context counts, and its application context is preferred when non-null.
		PackageHelperProvider provider = instance;
		synchronized (provider) {
			if (provider.helper == null) {
				Context c = context;
				if (context.getApplicationContext() != null) {
					c = context.getApplicationContext();
				}
				provider.helper = new PackageHelper(c, 0);
			}
			return provider.helper;
		}
	}
}
