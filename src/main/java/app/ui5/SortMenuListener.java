/*
 * Applies a sort chosen from a popup menu to the favorites list. Each click is matched by identity
 * against the six items given at construction and mapped to a Track comparator, which is passed
 * with the fragment to sortFavorites. For the two title comparators, every track's sort key is
 * first rebuilt from its title unless forced A-Z sorting is on. Every click then marks the
 * playlist as changed and returns true, so it counts as handled even when no item matched.
 */
package app.ui5;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.library.LibraryHelper;
import app.media.Track;

import java.util.List;

public final class SortMenuListener implements PopupMenu.OnMenuItemClickListener {
	public final MenuItem sortByTitle;
	public final MenuItem sortByArtist;
	public final MenuItem sortByAlbum;
	public final MenuItem sortByYear;
	public final MenuItem sortByDateAdded;
	public final MenuItem sortByDuration;
	public final FavoritesFragment fragment;
	public SortMenuListener(FavoritesFragment fragment, MenuItem sortByTitle, MenuItem sortByArtist, MenuItem sortByAlbum, MenuItem sortByYear, MenuItem sortByDateAdded, MenuItem sortByDuration) {
		this.fragment = fragment;
		this.sortByTitle = sortByTitle;
		this.sortByArtist = sortByArtist;
		this.sortByAlbum = sortByAlbum;
		this.sortByYear = sortByYear;
		this.sortByDateAdded = sortByDateAdded;
		this.sortByDuration = sortByDuration;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item == sortByTitle) {
			if (!LibraryHelper.isForceAzSort(fragment.getActivity())) {
				// The cast assumes adapter.songs holds only Track objects; anything else throws
				// ClassCastException during the loop.
				for (Track t : (List<Track>) fragment.adapter.songs) {
					t.sortKey = LibraryHelper.normalizeSortKey(t.title);
				}
			}
			FavoritesFragment.sortFavorites(fragment, Track.TITLE_ASC);
		} else if (item == sortByArtist) {
			if (!LibraryHelper.isForceAzSort(fragment.getActivity())) {
				for (Track t : (List<Track>) fragment.adapter.songs) {
					t.sortKey = LibraryHelper.normalizeSortKey(t.title);
				}
			}
			FavoritesFragment.sortFavorites(fragment, Track.TITLE_DESC);
		} else if (item == sortByAlbum) {
			FavoritesFragment.sortFavorites(fragment, Track.ALBUM_TRACK);
		} else if (item == sortByYear) {
			FavoritesFragment.sortFavorites(fragment, Track.ALBUM_ARTIST_TRACK);
		} else if (item == sortByDateAdded) {
			FavoritesFragment.sortFavorites(fragment, Track.ARTIST_ALBUM_TRACK);
		} else if (item == sortByDuration) {
			FavoritesFragment.sortFavorites(fragment, Track.PATH_ASC);
		}

		fragment.playlistChanged = true;

		return true;
	}
}
