/*
 * Builds and shows the option dialogs, popup menus, confirmation prompts and editor fragments for
 * library items: playlists, tracks, albums, artists, folders and genres. Most entry points follow
 * one pattern. They return early on a null context, and a null item shows a Crouton alert. They
 * then build a list of labels or ItemActionCallback entries, attach it to an AlertDialog adapter
 * or a PopupMenu, and give the click work to a listener built with the same list and a trailing
 * integer argument. The build*MenuItems methods are shared by each item's dialog and popup, so
 * both show the same entries in the same order. The short methods at the end only forward to the
 * main ones.
 */
package app.library;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ixvivio.bpcommon.activity.ArtistActivity2;
import com.ixvivio.bpcommon.activity.PlaylistActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.DocumentAudioIO;
import org.jaudiotagger.tag.Tag;

import app.adapter.DialogRowAdapter;
import app.adapter.DurationFormatter;
import app.adapter.PlaylistAdapter;
import app.ui2.DialogClickListener;
import app.ui2.DialogClickListener2;
import app.ui2.PlaylistDialogClickListener;
import app.ui3.AlbumArtDownloadTask;
import app.ui4.NowPlayingBaseActivity;
import app.ui4.TagEditDialog;
import app.ui4.TagEditorFragment;
import app.ui5.DialogButtonListener;
import app.ui5.DialogClickHandler;
import app.ui5.NameDialogClickListener;
import app.ui5.PlayQueue;
import app.media.Album;
import app.media.Artist;
import app.media.FolderItem;
import app.media.Genre;
import app.media.MediaItem2;
import app.media.Playlist;
import app.media.Track;
import app.data.ArtistImageCache;
import app.drawable.ButtonColorListener;
import app.data.LibraryDatabase;
import app.util.DialogUtils;

/**
 * Declared abstract and holds only static methods, so it works as a namespace and is never
 * instantiated.
 */
public abstract class MediaDialogs {
   /**
    * Displays a dialog of available options for a playlist
    */
   public static final void showPlaylistDialog(final FragmentActivity uiContext, final Playlist playlist) {
      // Pending Croutons are cleared first so the not-found alert appears at once instead of
      // waiting behind ones already queued.
      if (playlist == null) {
         Crouton.cancelAllCroutons();
         Crouton.showText(uiContext, R.string.Playlist_not_found, Style.ALERT);
         return;
      }
      final AlertDialog.Builder builder = new AlertDialog.Builder(uiContext);
      builder.setTitle(playlist.title);

      // The eight fixed labels fill the initial capacity; a ninth label is added only when pinning
      // is enabled. Row order here is the order the listener sees, because the listener gets this
      // same list.
      final ArrayList<String> arr = new ArrayList<String>(8);
      arr.add(uiContext.getString(R.string.Play));
      arr.add(uiContext.getString(R.string.Play_Next));
      arr.add(uiContext.getString(R.string.Queue));
      arr.add(uiContext.getString(R.string.Delete));
      arr.add(uiContext.getString(R.string.Rename));
      arr.add(uiContext.getString(R.string.Add_tracks_to_playlist));
      arr.add(uiContext.getString(R.string.export));
      arr.add(uiContext.getString(R.string.Add_tracks_to_favorites));
      
      final String pin = uiContext.getString(R.string.pin_to_play_now);
      final String unPin = uiContext.getString(R.string.unpin_to_play_now);
 
      // At most one of the two pin labels is added: unpin if the playlist is already pinned, pin
      // otherwise. The listener gets both strings along with the list.
      if (Prefs.isPlayNowPinned(uiContext)) {
         if (LibraryDatabase.isPinned(uiContext, playlist)) {
            arr.add(unPin);
         } else {
            arr.add(pin);
         }
      }
      
      // DeleteConfirmListener is also used by showDeletePlaylistDialog, with a different
      // constructor and a trailing 1 instead of 0.
      builder.setAdapter(new DialogRowAdapter(uiContext, arr), new DeleteConfirmListener(uiContext, playlist, arr, pin, unPin, 0));
      builder.setCancelable(true);
      // Any exception from show() is swallowed, so the caller gets no sign that the dialog failed
      // to appear. The same try/catch is used around show() throughout this class.
      try {
         builder.show();
      } catch (Exception e) {
      }
   }
   
   public static void showPlaylistPopupMenu(Playlist playlist, final FragmentActivity uiContext, View v) {
      if (v == null) {
         return;
      }
      if (playlist == null) {
         Crouton.cancelAllCroutons();
         Crouton.showText(uiContext, R.string.Playlist_not_found, Style.ALERT);
         return;
      }

      // The popup uses shared ItemActionCallback constants in place of the string labels of
      // showPlaylistDialog: eight fixed entries, plus one pin or unpin entry under the same rule.
      final ArrayList<ItemActionCallback> actions = new ArrayList<ItemActionCallback>(9);
      actions.add(LibraryQueries.durationSorter);
      actions.add(LibraryQueries.keyThirteen);
      actions.add(LibraryQueries.groupFourteen);
      actions.add(LibraryQueries.GENRE_ORDER_MAP);
      actions.add(LibraryQueries.keySixteen);
      actions.add(LibraryQueries.keySeventeen);
      actions.add(LibraryQueries.groupEighteen);
      actions.add(LibraryQueries.ID_CACHE_19);
      
      if (Prefs.isPlayNowPinned(uiContext)) {         
         if (LibraryDatabase.isPinned(uiContext, playlist)) {
            actions.add(LibraryQueries.ID_CACHE_21);
         } else {
            actions.add(LibraryQueries.ID_CACHE_20);
         }
      }
      
      PopupMenu popup = new PopupMenu(uiContext, v);
      Menu menu = popup.getMenu();
      for (ItemActionCallback menubutton : actions) {
         // getItemCount() is passed to Menu.add(int), which takes a string resource id as the
         // title. Each callback's getItemCount() therefore has to return a title resource, not a
         // count.
         MenuItem item = menu.add(menubutton.getItemCount());
         // Each menu item gets its own listener bound to its callback, the activity and the
         // playlist, so one click runs exactly one callback.
         item.setOnMenuItemClickListener(new MenuItemActionListener(menubutton, uiContext, playlist, 5));
      }
      popup.show();
   }
   
   /**
    * Shows the playlist's file path and the raw text of that file, read from disk at call time.
    */
   public static void showPlaylistFileContents(Context context, Playlist playlist) {
      if (context == null || playlist == null) {
         return;
      }
      final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(context);
      dialog.setTitle(playlist.title);
      
      final StringBuilder text = new StringBuilder();
      text.append(context.getString(R.string.file_path)).append(":\n");
      // A null path is appended as the text "null" by StringBuilder, so the path line still
      // appears even when the contents are empty.
      text.append(playlist.path).append("\n\n");
      
      final String path = playlist.path;
      final String contents;
      if (path == null) {
         contents = "";
      } else {
         final StringBuilder fileText = new StringBuilder();
         // An IOException ends reading quietly, and the lines read before it are still shown. Any
         // other Throwable is reported and handled the same way.
         try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            while (true) {
               String line = reader.readLine();
               if (line == null) {
                  break;
               }
               // readLine() strips line terminators, so a newline is added back after every line,
               // the last one included.
               fileText.append(line);
               fileText.append('\n');
            }
            reader.close();
         } catch (IOException e) {
         } catch (Throwable e) {
            BPUtils.reportError(e);
         }
         contents = fileText.toString();
      }
      text.append(contents);
      
      dialog.setMessage(text.toString());
      dialog.setNegativeButton(android.R.string.cancel, new DialogButtonListener(19));
      dialog.show();
   }

   /**
    * Show rename playlist dialog
    * 
    * @param playlist
    *           the playlist to rename
    */
   public static final void showRenamePlaylistDialog(final Playlist playlist, final Activity uiContext) {

      // Unlike showPlaylistDialog, a null activity returns without any alert, because a Crouton
      // cannot be shown without one.
      if (uiContext == null) {
         return;
      }

      if (playlist == null) {
         Crouton.cancelAllCroutons();
         Crouton.showText(uiContext, R.string.Playlist_not_found, Style.ALERT);
         return;
      }
      final AlertDialog.Builder builder = new AlertDialog.Builder(uiContext);
      builder.setTitle(R.string.Playlist_Rename);

      final EditText input = new EditText(uiContext);

      // The field starts with the current title, fully selected, so typing replaces it while
      // editing arrow keys keep it.
      input.setText(playlist.title);
      input.selectAll();

      // 18dp is converted to pixels for the device density and used as the left and right padding
      // around the field.
      final int dp18 = BPUtils.dpToPixelsInt(uiContext, 18);
      builder.setView(input, dp18, 0, dp18, 0);

      // The handler holds the EditText itself, not its text at this moment, so it can read
      // whatever the field contains when Rename is tapped.
      builder.setPositiveButton(R.string.Rename, new DialogClickHandler(input, playlist, uiContext, 7, false));

      builder.setNegativeButton(android.R.string.cancel, new DialogButtonListener(14));
      
      // The dialog is created before it is shown so that its Window exists and the soft keyboard
      // can be requested to open together with the dialog.
      final AlertDialog dialog = builder.create();
      input.requestFocus();
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      DialogUtils.applyDialogStyle(dialog, uiContext);
      try {
         dialog.show();
      } catch (Exception e) {
      }
   }

   public static final void showMenuKeyActionDialog(final NowPlayingBaseActivity uiContext) {
      final AlertDialog.Builder builder = new AlertDialog.Builder(uiContext);
      builder.setTitle(R.string.menu_key_action);

      final ArrayList<String> array = new ArrayList<String>();
      // The dialog rows are exactly the entries of the menu_bindings_values string array, in
      // resource order. The listener gets the same list so the row positions line up.
      Collections.addAll(array, uiContext.getResources().getStringArray(R.array.menu_bindings_values));

      builder.setAdapter(new DialogRowAdapter(uiContext, array), new DialogClickListener2(array, uiContext, 15));
      builder.setCancelable(true);
      final Dialog dialog = builder.create();
      try {
         dialog.show();
      } catch (Exception e) {
      }
   }
   
   /**
    * The optional PlaylistActivity is passed on as the RemoveListener of buildTrackMenuItems, so
    * it must implement that interface. When it is non-null, a remove entry is added as the last
    * row.
    */
   public static void showTrackDialog(final Track track, final FragmentActivity uiContext, PlaylistActivity pActivity) {
      if (uiContext == null) {
         return;
      }
      if (track == null) {
         Crouton.cancelAllCroutons();
         Crouton.showText(uiContext, R.string.Track_not_found, Style.ALERT);
         return;
      }

      final AlertDialog.Builder builder = new AlertDialog.Builder(uiContext);
      builder.setTitle(track.title);

      final ArrayList<ItemActionCallback> items = MediaDialogs.buildTrackMenuItems(track, uiContext, pActivity);

      // The adapter and the DialogClickHandler share one list, so a clicked row position selects
      // the callback at that index.
      builder.setAdapter(new DialogRowAdapter(uiContext, items, 2), new DialogClickHandler(items, uiContext, track, 9, false));
      builder.setCancelable(true);
      try {
         final AlertDialog dialog = builder.create();
         DialogUtils.applyDialogTheme(dialog);
         dialog.show();
      } catch (Exception e) {
      }
   }
   
   public static void showTrackPopupMenu(final Track track, final FragmentActivity uiContext, View v) {
      if (uiContext == null || v == null) {
         return;
      }
      if (track == null) {
         Crouton.cancelAllCroutons();
         Crouton.showText(uiContext, R.string.Track_not_found, Style.ALERT);
         return;
      }
      final long startT = System.currentTimeMillis();
      PopupMenu popup = new PopupMenu(uiContext, v);
      Menu menu = popup.getMenu();        
      // For loop build context menu
      for (ItemActionCallback menubutton : MediaDialogs.buildTrackMenuItems(track, uiContext, null)) {
         final int stringRes = menubutton.getItemCount();
         MenuItem item = menu.add(stringRes);
         
         // Add to Playlist is singled out by its title resource. Its listener also holds the
         // anchor view and serves as both the expand listener and the click listener. Every other
         // entry gets a plain per-callback listener.
         if (stringRes == R.string.Add_to_Playlist) {
            final MenuItemActionListener listener = new MenuItemActionListener(v, track, uiContext, 2);
            item.setOnActionExpandListener(listener);
            item.setOnMenuItemClickListener(listener);            
         } else {
            item.setOnMenuItemClickListener(new MenuItemActionListener(menubutton, uiContext, track, 4));
         }
      }
      popup.show();
   }

   /**
    * Handles a selection of several tracks with its own fixed label list instead of the
    * ItemActionCallback builders.
    */
   public static final void showTracksDialog(final ArrayList<Track> tracks_, final FragmentActivity uiContext, final PlayQueue playQueue) {
      if (uiContext == null) {
         return;
      }
      if (tracks_ == null || tracks_.isEmpty()) {
         Crouton.cancelAllCroutons();
         Crouton.showText(uiContext, R.string.No_Tracks_found, Style.ALERT);
         return;
      }

      final AlertDialog.Builder builder = new AlertDialog.Builder(uiContext);
      // The title is the count followed by the localized word, for example three tracks give "3 "
      // plus the tracks_lowercase string.
      final String title = tracks_.size() + " " + uiContext.getString(R.string.tracks_lowercase);
      builder.setTitle(title);
      final ArrayList<String> arr = new ArrayList<String>();
      arr.add(uiContext.getString(R.string.Play));
      arr.add(uiContext.getString(R.string.Play_Next));
      arr.add(uiContext.getString(R.string.Queue));
      arr.add(uiContext.getString(R.string.Add_to_Playlist));
      arr.add(uiContext.getString(R.string.Add_To_Favorites));
      arr.add(uiContext.getString(R.string.Delete));
      // Edit and Share are offered only when the custom library is enabled, so the list has six or
      // eight rows.
      if (LibraryDatabase.isCustomLibraryEnabled(uiContext)) {
         arr.add(uiContext.getString(R.string.Edit));
         arr.add(uiContext.getString(R.string.Share));
      }
      builder.setAdapter(new DialogRowAdapter(uiContext, arr), new DialogClickHandler(uiContext, tracks_, playQueue, 4, false));
      builder.setCancelable(true);
      try {
         @SuppressWarnings("unused")
         final AlertDialog dialog = builder.create();
         builder.show();
      } catch (Exception e) {
      }
   }

   public static final void showTrackTagInfo(final FragmentActivity uiContext, final Track track) {
      if (uiContext == null) {
         return;
      }
      if (track == null) {
         Crouton.cancelAllCroutons();
         Crouton.showText(uiContext, R.string.Track_not_found, Style.ALERT);
         return;
      }

      final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(uiContext);
      builder.setTitle(track.title);

      final StringBuilder text = new StringBuilder();
      try {
         final AudioFile audioFile;
         // The tag is read through a Storage Access Framework DocumentFile only when both the
         // custom library and the SAF preference are on. Otherwise the track's plain file path is
         // opened.
         if (LibraryDatabase.isCustomLibraryEnabled(uiContext) && Prefs.useSaf(uiContext)) {
            long s = System.currentTimeMillis();
            final DocumentFile f = track.getDocumentFile(uiContext);
            BPUtils.logObject("FOUND DOCUMENT FILE: " + f);
            audioFile = DocumentAudioIO.read(uiContext, f.getUri());
            BPUtils.logObject("FOUND SAF TAG: " + audioFile);
         } else {
            audioFile = AudioFileIO.read(new File(track.path));
         }
         // The Tag is taken out of the AudioFile before release is called. From here on only the
         // Tag object is used.
         final Tag tag = audioFile.getTag();
         DocumentAudioIO.release(audioFile);
         // A null tag gets a generic repair message in place of the field list.
         if (tag == null) {
            builder.setMessage("Error reading tag. Track could have no tag or tag could be broken. Edit the Track to repair.");
         } else {
            // Each standard field produces a line of the form "NAME: value", or "NAME: -" when the
            // field is absent. For example, a tag with title "Song" and no artist starts with
            // "TITLE: Song", then a newline, then "ARTIST: -".
            if (tag.hasField(FieldKey.TITLE)) {
               String value = tag.getFirst(FieldKey.TITLE);
               text.append("TITLE: " + value);
            } else {
               text.append("TITLE: -");
            }
            text.append('\n');
            if (tag.hasField(FieldKey.ARTIST)) {
               String value = tag.getFirst(FieldKey.ARTIST);
               text.append("ARTIST: " + value);
            } else {
               text.append("ARTIST: -");
            }
            text.append('\n');
            if (tag.hasField(FieldKey.ALBUM)) {
               String value = tag.getFirst(FieldKey.ALBUM);
               text.append("ALBUM: " + value);
            } else {
               text.append("ALBUM: -");
            }
            text.append('\n');
            if (tag.hasField(FieldKey.ALBUM_ARTIST)) {
               String value = tag.getFirst(FieldKey.ALBUM_ARTIST);
               text.append("ALBUM_ARTIST: " + value);
            } else {
               text.append("ALBUM_ARTIST: -");
            }
            text.append('\n');
            if (tag.hasField(FieldKey.TRACK)) {
               String value = tag.getFirst(FieldKey.TRACK);
               text.append("TRACK: " + value);
            } else {
               text.append("TRACK: -");
            }
            text.append('\n');
            if (tag.hasField(FieldKey.GENRE)) {
               String value = tag.getFirst(FieldKey.GENRE);
               text.append("GENRE: " + value);
            } else {
               text.append("GENRE: -");
            }
            text.append('\n');
            if (tag.hasField(FieldKey.RATING)) {
               String value = tag.getFirst(FieldKey.RATING);
               text.append("RATING: " + value);
            } else {
               text.append("RATING: -");
            }
            text.append('\n');
            if (tag.hasField(FieldKey.YEAR)) {
               String value = tag.getFirst(FieldKey.YEAR);
               text.append("YEAR: " + value);
            } else {
               text.append("YEAR: -");
            }
            text.append('\n');
            // Lyrics and artwork are reported only as present or absent; their content is never
            // shown.
            if (tag.hasField(FieldKey.LYRICS)) {
               text.append("LYRICS: Lyrics found.");
            } else {
               text.append("LYRICS: -");
            }
            text.append('\n');

            // Reading artwork has its own try block, so a failure there reports "ARTWORK: -" and
            // the remaining fields are still listed.
            try {
               if (tag.getFirstArtwork() != null) {
                  text.append("ARTWORK: Artwork found.");
               } else {
                  text.append("ARTWORK: -");
               }
            } catch (Throwable e) {
               text.append("ARTWORK: -");
            }
            text.append('\n');

            if (tag.hasField(FieldKey.COUNTRY)) {
               String value = tag.getFirst(FieldKey.COUNTRY);
               text.append("COUNTRY: " + value);
            } else {
               text.append("COUNTRY: -");
            }

            text.append('\n');
            if (tag.hasField(FieldKey.COMPOSER)) {
               String value = tag.getFirst(FieldKey.COMPOSER);
               text.append("COMPOSER: " + value);
            } else {
               text.append("COMPOSER: -");
            }

            text.append('\n');
            if (tag.hasField(FieldKey.BPM)) {
               String value = tag.getFirst(FieldKey.BPM);
               text.append("BPM: " + value);
            } else {
               text.append("BPM: -");
            }
            if (tag.hasField(FieldKey.COMMENT)) {
               String value = tag.getFirst(FieldKey.COMMENT);
               text.append("COMMENT: " + value);
            }
            if (tag.hasField(FieldKey.TEMPO)) {
               String value = tag.getFirst(FieldKey.TEMPO);
               text.append("TEMPO: " + value);
            }
            if (tag.hasField(FieldKey.ARRANGER)) {
               String value = tag.getFirst(FieldKey.ARRANGER);
               text.append("ARRANGER: " + value);
            }
            if (tag.hasField(FieldKey.DJMIXER)) {
               String value = tag.getFirst(FieldKey.DJMIXER);
               text.append("DJMIXER: " + value);
            }
            if (tag.hasField(FieldKey.COUNTRY)) {
               String value = tag.getFirst(FieldKey.COUNTRY);
               text.append("COUNTRY: " + value);
            }

            // DISC_NO always begins on a new line, whether or not the field exists.
            if (tag.hasField(FieldKey.DISC_NO)) {
               String value = tag.getFirst(FieldKey.DISC_NO);
               text.append('\n');
               text.append("DISC_NO: " + value);
            } else {
               text.append("\nDISC_NO: -");
            }

            // The separate synchronized lyrics file is checked through the Track itself, not the
            // tag.
            if (track.getLyricsFile() != null) {
               text.append("\nSynchronized Lyrics file found!");
            }
            builder.setMessage(text.toString());
         }
      } catch (final Throwable e) {
         builder.setMessage("Error reading tag. Track could have no tag or tag could be broken. Edit the Track to repair.");
         BPUtils.showShortToast(uiContext, R.string.Error_unknown);
      }
      builder.setCancelable(true);

      // The only button uses the platform cancel label and closes the dialog through
      // DialogButtonListener.
      builder.setPositiveButton(android.R.string.cancel, new DialogButtonListener(16));

      final Dialog dialog = builder.create();
      try {
         dialog.show();
      } catch (Exception e) {
      }
   }
   
   /**
    * Asks whether a track already in the playlist should be added again. Only the yes button
    * carries the track and the playlist.
    */
   public static void showDuplicateTrackDialog(final Playlist playlist, final Activity uiContext, final Track track) {      
      final AlertDialog.Builder builder = new AlertDialog.Builder(uiContext);
      builder.setIcon(R.drawable.ic_action_note);

      // Resource lookups are wrapped so that a failure is reported instead of stopping the dialog.
      // In that case the dialog shows without a title or message.
      try {
         builder.setTitle(R.string.duplicate_found);
         builder.setMessage(R.string.duplicate_track_summary);
      } catch (Throwable e) {
         BPUtils.reportError(e);
      }
            
      builder.setPositiveButton(android.R.string.yes, new DialogClickHandler(track, playlist, uiContext, 6, false));
      builder.setNegativeButton(android.R.string.no, new DialogButtonListener(13));

      final AlertDialog dialog = builder.create();

      DialogUtils.applyDialogStyle(dialog, uiContext);

      try {
         dialog.show();
      } catch (Exception e) {
      }
   }
   
   /**
    * Builds the ordered album actions shared by showAlbumDialog and showAlbumPopupMenu. The seven
    * fixed entries always come first.
    */
   public static ArrayList<ItemActionCallback> buildAlbumMenuItems(final FragmentActivity uiContext, final Album album) {
      final ArrayList<ItemActionCallback> items = new ArrayList<ItemActionCallback>(8);
      items.add(LibraryQueries.albumPlay);
      items.add(LibraryQueries.albumPlayNext);
      items.add(LibraryQueries.albumQueue);
      items.add(LibraryQueries.albumAddToPlaylist);
      items.add(LibraryQueries.albumShuffle);
      items.add(LibraryQueries.albumGoToArtist);
      items.add(LibraryQueries.albumInfo);
      if (Prefs.isShortcutEditEnabled(uiContext)) {
         items.add(LibraryQueries.albumEdit);
      }
      // Delete defaults to shown and add-to-favorites defaults to hidden. If ensurePrefs fails,
      // both are left out. With default settings and the edit, share and pin options off, the
      // album menu has eight entries.
      if (Prefs.ensurePrefs(uiContext) ? Prefs.prefs.getBoolean("delete_shortcut", true) : false) {
         items.add(LibraryQueries.albumDelete);
      }
      
      if (Prefs.ensurePrefs(uiContext) ? Prefs.prefs.getBoolean("shortcut_add_to_favorites", false) : false) {
         items.add(LibraryQueries.albumAddToFavorites);
      }
      // refreshTheme is called partway through the build, before the share and pin checks that
      // follow it.
      Prefs.refreshTheme(uiContext);
      if (Prefs.isShareShortcut(uiContext)) {
         items.add(LibraryQueries.albumShare);
      }
      // Adds at most one pin entry: unpin for an album already pinned, pin otherwise. Nothing is
      // added when the pin feature is off.
      if (Prefs.isPlayNowPinned(uiContext)) {
         if (LibraryDatabase.isPinned(uiContext, album)) {
            items.add(LibraryQueries.albumUnpin);
         } else {
            items.add(LibraryQueries.albumPin);
         }
      }
      return items;
   }
   
   /**
    * Builds the artist actions in the same way as the album builder, with five fixed entries.
    * Unlike the album menu, it has no shuffle or go-to entry.
    */
   public static ArrayList<ItemActionCallback> buildArtistMenuItems(final FragmentActivity uiContext, final Artist artist) {
      final ArrayList<ItemActionCallback> items = new ArrayList<ItemActionCallback>(8);
      items.add(LibraryQueries.artistPlay);
      items.add(LibraryQueries.artistPlayNext);
      items.add(LibraryQueries.artistQueue);
      items.add(LibraryQueries.artistAddToPlaylist);
      items.add(LibraryQueries.artistDisplayItem);

      if (Prefs.isShortcutEditEnabled(uiContext)) {
         items.add(LibraryQueries.artistEdit);
      }
      if (Prefs.ensurePrefs(uiContext) ? Prefs.prefs.getBoolean("delete_shortcut", true) : false) {
         items.add(LibraryQueries.artistDelete);
      }
      
      if (Prefs.ensurePrefs(uiContext) ? Prefs.prefs.getBoolean("shortcut_add_to_favorites", false) : false) {
         items.add(LibraryQueries.artistAddToFavorites);
      }

      Prefs.refreshTheme(uiContext);
      
      if (Prefs.isShareShortcut(uiContext)) {
         items.add(LibraryQueries.artistShare);
      }
      
      if (Prefs.isPlayNowPinned(uiContext)) {
         if (LibraryDatabase.isPinned(uiContext, artist)) {
            items.add(LibraryQueries.artistUnpin);
         } else {
            items.add(LibraryQueries.artistPin);
         }  
      }
      return items;
   }
   
   /**
    * Returns the seven fixed folder actions. No setting changes what it returns.
    */
   public static ArrayList<ItemActionCallback>  buildFolderMenuItems(final FragmentActivity uiContext) {
      final ArrayList<ItemActionCallback> items = new ArrayList<ItemActionCallback>(8);
      items.add(LibraryQueries.folderPlay);
      items.add(LibraryQueries.folderPlayNext);
      items.add(LibraryQueries.folderQueue);
      items.add(LibraryQueries.folderAddToPlaylist);
      items.add(LibraryQueries.folderShuffle);
      items.add(LibraryQueries.folderBlacklist);
      items.add(LibraryQueries.folderInfo);
      if (!LibraryDatabase.isCustomLibraryEnabled(uiContext) && BPUtils.sdkAtLeast22) {
      }
      return items;
   }
   
   /**
    * Builds the ordered track actions for showTrackDialog and showTrackPopupMenu. The fourth entry
    * toggles between adding to and removing from favorites, depending on the track's current
    * state.
    */
   public static ArrayList<ItemActionCallback> buildTrackMenuItems(final Track track, final FragmentActivity uiContext, RemoveListener listener) {
      final ArrayList<ItemActionCallback> items = new ArrayList<ItemActionCallback>(9);
      items.add(LibraryQueries.trackPlay);
      items.add(LibraryQueries.trackPlayNext);
      items.add(LibraryQueries.trackQueue);
      if (LibraryQueries.isFavorite(uiContext, track)) {
         items.add(LibraryQueries.trackRemoveFromFavorites);
      } else {
         items.add(LibraryQueries.trackAddToFavorites);
      }
      items.add(LibraryQueries.trackAddToPlaylist);
      items.add(LibraryQueries.trackGoToArtist);
      // Unlike the other shortcut checks, this one falls back to true. When ensurePrefs fails the
      // album-artist entry is shown; when prefs load it defaults to hidden.
      if (Prefs.ensurePrefs(uiContext) ? Prefs.prefs.getBoolean("shortcut_albumartist", false) : true) {
         items.add(LibraryQueries.trackGoToAlbumArtist);
      }
      items.add(LibraryQueries.trackDetails);
      
      if (Prefs.isShortcutEditEnabled(uiContext)) {
         items.add(LibraryQueries.trackEdit);
      }
      // With prefs loaded and default settings, edit and share off, and a track not yet a
      // favorite, the list holds eight entries: play, play next, queue, add to favorites, add to
      // playlist, go to artist, details and delete.
      if (Prefs.ensurePrefs(uiContext) ? Prefs.prefs.getBoolean("delete_shortcut", true) : false) {
         items.add(LibraryQueries.trackDelete);
      }

      // One preference adds two entries together: go to the album and play the album.
      if (Prefs.ensurePrefs(uiContext) ? Prefs.prefs.getBoolean("shortcut_track_album", false) : false) {
         items.add(LibraryQueries.trackGoToAlbum);
         items.add(LibraryQueries.trackPlayAlbum);
      }
      
      if (Prefs.isShareShortcut(uiContext)) {
         items.add(LibraryQueries.trackShare);
      }
      
      if (Prefs.ensurePrefs(uiContext) ? Prefs.prefs.getBoolean("shortcut_ringtone", false) : false) {
         items.add(LibraryQueries.trackSetRingtone);
      }
      
      if (Prefs.ensurePrefs(uiContext) ? Prefs.prefs.getBoolean("shortcut_notification", false) : false) {
         items.add(LibraryQueries.trackSetNotificationSound);
      }
      
      Prefs.refreshTheme(uiContext);
      // The remove entry is added last, so it is always the bottom row when present.
      if (listener != null) {
         items.add(new RemoveAction(listener));
      }   
            
      return items;
   }

   /**
    * Runs the action configured for the artist button on the given tracks
    */
   public static boolean performArtistButtonAction(final ArtistActivity2 uiContext, final List<Track> tracks) {
      // A null or empty list does nothing and returns false. The action code is read from default
      // SharedPreferences, and 1 is used when it is unset.
      if (!BPUtils.isListEmpty(tracks)) {
         final int action = PreferenceManager.getDefaultSharedPreferences(uiContext).getInt("button_action_artist", 1);
         BPUtils.logObject("ACTION: " + action + " KEY: artist");
         // Codes 1 and 2 both call playTracks and differ only in the boolean flag passed: true for
         // 1, false for 2.
         if (action == 1) {
            return LibraryHelper.playTracks(uiContext, tracks, true);
         }
         if (action == 2) {
            return LibraryHelper.playTracks(uiContext, tracks, false);
         }
         // Codes 4 (queue) and 3 (play next) show a count toast only on success; for 12 tracks the
         // string is formatted with "12". A failure falls through and returns false.
         if (action == 4) {
            if (LibraryHelper.queueTracks(uiContext, tracks)) {
               BPUtils.showToast(uiContext, uiContext.getString(R.string.X_Tracks_Queued, String.valueOf(tracks.size())), 0);
               return true;
            }
         } else if (action == 3) {
            if (LibraryHelper.playNextTracks(uiContext, tracks)) {
               BPUtils.showToast(uiContext, uiContext.getString(R.string.X_Tracks_Queued, String.valueOf(tracks.size())), 0);
               return true;
            }
         } else {
            if (action == 6) {
               return LibraryHelper.addTracksToFavorites(tracks, uiContext);
            }
            // Code 5 opens the playlist picker and still returns false. Any code other than 1 to 6
            // also returns false.
            if (action == 5) {
               showSelectPlaylistDialog(tracks, uiContext, null);
            }
         }
      }
      return false;
   }
   
   /**
    * Deletes depth first: each child directory is emptied by recursion before the child itself is
    * deleted, and the directory given is deleted last. A plain file is simply deleted.
    */
   public static boolean deleteRecursively(File file) {
      if (file.isDirectory()) {
         String[] children = file.list();
         for (int i = 0; i < children.length; i++) {
            File childFile = new File(file, children[i]);
            if (childFile.isDirectory()) {
               deleteRecursively(childFile);
            }
              if (!childFile.delete()) {
                  childFile.toString();
              } else {
                 childFile.toString();
             }
          }
       }
       // The result depends only on whether the top-level file or directory was deleted. Failures
       // on children are not returned separately, but any child left behind stops its parent
       // directory from being deleted.
       if (!file.delete()) {
          file.toString();
           return false;
       }
       file.toString();
       return true;        
   }

   /**
    * Show dialog to select a playlist to import tracks to
    * 
    * @param toImport
    *           Tracks to import
    */
   public static final AlertDialog showSelectPlaylistDialog(final List<Track> toImport, final Activity uiContext,
         final DoneCallback callback) {

      if (uiContext == null) {
         return null;
      }
      // Null and empty inputs are both rejected. If the resource-based Crouton throws, a literal
      // message is shown and the error is reported.
      if (toImport == null || toImport.isEmpty()) {
         Crouton.cancelAllCroutons();
         try {
         Crouton.showText(uiContext, R.string.No_Tracks_found, Style.ALERT);
         } catch (Throwable t) {
         Crouton.showText(uiContext, "No tracks found", Style.ALERT);
         BPUtils.reportError(t);  
         }
         return null;
      }
      final AlertDialog.Builder builder = new AlertDialog.Builder(uiContext);

      builder.setTitle(R.string.Select_Playlist);
      final ArrayList<String> array = new ArrayList<String>();

      // Row 0 is always the create-new entry. Playlist i then sits at row i + 1, which is why the
      // listener also receives the playlists list.
      try {
         array.add("- " + uiContext.getString(R.string.Create_new_playlist));
      } catch (Throwable e) {
         array.add("- Create new playlist");
      }

      // A null result from getPlaylists leaves only the create-new row. The listener still
      // receives the null list.
      ArrayList<Playlist> playlists = LibraryQueries.getPlaylists(uiContext);
      if (playlists != null) {
         for (final Playlist playlist : playlists) {
            array.add(playlist.title);
         }
      }
      builder.setAdapter(new DialogRowAdapter(uiContext, array), new PlaylistDialogClickListener(toImport, uiContext, callback, playlists, 5));
      builder.setCancelable(true);

      AlertDialog dialog = builder.create();
      try {
         DialogUtils.applyDialogTheme(dialog);
         dialog.show();
      } catch (Exception e) {
      }
      // The dialog is returned even if show() failed. Null is returned only on the early exits.
      return dialog;
   }
   
   /**
    * Shows a dialog with option to add tracks to playlist
    */
   public static void showAddToPlaylistDialog(final Activity uiContext, final Track track) {
      if (uiContext == null) {
         return;
      }
      if (track == null) {
         Crouton.cancelAllCroutons();
         Crouton.showText(uiContext, R.string.Track_not_found, Style.ALERT);
         return;
      }
      final AlertDialog.Builder builder = new AlertDialog.Builder(uiContext);

      builder.setTitle(R.string.Select_Playlist);
      final ArrayList<String> array = new ArrayList<String>();

      // The rows follow the same layout as showSelectPlaylistDialog: row 0 creates a new playlist
      // and each row after it maps to the playlist at one index lower.
      array.add("- " + uiContext.getString(R.string.Create_new_playlist));

      ArrayList<Playlist> playlists = LibraryQueries.getPlaylists(uiContext);
      if (playlists != null) {
         for (final Playlist playlist : playlists) {
            array.add(playlist.title);
         }
      }
      builder.setAdapter(new DialogRowAdapter(uiContext, array), new DialogClickHandler(track, uiContext, playlists, 5, false));
      builder.setCancelable(true);
      try {
         final AlertDialog dialog = builder.create();
         dialog.show();
         // The theme is applied here after show(), while showSelectPlaylistDialog applies it
         // before.
         DialogUtils.applyDialogTheme(dialog);
      } catch (Exception e) {
      }
   }
   
   /**
    * Show dialog with album options
    */
   public static final void showAlbumDialog(final FragmentActivity uiContext, final Album album) {
      if (uiContext == null) {
         return;
      }
      if (album == null) {
         Crouton.cancelAllCroutons();
         Crouton.showText(uiContext, R.string.Album_not_found, Style.ALERT);
         return;
      }
      final AlertDialog.Builder builder = new AlertDialog.Builder(uiContext);
      builder.setTitle(album.title);

      final ArrayList<ItemActionCallback> items = buildAlbumMenuItems(uiContext, album);

      // The row flag 2 matches the other ItemActionCallback-based dialogs. The album list is
      // shared by the adapter and the handler, so the positions line up.
      builder.setAdapter(new DialogRowAdapter(uiContext, items, 2), new DialogClickHandler(items, uiContext, album, 11, false));
      builder.setCancelable(true);
      try {
         final AlertDialog dialog = builder.create();
         DialogUtils.applyDialogTheme(dialog);
         dialog.show();
      } catch (Exception e) {
      }
   }
   
   public static void showAlbumPopupMenu(final Album album, final FragmentActivity uiContext, View v) {
      // Only the anchor view is checked. A null activity is passed on to buildAlbumMenuItems and
      // PopupMenu.
      if (v == null) {
         return;
      }
      if (album == null) {
         Crouton.cancelAllCroutons();
         Crouton.showText(uiContext, R.string.Album_not_found, Style.ALERT);
         return;
      }
      
      PopupMenu popup = new PopupMenu(uiContext, v);
      Menu menu = popup.getMenu();
      
      // For loop build album menu
      for (ItemActionCallback menubutton : buildAlbumMenuItems(uiContext, album)) {
         MenuItem item = menu.add(menubutton.getItemCount());
         item.setOnMenuItemClickListener(new MenuItemActionListener(menubutton, uiContext, album, 6));
      }     
      
      popup.show();
   }

   /**
    * Show dialog with artist options
    */
   public static void showArtistDialog(final FragmentActivity uiContext, final Artist artist) {

      if (uiContext == null) {
         return;
      }
      if (artist == null) {
         Crouton.cancelAllCroutons();
         Crouton.showText(uiContext, R.string.Artist_not_found, Style.ALERT);
         return;
      }
      final AlertDialog.Builder builder = new AlertDialog.Builder(uiContext);
      builder.setTitle(artist.title);

      // The artist dialog and the artist popup share buildArtistMenuItems, so both show the same
      // entries.
      final ArrayList<ItemActionCallback> items = buildArtistMenuItems(uiContext, artist);     
      
      builder.setAdapter(new DialogRowAdapter(uiContext, items, 2), new DialogClickHandler(items, uiContext, artist, 12, false));
      builder.setCancelable(true);
      try {
         final AlertDialog dialog = builder.create();
         DialogUtils.applyDialogTheme(dialog);
         dialog.show();
      } catch (Exception e) {
      }
   }
   
   public static void showArtistPopupMenu(final Artist artist, final FragmentActivity uiContext, View v) {
      if (v == null) {
         return;
      }
      if (artist == null) {
         Crouton.cancelAllCroutons();
         Crouton.showText(uiContext, R.string.Artist_not_found, Style.ALERT);
         return;
      }
      ArrayList<ItemActionCallback> items = buildArtistMenuItems(uiContext, artist);
      
      PopupMenu popup = new PopupMenu(uiContext, v);
      Menu menu = popup.getMenu();
      
      // For loop build artist menu
      for (ItemActionCallback menubutton : items) {
         MenuItem item = menu.add(menubutton.getItemCount());
         item.setOnMenuItemClickListener(new MenuItemActionListener(menubutton, uiContext, artist, 7));
      }     
      
      popup.show();
   }

   /**
    * Shows dialog to create new bookmark
    */
   public static void showCreateBookmarkDialog(final FragmentActivity uiContext) {
      if (uiContext == null) {
         return;
      }
      // Bookmarks need the custom library, so the system library is refused with a toast before
      // any dialog is built.
      if (!LibraryDatabase.isCustomLibraryEnabled(uiContext)) {
         BPUtils.showToast(uiContext, "Error! Bookmarks only works using 'BlackPlayer Custom Library' switch to this in Metadata Settings -> Select Audio Library.", Toast.LENGTH_SHORT);
         return;
      }

      final AlertDialog.Builder builder = new AlertDialog.Builder(uiContext);

      final Track track = LibraryHelper.getNowPlayingTrack(uiContext);
      if (track == null) {
         Crouton.showText(uiContext, uiContext.getString(R.string.Track_not_found), Style.ALERT);
         return;
      } 
      
      // The playback position is captured once, when the dialog opens. The listener receives this
      // value, so the bookmark keeps the position from that moment even if playback continues
      // while the user types.
      final int position = PlaybackController.instance.getPosition();
      
      try {
         builder.setTitle(R.string.create_bookmark);
         builder.setMessage(R.string.Title);
      } catch (Throwable e) {
         builder.setTitle("Create Bookmark");
      }

      final EditText input = new EditText(uiContext);
      input.setSingleLine(true);
      // The suggested name is the track title, a dash, and the captured position formatted by
      // DurationFormatter.
      String name = track.title + " - " + DurationFormatter.formatTime(position);
      input.setText(name);
      input.setTypeface(TypefaceLoader.getRegularTypeface(uiContext));
      input.selectAll();

      final int dp18 = BPUtils.dpToPixelsInt(uiContext, 18);
      builder.setView(input, dp18, 0, dp18, 0);

      builder.setPositiveButton(R.string.Create, new NameDialogClickListener(input, uiContext, track, position));

      builder.setNegativeButton(android.R.string.cancel, new DialogButtonListener(9));

      final AlertDialog dialog = builder.create();
      input.requestFocus();
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      try {
         DialogUtils.applyDialogStyle(dialog, uiContext);
         dialog.show();
      } catch (Exception e) {
      }
   }

   /**
    * Shows dialog to create new playlist
    *
    * @param input
    *           tracks to add to new playlist
    */
   public static AlertDialog showCreatePlaylistDialog(final List<Track> input, final Activity uiContext, final DoneCallback callback, String autoName) {
      if (uiContext == null) {
         return null;
      }
      // Only null is rejected; an empty list still opens the dialog, so a playlist can be created
      // with no tracks.
      if (input == null) {
         Crouton.cancelAllCroutons();
         try {
         Crouton.showText(uiContext, R.string.No_Tracks_found, Style.ALERT);
         } catch (Throwable t) {
         BPUtils.reportError(t);
         BPUtils.showToast(uiContext, "No Tracks found.", 0);  
         }
         return null;
      }
      final AlertDialog.Builder builder = new AlertDialog.Builder(uiContext);

      try {
         builder.setTitle(R.string.Create_new_playlist);
         builder.setMessage(uiContext.getString(R.string.Title) + ":");
      } catch (Throwable e) {
         builder.setTitle("Create new playlist");
         builder.setMessage("Title:");
      }

      final EditText playlistInput = new EditText(uiContext);
      playlistInput.setSingleLine(true);
      // A caller-supplied name takes priority. Otherwise the localized placeholder is used, and
      // the literal "My Playlist" if that lookup throws.
      if (autoName != null) {
         playlistInput.setText(autoName);
      } else {
         try {
         playlistInput.setText(R.string.Playlist_placeholder_name);
         } catch (Throwable e) {
         playlistInput.setText("My Playlist");
         }
      }
      playlistInput.setTypeface(TypefaceLoader.getRegularTypeface(uiContext));
      playlistInput.selectAll();

      final int dp18 = BPUtils.dpToPixelsInt(uiContext, 18);
      builder.setView(playlistInput, dp18, 0, dp18, 0);

      // The listener holds the EditText, the tracks and the callback, so it can read the final
      // name when Create is tapped.
      builder.setPositiveButton(R.string.Create, new PlaylistDialogClickListener(playlistInput, uiContext, input, callback, 3));
      builder.setNegativeButton(android.R.string.cancel, new DialogButtonListener(10));

      final AlertDialog dialog = builder.create();
      playlistInput.requestFocus();
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      try {
         DialogUtils.applyDialogStyle(dialog, uiContext);
         dialog.show();
      } catch (Exception e) {
      }
      return dialog;
   }
   
   public static void showDeleteDialog(final FragmentActivity uiContext, final MediaItem2 item) {
      if (item == null || uiContext == null) {
         return;
      }
      final AlertDialog.Builder builder = new AlertDialog.Builder(uiContext);
      builder.setIcon(R.drawable.ic_action_note);

      try {
         // The title and message name the item's type and title. If formatting throws, the error
         // is reported and English fallback text is used.
         builder.setTitle(uiContext.getString(R.string.Delete_X, uiContext.getString(item.getTypeNameRes())));
         builder.setMessage(uiContext.getString(R.string.delete_X_permanent_question, item.title));
      } catch (Throwable e) {
         BPUtils.reportError(e);
         builder.setTitle("Delete " + uiContext.getString(item.getTypeNameRes()));
         builder.setMessage("Permanently delete " + item.title + " ?");
      }
            
      builder.setPositiveButton(android.R.string.yes, new DialogClickListener2(uiContext, item, 14));
      
      // For a track, the write warning is shown as soon as this dialog is built, before the user
      // confirms.
      if (item instanceof Track) {
         TagEditorFragment.showWriteWarning(uiContext, ((Track)item).getFile());
      }
      
      builder.setNegativeButton(android.R.string.no, new DialogButtonListener(12));

      final AlertDialog dialog = builder.create();

      // The style is applied before show() and the theme after it, so both steps run on this
      // dialog.
      DialogUtils.applyDialogStyle(dialog, uiContext);

      try {
         dialog.show();
         DialogUtils.applyDialogTheme(dialog);
      } catch (Exception e) {
      }           
   }
   
   /**
    * Show confirm dialog for deleting a playlist
    */
   public static void showDeletePlaylistDialog(final Playlist playlist, final Activity uiContext, final PlaylistAdapter pAdapter) {
      if (uiContext == null) {
         return;
      }
      if (playlist == null) {
         Crouton.cancelAllCroutons();
         Crouton.showText(uiContext, R.string.Playlist_not_found, Style.ALERT);
         return;
      }
      final AlertDialog.Builder builder = new AlertDialog.Builder(uiContext);
      builder.setTitle(R.string.Delete_Playlist);
      builder.setIcon(R.drawable.ic_action_note);

      final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(uiContext);

      final CheckBox checkBox;
      final File file = LibraryQueries.getPlaylistFile(uiContext, playlist);
      // The backup checkbox appears only when the playlist has an existing file. Its initial state
      // comes from the playlist_show_delete_backup preference, which defaults to unchecked.
      if (file != null && file.exists()) {
         View layout = View.inflate(uiContext, R.layout.dialog_playlist_delete, null);
         builder.setView(layout);
         checkBox = (CheckBox) layout.findViewById(R.id.checkbox1);
         checkBox.setChecked(prefs.getBoolean("playlist_show_delete_backup", false));
      } else {
         checkBox = null;
      }

      // checkBox is null when no file exists, and the listener is given that null. The listener
      // also receives the prefs and the adapter.
      builder.setPositiveButton(android.R.string.yes, new DeleteConfirmListener(uiContext, playlist, checkBox, prefs, pAdapter, 1));
      builder.setNegativeButton(android.R.string.no, new DialogButtonListener(15));

      try {
         AlertDialog dialog = builder.create();
         DialogUtils.applyDialogStyle(dialog, uiContext);
         dialog.show();
      } catch (Exception e) {
      }
   }
   
   /**
    * Show confirm dialog for deleting tracks
    */
   public static final void showDeleteTracksDialog(final List<Track> tracks, final Activity uiContext, final DoneCallback callback) {
      if (tracks == null || tracks.isEmpty() || uiContext == null) {
         return;
      }
      // The count text, for example "5 " plus tracks_lowercase, is used in the title and the
      // message and is also passed to the listener.
      final String title = tracks.size() + " " + uiContext.getString(R.string.tracks_lowercase);      

      final AlertDialog.Builder builder = new AlertDialog.Builder(uiContext);
      builder.setIcon(R.drawable.ic_action_note);
      builder.setTitle(uiContext.getString(R.string.Delete_X, title));
      try {
         builder.setMessage(uiContext.getString(R.string.delete_X_permanent_question, title));
      } catch (Throwable e) {
         builder.setMessage("Permanently delete " + title + " ?");
      }
      builder.setPositiveButton(android.R.string.yes, new PlaylistDialogClickListener(tracks, uiContext, callback, title));
      builder.setNegativeButton(android.R.string.no, new DialogButtonListener(11));

      final AlertDialog dialog = builder.create();

      // The button colors are applied through an OnShowListener, because the dialog's buttons
      // exist only once it is shown.
      dialog.setOnShowListener(new ButtonColorListener(uiContext, dialog, 0));

      try {
         dialog.show();
      } catch (Exception e) {
      }
   }

   /**
    * Shows a dialog for editing biography
    * 
    * @param artist
    *           The Artist to edit
    */
   public static void showEditBiographyDialog(final Activity context,
         final Artist artist) {
      if (artist == null) {
         Crouton.cancelAllCroutons();
         Crouton.showText(context, R.string.Artist_not_found, Style.ALERT);
         return;
      }
      // The text being edited is read from the thumbUrl field of the artist's cached image entry.
      // An artist with no cache entry gets the not-found alert even when the artist itself is
      // non-null.
      final CachedImage image = ArtistImageCache.getInstance(context).getImage(artist.title);
      if (image == null) {
         Crouton.cancelAllCroutons();
         Crouton.showText(context, R.string.Artist_not_found, Style.ALERT);
         return;
      }
      final AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(R.string.Edit_biography);

      final EditText editText = new EditText(context);
      editText.setMinLines(6);
      editText.setMaxLines(10);
      // Multi-line text input with six to ten visible lines. Longer text scrolls inside the field.
      editText.setInputType(InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

      editText.setVerticalScrollBarEnabled(true);
      final String curBio = image.thumbUrl;
      editText.setText(curBio == null ? "" : curBio);
      editText.setTypeface(TypefaceLoader.getRegularTypeface(context));

      final int dp18 = BPUtils.dpToPixelsInt(context, 18);
      builder.setView(editText, dp18, 0, dp18, 0);
      builder.setPositiveButton(android.R.string.ok, new DialogClickHandler(editText, context, artist, 8, false));
      builder.setNegativeButton(android.R.string.cancel, new DialogButtonListener(17));

      final AlertDialog dialog = builder.create();

      dialog.setOnShowListener(new ButtonColorListener(context, dialog, 0));
      DialogUtils.applyDialogTheme(dialog);
      try {
         dialog.show();
      } catch (final Exception e) {
      }
   }
   
   public static void showTagEditorFragment(final FragmentActivity uiContext, final List<Track> tracks) {
      if (uiContext== null) {
         return;
      }
      if (BPUtils.isListEmpty(tracks)) {
         Crouton.cancelAllCroutons();
         Crouton.showText(uiContext, R.string.No_Tracks_found, Style.ALERT);
         return;
      }
      final FragmentTransaction ft = uiContext.getSupportFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.anim.logo_hold, R.anim.fade_in);
      // Any fragment already shown under "tag_dialog" is removed in the same transaction, so only
      // one tag editor exists at a time. addToBackStack lets Back undo the transaction.
      final Fragment prev = uiContext.getSupportFragmentManager().findFragmentByTag("tag_dialog");
      if (prev != null) {
         ft.remove(prev);
      }
      ft.addToBackStack(null);

      TagEditDialog dialogFragment = new TagEditDialog();
      Bundle args = new Bundle();
      // Collect the ids of all non-null tracks
      long[] allIds = new long[tracks.size()];
      int count = 0;
      for (final Track track : tracks) {
         if (track != null) {
            // Null tracks are skipped and the ids are packed to the front. For example, [t1, null,
            // t3] gives count 2 and ids {t1.id, t3.id}. The array is then trimmed to count.
            allIds[count++] = track.id;
         }
      }
      long[] ids = new long[count];
      System.arraycopy(allIds, 0, ids, 0, count);
      args.putSerializable("Music", ids);
      dialogFragment.setArguments(args);
      try {
         dialogFragment.show(ft, "tag_dialog");
      } catch (Exception e) {
      }
   }

   public static void showMediaInfoFragment(final FragmentActivity uiContext, final MediaItem2 media) {
      if (uiContext == null) {
         return;
      }
      if (media == null) {
         Crouton.cancelAllCroutons();
         Crouton.showText(uiContext, R.string.Music_not_found, Style.ALERT);
         return;
      }
     
      final FragmentTransaction ft = uiContext.getSupportFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.anim.logo_hold, R.anim.fade_in);

      // Uses the "dialog" tag, separate from "tag_dialog", so this editor replaces only an earlier
      // one of its own kind.
      final Fragment prev = uiContext.getSupportFragmentManager().findFragmentByTag("dialog");
      if (prev != null) {
         ft.remove(prev);
      }
      ft.addToBackStack(null);

      TagEditorFragment dialogFragment = new TagEditorFragment();
      Bundle args = new Bundle();
      // putSerializable takes the media object itself, which requires MediaItem2 to be
      // Serializable.
      args.putSerializable("Music", media);
      dialogFragment.setArguments(args);
      try {
         dialogFragment.show(ft, "dialog");
      } catch (Exception e) {

      }
   }
   
   public static final void showEnableBlacklistingDialog(final FragmentActivity uiContext) {
      if (uiContext == null) {
         return;
      }
      final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(uiContext);
      builder.setMessage(uiContext.getString(R.string.Blacklisting_ask_to_enable));
      // The fully qualified app.library.DialogClickListener2 is needed because the imported
      // DialogClickListener2 from app.ui2 is a different class.
      builder.setPositiveButton(R.string.Enable, new app.library.DialogClickListener2(uiContext, 1));
      builder.setNegativeButton(android.R.string.cancel, new DialogButtonListener(7));
      try {
         builder.show();
      } catch (Exception e) {
      }
   }
   
   /**
    * Shows the menu for a folder
    */
   public static final void showFolderDialog(final FolderItem folderItem, final FragmentActivity uiContext) {
      if (uiContext == null) {
         return;
      }
      if (folderItem == null) {
         Crouton.cancelAllCroutons();
         Crouton.showText(uiContext, R.string.Folder_not_found, Style.ALERT);
         return;
      }
      final ArrayList<ItemActionCallback> items = buildFolderMenuItems(uiContext);

      // A null folder title leaves the dialog without a title instead of showing "null".
      String title = folderItem.title;
      if (items.isEmpty()) {
         return;
      }
      final AlertDialog.Builder builder = new AlertDialog.Builder(uiContext);
      
      if (title != null) {
         builder.setTitle(title);
      }

      builder.setAdapter(new DialogRowAdapter(uiContext, items, 2), new DialogClickHandler(items, uiContext, folderItem, 10, false));
      builder.setCancelable(true);
      try {
         final AlertDialog dialog = builder.create();
         DialogUtils.applyDialogStyle(dialog, uiContext);
         dialog.show();
      } catch (final Exception e) {
      }
   }

   public static final void showFolderPopupMenu(final FragmentActivity uiContext, final View v, final FolderItem folderItem) {
      if (uiContext == null) {
         return;
      }
      if (folderItem == null) {
         Crouton.cancelAllCroutons();
         Crouton.showText(uiContext, R.string.Folder_not_found, Style.ALERT);
         return;
      }
      
      final ArrayList<ItemActionCallback> items = buildFolderMenuItems(uiContext);
      // The view is checked only after the items are built. The empty-list check shows
      // Music_not_found for folder menus.
      if (v == null) {
         return;
      }
      if (BPUtils.isListEmpty(items)) {
         Crouton.cancelAllCroutons();
         Crouton.showText(uiContext, R.string.Music_not_found, Style.ALERT);
         return;
      }
      
      PopupMenu popup = new PopupMenu(uiContext, v);
      Menu menu = popup.getMenu();
      
      for (final ItemActionCallback i : items) {
         final MenuItem item = menu.add(i.getItemCount());
         item.setOnMenuItemClickListener(new MenuItemActionListener(i, uiContext, folderItem, 1));
      }
      popup.show();
   }
   
   public static final void showGenreDialog(final Genre genre, final FragmentActivity uiContext) {
      if (uiContext == null) {
         return;
      }
      if (genre == null) {
         Crouton.cancelAllCroutons();
         Crouton.showText(uiContext, R.string.Genre_not_found, Style.ALERT);
         return;
      }
      final AlertDialog.Builder builder = new AlertDialog.Builder(uiContext);

      String title = genre.title;
      builder.setTitle(title);

      // Labels are built as separate strings because TrackMenuListener receives the list along
      // with each label, all from the same getString calls.
      final ArrayList<String> menuItems = new ArrayList<String>();
      final String play = uiContext.getString(R.string.Play);
      final String playnext = uiContext.getString(R.string.Play_Next);
      final String queue = uiContext.getString(R.string.Queue);
      final String addtoplaylist = uiContext.getString(R.string.Add_to_Playlist);
      final String tageditor = uiContext.getString(R.string.Edit);
      final String favorite = uiContext.getString(R.string.Add_tracks_to_favorites);
      final String pin = uiContext.getString(R.string.pin_to_play_now);
      final String unPin = uiContext.getString(R.string.unpin_to_play_now);
      menuItems.add(play);
      menuItems.add(playnext);
      menuItems.add(queue);
      menuItems.add(addtoplaylist);
      if (Prefs.isShortcutEditEnabled(uiContext)) {
         menuItems.add(tageditor);
      }
      // Edit, favorites and pin entries follow the same preference rules as the ItemActionCallback
      // builders, including the default of hidden for favorites.
      if (Prefs.ensurePrefs(uiContext) ? Prefs.prefs.getBoolean("shortcut_add_to_favorites", false) : false) {
         menuItems.add(favorite);
      }
      
      if (Prefs.isPlayNowPinned(uiContext)) {
         if (LibraryDatabase.isPinned(uiContext, genre)) {
            menuItems.add(unPin);
         } else {
            menuItems.add(pin);
         }    
      }
      
      builder.setAdapter(new DialogRowAdapter(uiContext, menuItems), new TrackMenuListener(menuItems, play, uiContext, genre, queue, addtoplaylist, tageditor, playnext, favorite, unPin, pin));
      builder.setCancelable(true);

      try {
         final AlertDialog dialog = builder.create();
         DialogUtils.applyDialogTheme(dialog);
         dialog.show();
      } catch (Exception e) {

      }
   }
   
   // Displays a progress dialog while the album art is downloaded
   public static final void downloadAlbumArt(final Album album, final Activity uiContext) {
      if (uiContext == null) {
         return;
      }
      if (album == null) {
         Crouton.cancelAllCroutons();
         Crouton.showText(uiContext, R.string.Album_not_found, Style.ALERT);
         return;
      }
      // The network check happens before any dialog or task is created, so an offline device gets
      // only a toast.
      if (!BPUtils.isNetworkAvailable(uiContext)) {
         Toast.makeText(uiContext, R.string.No_internet, Toast.LENGTH_SHORT).show();
         return;
      }
      AsyncTask<Void, String, String> work;                    
           
      final ProgressDialog dialog = new ProgressDialog(uiContext);
      dialog.setMessage(uiContext.getString(R.string.Getting_Album_Art));
      dialog.setIndeterminate(true);
      dialog.setIcon(R.drawable.ic_action_download);
      // The task receives the progress dialog. It is started before the dialog is shown, and
      // execute() must be called on the UI thread.
      work = new AlbumArtDownloadTask(album, uiContext, dialog);   
      work.execute((Void) null);
      // The cancel button's listener holds the running task, so tapping it can act on the download
      // while it is still in progress.
      dialog.setButton(uiContext.getString(android.R.string.cancel), new DialogClickListener(work, 27));
      try {
         dialog.show();
      } catch (Exception e) {

      }
   }
   

   // Names callers use for the dialogs above.
   public static void showTrackMenu(final Track track, final FragmentActivity uiContext, PlaylistActivity pActivity) {
      // Same behavior as showItemOptions: both forward to showTrackDialog with the same arguments.
      showTrackDialog(track, uiContext, pActivity);
   }

   public static void showItemOptions(final Track track, final FragmentActivity uiContext, PlaylistActivity pActivity) {
      showTrackDialog(track, uiContext, pActivity);
   }

   public static void showTracksMenu(final ArrayList<Track> tracks, final FragmentActivity uiContext, final PlayQueue playQueue) {
      showTracksDialog(tracks, uiContext, playQueue);
   }

   public static void showAlbumMenu(final FragmentActivity uiContext, final Album album) {
      showAlbumDialog(uiContext, album);
   }

   public static void showArtistMenu(final FragmentActivity uiContext, final Artist artist) {
      showArtistDialog(uiContext, artist);
   }

   public static void showArtistOptions(final FragmentActivity uiContext, final Artist artist) {
      showArtistDialog(uiContext, artist);
   }

   public static void showArtistImageOptions(final FragmentActivity uiContext, final Artist artist) {
      // Launches the artist image picker through ActivityLauncher; no dialog is built here.
      ActivityLauncher.pickArtistImage(uiContext, artist);
   }

   public static void showFolderMenu(final FolderItem folderItem, final FragmentActivity uiContext) {
      showFolderDialog(folderItem, uiContext);
   }

   public static void showPlaylistMenu(final FragmentActivity uiContext, final Playlist playlist) {
      showPlaylistDialog(uiContext, playlist);
   }

   public static void showTrackDetails(final FragmentActivity uiContext, final Track track) {
      showTrackTagInfo(uiContext, track);
   }

   public static void editTrack(final FragmentActivity uiContext, final Track track) {
      showMediaInfoFragment(uiContext, track);
   }

   public static void showTrackEdit(final FragmentActivity uiContext, final Track track) {
      showMediaInfoFragment(uiContext, track);
   }

   public static void showTagEditor(final FragmentActivity uiContext, final List<Track> tracks) {
      showTagEditorFragment(uiContext, tracks);
   }

   public static void showTagEditor(final FragmentActivity uiContext, final Track track) {
      // Wraps the single track in an immutable one-element list, so the batch editor path handles
      // the single-track case too.
      showTagEditorFragment(uiContext, Collections.singletonList(track));
   }

   public static void deleteTrack(final FragmentActivity uiContext, final Track track) {
      showDeleteDialog(uiContext, track);
   }

   public static void confirmDelete(final List<Track> tracks, final Activity uiContext, final DoneCallback callback) {
      showDeleteTracksDialog(tracks, uiContext, callback);
   }

   public static void shareTrack(final Activity uiContext, final Track track) {
      LibraryHelper.shareTrack(uiContext, track);
   }

   public static void showTrackShare(final Activity uiContext, final Track track) {
      LibraryHelper.shareTrack(uiContext, track);
   }

   public static void addToPlaylist(final Activity uiContext, final Track track) {
      showAddToPlaylistDialog(uiContext, track);
   }

   public static void showAddToPlaylist(final Activity uiContext, final Track track) {
      showAddToPlaylistDialog(uiContext, track);
   }

   public static void showAddToPlaylist(final List<Track> tracks, final Activity uiContext, final DoneCallback callback) {
      showSelectPlaylistDialog(tracks, uiContext, callback);
   }

   public static void createBookmark(final FragmentActivity uiContext) {
      showCreateBookmarkDialog(uiContext);
   }

   public static boolean shuffleTracks(final ArtistActivity2 uiContext, final List<Track> tracks) {
      // Does no shuffling of its own. It runs whatever action performArtistButtonAction reads from
      // the button_action_artist preference and returns that method's result.
      return performArtistButtonAction(uiContext, tracks);
   }
}
