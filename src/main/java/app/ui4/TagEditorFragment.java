/*
 * Builds the dialog that edits a track, album, artist or genre, and provides the static helpers
 * that write the edits to audio files and the media library. onCreate reads the item from the
 * fragment arguments, and onCreateDialog fills the public fields and edit views that the OK-button
 * listener later reads. Tag writing uses the tag library directly on the file. When a
 * document-tree grant is stored in the default SharedPreferences, tags are instead written to a
 * copy in the external cache, which is then copied back through the DocumentFile resolved for the
 * track. Genre changes go either to the app's own LibraryDatabase tables or to MediaStore genre
 * membership, depending on whether LibraryDatabase is active.
 */
package app.ui4;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import ads.client.AnimationEndAction;
import app.data.LibraryDatabase;
import app.data.TrackInfo;
import app.util.DialogUtils;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.Prefs;
import app.library.TypefaceLoader;
import app.tree.ItemClickListener;
import app.media.Album;
import app.media.Artist;
import app.media.Genre;
import app.media.MediaItem2;
import app.media.Track;
import app.task.Utils;
import app.ui2.DialogClickListener;
import app.ui2.DialogNoopListener;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class TagEditorFragment extends DialogFragment {
	/**
	 * Public monitor object for callers to share; nothing in this class synchronizes on it.
	 */
	public static final Object LOCK = new Object();

	/**
	 * Item under edit, taken from the "Music" argument in onCreate; onCreateDialog branches on its
	 * concrete type (Album, Artist, Genre or Track).
	 */
	public MediaItem2 music;
	public String title;
	public String artist;
	public String album;
	/**
	 * Bound in onCreateDialog. genreEdit is assigned only for albums and tracks, and discEdit only
	 * for tracks whose layout has the view, so both can be null for other types.
	 */
	public EditText titleEdit, artistEdit, albumEdit, trackEdit, genreEdit, discEdit;
	/**
	 * Genre shown when the dialog opened; updateGenre treats it as the old genre to detach the
	 * track from.
	 */
	public String genre;
	/**
	 * Raw track.trackNumber of the edited track, which can still hold the disc packed into its
	 * thousands (see onCreateDialog).
	 */
	public int trackNumber;
	public int discNumber;
	/**
	 * Album release year shown in the reused track-number field; empty when the year query throws.
	 */
	public String year;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The arguments bundle must exist; a missing "Music" entry leaves music null, and
		// onCreateDialog then shows a toast instead of the form.
		music = (MediaItem2) getArguments().getSerializable("Music");
		if (music != null) {
			title = music.title;
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Stores a tree URI picked by the user so later runs can still write through it. A null intent
	 * or URI is ignored, and an already stored URI is not added twice.
	 */
	public static void addSdCardUri(Activity activity, Intent i) {
		if (i == null || i.getData() == null)
			return;

		Uri uri = i.getData();
		// Without a persistable grant, access to the picked tree ends when the process dies, and
		// the stored URI would no longer open.
		activity.getContentResolver().takePersistableUriPermission(
				uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		ArrayList<Uri> list = getSelectedSdCardUris(activity);
		if (!list.contains(uri))
			list.add(uri);
		// SharedPreferences holds only string sets, so the merged Uri list is turned back into
		// strings; commit() writes synchronously, so the new entry is on disk when this returns.
		HashSet<String> set = new HashSet<String>();
		for (Uri s : list) {
			set.add(s.toString());
		}
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor e = sp.edit();
		e.putStringSet("sd_card_uri_selected_list", set);
		e.commit();
	}

	/**
	 * Copies a document's bytes into an existing local file. The source must be a readable and
	 * writable non-directory, and destination must already be readable and writable, so it has to
	 * exist first (createTempCacheFile provides that). Returns false on any failed check or copy
	 * error; a partly written destination is left in place.
	 */
	public static boolean copyDocumentToFile(Context context,
			DocumentFile source, File destination, File fullSizeCheck) {
		if (context == null || source.isDirectory() || !source.canRead()
				|| !source.canWrite() || !destination.canRead())
			return false;
		if (!destination.canWrite())
			return false;

		// Free space is checked only when LibraryDatabase or SAF mode is off, and it is measured
		// on the volume of fullSizeCheck, not of destination. For example, a 10,000,000-byte track
		// needs more than 50,000,000 bytes available, because the 40,000,000-byte margin is added
		// to its length.
		if (!LibraryDatabase.isActive(context) || !Prefs.useSaf(context)) {
			StatFs statFs = new StatFs(fullSizeCheck.getPath());
			long blockSize = statFs.getBlockSizeLong();
			long availableBytes = statFs.getAvailableBlocksLong() * blockSize;
			if ((float) availableBytes <= fullSizeCheck.length() + 40000000L)
				return false;
		}

		FileOutputStream out = null;
		InputStream in = null;
		try {
			out = new FileOutputStream(destination);
			in = context.getContentResolver()
					.openInputStream(source.getUri());
			if (in == null)
				return false;

			// Copies in 8 KiB chunks until read() returns -1 at end of stream.
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		} finally {
			// Both streams are closed even after an early return or failure; close errors are
			// ignored because the copy result is already decided.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
		return true;
	}

	/**
	 * Overwrites an existing document with a local file's bytes and then deletes the local file.
	 * The document is replaced only if a child with its name is found in targetFolder, which
	 * defaults to target's parent; otherwise the method returns false without writing. Returns
	 * true even when the final close or delete fails.
	 */
	public static boolean copyFileToDocument(Context context, File source,
			DocumentFile target, DocumentFile targetFolder) {
		if (context == null || !source.canRead() || !source.canWrite()
				|| !target.canRead() || !target.canWrite())
			return false;

		if (targetFolder == null)
			targetFolder = target.getParentFile();
		OutputStream out = null;
		InputStream in = null;

		try {
			BPUtils.logObject("FOLDER: " + targetFolder);
			String type = target.getType();
			String name = target.getName();

			if (!targetFolder.isDirectory())
				return false;
			String fileName = target.getName();
			if (fileName == null)
				return false;
			DocumentFile file = null;
			// The child scan only confirms that a document with target's name is present. The
			// first match ends the loop once its output stream is open.
			for (DocumentFile f : targetFolder.listFiles()) {
				if (f.getName() == null)
					continue;
				if (f.getName().equals(fileName)) {
					// The old document is deleted before createFile makes a fresh one with the
					// same MIME type and name, so the new content does not end up beside the old
					// document.
					if (target.exists()) {
						if (!target.isDirectory()) {
							if (!target.delete())
								return false;
						}
					}
					try {
						file = targetFolder.createFile(type, name);
					} catch (Throwable t) {
						BPUtils.reportError(t);
						return false;
					}
					out = context.getContentResolver().openOutputStream(file.getUri());
					break;
				}
			}
			// Only an already existing document is replaced
			if (file == null)
				return false;

			in = new FileInputStream(source);
			byte[] buffer = new byte[8192];

			int read;
			while ((read = in.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, read);
			}
			// On success, the streams are closed and the source (the temp copy in
			// writeTagsViaTemp) is deleted. Errors here are swallowed, so they cannot change the
			// true result.
			try {
				in.close();
				out.close();
				source.delete();
			} catch (Throwable t) {
			}
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Throwable t) {
				}
			}
			// If the input was never opened, this close throws and the catch absorbs it, so an
			// earlier false return is kept.
			try {
				in.close();
			} catch (Throwable t) {
			}
		}

		return true;
	}

	/**
	 * Like copyFileToDocument, but it does not require target to be listed in a folder scan. It
	 * always deletes and recreates target in its parent, and deletes the local source only when
	 * deleteSourceFile is set. target must exist, because canRead and canWrite are checked before
	 * anything else.
	 */
	public static boolean moveFileToDocument(Context context, File source,
			DocumentFile target, boolean deleteSourceFile) {
		if (context == null || target == null || !source.canRead()
				|| !source.canWrite() || !target.canRead() || !target.canWrite())
			return false;

		DocumentFile targetFolder = target.getParentFile();
		OutputStream out = null;
		InputStream in = null;

		try {
			BPUtils.logObject("FOLDER: " + targetFolder);
			String type = target.getType();
			String name = target.getName();
			if (!targetFolder.isDirectory())
				return false;

			if (target.exists()) {
				if (!target.isDirectory()) {
					if (!target.delete())
						return false;
				}
			}

			DocumentFile file;
			try {
				file = targetFolder.createFile(type, name);
			} catch (Throwable t) {
				BPUtils.reportError(t);
				return false;
			}
			out = context.getContentResolver().openOutputStream(file.getUri());

			in = new FileInputStream(source);
			byte[] buffer = new byte[8192];

			int read;
			while ((read = in.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, read);
			}

			try {
				in.close();
				out.close();
				if (deleteSourceFile)
					source.delete();
			} catch (Throwable t) {
			}
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Throwable t) {
				}
			}
			try {
				in.close();
			} catch (Throwable t) {
			}
		}

		return true;
	}

	/**
	 * Only the first non-null stored root is examined. It returns that root's existing folder of
	 * this name, or else whatever createDirectory returns there, which can be null. No later root
	 * is tried.
	 */
	public static DocumentFile findOrCreateBlackPlayerFolder(Context context) {
		ArrayList<DocumentFile> rootList = getSdCardRoots(context);
		if (BPUtils.isListEmpty(rootList))
			return null;

		for (DocumentFile root : rootList) {
			if (root == null)
				continue;
			DocumentFile result = root.findFile("BlackPlayer");
			if (result != null && result.isDirectory())
				return result;

			return root.createDirectory("BlackPlayer");
		}

		return null;
	}

	/**
	 * Maps a filesystem path to a document inside one of the stored tree grants. It first finds
	 * the storage volume root that contains the file, then tries four lookups in order and returns
	 * the first hit: the saved tree, every stored root, every root again with the leading
	 * separator kept, and a walk from a "Music" path segment. Returns null when no volume matches
	 * or when every lookup misses.
	 */
	public static DocumentFile findDocumentFile(Context context, File file, boolean findFolder) {

		// Try to find root path
		String externalRoot = null;
		if (context != null && file != null) {
			ArrayList<String> folder = new ArrayList<String>();
			// Each volume gets one app directory. Entries that equal getExternalFilesDir are
			// skipped, so only the other volumes are considered, and each path is cut before
			// "/Android/data". For example, ".../storage/1A2B-3C4D/Android/data/…/files/external"
			// yields "/storage/1A2B-3C4D".
			for (File f : context.getExternalFilesDirs("external")) {
				if (f == null || f.equals(context.getExternalFilesDir("external")))
					continue;
				int index = f.getAbsolutePath().lastIndexOf("/Android/data");
				if (index < 0) {
					// A directory path without "/Android/data" adds no root.
					f.getAbsolutePath();
				} else {
					String path = f.getAbsolutePath().substring(0, index);
					try {
						path = new File(path).getCanonicalPath();
					} catch (IOException e) {
					}
					folder.add(path);
				}
			}

			String[] test = folder.toArray(new String[0]);
			try {
				for (int i = 0; i < test.length; i++) {
					// The first volume root that prefixes the file's canonical path is used.
					if (file.getCanonicalPath().startsWith(test[i])) {
						externalRoot = test[i];
						break;
					}
				}
			} catch (IOException e) {
			}
		}
		// The primary emulated storage is matched by plain string prefix on the absolute path,
		// because the loop above skipped the primary directory.
		if (externalRoot == null && file != null
				&& file.getAbsolutePath().startsWith("/storage/emulated/0/")) {
			externalRoot = "/storage/emulated/0/";
		}
		// A file on no known volume has no document.
		if (externalRoot == null)
			return null;

		String relativePath;
		// The +1 drops the separator after the root, so "/storage/1A2B-3C4D/Music/a.mp3" becomes
		// "Music/a.mp3" for matching segment by segment inside the tree.
		try {
			relativePath = file.getCanonicalPath().substring(
					externalRoot.length() + 1);
		} catch (IOException e) {
			return null;
		}

		// 1: Look in the saved SD card tree
		String treeUri = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("sd_card_uri", null);
		// findFolder passes through; with false, findDocumentInTree only accepts non-directories
		// in its first two passes.
		DocumentFile targetDocument = findDocumentInTree(context, findFolder,
				relativePath, treeUri == null ? null : Uri.parse(treeUri));
		if (targetDocument != null)
			return targetDocument;

		// 2: Look in every known SD card root
		final ArrayList<DocumentFile> sdCardRoots = getSdCardRoots(context);
		// The saved tree is usually also first in this list, so it is searched again here with the
		// same path.
		for (DocumentFile root : sdCardRoots) {
			root.getUri().getPath();
			file.getAbsolutePath();

			targetDocument = findDocumentInTree(context, findFolder,
					relativePath, root.getUri());
			if (targetDocument != null) {
				return targetDocument;
			}
		}

		try {
			// The relative path now keeps its leading "/", so split yields an empty first segment
			// ("/Music/a.mp3" gives "", "Music", "a.mp3"). The empty name is never found, and
			// findDocumentInTree's skip-first and skip-two passes take over.
			relativePath = file.getCanonicalPath().substring(
					externalRoot.length());
		} catch (IOException e) {
			return null;
		}

		// 3: Same again, keeping the leading separator
		for (DocumentFile root : sdCardRoots) {
			root.getUri().getPath();
			file.getAbsolutePath();

			targetDocument = findDocumentInTree(context, findFolder,
					relativePath, root.getUri());
			if (targetDocument != null) {
				return targetDocument;
			}
		}

		// 4: Walk down from a "Music" folder found in the file path,
		// assuming the tree contains the same folders below it.
		for (DocumentFile d : sdCardRoots) {
			// Splits the absolute path and keeps the index of the last segment equal to "Music".
			// It then looks up every segment from there, starting with "Music" itself, beneath the
			// root. For "/storage/X/Media/Music/Rock/a.mp3" it looks up Music, then Rock, then
			// a.mp3. findFolder is ignored here, so a folder can be returned.
			String path = file.getAbsolutePath();
			DocumentFile musicRoot = d;
			if (musicRoot != null) {
				String[] paths = path.split("\\/");

				int anchorPos = -1;
				for (int i = 0; i < paths.length; i++) {
					String s = paths[i];
					if (s != null && s.equals("Music")) {
						anchorPos = i;
					}
				}
				if (anchorPos != -1) {
					// Diagnostic logging only; it lists the root's children and does not affect
					// the result.
					BPUtils.logObject("CAN WRITE: " + musicRoot.canWrite());
					BPUtils.logObject("CAN WRITE: " + musicRoot.canRead());
					BPUtils.logObject("LIST: " + musicRoot.listFiles());

					BPUtils.logObject("LIST LENGTH: " + musicRoot.listFiles().length);
					for (DocumentFile f : musicRoot.listFiles()) {
						BPUtils.logObject("FOUND FILE: " + f.getName());
					}

					d = musicRoot;

					for (int i = anchorPos; i < paths.length; i++) {
						String s = paths[anchorPos];
						d = d.findFile(paths[i]);
						if (d == null) {
							break;
						}
					}
					if (d != null)
						return d;
				}
			}
		}

		return null;
	}

	/**
	 * Resolves a slash-separated path inside a tree URI in up to three passes. Each pass starts
	 * from a fresh tree root: the full path, then the path without its first segment, then the
	 * path without its first two. For "Music/Rock/a.mp3" with a tree that is the "Music" folder
	 * itself, the first pass fails at "Music" and the second finds Rock/a.mp3. Returns null when
	 * treeUri is null or no pass succeeds.
	 */
	public static DocumentFile findDocumentInTree(Context context,
			boolean findFolder, String relativePath, Uri treeUri) {
		if (treeUri != null) {
			treeUri.getPath();
			DocumentFile documentTree = DocumentFile.fromTreeUri(context,
					treeUri);
			if (documentTree != null) {
				DocumentFile tempDocument = documentTree;

				String[] parts = relativePath.split("\\/");
				for (int i = 0; i < parts.length; i++) {
					// A missing segment is retried with a "primary:" prefix before the pass is
					// abandoned.
					DocumentFile nextDocument = tempDocument
							.findFile(parts[i]);
					if (nextDocument == null) {
						nextDocument = tempDocument
								.findFile("primary:" + parts[i]);
					}
					tempDocument = nextDocument;

					if (tempDocument != null) {
						BPUtils.logObject("Found Document tempDocument: "
								+ tempDocument.getName());
					}
					if (tempDocument == null) {
						String part = parts[i];
						break;
					}
				}
				// The first pass counts only a non-folder match when a file was asked for; a found
				// folder falls through to the next passes.
				if (tempDocument != null && !findFolder && !tempDocument.isDirectory())
					return tempDocument;

				// Retry, skipping the first path segment
				DocumentFile documentTree2 = DocumentFile
						.fromTreeUri(context, treeUri);
				if (documentTree2 != null) {
					documentTree2.getName();
				}
				DocumentFile tempDocument2 = documentTree2;
				for (int i = 1; i < parts.length; i++) {
					DocumentFile nextDocument = tempDocument2
							.findFile(parts[i]);
					tempDocument2 = nextDocument;

					if (tempDocument2 == null) {
						String part = parts[i];
						break;
					}
				}

				// With findFolder set, the second pass's result is returned as is, even null, so
				// the third pass runs only for file lookups.
				if (findFolder)
					return tempDocument2;

				if (tempDocument2 != null && (findFolder || !tempDocument2.isDirectory())) {
					return tempDocument2;
				}

				// Retry, skipping the first two path segments
				DocumentFile documentTree3 = DocumentFile
						.fromTreeUri(context, treeUri);
				DocumentFile tempDocument3 = documentTree3;
				// The third pass returns null as soon as any segment is missing. With two or fewer
				// segments, the loop does not run and the tree root itself is returned.
				for (int i = 2; i < parts.length; i++) {
					tempDocument3 = tempDocument3.findFile(parts[i]);
					if (tempDocument3 == null) {
						String part = parts[i];
						return null;
					}
				}

				return tempDocument3;
			}
		}
		return null;
	}

	/**
	 * Collects DocumentFile roots for every stored grant: the single saved "sd_card_uri" tree
	 * first, then each URI from the selected set. A selected URI that fails to open is reported
	 * and skipped. The result is never null.
	 */
	public static ArrayList<DocumentFile> getSdCardRoots(Context context) {
		ArrayList<DocumentFile> roots = new ArrayList<DocumentFile>();

		// Add the saved SD card tree uri
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String sdCardUri = settings.getString("sd_card_uri",
				null);
		Uri treeUri = sdCardUri == null ? null : Uri.parse(sdCardUri);
		if (treeUri != null) {
			roots.add(DocumentFile.fromTreeUri(context, treeUri));
		}

		// SelectedUri
		final ArrayList<Uri> selectedUri = getSelectedSdCardUris(context);

		// Add DocumentFiles from Uris
		for (Uri uri : selectedUri) {
			if (uri == null)
				continue;
			BPUtils.logObject("URI: " + uri.getPath());
			try {
				DocumentFile df = DocumentFile.fromTreeUri(context, uri);
				if (!roots.contains(df)) {
					roots.add(df);
				}
			} catch (Throwable e) {
				BPUtils.reportError(e);
			}
		}

		if (roots.isEmpty())
			return new ArrayList<DocumentFile>();
		
		return roots;
	}

	/**
	 * Reads the stored tree URIs back as Uri objects in the set's iteration order, which is not
	 * the order they were added. It returns an empty list for a null context or when nothing is
	 * stored.
	 */
	public static ArrayList<Uri> getSelectedSdCardUris(Context context) {
		if (context == null)
			return new ArrayList<Uri>();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		final Set<String> stringSet = settings.getStringSet(
				"sd_card_uri_selected_list", null);
		if (stringSet == null)
			return new ArrayList<Uri>();
		final ArrayList<Uri> selectedUri = new ArrayList<Uri>(stringSet.size());
		Iterator<String> iterator = stringSet.iterator();
		while (iterator.hasNext()) {
			String s = iterator.next();
			selectedUri.add(Uri.parse(s));
		}

		return selectedUri;
	}

	/**
	 * Creates an empty file in the external cache whose name is the current millisecond count
	 * followed by the target file's name, so the copy keeps the extension that the tag library
	 * uses to choose a format. Returns null when the cache is missing or read-only, or when the
	 * file cannot be created.
	 */
	public static File createTempCacheFile(Context context, File finalFile) {
		if (context == null)
			return null;
		final File externalCacheDir = context.getExternalCacheDir();
		if (externalCacheDir == null || !externalCacheDir.canWrite()) {
			return null;
		}

		String suffix = finalFile == null ? "tempfile" : finalFile.getName();
		File tempFile = new File(externalCacheDir.getAbsolutePath()
				+ File.separator + System.currentTimeMillis() + suffix);
		tempFile.getAbsolutePath();
		// A leftover file with the same name is removed first so that createNewFile can succeed;
		// if it cannot be removed, null is returned.
		if (tempFile.exists() && !tempFile.delete()) {
			return null;
		}
		boolean result = false;
		try {
			result = tempFile.createNewFile();
		} catch (IOException e) {
			BPUtils.reportError(e);
			return null;
		}
		if (result)
			return tempFile;

		return null;
	}

	/**
	 * Returns "" for null or empty text; surrounding whitespace is trimmed, so whitespace-only
	 * input also ends up as "".
	 */
	public static String getTrimmedText(EditText trackEdit) {
		CharSequence trackText = trackEdit.getText();
		if (trackText != null && trackText.length() > 0)
			return trackText.toString().trim();

		return "";
	}

	/**
	 * True whenever any tree URI is stored, either the single saved one or the selected set. It
	 * does not check whether the grant still works.
	 */
	public static boolean hasSdCardAccess(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String sdCardUri = settings.getString("sd_card_uri",
				null);
		Uri treeUri = sdCardUri == null ? null : Uri.parse(sdCardUri);

		if (treeUri != null)
			return true;

		ArrayList<Uri> selectedUris = getSelectedSdCardUris(context);

		if (!selectedUris.isEmpty())
			return true;

		return false;
	}

	/**
	 * After 300 ms, posts AnimationEndAction with code 19, but only when no tree grant is stored
	 * and the file is not writable. new Handler() binds to the calling thread's Looper, so this
	 * must run on a thread that has one, such as the main thread.
	 */
	public static void showWriteWarning(final FragmentActivity context,
			File file) {
		if (context != null && file != null) {
			boolean doWarning = false;
			if (!hasSdCardAccess(context)) {
				doWarning = !file.canWrite();
			}
			if (doWarning) {
				Handler h = new Handler();
				h.postDelayed(new AnimationEndAction(context, 19), 300L);
			}
		}
	}

	/**
	 * Stores or replaces the single saved tree URI; a null uri is written as null, which
	 * SharedPreferences treats as removing the key.
	 */
	public static void saveSdCardUri(Activity activity, Uri uri) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("sd_card_uri",
				uri == null ? null : uri.toString());
		editor.commit();
	}

	/**
	 * Sets the RATING field to the decimal string of value in file, or in the track's own file
	 * when file is null. If reading fails there is no tag and it returns false. Errors while
	 * setting the field are ignored, but the tag is still written, and the result reports only
	 * whether that write succeeded.
	 */
	public static boolean writeRating(Context c, Track track, File file, int value) {
		if (file == null)
			file = track.getFile();
		AudioFile f = null;
		Tag tag = null;
		try {
			f = AudioFileIO.read(file);
			tag = f.getTagOrCreateAndSetDefault();
		} catch (Throwable e) {
		}
		if (tag != null) {
			try {
				if (tag.hasField(FieldKey.RATING)) {
					tag.setField(FieldKey.RATING, String.valueOf(value));
				} else {
					tag.addField(FieldKey.RATING, String.valueOf(value));
				}
			} catch (Exception e) {
			}
			try {
				AudioFileIO.write(f);
				return true;
			} catch (CannotWriteException e) {
				return false;
			} catch (Exception e) {
				BPUtils.reportError(e);
				return false;
			} catch (OutOfMemoryError e) {
				return false;
			}
		}
		return false;
	}

	// Write directly to file if there is no SD Card, if there is: write to temp
	// file then try...
	public static boolean writeTagsViaTemp(Context context, Track track,
			String year, String genre, String albumArtist, String composer,
			int disc) {
		// 1) Write directly if there is no SD Card
		boolean hasSdCard = hasSdCardAccess(context);
		// Without any stored tree grant, the file is written in place. Every later failure (no
		// cache file, no matching document, failed copy) also falls back to a direct write, which
		// fails on its own if the file is not writable.
		if (!hasSdCard) {
			return writeTagsToFile(context, track, null, year, genre,
					albumArtist, composer, disc);
		}

		// 2) Write to a temp file

		File temp = createTempCacheFile(context, track.getFile());
		if (temp == null) {
			return writeTagsToFile(context, track, null, year, genre,
					albumArtist, composer, disc);
		}

		final DocumentFile treeFile;
		final DocumentFile parentFile;
		// In library SAF mode, the track's stored document and its parent document come from
		// LibraryDatabase. Otherwise the document is found from the file path, and
		// copyFileToDocument uses that document's parent.
		if (LibraryDatabase.isActive(context)
				&& Prefs.useSaf(context)) {
			treeFile = track.getDocumentFile(context);
			parentFile = LibraryDatabase.getParentDocument(
					context, track.id);
			Objects.toString(treeFile);
		} else {
			treeFile = findDocumentFile(context, track.getFile(), false);
			parentFile = null;
		}
		if (treeFile == null) {
			return writeTagsToFile(context, track, null, year, genre,
					albumArtist, composer, disc);
		}

		// copyDocumentToFile also refuses when free space is low, which leads to the direct write
		// instead.
		if (!copyDocumentToFile(context, treeFile, temp, track.getFile())) {
			return writeTagsToFile(context, track, null, year, genre,
					albumArtist, composer, disc);
		}

		// Tags are written to the temp copy, which is then copied back over the document. The
		// result is true only when both the tag write and the copy-back succeed.
		boolean success = writeTagsToFile(context, track, temp, year, genre,
				albumArtist, composer, disc);
		// The copy-back runs even when the tag write failed, because it is evaluated before
		// success. On success it deletes the temp file; on failure the temp copy stays in the
		// cache directory.
		success = copyFileToDocument(context, temp, treeFile, parentFile) && success;

		return success;
	}

	/**
	 * @return true if Tagedit successfully wrote to file
	 */
	public static boolean writeTagsToFile(Context c, Track track, File file,
			String y, String g, String albumArtist, String composer, int disc) {
		// Uses the track's file when file is null. Title, artist, album and track number are
		// always written from track. Year, genre, album artist and composer are written only when
		// they are not null. Disc is skipped for -1, removed for 0, and written for 1 or more. A
		// failure on one field does not stop the others. Returns false when the file cannot be
		// read or the final write fails.
		if (file == null)
			file = track.getFile();

		AudioFile f = null;
		Tag tag = null;
		try {
			f = AudioFileIO.read(file);
			tag = f.getTagOrCreateAndSetDefault();
		} catch (Throwable e) {
		}
		if (tag != null) {
			try {
				if (tag.hasField(FieldKey.TITLE)) {
					tag.setField(FieldKey.TITLE, track.title);
				} else {
					tag.addField(FieldKey.TITLE, track.title);
				}
			} catch (Exception e) {
				BPUtils.reportError(e);
			}
			try {
				if (tag.hasField(FieldKey.ARTIST)) {
					tag.setField(FieldKey.ARTIST, track.artist);

				} else {
					tag.addField(FieldKey.ARTIST, track.artist);
				}
			} catch (Exception e) {
				BPUtils.reportError(e);
			}
			try {

				if (tag.hasField(FieldKey.ALBUM)) {
					tag.setField(FieldKey.ALBUM, track.album);

				} else {
					tag.addField(FieldKey.ALBUM, track.album);
				}
			} catch (Exception e) {
			}
			try {
				// Without LibraryDatabase, trackNumber packs the disc in its thousands, so only
				// the remainder is written: 2005 writes TRACK "5". With the library active, the
				// value is written unchanged.
				if (!LibraryDatabase.isActive(
						c)) {
					if (tag.hasField(FieldKey.TRACK)) {
						tag.setField(FieldKey.TRACK,
								String.valueOf(track.trackNumber % 1000));
					} else {
						tag.addField(FieldKey.TRACK,
								String.valueOf(track.trackNumber % 1000));
					}
				} else {
					if (tag.hasField(FieldKey.TRACK)) {
						tag.setField(FieldKey.TRACK,
								String.valueOf(track.trackNumber));
					} else {
						tag.addField(FieldKey.TRACK,
								String.valueOf(track.trackNumber));
					}
				}
			} catch (Exception e) {
			} // Next field

			if (disc > -1) {
				try {
					if (disc < 1) {
						if (tag.hasField(FieldKey.DISC_NO)) {
							tag.deleteField(FieldKey.DISC_NO);
						}
					} else {
						// Without LibraryDatabase, the disc written comes from the packed track
						// number and not from disc, which only decides whether the field is
						// touched: trackNumber 2005 writes "2", and 312 writes "0".
						if (!LibraryDatabase.isActive(
								c)) {
							if (tag.hasField(FieldKey.DISC_NO)) {
								tag.setField(
										FieldKey.DISC_NO,
										String.valueOf(track.trackNumber < 1000 ? 0
												: track.trackNumber / 1000));
							} else {
								tag.addField(
										FieldKey.DISC_NO,
										String.valueOf(track.trackNumber < 1000 ? 0
												: track.trackNumber / 1000));
							}
						} else {
							if (tag.hasField(FieldKey.DISC_NO)) {
								tag.setField(FieldKey.DISC_NO,
										String.valueOf(disc));
							} else {
								tag.addField(FieldKey.DISC_NO,
										String.valueOf(disc));
							}
						}
					}
				} catch (Exception e) {
				} // Next field
			}

			if (y != null) {
				try {

					if (tag.hasField(FieldKey.YEAR)) {
						tag.setField(FieldKey.YEAR, y);
					} else {
						tag.addField(FieldKey.YEAR, y);
					}
				} catch (Exception e) {
				}
			}

			if (albumArtist != null) {
				try {
					if (tag.hasField(FieldKey.ALBUM_ARTIST)) {
						tag.setField(FieldKey.ALBUM_ARTIST, albumArtist);
					} else {
						tag.addField(FieldKey.ALBUM_ARTIST, albumArtist);
					}
				} catch (Exception e) {
				}
			}

			if (composer != null) {
				try {
					if (tag.hasField(FieldKey.COMPOSER)) {
						tag.setField(FieldKey.COMPOSER, composer);
					} else {
						tag.addField(FieldKey.COMPOSER, composer);
					}
				} catch (Exception e) {
				}
			}

			if (g != null) {
				try {
					if (tag.hasField(FieldKey.GENRE)) {
						tag.setField(FieldKey.GENRE, g);
					} else {
						tag.addField(FieldKey.GENRE, g);
					}
				} catch (Exception e) {
				}

			}
			// Write tags to file
			try {
				// A CannotWriteException (for example, an unwritable file) returns false quietly;
				// other exceptions are reported first. An OutOfMemoryError from large files is
				// also turned into false.
				AudioFileIO.write(f);
				return true;
			} catch (CannotWriteException e) {
				return false;
			} catch (Exception e1) {
				BPUtils.reportError(e1);
				return false;
			} catch (OutOfMemoryError err) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Builds the edit form for the item's type. Albums reuse the track field for the year and show
	 * a shared genre; artists and genres show only the title; tracks show album, track, disc,
	 * genre, path and file details. It stores the initial values in fields and the edit views in
	 * fields for the OK listener, which gets this fragment.
	 */
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		// With no item, a toast explains the failure and an empty dialog is shown and returned, so
		// the fragment still gets a Dialog.
		if (music == null) {
			Toast.makeText(getActivity(), R.string.Music_not_found,
					Toast.LENGTH_LONG).show();
			return builder.show();
		}
		try {
			// If the title resource lookup throws, the plain "Edit" title is used instead.
			builder.setTitle(getString(R.string.Edit_X, getString(music.getTypeNameRes())));
		} catch (Throwable t) {
			BPUtils.reportError(t);
			builder.setTitle("Edit");
		}
		if (music instanceof Track) {
			artist = ((Track) music).artist;
		} else if (music instanceof Album) {
			artist = ((Album) music).artist;
		}

		// Button handling lives in the listeners; the OK listener gets this fragment and reads the
		// edit views and fields set here.
		builder.setPositiveButton(android.R.string.ok, new DialogClickListener(
				this, 17));
		builder.setNegativeButton(android.R.string.cancel,
				new DialogNoopListener(17));
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_tageditor, null, false);
		TextView infoText;
		EditText dataPath;
		TextView detailsText;
		TextView tv_tagedit_title = ((TextView) v
				.findViewById(R.id.tv_tagedit_title));
		final Typeface lightType = TypefaceLoader
				.getRegularTypeface(getActivity());
		final Typeface boldType = TypefaceLoader
				.getBoldTypeface(getActivity());

		tv_tagedit_title.setTypeface(boldType);
		TextView tv_tagedit_artist = ((TextView) v
				.findViewById(R.id.tv_tagedit_artist));
		tv_tagedit_artist.setTypeface(boldType);
		TextView tv_tagedit_album = ((TextView) v
				.findViewById(R.id.tv_tagedit_album));
		tv_tagedit_album.setTypeface(boldType);

		final TextView tv_tagedit_track = ((TextView) v
				.findViewById(R.id.tv_tagedit_tracknum));
		tv_tagedit_track.setTypeface(boldType);

		titleEdit = ((EditText) v.findViewById(R.id.editText_tagedit_title));
		titleEdit.setTypeface(lightType);
		titleEdit.setText(music.title);
		artistEdit = ((EditText) v.findViewById(R.id.editText_tagedit_artist));
		artistEdit.setTypeface(lightType);
		artistEdit.setText(artist);
		albumEdit = ((EditText) v.findViewById(R.id.editText_tagedit_album));
		albumEdit.setTypeface(lightType);
		trackEdit = ((EditText) v.findViewById(R.id.editText_tagedit_tracknum));
		trackEdit.setTypeface(lightType);
		infoText = ((TextView) v.findViewById(R.id.tv_tagedit_info));
		infoText.setTypeface(lightType);

		TextView lyricsText = ((TextView) v.findViewById(R.id.tv_tagedit_lyrics));
		// Only tracks get a clickable lyrics entry; for other types it is removed from the layout.
		if (music instanceof Track) {
			lyricsText.setTypeface(lightType);
			lyricsText.setOnClickListener(new ItemClickListener(this, 15));
		} else {
			lyricsText.setVisibility(View.GONE);
		}

		if (music instanceof Album) {
			Album album = (Album) music;

			tv_tagedit_album.setVisibility(View.GONE);
			albumEdit.setVisibility(View.GONE);

			// Albums have no track number, so that label and field are reused for the album year.
			tv_tagedit_track.setText(R.string.Year);

			try {
				year = LibraryQueries.getAlbumYear(album,
						getActivity());
			} catch (Exception e) {
				BPUtils.reportError(e);
				year = "";
			}
			if (year != null)
				trackEdit.setText(year);

			// Genres
			genreEdit = ((EditText) v
					.findViewById(R.id.editText_tagedit_genre));
			genreEdit.setTypeface(lightType);
			final ArrayList<Track> tracks = LibraryQueries
					.getTracksForItem(album, getActivity());
			// Stays null when the album has no tracks, which leaves the genre field empty.
			String a = null;
			if (!BPUtils.isListEmpty(tracks)) {
				ArrayList<String> genres = new ArrayList<String>(tracks.size());
				for (Track t : tracks) {
					if (t == null)
						continue;
					String g = LibraryQueries.getGenreName(
							t.id, getActivity());

					genres.add(g);
				}
				// Decides whether the album's tracks share one genre, using the first track's
				// genre as the reference. One entry always counts as shared; two must be equal
				// (null matches null). With three or more, one mismatch is allowed, a second one
				// fails, and a null reference fails on any non-null genre. For example, Rock,
				// Rock, Pop shows "Rock", while Pop, Rock, Rock shows the multiple-genres text.
				boolean isSameGenre = true;
				if (!BPUtils.isListEmpty(genres)) {
					if (genres.size() == 1) {
						isSameGenre = true;
					} else {
						String TRACKING_PROPERTY = genres.get(0);
						if (genres.size() == 2) {
							if (TRACKING_PROPERTY != null) {
								isSameGenre = TRACKING_PROPERTY
										.equals(genres.get(1));
							} else {
								isSameGenre = TRACKING_PROPERTY == genres
										.get(1);
							}
						} else {
							// One differing genre is tolerated
							int violationCount = 1;
							for (int i = 1; i < genres.size(); i++) {
								if (TRACKING_PROPERTY != null) {
									if (TRACKING_PROPERTY.equals(genres
											.get(i)) == false) {
										if (violationCount <= 0) {
											isSameGenre = false;
											break;
										} else {
											violationCount--;
										}
									}
								} else {
									if (genres.get(i) != null) {
										isSameGenre = false;
										break;
									}
								}
							}
						}
					}
				} else
					isSameGenre = false;
				if (isSameGenre) {
					a = genres.get(0);
				} else {
					a = "* Multiple Genres found *";
				}
			}
			genre = a;
			genreEdit.setText(a);
			genreEdit.setVisibility(View.VISIBLE);
			// The identity check holds because a was just assigned this same string literal. The
			// field is disabled so the placeholder text cannot be edited.
			if (genre == "* Multiple Genres found *")
				genreEdit.setEnabled(false);

			if (LibraryDatabase.isActive(
					getActivity())) {
				// With LibraryDatabase active, the artist field is labelled as album artist.
				tv_tagedit_artist.setText(R.string.AlbumArtist);
			}

			final TextView tv_tagedit_genre_text = ((TextView) v
					.findViewById(R.id.tv_tagedit_genre));
			tv_tagedit_genre_text.setTypeface(boldType);
			tv_tagedit_genre_text.setVisibility(View.VISIBLE);

			// Show edit notice
			if (shouldShowEditHint("Album", getActivity())) {
				// Shown once per item type, because shouldShowEditHint records the first showing.
				infoText.setText("NOTE! Album Cover art might get lost "
						+ "when changing title. \n "
						+ "If you change the artist the new artist "
						+ "will be the same for the whole album, "
						+ "dont change if the Album has mixed Artists. \n "
						+ "Albums with the same titles will be merged.");
			}
		} else if (music instanceof Artist) {
			// Only the title can be edited
			artistEdit.setVisibility(View.GONE);
			tv_tagedit_artist.setVisibility(View.GONE);
			tv_tagedit_album.setVisibility(View.GONE);
			albumEdit.setVisibility(View.GONE);
			tv_tagedit_track.setVisibility(View.GONE);
			trackEdit.setVisibility(View.GONE);

			// Show edit notice
			if (BPUtils.isEnglishOrNordicLocale()) {
				// This English notice is limited to the locales the check accepts.
				if (shouldShowEditHint("Artist", getActivity())) {
					infoText.setText("Artist image will be lost when changing "
							+ "title. \n A new one will be downloaded "
							+ "instead that matches the new title.");
				}
			}
		} else if (music instanceof Genre) {
			// Only the title can be edited
			artistEdit.setVisibility(View.GONE);
			tv_tagedit_artist.setVisibility(View.GONE);
			tv_tagedit_album.setVisibility(View.GONE);
			albumEdit.setVisibility(View.GONE);
			tv_tagedit_track.setVisibility(View.GONE);
			trackEdit.setVisibility(View.GONE);

			infoText.setVisibility(View.GONE);
		} else if (music instanceof Track) {
			Track track = (Track) music;
			album = track.album;

			TrackInfo info = null;
			// With LibraryDatabase active, the disc comes from the stored TrackInfo. Otherwise it
			// is the packed thousands of trackNumber: 2005 gives disc 2, and 5 gives 0, which
			// leaves the disc field blank.
			if (LibraryDatabase.isActive(getActivity())) {
				info = LibraryDatabase.getTrackInfo(getActivity(), track);
				discNumber = info.year;
			} else {

				discNumber = track.trackNumber < 1000 ? 0 : track.trackNumber / 1000;
			}

			detailsText = ((TextView) v.findViewById(R.id.tv_tagedit_details));
			detailsText.setTypeface(lightType);

			String info_string = LibraryHelper.getTrackInfo(getActivity(),
					(Track) music);
			// The file size is put before the details when the file exists and is not empty;
			// errors only skip this prefix.
			try {
				long file_size = 0;
				File f = ((Track) music).getFile();
				if (f != null)
					file_size = f.length();

				if (file_size > 0)
					info_string = BPUtils.formatFileSize(file_size) + " "
							+ info_string;
			} catch (Throwable t) {
				BPUtils.reportError(t);
			}
			String extension = "";
			// The extension is the text after the last dot, if the dot is not the first character,
			// and is compared in lower case, so "a.OPUS" also gets the warning.
			if (track.path != null) {
				int idx = track.path.lastIndexOf('.');
				if (idx > 0) {
					extension = track.path.substring(idx + 1);
				}
			}
			if (extension.toLowerCase().endsWith("opus")) {
				info_string = Utils.concatToBuilder(
						"Editing Opus files may not work!\n", info_string);
			}
			// info is only set when LibraryDatabase is active, so these extra lines appear only
			// then. Two numeric values each go on a new line. The artist value is joined with a
			// space, after a newline is added if neither numeric line was added.
			if (!BPUtils.isStringEmpty(info_string) && info != null) {
				boolean hasAppendedInfo = false;
				if (info.genreId > 0) {
					try {
						info_string += "\n"
								+ getString(R.string.played_X_times,
										String.valueOf(info.genreId));
						hasAppendedInfo = true;
					} catch (Throwable t) {
						BPUtils.reportError(t);
					}
				}
				if (info.trackNumber > 0) {
					info_string = new StringBuilder().append(info_string)
							.append("\n").append(String.valueOf(info.trackNumber)).toString();
					hasAppendedInfo = true;
				}

				if (info.artist != null) {
					if (!hasAppendedInfo) {
						info_string = Utils.concatStrings(info_string, "\n");
					}
					info_string = new StringBuilder().append(info_string)
							.append(" ").append(info.artist).toString();
				}
			}
			detailsText.setText(info_string);
			detailsText.setVisibility(View.VISIBLE);

			trackNumber = track.trackNumber;
			albumEdit.setText(album);

			// Matches how writeTagsToFile stores the number: raw with the library, otherwise only
			// the remainder below 1000 (2005 shows "5").
			if (LibraryDatabase.isActive(getActivity())) {
				trackEdit.setText(String.valueOf(track.trackNumber));
			} else {
				trackEdit.setText(String.valueOf(track.trackNumber % 1000));
			}

			genreEdit = ((EditText) v
					.findViewById(R.id.editText_tagedit_genre));
			genreEdit.setTypeface(lightType);
			genre = LibraryQueries.getGenreName(
					music.id, getActivity());
			final String a = genre;
			genreEdit.setText(a);
			genreEdit.setVisibility(View.VISIBLE);

			final TextView tv_tagedit_genre_text = ((TextView) v
					.findViewById(R.id.tv_tagedit_genre));
			tv_tagedit_genre_text.setTypeface(boldType);
			tv_tagedit_genre_text.setVisibility(View.VISIBLE);

			discEdit = (EditText) v.findViewById(R.id.editText_tagedit_disc);
			// The disc views are optional in the layout, so they are used only when found.
			if (discEdit != null) {
				discEdit.setTypeface(lightType);
				discEdit.setVisibility(View.VISIBLE);
				if (discNumber > 0) {
					discEdit.setText(String.valueOf(discNumber));
				}

				TextView discHeader = (TextView) v
						.findViewById(R.id.tv_tagedit_disc);
				if (discHeader != null) {
					discHeader.setTypeface(boldType);
					discHeader.setVisibility(View.VISIBLE);
				}
			}

			dataPath = (android.widget.EditText) v
					.findViewById(R.id.editText_tagedit_datapath);
			dataPath.setTypeface(lightType);
			dataPath.setText(track.path);
			dataPath.setVisibility(View.VISIBLE);

			TextView dataPathHeader = ((TextView) v
					.findViewById(R.id.tv_tagedit_datapath));
			dataPathHeader.setTypeface(boldType);
			dataPathHeader.setVisibility(View.VISIBLE);

			// The storage notice appears only when no tree grant is stored and the file is missing
			// or not writable; otherwise the info line is hidden.
			if (hasSdCardAccess(getActivity())) {
				infoText.setVisibility(View.GONE);
			} else {
				boolean hasOnSdCard = true;
				try {
					File f = track.getFile();
					if (f == null || !f.canWrite())
						hasOnSdCard = false;
				} catch (Throwable e) {
					hasOnSdCard = false;
				}
				if (!hasOnSdCard) {
					infoText.setText("\n"
							+ getString(R.string.kitkat_sd_card_notice));
				} else {
					infoText.setVisibility(View.GONE);
				}
			}

		}
		builder.setView(v);
		final AlertDialog d = builder.create();

		// Tracks also get the delayed write warning, which again checks grants and writability.
		if (music instanceof Track) {
			showWriteWarning(getActivity(), ((Track) music).getFile());
		}

		DialogUtils.setupDialog(d, getActivity());

		return d;
	}

	/**
	 * Moves one track between MediaStore genres. The genre shown at open is treated as the old
	 * one: the track's membership in it is removed, and the genre is deleted if that leaves it
	 * with no songs. Then the track is added to the named genre, which is created first if no
	 * genre has that name. A null or empty new name only removes the old membership.
	 */
	public final void updateGenre(Track track, String newGenreName, Context c) {
		ContentResolver cr = c.getContentResolver();
		String oldGenreName = this.genre;
		if (oldGenreName != null) {
			MediaItem2 oldGenre = LibraryQueries.getGenreByName(c, oldGenreName);
			if (oldGenre != null) {
				cr.delete(MediaStore.Audio.Genres.Members.getContentUri(
						"external", oldGenre.id), "audio_id =?",
						new String[] { String.valueOf(track.id) });
				if (LibraryQueries.getGenreSongCount(c, oldGenre.id) == 0) {
					LibraryQueries.deleteGenre(c, oldGenre.id);
				}
			}
		}

		LibraryHelper.clearPlaylistCache();
		if (newGenreName != null && newGenreName.length() != 0) {
			MediaItem2 newGenre = LibraryQueries.getGenreByName(c, newGenreName);
			if (newGenre != null) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Audio.Genres.Members.AUDIO_ID, track.id);
				cr.insert(MediaStore.Audio.Genres.Members.getContentUri(
						"external", newGenre.id), values);
				return;
			}
			ContentValues mInsertValues = new ContentValues();
			mInsertValues.put(MediaStore.Audio.Genres.NAME, newGenreName);
			Uri uri = cr.insert(
					MediaStore.Audio.Genres.getContentUri("external"),
					mInsertValues);
			ContentValues mValues = new ContentValues();
			mValues.put(MediaStore.Audio.Genres.Members.AUDIO_ID, track.id);
			cr.insert(MediaStore.Audio.Genres.Members.getContentUri(
					"external", ContentUris.parseId(uri)), mValues);
		}
	}

	/**
	 * Assigns a list of tracks to a genre by name, using LibraryDatabase when active and
	 * MediaStore otherwise. Returns false for a null context or an empty list. In the database
	 * path, an empty new name deletes the whole old genre, for all its tracks, and returns that
	 * result. Otherwise the genre is looked up or created, and the old one is dropped once empty.
	 */
	public static boolean setGenreForTracks(final Context c,
			String newGenreName, String oldgenreName,
			 ArrayList<Track> tracks) {
		if (BPUtils.isListEmpty(tracks) || c == null)
			return false;

		if (LibraryDatabase.isActive(c)) {
			MediaItem2 oldGenre = null;
			if (oldgenreName != null) {
				oldGenre = LibraryQueries
						.getGenreByName(c, oldgenreName);
			}
			LibraryHelper.clearPlaylistCache();
			if (newGenreName == null || newGenreName.length() == 0) {
				if (oldGenre == null)
					return false;
				try {
					return LibraryQueries.deleteGenre(c, oldGenre.id);
				} catch (Throwable t) {
					BPUtils.reportError(t);
					return false;
				}
			}

			LibraryDatabase db = LibraryDatabase.getInstance(
					c);
			if(db == null){
				return false;

			}
			long newGenreId = db
					.getOrCreateGenreId(newGenreName);
			if (newGenreId < 0)
				return false;

			{
				// Map inserts and the audio row update run in one transaction, so a false return
				// inside it ends the transaction without success and rolls back all inserts.
				final long[] trackIds = BPUtils.toLongArray(tracks);
				SQLiteOpenHelper db2 = LibraryDatabase
						.getInstance(c);
				if (db2 == null || BPUtils.isLongArrayEmpty(trackIds))
					return false;
				SQLiteDatabase mDb = db2.getWritableDatabase();
				mDb.beginTransaction();
				try {
					if (!mDb.isOpen()) {
						return false;
					}
					for (long trackId : trackIds) {
						try {
							ContentValues values = new ContentValues(2);
							values.put("genre_id", newGenreId);
							values.put("track_id", trackId);
							mDb.insert("audio_genres_map", null, values);
						} catch (Exception e) {
							BPUtils.reportError(e);
							return false;
						}
					}
					try {
						ContentValues values = new ContentValues(2);
						values.put("genre_id", newGenreId);
						values.put("genre", newGenreName);
						int result = mDb
								.update("audio",
										values,
										"id IN ("
												+ BPUtils
														.joinIds(trackIds)
												+ ")", null);
						// The transaction commits only when at least one audio row was updated;
						// otherwise the map inserts are discarded too. The change notification
						// names only the first track id.
						if (result > 0) {
							mDb.setTransactionSuccessful();
						}
						LibraryDatabase.notifyTrackChanged(c,
								trackIds[0]);
					} catch (Exception e) {
						BPUtils.reportError(e);
						return false;
					}
				} finally {
					mDb.endTransaction();
				}
			}

			// Remove the old genre once it has no songs left
			if (oldGenre != null) {
				if (LibraryQueries.getGenreSongCount(c,
						oldGenre.id) == 0) {
					LibraryQueries.deleteGenre(c, oldGenre.id);
				}
			}

			return true;
		} else {
			// MediaStore path: the tracks are removed from the old genre with one IN selection,
			// the genre is deleted if that leaves it empty, and the tracks are then bulk-inserted
			// into the new or newly created genre. An empty new name stops after the removal and
			// counts as success.
			ContentResolver cr = c.getContentResolver();
			if (oldgenreName != null) {
				MediaItem2 genre = LibraryQueries
						.getGenreByName(c, oldgenreName);
				if (genre != null) {
					String selection = Utils.concat3Strings(
							"audio_id IN (",
							BPUtils.joinIds(BPUtils.toLongArray(tracks)),
							")");
					Uri mUri = MediaStore.Audio.Genres.Members
							.getContentUri("external", genre.id);
					cr.delete(mUri, selection, null);
					if (LibraryQueries.getGenreSongCount(c,
							genre.id) == 0) {
						LibraryQueries.deleteGenre(c,
								genre.id);
					}
				}
			}

			LibraryHelper.clearPlaylistCache();
			if (newGenreName == null || newGenreName.length() == 0) {
				return true;
			}

			MediaItem2 newGenre = LibraryQueries
					.getGenreByName(c, newGenreName);
			Uri mUri = null;
			if (newGenre != null) {
				mUri = MediaStore.Audio.Genres.Members.getContentUri(
						"external", newGenre.id);
			} else {
				ContentValues mInsertValues = new ContentValues();
				mInsertValues.put(MediaStore.Audio.Genres.NAME,
						newGenreName);
				Uri uri = cr.insert(
						MediaStore.Audio.Genres.getContentUri("external"),
						mInsertValues);
				mUri = MediaStore.Audio.Genres.Members.getContentUri(
						"external", ContentUris.parseId(uri));
			}
			ContentValues[] values = new ContentValues[tracks.size()];
			for (int i = 0; i < tracks.size(); i++) {
				ContentValues mValues = new ContentValues();
				mValues.put(MediaStore.Audio.Genres.Members.AUDIO_ID,
						tracks.get(i).id);
				values[i] = mValues;
			}
			int result = 0;
			try {
				result = cr.bulkInsert(mUri, values);
			} catch (Throwable t) {
				BPUtils.reportError(t);
				return false;
			}
			// A bulk insert that adds no rows counts as a failure.
			if (result <= 0) {
				return false;
			}

			return true;
		}
	}

	/**
	 * Returns true only the first time it is called for a given tag, and records that showing
	 * under "shown_edit_" plus the tag. apply() saves asynchronously, but the in-memory value
	 * changes at once, so an immediate second call already returns false.
	 */
	public static boolean shouldShowEditHint(String Nametag, FragmentActivity a) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(a);
		if (!settings.getBoolean("shown_edit_" + Nametag, false)) {
			settings.edit().putBoolean("shown_edit_" + Nametag, true).apply();
			return true;
		}
		return false;
	}

}
