/*
 * Two untyped fields with no logic; users cast them back to their own types.
 */
package app.cleaner;

/**
 * Holds the settings screen that asked for a cache clean and the CacheCleaner task running it.
 */
public final class CleanRequest {
	public Object activity;
	public Object task;
}
