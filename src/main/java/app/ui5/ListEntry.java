/*
 * A settings list row carrying a display name, an optional subtitle, and an integer key, flags and
 * sort order.
 */
package app.ui5;

public final class ListEntry {
	// Item shown in a settings list
	public final String name;
	public String subtitle = null;
	public final int key;
	public final int flags;
	public final int sortOrder;

	public ListEntry(String name, int value, int sortItem, int flags) {
		this.name = name;
		this.key = value;
		this.flags = flags;
		this.sortOrder = sortItem;
	}
	
	/**
	 * Equality uses only the name, so two entries with the same name but different keys count as
	 * equal.
	 */
	@Override
	public final boolean equals(Object obj) {
		if(obj instanceof ListEntry) {
			ListEntry item = (ListEntry) obj;
			return item.name.equals(this.name);
		}
		return false;
	}
}
