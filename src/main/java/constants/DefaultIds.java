/*
 * Holds id constants shared across packages; the class cannot be instantiated.
 */
package constants;

/** Shared id constants. */
public final class DefaultIds {

	/** Marks an empty slot in an IdSet; 0 matches the zero-filled keys of a new table. */
	public static final long EMPTY_ID = 0L;

	private DefaultIds() {
	}
}
