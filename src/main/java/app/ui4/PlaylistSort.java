/*
 * A comparator whose value map is filled in after construction; sorting with it puts the largest
 * per-track numbers first.
 */
package app.ui4;

import android.util.LongSparseArray;

import java.util.Comparator;

import app.media.Track;

/**
 * Orders playlist tracks by a per-track number, highest first: mode 0 play count, mode 1 date
 * added. value maps track ids to that number; tracks without an entry count as 0.
 */
public final class PlaylistSort implements Comparator<Track> {
	public final int mode;
	public LongSparseArray value;

	public PlaylistSort(int mode) {
		this.mode = mode;
	}

	@Override
	public int compare(Track first, Track second) {
		// With no map set, every pair compares equal.
		if (value == null) {
			return 0;
		}
		// Second before first gives descending order: counts 5 and 3 put the track with 5 first.
		return Long.compare(valueOf(second), valueOf(first));
	}

	private long valueOf(Track track) {
		if (track == null) {
			return 0L;
		}
		Object v = value.get(track.id);
		return v instanceof Long ? (Long) v : 0L;
	}
}
