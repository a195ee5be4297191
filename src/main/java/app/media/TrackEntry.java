/*
 * Contract shared by full tracks and lightweight queue entries, so one queue can hold both kinds
 * and compare them by id and data path.
 */
package app.media;

import android.net.Uri;

/**
 * An entry of the play queue: a full library Track, or a QueueItem that only knows its id and
 * data path.
 */
public interface TrackEntry {

	long getId();

	/** The file path, or with SAF a document URI string. */
	String getData();

	/** The MediaStore content URI for the id. */
	Uri getUri();

	/** True only for full Track objects; other entries must be resolved by id first. */
	boolean isPlayable();

	/** Same track: the same id and the same data path. */
	boolean matches(TrackEntry other);
}
