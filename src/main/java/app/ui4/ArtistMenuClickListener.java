/*
 * Handles clicks from the artist screen's popup menu. It compares the clicked item by identity
 * against the seven items captured at construction and runs one action for each match. Some
 * actions open a dialog for the activity's current artist. Others flip a boolean preference and
 * then rebuild the pages or recreate the activity. The sort item chooses between custom-library
 * and default album sort orders, and every path returns true, so each click counts as consumed.
 */
package app.ui4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.library.ActivityLauncher;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.Prefs;
import app.library.TypefaceLoader;
import app.data.LibraryDatabase;
import app.util.DialogUtils;
import app.drawable.ButtonColorListener;
import app.sort.SortOption;
import app.ui2.AccentColorUtils;
import app.ui2.GridSizeClickListener;
import app.ui2.GridSizeClickListener2;
import app.ui2.PlaylistDialogClickListener;
import com.ixvivio.bpcommon.activity.ArtistActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.lang.ref.SoftReference;

public final class ArtistMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final ArtistActivity activity;
    public final MenuItem libraryItem;
    public final MenuItem albumGridItem;
    public final MenuItem queueItem;
    public final MenuItem playlistsItem;
    public final MenuItem showImageItem;
    public final MenuItem sortItem;
    public final MenuItem bioItem;

    /**
     * The seven items are stored by position, so passing them in another order changes which
     * action each item triggers.
     */
    public ArtistMenuClickListener(ArtistActivity artistActivity, MenuItem materialSearchMenuItem, MenuItem menuItem, MenuItem menuItem2, MenuItem menuItem3, MenuItem menuItem4, MenuItem menuItem5, MenuItem menuItem6) {
        this.activity = artistActivity;
        this.libraryItem = materialSearchMenuItem;
        this.albumGridItem = menuItem;
        this.queueItem = menuItem2;
        this.playlistsItem = menuItem3;
        this.showImageItem = menuItem4;
        this.sortItem = menuItem5;
        this.bioItem = menuItem6;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Comparison is by reference, so only the exact MenuItem instances given to the
        // constructor match; an equal-looking item from another menu never does.
        if (menuItem == this.libraryItem) {
            // Collects the artist's tracks through getItemTracksSmart with its flag set to true,
            // then hands them to the playlist selection dialog.
            MediaDialogs.showSelectPlaylistDialog(LibraryQueries.getItemTracksSmart(this.activity.artist, this.activity, true), this.activity, null);
            return true;
        } else if (menuItem == null) {
            ActivityLauncher.pickArtistImage(this.activity, this.activity.artist);
            return true;
        } else if (menuItem == this.albumGridItem) {
            // The stored flag defaults to true, so the first toggle on a device with no saved
            // value turns the album grid off.
            boolean enableGrid = !PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("artist_albums_grid", true);
            // commit() writes synchronously, so the new value is stored before setupPages()
            // rebuilds the pages.
            PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("artist_albums_grid", enableGrid).commit();
            this.activity.setupPages();
            return true;
        } else if (menuItem == this.queueItem) {
            MediaDialogs.showMediaInfoFragment(this.activity, this.activity.artist);
            return true;
        } else if (menuItem == this.playlistsItem) {
            MediaDialogs.showDeleteDialog(this.activity, this.activity.artist);
            return true;
        } else if (menuItem == this.showImageItem) {
            // The default is true here as well, so the first toggle hides the header image.
            boolean enableHeader = !PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("artist_show_image", true);
            // apply() updates the in-memory preferences at once, so the recreated activity reads
            // the new value even though the disk write happens later.
            PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("artist_show_image", enableHeader).apply();
            this.activity.recreate();
            return true;
        } else if (menuItem == this.sortItem) {
            // The custom library and the default library keep album sorting under separate keys
            // and offer different sort-order lists; the ArtistRefreshTask gets mode 0 for custom
            // and mode 1 for default.
            if (LibraryDatabase.useCustomLibrary(this.activity)) {
                SortOption[] orderArray = LibraryQueries.getAlbumSortOrders();
                LibraryQueries.showSortDialog(this.activity, new ArtistRefreshTask(this, 0), "Album_Sorting_Artist_Custom", orderArray);
                return true;
            }
            SortOption[] defaultOrderArray = LibraryQueries.getDefaultAlbumSortOrders();
            LibraryQueries.showSortDialog(this.activity, new ArtistRefreshTask(this, 1), "Album_Sorting_Artist", defaultOrderArray);
            return true;
        } else if (menuItem == null) {
            MediaDialogs.showEditBiographyDialog(this.activity, this.activity.artist);
            return true;
        } else if (menuItem == null) {
            int defaultPort = Prefs.isTablet(this.activity) || BPUtils.isMarshmallow ? 3 : 2;
            int defaultLand = Prefs.isTablet(this.activity) ? 4 : 3;
            String title = this.activity.getString(R.string.Artist_Grid_size);
            boolean lollipop = BPUtils.isLollipop;
            ContextThemeWrapper themedContext = new ContextThemeWrapper(this.activity, android.R.style.Theme_Material_Dialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
            int columnCountPort = PreferenceManager.getDefaultSharedPreferences(this.activity).getInt("grid_size_ArtistAlbum_port", defaultPort);
            int columnCountLand = PreferenceManager.getDefaultSharedPreferences(this.activity).getInt("grid_size_ArtistAlbum_land", defaultLand);
            View gridSizeView = LayoutInflater.from(this.activity).inflate(R.layout.fragment_gridsize, null, false);
            SoftReference typefaceCache = TypefaceLoader.regularCache;
            TypefaceLoader.applyRegularTypeface((TextView) gridSizeView.findViewById(R.id.tv_gridsize_landscape), this.activity);
            TypefaceLoader.applyRegularTypeface((TextView) gridSizeView.findViewById(R.id.tv_gridsize_portrait), this.activity);
            TextView tv_LandViewCount = (TextView) gridSizeView.findViewById(R.id.tv_gridsize_landscape_value);
            tv_LandViewCount.setText(String.valueOf(columnCountLand));
            TextView tv_PortViewCount = (TextView) gridSizeView.findViewById(R.id.tv_gridsize_portrait_value);
            tv_PortViewCount.setText(String.valueOf(columnCountPort));
            View incrLand = (TextView) gridSizeView.findViewById(R.id.tv_gridsize_landscape_incr);
            View decrLand = (TextView) gridSizeView.findViewById(R.id.tv_gridsize_landscape_decr);
            if (AccentColorUtils.isDarkColor(AccentColorUtils.getCurrentAccentColor(this.activity))) {
                tv_LandViewCount.setTextColor(-1);
                tv_PortViewCount.setTextColor(-1);
            } else {
                tv_LandViewCount.setTextColor(Color.BLACK);
                tv_PortViewCount.setTextColor(Color.BLACK);
            }
            incrLand.setOnClickListener(new GridSizeClickListener(tv_LandViewCount, this.activity, "ArtistAlbum", tv_PortViewCount, 0));
            decrLand.setOnClickListener(new GridSizeClickListener(tv_LandViewCount, this.activity, "ArtistAlbum", tv_PortViewCount, 1));
            View incrPort = (TextView) gridSizeView.findViewById(R.id.tv_gridsize_portrait_incr);
            View decrPort = (TextView) gridSizeView.findViewById(R.id.tv_gridsize_portrait_decr);
            incrPort.setOnClickListener(new GridSizeClickListener(tv_PortViewCount, this.activity, "ArtistAlbum", tv_LandViewCount, 2));
            decrPort.setOnClickListener(new GridSizeClickListener(tv_PortViewCount, this.activity, "ArtistAlbum", tv_LandViewCount, 3));
            builder.setNegativeButton(android.R.string.cancel, new GridSizeClickListener2(this.activity, "ArtistAlbum", columnCountLand, columnCountPort));
            builder.setPositiveButton(android.R.string.ok, new PlaylistDialogClickListener(this.activity, "ArtistAlbum", tv_LandViewCount, tv_PortViewCount, 0));
            builder.setTitle(title);
            builder.setView(gridSizeView);
            Dialog materialSearchSuggestionsSearch = builder.create();
            materialSearchSuggestionsSearch.setOnShowListener(new ButtonColorListener(this.activity, materialSearchSuggestionsSearch, 1));
            DialogUtils.applyDialogStyle(materialSearchSuggestionsSearch);
            materialSearchSuggestionsSearch.show();
            return true;
        } else if (menuItem == this.bioItem) {
            // The bio flag is written only when ensurePrefs returns true, but setupPages() runs
            // either way.
            if (Prefs.ensurePrefs(this.activity)) {
                // Stores the negation of the current enabled state, so each click flips it.
                Prefs.prefs.edit().putBoolean("enable_artist_bio", !Prefs.isArtistBioEnabled(this.activity)).commit();
            }
            this.activity.setupPages();
        }
        // An item that matches none of the branches ends up here and is still reported as handled.
        return true;
    }
}
