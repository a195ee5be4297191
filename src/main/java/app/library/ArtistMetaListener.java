package app.library;

import metadata.ArtistInfo;

/**
 * Receives fetched artist metadata.
 */
public interface ArtistMetaListener {
	public void onRecieveArtistMeta(ArtistInfo info);
}
