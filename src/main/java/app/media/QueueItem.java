/*
 * Lightweight queue entry that holds only an id and a path. Its URI is built from the id alone,
 * and two entries match only when both the id and the path agree.
 */
package app.media;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * A queue entry restored or added by id and path only, without the track's metadata.
 */
public final class QueueItem implements TrackEntry {

	public final String path;
	public final long id;

	public QueueItem(String path, long id) {
		this.path = path;
		this.id = id;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getData() {
		return path;
	}

	@Override
	public Uri getUri() {
		// Example: id 42 gives the external audio content URI with 42 appended as its last
		// segment.
		return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
	}

	@Override
	public boolean isPlayable() {
		return false;
	}

	@Override
	public boolean matches(TrackEntry other) {
		// A null path never matches, even when the other entry's data is also null.
		return other != null && id == other.getId() && path != null && path.equals(other.getData());
	}
}
