/*
 * Runs one now-playing quick action per click, chosen by an action code fixed at construction.
 * Most cases first close the fragment's quick-actions panel when its quickActionsCloseOnSelect
 * flag is set. They then fetch the current track through LibraryHelper and pass it to a library,
 * dialog or launcher helper. Codes 0x0 to 0x10 each have their own case, and any other value falls
 * through to default. Each case calls fragment.getActivity(), so the listener depends on the
 * fragment being attached to an activity when the click arrives.
 */
package app.ui5;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import com.ixvivio.blackplayerfree.activities.SleepTimerActivity;
import app.data.LibraryDatabase;
import app.library.ActivityLauncher;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.media.Track;
import app.ui2.LyricsDialogFragment;
import app.ui4.BaseSlidingActivity;
import app.ui4.MainActivityBase;

/**
 * One class serves every quick-action button; the instances differ only in the action code, and
 * they share the fragment they act on.
 */
public final class MenuActionListener2 implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0x0 to 0x10 match specific cases, and any other value,
     * including negatives, reaches the default case.
     */
    public final int action;
    public final NowPlayingFragment fragment;

    public MenuActionListener2(NowPlayingFragment nowPlayingFragment, int i) {
        action = i;
        fragment = nowPlayingFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0x0:
                // Lyrics toggle: the help hint is shown before the panel closes, as in cases 0x2
                // and 0xa.
                NowPlayingFragment.showQuickActionsHelp(fragment);
                if (fragment.quickActionsCloseOnSelect) {
                    fragment.hideQuickActions(true);
                }
                // Toggling needs a current track; with nothing playing, the lyrics view keeps
                // whatever state it had.
                if (LibraryHelper.getNowPlayingTrack(fragment.getActivity()) != null) {
                    // A null lyricsScroll counts as hidden, so the first tap shows the lyrics; a
                    // visible view is hidden.
                    if (fragment.lyricsScroll == null || fragment.lyricsScroll.getVisibility() != View.VISIBLE) {
                        fragment.setLyricsVisible(true, true);
                    } else {
                        fragment.setLyricsVisible(false, true);
                    }
                }
                return;
            case 0x1:
                if (fragment.quickActionsCloseOnSelect) {
                    fragment.hideQuickActions(true);
                }
                Track track = LibraryHelper.getNowPlayingTrack(fragment.getActivity());
                // Unlike the favorite, artist and album cases, this case passes the track on
                // without a null check.
                LyricsDialogFragment.show2(fragment.getActivity(), track);
                return;
            case 0x2:
                if (fragment.quickActionsCloseOnSelect) {
                    fragment.hideQuickActions(true);
                }
                NowPlayingFragment.showQuickActionsHelp(fragment);
                Track track1 = LibraryHelper.getNowPlayingTrack(fragment.getActivity());
                if (track1 != null) {
                    // The label flips only when the add or remove call reports success, so after a
                    // failed write the button still offers the action that is still possible. The
                    // cast assumes this action is bound to a TextView.
                    if (LibraryQueries.isFavorite(fragment.getActivity(), track1)) {
                        if (LibraryQueries.removeFromFavorites(fragment.getActivity(), track1)) {
                            ((TextView) view).setText(R.string.Add_To_Favorites_short);
                        }
                    } else if (LibraryQueries.addTrackToFavorites(fragment.getActivity(), track1)) {
                        ((TextView) view).setText(R.string.Remove_Favorites_short);
                    }
                }
                return;
            case 0x3:
                // This case leaves the quick-actions panel open, unlike the cases around it.
                ActivityLauncher.showLyrics(fragment.getActivity(), LibraryHelper.getNowPlayingTrack(fragment.getActivity()));
                return;
            case 0x4:
                if (fragment.quickActionsCloseOnSelect) {
                    fragment.hideQuickActions(true);
                }
                ActivityLauncher.openSearch(fragment.getActivity());
                return;
            case 0x5:
                if (fragment.quickActionsCloseOnSelect) {
                    fragment.hideQuickActions(true);
                }
                fragment.getActivity().startActivity(new Intent(fragment.getActivity(), SleepTimerActivity.class));
                return;
            case 0x6:
                if (fragment.quickActionsCloseOnSelect) {
                    fragment.hideQuickActions(true);
                }
                ActivityLauncher.startVoiceSearch(fragment.getActivity());
                return;
            case 0x7:
                // The stock equalizer opens directly. Otherwise a standalone fragment hands result
                // 0x13 back to its caller and finishes, while an embedded one asks the main
                // activity to select page 0x13.
                if (LibraryQueries.isStockEqualizer(fragment.getActivity())) {
                    LibraryQueries.openEqualizer(fragment.getActivity());
                } else if (fragment.isStandalone) {
                    // BaseSlidingActivity finishes through its own finishWithResult; any other
                    // host gets a plain setResult followed by finish.
                    if ((fragment.getActivity()) instanceof BaseSlidingActivity) {
                        ((BaseSlidingActivity) (fragment.getActivity())).finishWithResult(0x13);
                    } else {
                        fragment.getActivity().setResult(0x13);
                        fragment.getActivity().finish();
                    }
                } else {
                    // When embedded in a host that is not a MainActivityBase, this action does
                    // nothing.
                    if ((fragment.getActivity()) instanceof MainActivityBase) {
                        ((MainActivityBase) (fragment.getActivity())).onPageSelected2(0x13);
                    }
                }
                return;
            case 0x8:
                if (fragment.quickActionsCloseOnSelect) {
                    fragment.hideQuickActions(true);
                }
                // The artist page opens only when a track is playing; with no track, the click
                // just closes the panel.
                Track track2 = LibraryHelper.getNowPlayingTrack(fragment.getActivity());
                if (track2 != null) {
                    ActivityLauncher.showArtistByName(track2.artist, fragment.getActivity());
                }
                return;
            case 0x9:
                if (fragment.quickActionsCloseOnSelect) {
                    fragment.hideQuickActions(true);
                }
                // Same guard as the artist case: no current track means no album page.
                Track track3 = LibraryHelper.getNowPlayingTrack(fragment.getActivity());
                if (track3 != null) {
                    ActivityLauncher.showAlbum(track3.albumId, fragment.getActivity());
                }
                return;
            case 0xa:
                if (fragment.quickActionsCloseOnSelect) {
                    fragment.hideQuickActions(true);
                }
                NowPlayingFragment.showQuickActionsHelp(fragment);
                Track track4 = LibraryHelper.getNowPlayingTrack(fragment.getActivity());
                MediaDialogs.showAddToPlaylistDialog(fragment.getActivity(), track4);
                return;
            case 0xb:
                if (fragment.quickActionsCloseOnSelect) {
                    fragment.hideQuickActions(true);
                }
                Track track5 = LibraryHelper.getNowPlayingTrack(fragment.getActivity());
                MediaDialogs.showMediaInfoFragment(fragment.getActivity(), track5);
                return;
            case 0xc:
                if (fragment.quickActionsCloseOnSelect) {
                    fragment.hideQuickActions(true);
                }
                Track track6 = LibraryHelper.getNowPlayingTrack(fragment.getActivity());
                MediaDialogs.showDeleteDialog(fragment.getActivity(), track6);
                return;
            case 0xd:
                if (fragment.quickActionsCloseOnSelect) {
                    fragment.hideQuickActions(true);
                }
                BPUtils.searchYouTube(fragment.getActivity(), LibraryHelper.getNowPlayingTrack(fragment.getActivity()));
                return;
            case 0xe:
                if (fragment.quickActionsCloseOnSelect) {
                    fragment.hideQuickActions(true);
                }
                Track track7 = LibraryHelper.getNowPlayingTrack(fragment.getActivity());
                LibraryHelper.shareTrack(fragment.getActivity(), track7);
                return;
            case 0xf:
                if (fragment.quickActionsCloseOnSelect) {
                    fragment.hideQuickActions(true);
                }
                MediaDialogs.showCreateBookmarkDialog(fragment.getActivity());
                return;
            case 0x10:
                if (fragment.quickActionsCloseOnSelect) {
                    fragment.hideQuickActions(true);
                }
                Track track8 = LibraryHelper.getNowPlayingTrack(fragment.getActivity());
                if (track8 != null) {
                    if (LibraryDatabase.isCustomLibrary(fragment.getActivity())) {
                        // the custom library has its own track objects, so look up the media store entry by path
                        String s = track8.path;
                        Track track9 = LibraryHelper.findTrackByPath(fragment.getActivity(), s);
                        // When no media store entry matches the path, a generic error is shown and
                        // no ringtone is set.
                        if (track9 == null) {
                            BPUtils.showUnknownError(fragment.getActivity());
                        } else {
                            LibraryHelper.setAsRingtone(fragment.getActivity(), track9);
                            // Pending croutons are cancelled first so the confirmation replaces
                            // older messages instead of waiting behind them.
                            Crouton.cancelAllCroutons();
                            // The message uses the playing track's title, even though track9, the
                            // media store copy, is the one that was set.
                            Crouton.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.X_set_as_ringtone, track8.title), Style.INFO).show();
                        }
                    } else {
                        LibraryHelper.setAsRingtone(fragment.getActivity(), track8);
                        Crouton.cancelAllCroutons();
                        Crouton.makeText(fragment.getActivity(), fragment.getString(R.string.X_set_as_ringtone, track8.title), Style.INFO).show();
                    }
                }
                return;
            // Every unlisted action code shares the now-playing item.
            default:
                if (fragment.quickActionsCloseOnSelect) {
                    fragment.hideQuickActions(true);
                }
                LibraryHelper.shareNowPlaying(fragment.getActivity());
                return;
        }
    }
}
