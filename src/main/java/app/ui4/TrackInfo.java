/*
 * Mutable holder for a name, a count and an enabled flag, with no behaviour of its own.
 */
package app.ui4;

public final class TrackInfo {

	public String name;
	public int count;
	public boolean enabled;
}
