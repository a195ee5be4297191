/*
 * The capacity only presizes first, which still starts empty; second starts null.
 */
package app.common;

import java.util.ArrayList;

/**
 * Synced lyrics of the playing track: first holds the timed lines (PriorityItem, time in
 * priority), second the line shown last.
 */
public final class CleanRequest {
	public final ArrayList first;
	public Object second;

	public CleanRequest(int capacity) {
		first = new ArrayList(capacity);
	}
}
