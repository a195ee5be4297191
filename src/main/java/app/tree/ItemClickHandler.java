/*
 * Routes a list or grid click to one of six behaviours chosen by kind, each acting on the owner
 * passed to the constructor. For the folder tree, a click on a folder that is not expanded with
 * children loads up to two levels of matching subfolders into the shared Tree, copies the folder's
 * checked state to them, then toggles the row; a folder with no matching entries just clicks its
 * row checkbox. The activity kinds turn the clicked adapter item into a launched screen, a delete
 * confirmation dialog or a shortcut result returned to the caller, and the remaining kind saves a
 * bookmark. Nothing is kept between clicks apart from the two final fields.
 */
package app.tree;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import app.adapter.AlbumAdapter;
import app.adapter.SectionedListAdapter;
import app.data.ArtistImageCache;
import app.library.ActivityLauncher;
import app.library.AlbumArtHelper;
import app.library.CachedImage;
import app.media.Album;
import app.media.Artist;
import app.media.ArtistItem;
import app.media.Genre;
import app.media.MediaItem2;
import app.media.Playlist;
import app.media.Track;
import app.ui2.DefaultArtCache;
import app.ui2.DialogClickListener2;
import app.ui5.BookmarkFragment;
import app.ui5.DialogButtonListener;
import scanner.folder.FolderTreeAdapter;
import scanner.folder.ScannerState;

import com.ixvivio.blackplayerfree.activities.ShortcutActivity;
import com.ixvivio.bpcommon.activity.AlbumArtActivity;
import com.ixvivio.bpcommon.activity.AlbumsGridActivity;
import com.ixvivio.bpcommon.activity.ArtistImageActivity;
import com.ixvivio.bpcommon.activity.CreateShortcutActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pl.polidea.treeview.TreeViewList;

/**
 * kind selects the owner type. 0 is a TreeViewList, 2
 * AlbumArtActivity, 3 AlbumsGridActivity, 4 ArtistImageActivity and 5 CreateShortcutActivity. Any
 * other kind is a BookmarkFragment. A mismatched owner throws ClassCastException.
 */
public final class ItemClickHandler implements AdapterView.OnItemClickListener {

    public final int kind;
    public final Object owner;

    /**
     * Arguments come as owner then kind, the reverse of the field order; kind is fixed for the
     * handler's lifetime, so one instance serves one kind of owner.
     */
    public ItemClickHandler(Object entity, int type) {
        this.kind = type;
        this.owner = entity;
    }
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (kind) {
            case 0:
                TreeViewList tree = (TreeViewList) owner;
                FolderTreeAdapter adapter = tree.i;
                // The row tag is read before the checkbox test but is only used when checkboxes
                // are shown, where it must be the row's File or the cast below throws.
                Object tag = view.getTag();

                // When the adapter hides checkboxes the click does nothing in this branch.
                if (adapter.checkboxVisible) {
                    File file = (File) tag;
                    Tree treeState = adapter.tree;
                    FileNode itemNode = treeState.getNodeInfo(file);
                    // A folder that is expanded and already has children is only toggled; its
                    // child nodes are not loaded again.
                    if (itemNode.hasChildren && itemNode.expanded) {
                        adapter.toggleItem(tag);
                    } else {
                        // The same filter instance decides which entries count at both the first
                        // and the second level.
                        ScannerState filter = new ScannerState(2);
                        // The node is marked selected before listing, so it stays marked even when
                        // the folder turns out to have no matching entries.
                        treeState.getNode(file).selected = true;
                        File[] level1Files = file.listFiles(filter);

                        if (!BPUtils.isArrayEmpty(level1Files)) {
                            List<File> level1List = Arrays.asList(level1Files);
                            // Sorting makes the children go into the tree in name order rather
                            // than the order listFiles returned, which the File API does not
                            // guarantee.
                            Collections.sort(level1List);
                            // A checked folder passes its check down: its direct children and,
                            // further below, the grandchildren are added to the adapter's
                            // selection set.
                            boolean isChecked = adapter.selected.contains(file);
                            if (isChecked) {
                                adapter.selected.addAll(level1List);
                            }

                            for (File info : level1List) {

                                boolean contains;
                                // The nodes map is read while holding the tree's lock; a child
                                // that is already in the map is not added a second time.
                                synchronized (treeState) {
                                    contains = treeState.nodes.containsKey(info);
                                }

                                if (!contains) {
                                    treeState.addChild(file, info);
                                }

                                // Grandchildren are loaded one level ahead: for a folder with
                                // children A and B where only A has matching entries, A's entries
                                // are added under A and hide(A) is then called, while B is added
                                // with nothing below it.
                                File[] level2Files = info.listFiles(filter);
                                if (!BPUtils.isArrayEmpty(level2Files)) {
                                    List<File> level2List = Arrays.asList(level2Files);
                                    Collections.sort(level2List);
                                    if (isChecked) {
                                        adapter.selected.addAll(level2List);
                                    }

                                    for (File subFolder : level2List) {
                                        // A failing insert is reported and skipped, so the
                                        // remaining subfolders still load.
                                        try {
                                            treeState.addChild(info, subFolder);
                                        } catch (Throwable e) {
                                            BPUtils.reportError(e);
                                        }
                                    }

                                    treeState.hide(info);
                                }
                            }

                            // The row is toggled only after both levels have been inserted.
                            adapter.toggleItem(tag);
                        } else {
                            // A folder with no matching entries acts as a leaf: the click is
                            // forwarded to its checkbox, so the checkbox's own click handling runs
                            // just as if the box had been tapped.
                            ViewGroup row = (ViewGroup) view;
                            CheckBox checkbx = row.findViewById(R.id.demo_list_checkbox);
                            checkbx.performClick();
                        }
                    }
                }
                return;
            case 2:
                AlbumArtActivity albumArtActivity = (AlbumArtActivity) owner;

                // In delete mode a click asks for confirmation; otherwise it opens the album art
                // settings for the clicked item.
                if (albumArtActivity.deleteMode) {
                    MediaItem2 selectedAlbum = albumArtActivity.adapter.getItem(position);

                    // A null item shows an alert message, after first dismissing any message
                    // already on screen.
                    if (selectedAlbum == null) {
                        Crouton.cancelAllCroutons();
                        Crouton.showText(albumArtActivity, R.string.Album_not_found, Style.ALERT);
                    } else {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(albumArtActivity);
                        alertBuilder.setTitle(selectedAlbum.title);
                        alertBuilder.setMessage("Delete Album Cover?\nImage file will be permanently deleted.");
                        // The dialog icon is the album's small cover, looked up by id together
                        // with the default small album art loaded for this activity.
                        alertBuilder.setIcon(AlbumArtHelper.getSmallCover(albumArtActivity, selectedAlbum.id, DefaultArtCache.loadAlbumSmallArt(albumArtActivity)));
                        // The positive listener receives the album and the activity, so any
                        // deletion is carried out there when the user confirms, not in this
                        // method.
                        alertBuilder.setPositiveButton(android.R.string.yes, new DialogClickListener2(selectedAlbum, albumArtActivity, 16));
                        alertBuilder.setNegativeButton(android.R.string.no, new DialogButtonListener(18));

                        try {
                            alertBuilder.show();
                        } catch (Exception x) {

                        }
                    }
                } else {
                    MediaItem2 selectedAlbum = albumArtActivity.adapter.getItem(position);
                    // The item is cast to Album, so the adapter must hold albums in this mode; any
                    // other subtype throws ClassCastException.
                    ActivityLauncher.launchAlbumArtSettings(albumArtActivity, (Album) selectedAlbum);
                }

                return;
            case 3:
                AlbumsGridActivity albumsGridActivity = (AlbumsGridActivity) owner;
                // With listType 2 the click reads the artist adapter and casts to Artist; any
                // other value reads the album adapter and casts to Album. A null adapter makes the
                // click do nothing.
                if (albumsGridActivity.listType == 2) {
                    AlbumAdapter artistAdapter = albumsGridActivity.artistAdapter;
                    if (artistAdapter != null) {
                        MediaItem2 selectedArtist = artistAdapter.getItem(position);
                        ActivityLauncher.showArtist(albumsGridActivity, (Artist) selectedArtist);
                    }
                } else {
                    SectionedListAdapter albumAdapter = albumsGridActivity.albumAdapter;
                    if (albumAdapter != null) {
                        MediaItem2 selectedAlbum = albumAdapter.getItem(position);
                        ActivityLauncher.showAlbumDetails(albumsGridActivity, (Album) selectedAlbum);
                    }
                }
                return;
            case 4:
                ArtistImageActivity artistImageActivity = (ArtistImageActivity) owner;
                // The adapter's array is indexed directly, so position must be a valid index into
                // items.
                Artist artist = artistImageActivity.adapter.items[position];
                ActivityLauncher.pickArtistImage(artistImageActivity, artist);
                return;
            case 5:
                CreateShortcutActivity activity = (CreateShortcutActivity) owner;
                MediaItem2 mediaItem = activity.adapter.getItem(position);
                // Null items and items of type 4 produce no shortcut and leave the activity open.
                if (mediaItem != null && mediaItem.getType() != 4) {
                    // The inner intent targets the shortcut activity and carries the item's mime
                    // type, id, title and the playback options read from the two checkboxes.
                    Intent shortcutIntent = new Intent(activity, ShortcutActivity.class);
                    shortcutIntent.addFlags(32768);
                    shortcutIntent.addFlags(268435456);
                    shortcutIntent.putExtra("mime_type", mediaItem.getMimeType());
                    // open_player is written as the inverse of the only-play checkbox, so ticking
                    // that box stores false.
                    shortcutIntent.putExtra("open_player", !activity.onlyPlayCheckBox.isChecked());
                    CompoundButton checkBox = activity.shuffleCheckBox;

                    // The shuffle box may be absent, in which case no shuffle extra is written at
                    // all.
                    if (checkBox != null) {
                        shortcutIntent.putExtra("shuffle", checkBox.isChecked());
                    }

                    shortcutIntent.putExtra("title", mediaItem.title);
                    long itemID = mediaItem.id;
                    shortcutIntent.putExtra("id", itemID);
                    // The outer intent is the result handed back to the caller, wrapping the inner
                    // intent together with the shortcut name and icon under the standard shortcut
                    // extras.
                    Intent createIntent = new Intent();
                    createIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
                    createIntent.putExtra("android.intent.extra.shortcut.NAME", mediaItem.title);
                    Bitmap bitmap;
                    // Icon choice by subtype: albums and tracks use the small album cover, genres
                    // and playlists the playlist art, artist items their cached image or the
                    // default artist art; any other subtype gets no icon extra.
                    if (mediaItem instanceof Album) {
                        bitmap = BPUtils.getBitmapFromDrawable(AlbumArtHelper.getSmallCover(activity, itemID, DefaultArtCache.loadAlbumSmallArt(activity)));
                        createIntent.putExtra("android.intent.extra.shortcut.ICON", bitmap);
                    } else if (mediaItem instanceof Track) {
                        // The cover lookup uses albumId for tracks. The "id" extra was
                        // already written with mediaItem.id.
                        itemID = ((Track) mediaItem).albumId;
                        bitmap = BPUtils.getBitmapFromDrawable(AlbumArtHelper.getSmallCover(activity, itemID, DefaultArtCache.loadAlbumSmallArt(activity)));
                        createIntent.putExtra("android.intent.extra.shortcut.ICON", bitmap);
                    } else if (!(mediaItem instanceof Genre) && !(mediaItem instanceof Playlist)) {
                        if (mediaItem instanceof ArtistItem) {
                            CachedImage imageActivity = ArtistImageCache.getInstance(activity).getImage(mediaItem.title);
                            if (imageActivity != null) {
                                bitmap = null;

                                Bitmap bitmap2;
                                // Sources are tried in order: the cache path, the entry's own file
                                // path, the external path, then the file path once more; the first
                                // non-null bitmap is used.
                                if (imageActivity.cachePath != null) {
                                    bitmap2 = CachedImage.decodeFileSafe(imageActivity.cachePath);
                                } else {
                                    bitmap2 = null;
                                }

                                if (bitmap2 == null) {
                                    bitmap2 = imageActivity.decodeFilePath();
                                }

                                if (bitmap2 == null && imageActivity.externalPath != null) {
                                    bitmap2 = CachedImage.decodeFileSafe(imageActivity.externalPath);
                                }

                                if (bitmap2 == null) {
                                    bitmap2 = imageActivity.decodeFilePath();
                                }

                                if (bitmap2 != null) {
                                    // Bitmaps wider than 80dp are scaled to that width, keeping
                                    // the aspect ratio; if 80dp is 240px on the device, a 600x400
                                    // image becomes 240x160. Narrower images are left as they are.
                                    if (bitmap2.getWidth() > BPUtils.dpToPixelsInt(activity, 80)) {
                                        int newWidth = BPUtils.dpToPixelsInt(activity, 80);
                                        int ratioWidth = (int) ((float) bitmap2.getHeight() / (float) bitmap2.getWidth() * (float) newWidth);
                                        bitmap2 = Bitmap.createScaledBitmap(bitmap2, newWidth, ratioWidth, true);
                                    }

                                    createIntent.putExtra("android.intent.extra.shortcut.ICON", bitmap2);
                                    bitmap = bitmap2;
                                }

                                // When no source decoded, bitmap is still null and the default
                                // small artist art is used instead.
                                if (bitmap != null) {
                                    createIntent.putExtra("android.intent.extra.shortcut.ICON", bitmap);
                                } else {
                                    createIntent.putExtra("android.intent.extra.shortcut.ICON", DefaultArtCache.getArtistSmallArt(activity).bitmap);
                                }
                            } else {
                                createIntent.putExtra("android.intent.extra.shortcut.ICON", DefaultArtCache.getArtistSmallArt(activity).bitmap);
                            }
                        }
                    } else {
                        createIntent.putExtra("android.intent.extra.shortcut.ICON", DefaultArtCache.getPlaylistArt(activity).bitmap);
                    }

                    // The result carries the install-shortcut action and result code -1, and
                    // finishing the activity hands it back to whatever started it.
                    createIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    activity.setResult(-1, createIntent);
                    activity.finish();
                } else {
                    boolean duplicateItem = BPUtils.sdkAtLeast22;
                }

                return;
            default:
                BookmarkFragment fragment = (BookmarkFragment) owner;
                // Null items and items of type 4 are ignored; any other item is saved through the
                // fragment's static bookmark helper.
                MediaItem2 clickedItem = fragment.searchAdapter.getItem(position);

                if (clickedItem != null && clickedItem.getType() != 4) {
                    BookmarkFragment.saveBookmark(fragment, clickedItem);
                }
        }
    }
}
