/*
 * Shows one album's tracks in a dialog, with Play and Queue buttons, per-row click and long-click
 * actions, and a popup menu of sort options. onCreateView reads a serialized Album from the
 * "Album" argument, builds the list adapter and wires every listener. If that album is missing, it
 * shows an alert and returns before any wiring. onResume registers with the shared
 * PlaybackController and onPause unregisters, so band updates arrive only while the dialog is in
 * front. onDestroy releases the adapter, and onStart sizes the window on tablets. List rows 0 and
 * 1 are fixed album-level rows; rows from 2 up are tracks.
 */
package app.ui4;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.adapter.AlbumDetailAdapter2;
import app.callbacks.BandListener;
import app.data.LibraryDatabase;
import app.library.PlaybackController;
import app.library.Prefs;
import app.media.Album;
import app.sort.SortOption;
import app.ui2.OnOverflowClickListener;
import com.ixvivio.bpcommon.util.BPUtils;

@SuppressLint({"InlinedApi", "ClickableViewAccessibility"})
public class AlbumDetailsDialog
  extends DialogFragment
  implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, BandListener, OnOverflowClickListener, View.OnLongClickListener
{
  public TextView playButton;
  public TextView queueButton;
  public ListView listView;
  // Built only when the layout contains the progress bar view, so it can stay null; the lifecycle
  // and band callbacks check for that.
  public AlbumDetailAdapter2 albumAdapter;
  // The album shown, taken from the "Album" argument. When it is null, onCreateView returns early,
  // so the buttons and list listeners are never set up.
  public Album adapter;
  
  @Override
  public void onBandChanged(int paramInt)
  {
    // Only band code 1 refreshes the list; every other code is ignored.
    if ((paramInt == 1) && (albumAdapter != null)) {
      albumAdapter.notifyDataSetChanged();
    }
  }
  
  public void onClick(View paramView)
  {
    if (paramView == playButton)
    {
      // Playback starts and then the dialog closes. An exception from dismiss() is swallowed, so
      // the play request stands even if the dialog cannot be dismissed at that moment.
      BPUtils.openNowPlayingIfNeeded(getActivity());
      app.library.LibraryQueries.playAlbum(getActivity(), adapter);
      try
      {
        dismiss();
      } catch (Exception localException) {}
    }
    else if (paramView == queueButton) {
      app.library.LibraryQueries.queueAlbum(getActivity(), adapter);
      if (getActivity() != null)
      {
        // Pending croutons are cleared first so repeated queue taps replace the message instead of
        // stacking. The message needs an attached activity, hence the null check.
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
        de.keyboardsurfer.android.widget.crouton.Crouton.makeText(getActivity(), getString(com.musicplayer.blackplayerfree.R.string.X_Queued, new Object[] { adapter.title }), de.keyboardsurfer.android.widget.crouton.Style.INFO).show();
      }
      try
      {
        dismiss();
      } catch (Exception localException) {}
    }
  }
  
  public void onCreate(Bundle paramBundle)
  {
    // The style is 2 (DialogFragment.STYLE_NO_FRAME) with the Holo dialog theme. It is set before
    // super.onCreate so it is in place when the dialog is built.
    setStyle(2, android.R.style.Theme_Holo_Dialog);
    super.onCreate(paramBundle);
  }
  
  public View onCreateView(android.view.LayoutInflater paramLayoutInflater, android.view.ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(com.musicplayer.blackplayerfree.R.layout.fragment_browsealbum, paramViewGroup, false);
    listView = ((ListView)localView.findViewById(com.musicplayer.blackplayerfree.R.id.list_browseplaylist));
    // The fragment must be created with an arguments bundle, because getArguments() is
    // dereferenced here without a check.
    adapter = ((Album)getArguments().getSerializable("Album"));
    if (adapter == null)
    {
      de.keyboardsurfer.android.widget.crouton.Crouton.showText(getActivity(), com.musicplayer.blackplayerfree.R.string.Album_not_found, de.keyboardsurfer.android.widget.crouton.Style.ALERT);
      try
      {
        dismiss();
      } catch (Exception localException) {}
      return localView;
    }
    // On tablets with ten or more tracks, the root and the list fill their parents (-1). This
    // matches the full-height window that onStart sets for the same case.
    if ((Prefs.isTablet(getActivity())) && (adapter.getTrackCount() >= 10))
    {
      localView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -1));
      listView.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(-1, -1));
    }
    ProgressBar localProgressBar = (ProgressBar)localView.findViewById(com.musicplayer.blackplayerfree.R.id.progress_albumdetails);
    if (localProgressBar != null) {
      albumAdapter = new AlbumDetailAdapter2(getActivity(), adapter, localProgressBar, listView, this, true);
    }
    Typeface localTypeface = app.library.TypefaceLoader.getRegularTypeface(getActivity());
    playButton = ((TextView)localView.findViewById(com.musicplayer.blackplayerfree.R.id.tv_browsealbum_play));
    playButton.setTypeface(localTypeface);
    playButton.setOnClickListener(this);
    playButton.setOnLongClickListener(this);
    queueButton = ((TextView)localView.findViewById(com.musicplayer.blackplayerfree.R.id.tv_browsealbum_queue));
    queueButton.setTypeface(localTypeface);
    queueButton.setOnClickListener(this);
    localView.findViewById(com.musicplayer.blackplayerfree.R.id.layout_buttons);
    listView.setAdapter(albumAdapter);
    listView.setSmoothScrollbarEnabled(true);
    listView.setFastScrollEnabled(true);
    listView.setOnItemClickListener(this);
    listView.setOnItemLongClickListener(this);
    return localView;
  }
  
  public void onDestroy()
  {
    if (albumAdapter != null) {
      albumAdapter.release();
    }
    super.onDestroy();
  }
  
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // Row 0 opens the album dialog. Row 1 hands the whole adapter to playAllTracks and closes the
    // dialog only when that call returns true.
    if (paramInt == 0)
    {
      app.library.MediaDialogs.showAlbumDialog(getActivity(), adapter);
    }
    else if (paramInt == 1)
    {
      if (app.library.LibraryHelper.playAllTracks(getActivity(), albumAdapter, true)) {
        try
        {
          dismiss();
        } catch (IllegalStateException localIllegalStateException) {}
      }
    }
    else
    {
      // Track rows are passed to LibraryHelper.handleClick together with their position.
      app.library.LibraryHelper.handleClick(getActivity(), albumAdapter, paramInt, 2);
      
      FragmentActivity localActivity = getActivity();
      boolean autoOpen = false;
      if (localActivity != null)
      {
        // the preference is read once and cached
        if (!BPUtils.autoOpenNowPlayingLoaded)
        {
          BPUtils.autoOpenNowPlayingLoaded = true;
          BPUtils.autoOpenNowPlaying = PreferenceManager.getDefaultSharedPreferences(localActivity).getBoolean("auto_open_nowplaying", false);
        }
        autoOpen = BPUtils.autoOpenNowPlaying;
      }
      if (autoOpen)
      {
        // The dialog closes after a track click only when auto-open is enabled and the host is a
        // NowPlayingBaseActivity. Otherwise it stays open for further picks.
        boolean bool = getActivity() instanceof NowPlayingBaseActivity;
        if (bool) {
          try
          {
            dismiss();
          } catch (IllegalStateException localIllegalStateException1) {}
        }
      }
    }
  }
  
  public boolean onItemLongClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // Row 0 behaves as it does on a normal click. Track rows open the track dialog for the adapter
    // item at that position.
    if (paramInt == 0)
    {
      app.library.MediaDialogs.showAlbumDialog(getActivity(), adapter);
    }
    else
    {
      if (paramInt == 1) {
        // Row 1 has no long-press action, so false leaves the event unconsumed.
        return false;
      }
      app.library.MediaDialogs.showTrackDialog(albumAdapter.getItem(paramInt), getActivity(), null);
    }
    
    return true;
  }
  
  public boolean onLongClick(View paramView)
  {
    // Only the Play button registers for long clicks. It starts playback through playAlbum2
    // instead of playAlbum and shows the same "queued" message as the Queue button.
    if (paramView == playButton)
    {
      BPUtils.openNowPlayingIfNeeded(getActivity());
      app.library.LibraryQueries.playAlbum2(getActivity(), adapter);
      if (getActivity() != null)
      {
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
        de.keyboardsurfer.android.widget.crouton.Crouton.makeText(getActivity(), getString(com.musicplayer.blackplayerfree.R.string.X_Queued, new Object[] { adapter.title }), de.keyboardsurfer.android.widget.crouton.Style.INFO).show();
      }
      try
      {
        dismiss();
      } catch (Exception localException) {}
    }
    // Returns true for any view, so the long press is always consumed.
    return true;
  }
  
  public void onOverflowClick(View paramView)
  {
    if (getActivity() == null) {
      return;
    }
    
    SortOption[] arrayOfSortOption;
    // The option set depends on whether LibraryDatabase is enabled: that branch offers 12 options,
    // including most-played ones, and the other offers 10.
    if (LibraryDatabase.isEnabled(getActivity())) {
      arrayOfSortOption = new SortOption[] { app.library.LibraryQueries.sortAlbumTrackNumber, app.library.LibraryQueries.sortSongTitleAsc, app.library.LibraryQueries.sortSongTitleDesc, app.library.LibraryQueries.SORT_DATE_ADDED_DESC, app.library.LibraryQueries.sortArtistAlbumAscending, app.library.LibraryQueries.sortArtistAlbumDescending, app.library.LibraryQueries.SORT_DURATION_ASC, app.library.LibraryQueries.SORT_FILEPATH_ASC, app.library.LibraryQueries.sortYearAscending, app.library.LibraryQueries.sortYearDescending, app.library.LibraryQueries.SORT_MOST_PLAYED_ALL_TIME, app.library.LibraryQueries.sortMostPlayedMonth };
    } else {
      arrayOfSortOption = new SortOption[] { app.library.LibraryQueries.sortTrackNumber, app.library.LibraryQueries.sortTitleAsc, app.library.LibraryQueries.sortTitleDesc, app.library.LibraryQueries.sortDateAddedDesc, app.library.LibraryQueries.sortArtistAsc2, app.library.LibraryQueries.sortArtistDesc, app.library.LibraryQueries.sortDurationAsc, app.library.LibraryQueries.sortByFilePath, app.library.LibraryQueries.SORT_YEAR_ASC, app.library.LibraryQueries.sortYearDesc };
    }
    
    PopupMenu localPopupMenu = new PopupMenu(getActivity(), paramView);
    android.view.Menu localMenu = localPopupMenu.getMenu();
    int i = 0; for (int j = arrayOfSortOption.length; i < j; i++) { SortOption localSortOption = arrayOfSortOption[i];
      
      // Each menu entry shows the option's label and gets its own MenuActionListener, built from
      // this dialog, that option and the constant 1.
      localMenu.add(localSortOption.label).setOnMenuItemClickListener(new MenuActionListener(this, localSortOption, 1)); }
    localPopupMenu.show();
  }
  
  public void onPause()
  {
    PlaybackController.PlaybackController.removeListener(this);
    super.onPause();
  }
  
  public void onResume()
  {
    // The list is refreshed on resume because band changes are not delivered while the dialog is
    // paused.
    PlaybackController.PlaybackController.addListener(this);
    if (albumAdapter != null) {
      albumAdapter.notifyDataSetChanged();
    }
    super.onResume();
  }
  
  public void onStart()
  {
    // Any throwable from the base onStart is swallowed so the window sizing below still runs.
    try
    {
      super.onStart();
    }
    catch (Throwable localThrowable) {}
    if ((getDialog() != null) && (
      (getActivity() != null) && (adapter != null) && (Prefs.isTablet(getActivity())))) {
      // On tablets the width is fixed at 460dp; the height fills the screen (-1) for ten or more
      // tracks and wraps content (-2) otherwise. Sizing is skipped when no album was loaded.
      getDialog().getWindow().setLayout(BPUtils.dpToPixelsInt(getActivity(), 460), adapter.getTrackCount() >= 10 ? -1 : -2);
    }
  }
}
