/*
 * Provides one OnClickListener whose kind picks the action and fixes what target and item must
 * hold. The actions are popup menus for albums, artists or any media item, opening an album from
 * an artist adapter, resetting library counts, and playing or opening items from PlayNowFragment.
 * target and item are public, so adapters can set them after construction and before the click.
 * Popup failures in kinds 0, 2 and 3 go to BPUtils.reportError; the other kinds catch nothing.
 */
package app.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixvivio.bpcommon.util.BPUtils;

import app.library.ActivityLauncher;
import app.library.LibraryHelper;
import app.library.MediaDialogs;
import app.media.Album;
import app.media.Artist;
import app.media.FolderItem;
import app.media.Genre;
import app.media.MediaItem2;
import app.media.Playlist;
import app.media.Track;
import app.ui4.ArtistLoadTask;
import app.ui5.AudioLibraryTestFragment;
import app.ui5.PlayNowFragment;

public final class ClickHandler extends Object implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Any value outside 0 to 5 plays item as a Track from a
     * PlayNowFragment.
     */
    public final int kind;
    /**
     * Cast per kind: a FragmentActivity, ArtistAdapter2, AudioLibraryTestFragment or
     * PlayNowFragment.
     */
    public Object target;
    public Object item;
    public ClickHandler(int kind) {
        super();
        this.kind = kind;
    }
    
    public ClickHandler(Object target, Object item, int kind) {
        super();
        this.kind = kind;
        this.target = target;
        this.item = item;
    }

    /** Creates a handler that shows the popup menu of its item */
    public ClickHandler() {
        super();
        this.kind = 3;
        this.item = null;
        this.target = null;
    }
    
    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                try {
                    MediaDialogs.showAlbumPopupMenu(
                            (Album)this.item, (FragmentActivity)target, v);
                    
                } catch (Throwable e) {
                    BPUtils.reportError(e);
                }
                break;
            // Expects target to be an ArtistAdapter2 and item to be an Album. This case has no
            // error catch.
            case 1:
                Album album = (Album)this.item;
                ActivityLauncher.showAlbumDetails(((ArtistAdapter2)target).activity, album);
                break;
            case 2:
                try {
                    MediaDialogs.showArtistPopupMenu((Artist)this.item,
                            (FragmentActivity)target, v);
                } catch (Throwable e) {
                    BPUtils.reportError(e);
                }
                break;
            // Dispatches on the item's runtime type. A null item or activity does nothing, a Genre
            // opens a dialog instead of a popup, and other MediaItem2 types are ignored.
            case 3:
                MediaItem2 item = (MediaItem2)this.item;
                
                if (item != null) {
                    FragmentActivity activity = (FragmentActivity)target;
                    // fail-safe
                    if (activity != null) {
                        try {
                            if (item instanceof Track) {
                                MediaDialogs.showTrackPopupMenu((Track)item,
                                        activity, v);
                            } else if (item instanceof FolderItem) {
                                MediaDialogs.showFolderPopupMenu(activity, v,
                                        (FolderItem)item);
                            } else if (item instanceof Artist) {
                                MediaDialogs.showArtistPopupMenu((Artist)item,
                                        activity, v);
                            } else if (item instanceof Album) {
                                MediaDialogs.showAlbumPopupMenu((Album)item,
                                        activity, v);
                            } else if (item instanceof Genre) {
                                MediaDialogs.showGenreDialog((Genre)item,
                                        activity);
                            } else if (item instanceof Playlist) {
                                MediaDialogs.showPlaylistPopupMenu(
                                        (Playlist)item, activity, v);
                            }
                        } catch (Throwable e) {
                            BPUtils.reportError(e);
                        }
                    }
                }
                break;
            case 4:
                // Here item must be the TextView that receives the refreshed counts after the
                // reset.
                AudioLibraryTestFragment fragment = (AudioLibraryTestFragment)target;
                AudioLibraryTestFragment.resetLibrary(fragment.getActivity());
                fragment.showLibraryCounts((TextView)this.item);
                break;
            case 5:
                // Reuses the item variable declared in case 3, which Java scopes over the whole
                // switch block. A null item shows the unknown-error message; a track plays, and
                // other listed types open their screen.
                item = (MediaItem2)this.item;
                final FragmentActivity activity = ((PlayNowFragment)target).getActivity();
                
                if (activity != null) {
                    if (item == null) {
                        BPUtils.showUnknownError(activity);
                    }
                    if (item instanceof Track) {
                        LibraryHelper.playTrack(activity, (Track)item);
                    } else if (item instanceof Album) {
                        ActivityLauncher.showAlbumDetails(activity, (Album)item);
                    } else if (item instanceof Artist) {
                        ActivityLauncher.showArtist(activity, (Artist)item);
                    } else if (item instanceof Playlist) {
                        ActivityLauncher.showPlaylist2(activity, (Playlist)item);
                    } else if (item instanceof Genre) {
                        ActivityLauncher.showGenre((Genre)item, activity);
                    }
                }
                break;
            default:
                Track songToPlay = (Track)this.item;
                
                LibraryHelper.playTrack(((PlayNowFragment)target).getActivity(), songToPlay);
                break;
        }
    }
}
