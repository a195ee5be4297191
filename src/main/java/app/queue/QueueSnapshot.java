/*
 * Immutable pair of a flattened track list and the current position in it; the constructor stores
 * the given list itself and does not copy it.
 */
package app.queue;

import java.util.ArrayList;

import app.media.Track;

/**
 * The queue flattened into one list (played tracks first, then upcoming), with the index of the
 * current track in it.
 */
public final class QueueSnapshot {
	public final ArrayList<Track> tracks;
	public final int currentIndex;

	public QueueSnapshot(ArrayList<Track> tracks, int currentIndex) {
		this.tracks = tracks;
		this.currentIndex = currentIndex;
	}
}
