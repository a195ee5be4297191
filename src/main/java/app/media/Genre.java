/*
 * Genre row of kind 7 that carries the genre content type for shortcuts.
 */
package app.media;

import android.provider.MediaStore;

import com.musicplayer.blackplayerfree.R;

/** A genre; YearGroup reuses it for the year lists. */
public class Genre extends MediaItem2 {

	public Genre(String name, long id) {
		this.title = name;
		this.id = id;
	}

	/**
	 * Leaves id 0 and title null for a subclass to fill in.
	 */
	protected Genre() {
	}

	@Override
	public int getType() {
		return 7;
	}

	@Override
	public int getTypeNameRes() {
		return R.string.Genre;
	}

	@Override
	public String getMimeType() {
		return MediaStore.Audio.Genres.CONTENT_TYPE;
	}
}
