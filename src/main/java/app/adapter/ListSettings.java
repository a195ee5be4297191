/*
 * Plain flags set by the caller before searching. SearchAdapter reads shortcutMode when it
 * inflates rows, and typeSelected to decide whether an empty query runs.
 */
package app.adapter;

/**
 * What a SearchAdapter searches for and how it lists the results. Every flag starts false.
 */
public final class ListSettings {
	/**
	 * One flag for each kind of result to include.
	 */
	public boolean showTracks, showAlbums, showArtists, showPlaylists, showGenres, showFolders;
	/** Group headers above each kind of result */
	public boolean showHeaders;
	/** List the favorites playlist among the playlists */
	public boolean showFavorites;
	/** Cap albums and artists at 8 rows, with a "show more" row */
	public boolean showAlbumsLimit, showArtistsLimit;
	/** Picking a shortcut target: rows have no overflow menu */
	public boolean shortcutMode;
	/** A kind was chosen, so an empty query lists everything of that kind */
	public boolean typeSelected;
}
