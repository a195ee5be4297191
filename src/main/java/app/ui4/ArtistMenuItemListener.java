/*
 * Handles clicks from an artist screen's popup menu by comparing the clicked item, by identity,
 * against thirteen items handed to the constructor, then acting on the ArtistActivity2 it was
 * given. Some branches open dialogs or a picker for the activity's artist. Several flip a boolean
 * preference, then redraw the adapter, reload artist info or recreate the activity. One branch
 * swaps the list adapter for a selection-mode ArtistSongAdapter. Every path returns true, so the
 * click always counts as handled.
 */
package app.ui4;

import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.adapter.ArtistAdapter2;
import app.adapter.ArtistSongAdapter;
import app.library.ActivityLauncher;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.Prefs;
import app.util.DialogUtils;

import com.ixvivio.bpcommon.activity.ArtistActivity2;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.List;

public final class ArtistMenuItemListener
  implements PopupMenu.OnMenuItemClickListener
{
  public final MenuItem addItem;
  public final MenuItem albumsItem;
  public final MenuItem bioItem;
  public final MenuItem dominateItem;
  public final MenuItem downloadItem;
  public final MenuItem gradientItem;
  public final ArtistActivity2 activity;
  public final MenuItem mostPlayedItem;
  public final MenuItem playItem;
  public final MenuItem queueItem;
  public final MenuItem queueVisibilityItem;
  public final MenuItem refreshItem;
  public final MenuItem selectItem;
  public final MenuItem shuffleItem;
  
  /**
   * Items are matched by reference, so each argument must be the exact MenuItem instance the popup
   * later passes to onMenuItemClick; the argument order decides which action each item triggers.
   */
  public ArtistMenuItemListener(ArtistActivity2 paramArtistActivity2, MenuItem paramMenuItem1, MenuItem paramMenuItem2, MenuItem paramMenuItem3, MenuItem paramMenuItem4, MenuItem paramMenuItem5, MenuItem paramMenuItem6, MenuItem paramMenuItem7, MenuItem paramMenuItem8, MenuItem paramMenuItem9, MenuItem paramMenuItem10, MenuItem paramMenuItem11, MenuItem paramMenuItem12, MenuItem paramMenuItem13)
  {
    this.activity = paramArtistActivity2;
    this.playItem = paramMenuItem1;
    this.addItem = paramMenuItem2;
    this.queueItem = paramMenuItem3;
    this.downloadItem = paramMenuItem4;
    this.selectItem = paramMenuItem5;
    this.albumsItem = paramMenuItem6;
    this.bioItem = paramMenuItem7;
    this.mostPlayedItem = paramMenuItem8;
    this.shuffleItem = paramMenuItem9;
    this.gradientItem = paramMenuItem10;
    this.dominateItem = paramMenuItem11;
    this.queueVisibilityItem = paramMenuItem12;
    this.refreshItem = paramMenuItem13;
  }
  
  @Override
  public final boolean onMenuItemClick(MenuItem paramMenuItem)
  {
    if (paramMenuItem == this.playItem)
    {
      MediaDialogs.showSelectPlaylistDialog(LibraryQueries.getItemTracksSmart(this.activity.artist, this.activity, true), this.activity, null);
      return true;
    }
    if (paramMenuItem == this.addItem)
    {
      ActivityLauncher.pickArtistImage(this.activity, this.activity.artist);
      return true;
    }
    if (paramMenuItem == this.queueItem)
    {
      MediaDialogs.showMediaInfoFragment(this.activity, this.activity.artist);
      return true;
    }
    if (paramMenuItem == this.downloadItem)
    {
      MediaDialogs.showDeleteDialog(this.activity, this.activity.artist);
      return true;
    }
    if (paramMenuItem == this.selectItem)
    {
      // When the list, the adapter or its content is missing, nothing happens, but the click is
      // still reported as handled.
      if ((this.activity.songList != null) && (this.activity.adapter != null) && (!this.activity.adapter.isEmpty()))
      {
        BPUtils.vibrate2(this.activity);
        SparseBooleanArray localArray = this.activity.adapter.getSelectedPositions();
        if (localArray != null) {
          localArray.clear();
        }
        // The scroll position is saved before the adapter swap and restored at the end of this
        // branch.
        this.activity.saveScrollPosition();
        // Rebuild the adapter in selection mode, carrying over its loaded state
        ArtistAdapter2 localAdapter = this.activity.adapter;
        // Data, counts and colours are read from the current adapter before the field is
        // overwritten, so the new adapter starts with the same content without reloading it.
        List localTracks = localAdapter.songs;
        List localAlbums = localAdapter.albums;
        String localBiography = localAdapter.biography;
        int i = localAdapter.totalDuration;
        int k = localAdapter.trackCount;
        int m = localAdapter.topTrackCount;
        int n = localAdapter.textColor;
        int i1 = localAdapter.subtextColor;
        int i2 = localAdapter.playingColor;
        int i3 = localAdapter.playingTint;
        int i4 = localAdapter.scrollX;
        this.activity.adapter = new ArtistSongAdapter(this.activity, this.activity.artist, this.activity, DialogUtils.getListStyle(this.activity));
        // A zero dominant colour leaves the new adapter's own accent in place.
        if (this.activity.dominantColor != 0) {
          this.activity.adapter.accentColor = this.activity.dominantColor;
        }
        this.activity.adapter.totalDuration = i;
        this.activity.adapter.trackCount = k;
        this.activity.adapter.showAlbums = Prefs.isArtistAlbumsEnabled(this.activity);
        this.activity.adapter.showBio = Prefs.isArtistBioEnabled(this.activity);
        this.activity.adapter.setSongs(localTracks);
        this.activity.adapter.setBiography(localBiography, false);
        this.activity.adapter.albums = localAlbums;
        this.activity.adapter.refreshAlbums = true;
        this.activity.adapter.topTrackCount = m;
        this.activity.adapter.textColor = n;
        this.activity.adapter.subtextColor = i1;
        this.activity.adapter.playingColor = i2;
        this.activity.adapter.playingTint = i3;
        this.activity.adapter.scrollX = i4;
        // Choice mode 2 is ListView.CHOICE_MODE_MULTIPLE, so several rows can be checked at once;
        // clearing choices drops checks left from before.
        this.activity.songList.setChoiceMode(2);
        this.activity.songList.clearChoices();
        this.activity.songList.setAdapter(this.activity.adapter);
        this.activity.actionMode = this.activity.startActionMode(this.activity.menuListener);
        // The offset passed is savedOffset minus the list's top padding, so a savedOffset of 120
        // with a padding of 40 gives 80.
        this.activity.songList.setSelectionFromTop(this.activity.savedPosition, this.activity.savedOffset - this.activity.songList.getPaddingTop());
        return true;
      }
      return true;
    }
    // A null item that reaches this point opens the biography editor.
    if (paramMenuItem == null)
    {
      MediaDialogs.showEditBiographyDialog(this.activity, this.activity.artist);
      return true;
    }
    if (paramMenuItem == this.albumsItem)
    {
      // If ensurePrefs fails, the preference stays unchanged, but the adapter is still refreshed
      // from the current value below.
      if (Prefs.ensurePrefs(this.activity)) {
        // XOR with true inverts the current setting.
        Prefs.prefs.edit().putBoolean("enable_artist_albums", Prefs.isArtistAlbumsEnabled(this.activity) ^ true).commit();
      }
      this.activity.adapter.showAlbums = Prefs.isArtistAlbumsEnabled(this.activity);
      this.activity.adapter.notifyDataSetChanged();
      return true;
    }
    if (paramMenuItem == this.bioItem)
    {
      if (Prefs.ensurePrefs(this.activity)) {
        Prefs.prefs.edit().putBoolean("enable_artist_bio", Prefs.isArtistBioEnabled(this.activity) ^ true).commit();
      }
      this.activity.adapter.showBio = Prefs.isArtistBioEnabled(this.activity);
      this.activity.adapter.notifyDataSetChanged();
      return true;
    }
    if (paramMenuItem == this.mostPlayedItem)
    {
      // The default of true means an unset preference counts as on, so the first click turns it
      // off.
      boolean bool = !PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("artist_show_most_played", true);
      PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("artist_show_most_played", bool).commit();
      // This setting is applied by reloading artist info, where the album and bio toggles only
      // redraw the adapter.
      this.activity.loadArtistInfo();
      return true;
    }
    if (paramMenuItem == this.shuffleItem)
    {
      boolean bool = !PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("artist_show_shuffle", true);
      PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("artist_show_shuffle", bool).commit();
      // With an adapter in place, a redraw is enough; without one, the whole activity is
      // recreated.
      if (this.activity.adapter != null)
      {
        this.activity.adapter.showShuffle = PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("artist_show_shuffle", true);
        this.activity.adapter.notifyDataSetChanged();
        return true;
      }
      this.activity.recreate();
      return true;
    }
    if (paramMenuItem == this.gradientItem)
    {
      boolean bool = !PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("artist_show_gradient", true);
      PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("artist_show_gradient", bool).commit();
      // The gradient and dominate settings are applied by recreating the activity, not by updating
      // the adapter.
      this.activity.recreate();
      return true;
    }
    if (paramMenuItem == this.dominateItem)
    {
      boolean bool = !ArtistActivity2.isDominateUi(this.activity);
      PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("artist_dominate_ui", bool).commit();
      this.activity.recreate();
      return true;
    }
    if (paramMenuItem == this.queueVisibilityItem)
    {
      // bool holds the old value, so the stored value becomes its inverse. Old true stores false
      // and hides the button row (8 is View.GONE); old false stores true and shows it (0 is
      // View.VISIBLE).
      boolean bool = PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("artist_show_play_queue", false);
      PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("artist_show_play_queue", bool ^ true).commit();
      View localView = this.activity.findViewById(R.id.layout_buttons);
      if (localView != null) {
        if (bool) {
          localView.setVisibility(8);
        } else {
          localView.setVisibility(0);
        }
      }
    }
    else if (paramMenuItem == this.refreshItem)
    {
      // A running info task is cancelled without interrupting it. The field then holds the new
      // task, so a later refresh can cancel that one in turn.
      if (this.activity.artistInfoTask != null) {
        this.activity.artistInfoTask.cancel(false);
      }
      this.activity.artistInfoTask = new ArtistImageTask(this.activity, true).executeOnExecutor(BPUtils.backgroundExecutor, new Void[] { null });
    }
    return true;
  }
}
