/*
 * Common base for artist-like rows. The counts, id and title are set once in the constructor, and
 * every subclass shares row kind 2 and the artist content type for shortcuts unless it overrides
 * them.
 */
package app.media;

import android.provider.MediaStore;

import com.musicplayer.blackplayerfree.R;

/**
 * An artist row with its track and album counts. The concrete kind says which tag it comes
 * from: ArtistItem (track artist), AlbumItem (album artist) or GenreItem (composer).
 */
public abstract class Artist extends MediaItem2 {

	public int trackCount;
	public int albumCount;

	public Artist(int trackCount, int albumCount, long id, String name) {
		this.trackCount = trackCount;
		this.albumCount = albumCount;
		this.id = id;
		this.title = name;
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public int getTypeNameRes() {
		return R.string.Artist;
	}

	@Override
	public String getMimeType() {
		return MediaStore.Audio.Artists.CONTENT_TYPE;
	}
}
