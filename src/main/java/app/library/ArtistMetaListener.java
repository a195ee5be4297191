/*
 * Callback that receives fetched artist metadata as an ArtistInfo.
 */
package app.library;

import app.artwork.ArtistInfo;

public interface ArtistMetaListener {
	public void onRecieveArtistMeta(ArtistInfo info);
}
