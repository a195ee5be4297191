/*
 * Handles a menu item click with one of nine behaviours, chosen by the integer action fixed at
 * construction; context and payload are cast to the types that action expects. Most actions store
 * a SortOption as the track sorting under a key that names the screen, adding a "_Custom" suffix
 * for the custom library where that applies, and then refresh the screen that owns the menu.
 * Action 4 enters folder select mode. Any other value, including the 8 that the Track constructor
 * sets, opens the tracks dialog for one track. In the sort actions, a context or payload of the
 * wrong type fails with ClassCastException when the item is clicked. Every path returns true, so
 * the click counts as handled.
 */
package app.ui4;

import androidx.fragment.app.FragmentActivity;

import android.app.Activity;
import android.view.MenuItem;

import com.ixvivio.bpcommon.activity.AlbumActivity;
import com.ixvivio.bpcommon.activity.ArtistActivity2;
import com.ixvivio.bpcommon.activity.GenreActivity;
import com.ixvivio.bpcommon.util.BPUtils;

import app.data.LibraryDatabase;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.media.AlbumItem;
import app.media.Artist;
import app.media.ArtistItem;
import app.media.GenreItem;
import app.media.Track;
import app.media.YearGroup;
import app.sort.SortOption;
import app.ui5.ArtistAlbumsFragment;
import app.ui5.FavoritesFragment;
import app.ui5.FolderFragment;

import java.util.ArrayList;

public final class MenuActionListener implements MenuItem.OnMenuItemClickListener {
    /**
     * Values 0 to 7 have their own branches; every other value goes to the single-track dialog.
     */
    public final int action;
    /**
     * A SortOption for the sort actions, a FolderFragment for action 4, and a Track for the
     * default branch.
     */
    public final Object payload;
    /**
     * The activity, dialog or fragment that owns the menu; action 4 uses it only to show an error.
     */
    public final Object context;

    public MenuActionListener(Object context, Object payload, int action) {
        this.action = action;
        this.context = context;
        this.payload = payload;
    }
    /**
     * Sets action 8, which has no case of its own and so reaches the default branch.
     */
    public MenuActionListener(Activity activity, Track track) {
        this.action = 8;
        this.payload = track;
        this.context = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (action) {
            case 0: {
                SortOption option = (SortOption) payload;
                AlbumActivity activity = (AlbumActivity) context;
                // The custom library keeps its album sorting under a separate key, so the two
                // libraries keep separate sort choices.
                if (LibraryDatabase.usesCustomLibrary(activity)) {
                    LibraryQueries.setTrackSorting(activity, option, "Album_Custom");
                } else {
                    LibraryQueries.setTrackSorting(activity, option, "Album");
                }
                // Only the adapter's art loading is restarted; this is skipped when the activity
                // has no adapter yet.
                if (activity.adapter != null) {
                    activity.adapter.startLoadingArt();
                }
                return true;
            }
            case 1: {
                SortOption option = (SortOption) payload;
                AlbumDetailsDialog dialog = (AlbumDetailsDialog) context;
                // Same as action 0, but the owner is an AlbumDetailsDialog, and its host activity
                // supplies the preference context.
                if (LibraryDatabase.usesCustomLibrary(dialog.getActivity())) {
                    LibraryQueries.setTrackSorting(dialog.getActivity(), option, "Album_Custom");
                } else {
                    LibraryQueries.setTrackSorting(dialog.getActivity(), option, "Album");
                }
                if (dialog.albumAdapter != null) {
                    dialog.albumAdapter.startLoadingArt();
                }
                return true;
            }
            case 2: {
                SortOption option = (SortOption) payload;
                ArtistActivity2 activity = (ArtistActivity2) context;
                Artist artist = activity.artist;
                // The key depends on the Artist subtype: ArtistItem uses "Artist" or
                // "Artist_Custom", AlbumItem uses "AlbumArtist", GenreItem uses "Composer"; any
                // other subtype stores nothing but still reloads.
                if (artist instanceof ArtistItem) {
                    if (LibraryDatabase.usesCustomLibrary(activity)) {
                        LibraryQueries.setTrackSorting(activity, option, "Artist_Custom");
                    } else {
                        LibraryQueries.setTrackSorting(activity, option, "Artist");
                    }
                } else if (artist instanceof AlbumItem) {
                    LibraryQueries.setTrackSorting(activity, option, "AlbumArtist");
                } else if (artist instanceof GenreItem) {
                    LibraryQueries.setTrackSorting(activity, option, "Composer");
                }
                activity.loadArtistInfo();
                return true;
            }
            case 3: {
                GenreActivity activity = (GenreActivity) context;
                // A YearGroup uses "Year" whatever the library type; other genres choose between
                // "Genre_Custom" and "Genre".
                String key = activity.genre instanceof YearGroup ? "Year" : LibraryDatabase.usesCustomLibrary(activity) ? "Genre_Custom" : "Genre";
                LibraryQueries.setTrackSorting(activity, (SortOption) payload, key);
                // The current page is selected again and its tab indicator refreshed, so the page
                // redraws with the new sorting.
                int page = activity.currentPage;
                activity.updateTabIndicator(page);
                activity.viewPager.setCurrentItem(page);
                return true;
            }
            case 4: {
                try {
                    ((FolderFragment) payload).enterSelectMode();
                } catch (Throwable t) {
                    BPUtils.showError((MainActivityBase) context);
                    BPUtils.logException(t);
                }
                return true;
            }
            case 5: {
                SortOption option = (SortOption) payload;
                ArtistAlbumsFragment fragment = (ArtistAlbumsFragment) context;
                Artist artist = fragment.artist;
                // Same subtype-to-key mapping as action 2, with the fragment's host activity as
                // the preference context.
                if (artist instanceof ArtistItem) {
                    if (LibraryDatabase.usesCustomLibrary(fragment.getActivity())) {
                        LibraryQueries.setTrackSorting(fragment.getActivity(), option, "Artist_Custom");
                    } else {
                        LibraryQueries.setTrackSorting(fragment.getActivity(), option, "Artist");
                    }
                } else if (artist instanceof AlbumItem) {
                    LibraryQueries.setTrackSorting(fragment.getActivity(), option, "AlbumArtist");
                } else if (artist instanceof GenreItem) {
                    LibraryQueries.setTrackSorting(fragment.getActivity(), option, "Composer");
                }
                fragment.pendingLoad = true;
                fragment.loadAlbums();
                return true;
            }
            case 6: {
                FavoritesFragment fragment = (FavoritesFragment) context;
                LibraryQueries.setTrackSorting(fragment.getActivity(), (SortOption) payload, "Favorites");
                // The library cache is cleared before reloadFavorites runs.
                LibraryHelper.clearLibraryCache();
                fragment.reloadFavorites();
                return true;
            }
            case 7: {
                SortOption option = (SortOption) payload;
                FolderFragment fragment = (FolderFragment) context;
                if (LibraryDatabase.usesCustomLibrary(fragment.getActivity())) {
                    LibraryQueries.setTrackSorting(fragment.getActivity(), option, "Folder_Custom");
                } else {
                    LibraryQueries.setTrackSorting(fragment.getActivity(), option, "Folder");
                }
                // The static folder cache is dropped, so the current static path is listed again
                // with the new sorting.
                FolderFragment.cachedItems = null;
                fragment.loadFolder(FolderFragment.currentPath);
                return true;
            }
            default: {
                // The dialog takes a list, so the single track is wrapped in a one-element list.
                ArrayList<Track> tracks = new ArrayList<>(1);
                tracks.add((Track) payload);
                MediaDialogs.showTracksDialog(tracks, (FragmentActivity) context, null);
                return true;
            }
        }
    }
}
