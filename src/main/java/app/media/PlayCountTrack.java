/*
 * Track subclass that adds a play count, which stays 0 until set.
 */
package app.media;

/**
 * A copy of a track together with how often it was played, for the most-played rows.
 */
public final class PlayCountTrack extends Track {

	public int playCount;

	public PlayCountTrack(Track track) {
		super(track);
	}
}
