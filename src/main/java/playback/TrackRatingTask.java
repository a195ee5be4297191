/*
 * Holds the two values a fade-end action needs and has no behaviour of its own.
 */
package playback;

/** The end action of a quick-action icon fade: the now-playing fragment and the alpha it fades back to. */
public final class TrackRatingTask {

	public final Object owner;
	public final int alpha;

	public TrackRatingTask(Object owner, int alpha) {
		this.owner = owner;
		this.alpha = alpha;
	}
}
