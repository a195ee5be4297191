/*
 * Loads data off the main thread in two modes. In type 0, for a PlaylistAddingActivity, it
 * searches tracks by text and may reload the playlist's songs, then fills the adapter and shows or
 * hides an info text. In every other type, for a FolderFragment, it animates the list out, lists
 * folder entries in the background, then swaps the adapter's items and animates them in. When it
 * swaps items it either restores a saved scroll position or pushes the current one onto the
 * fragment's pathStack. Results pass between the three AsyncTask phases through the fields list,
 * values and obj; the static FolderFragment.currentPath records the last shown folder for the next
 * run's comparison.
 */
package app.ui4;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;

import com.ixvivio.bpcommon.activity.PlaylistAddingActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;
import java.util.LinkedList;

import app.adapter.ArtistListAdapter;
import app.adapter.SongListAdapter2;
import app.data.LibraryDatabase;
import app.ui5.FadeAnimationListener;
import app.ui5.FolderFragment;
import app.ui5.SectionData;
import app.media.FolderItem;
import app.media.Track;
import app.task.Utils;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.Prefs;

/**
 * Loads tracks matching a search for a playlist, or the entries of a folder, in the background.
 */
public final class MediaLoaderTask extends AsyncTask<Void, Void, Void> {

	// Type of loading to execute.
	
	public final int proxytype;
	// Owner of the task
	public final Object owner;
	// Result list
	public ArrayList list;
	/**
	 * Holds the search text for type 0, or the folder path; null or "load_flat" selects the flat
	 * folder listing in flat view. The background step may replace null with a default folder.
	 */
	public String values;
	// Folder to load, or loaded playlist songs
	public Object obj;
	
	/**
	 * Constructs the task.
	 * 
	 * @param values: search text or folder path
	 * @param proxytype: proxytype of the loader
	 * @param owner: Object owner of the task
	 */
	public MediaLoaderTask(final String values, final int proxytype, final Object owner) {
		this.proxytype = proxytype;
		this.owner = owner;
		this.values = values;
	}

	/**
	 * Constructs a task loading the given document folder.
	 *
	 * @param owner: folder fragment owning the task
	 * @param obj: folder to load
	 */
	public MediaLoaderTask(final FolderFragment owner, final DocumentFile obj) {
		// This constructor always uses type 1 and leaves values null; with SAF enabled, obj
		// selects the document folder to list.
		this.proxytype = 1;
		this.owner = owner;
		this.obj = obj;
	}

	@Override
	public void onPreExecute() {
		// Only type 1 runs pre-execute work. A folder load built with the string constructor and
		// any other non-zero type skips this animation but still loads in the default branches
		// below.
		switch (proxytype) {
		case 1:
			// Async processing for adjusting UI to drill down to new folder.
			FolderFragment folderFragment = (FolderFragment) owner;
			if (folderFragment.getActivity() == null) {
				return;
			}
			// If the current path contains the target, the target is treated as a way back.
			// Example: current "/music/rock" and target "/music" gives true, so the list shrinks
			// to 0.97; a deeper target grows it to 1.03.
			if (FolderFragment.currentPath != null) {
				boolean isLastPath;
				if (Prefs.useSaf(folderFragment.getActivity()) && obj != null) {
					isLastPath = FolderFragment.currentPath.contains(((DocumentFile) obj).getUri().toString());
				} else {
					isLastPath = FolderFragment.currentPath.contains(values);
				}

				if (!isLastPath) {
					AnimationSet animationSet = new AnimationSet(true);
					AlphaAnimation fadeOut = new AlphaAnimation(1f, 0);
					// The scale pivot is the centre of the list view.
					ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.03f, 1, 1.03f, folderFragment.listView.getWidth()/2, folderFragment.listView.getHeight()/2);

					animationSet.addAnimation(fadeOut);
					animationSet.addAnimation(scaleAnimation);
					animationSet.setDuration(300);
					animationSet.setInterpolator(FolderFragment.DECELERATE_INTERPOLATOR);
					animationSet.setAnimationListener(new FadeAnimationListener(this, 0));

					folderFragment.listView.startAnimation(animationSet);
				} else {
					AnimationSet animationSet = new AnimationSet(true);
					AlphaAnimation fadeOut = new AlphaAnimation(1f, 0);
					ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.97f, 1, 0.97f, folderFragment.listView.getWidth()/2, folderFragment.listView.getHeight()/2);

					animationSet.addAnimation(fadeOut);
					animationSet.addAnimation(scaleAnimation);
					animationSet.setDuration(300);
					animationSet.setInterpolator(FolderFragment.DECELERATE_INTERPOLATOR);
					animationSet.setAnimationListener(new FadeAnimationListener(this, 1));

					folderFragment.listView.startAnimation(animationSet);
				}
			} else if (folderFragment.progressBar.getVisibility() != View.VISIBLE) {
				folderFragment.progressBar.setVisibility(View.VISIBLE);
			}
			
			break;
		}
		super.onPreExecute();
	}

	@Override
	public final Void doInBackground(final Void... params) {
		switch (proxytype) {
		default:
			// Loading folder entries
			FolderFragment folderFragment = (FolderFragment) owner;
			try {
				FragmentActivity c = folderFragment.getActivity();
				if (c == null) {
					break;
				}
				// Flat view with no specific folder lists all folders, not one directory.
				if (folderFragment.flatView && (values == null || values.equals("load_flat"))) {
					list = LibraryQueries.getFolders(c);
				} else if (folderFragment.useSaf && LibraryDatabase.isAvailable(c)) {
					// With no document folder given, each SD-card root becomes one entry with its
					// track count; otherwise the given document folder is listed.
					if (obj == null) {
						list = new ArrayList();
						ArrayList<DocumentFile> roots = TagEditorFragment.getSdCardRoots(c);
						for (DocumentFile df : roots) {
							if (df != null) {
								String uri = df.getUri().toString();
								String name = df.getName();
								list.add(new FolderItem(LibraryQueries.countTracksInFolder(c, uri), uri, name));
							}
						}
					} else {
						list = LibraryQueries.listDocumentFolder((DocumentFile)obj, c, folderFragment.hideEmptyFolders, folderFragment.hideEmptyFolders);
					}
					
				} else {
					// Fallback chain for a missing path: the default music folder first, then the
					// system root directory's path.
					if (values == null) {
						values = LibraryQueries.getDefaultMusicFolder(c);
						if (values == null)
							values = Environment.getRootDirectory().getPath();
					}
					list = LibraryQueries.listFolderEntries(values, c, folderFragment.hideEmptyFolders, folderFragment.hideEmptyFolders, !folderFragment.flatView);

					// In flat view a non-empty listing gets the shuffle-all entry at index 0; an
					// empty one stays empty, so the info text can show.
					if (folderFragment.flatView) {
						if (!BPUtils.isNullOrEmpty(list)) {
							list.add(0, Track.SHUFFLE_ALL);
						}
					}
				}
			} catch (Exception e) {
				// On failure the error is reported and list keeps whatever was last assigned,
				// possibly null; the post-execute step then shows the empty state.
				BPUtils.reportError(e);
			}
			break;
		case 0:

			// The text is escaped once here, before either search route uses it.
			values = BPUtils.escapeForSql(values);
			PlaylistAddingActivity owner2 = (PlaylistAddingActivity) owner;
			if (LibraryDatabase.isAvailable(owner2)) {
				// Using MediaDB Search
				list = LibraryDatabase.searchTracks(values,
						owner2, false, false);
				// The refresh request is consumed on the background thread; the reloaded playlist
				// songs go into obj and become the adapter's selected items after the load.
				if (owner2.refreshPending) {
					obj = LibraryQueries.getPlaylistSongs(owner2, owner2.playlist.id);
					owner2.refreshPending = false;
				}
			} else {
				String selection = LibraryHelper.getBaseSelection(owner2);
				boolean hasSelection = selection != null;

				// These pieces build a LIKE match on title, artist and album for the text. When a
				// base selection exists, it is prefixed with " AND ( " so the three alternatives
				// are grouped, and the closing parenthesis is added just below.
				selection = Utils.appendTwoStrings(
						Utils.newBuilderWith(
								hasSelection ? Utils.concatStrings(selection, " AND ( ") : "",
								"title LIKE ('%")
								.append(values).append("%') OR artist LIKE ('%")
								.append(values).append("%') OR album LIKE ('%"),
						values, "%') ");
				if (hasSelection) {
					selection = Utils.concatStrings(selection, ")");
				}

				// The column order fixes the cursor indexes read below: 0 _id, 1 title, 2 artist,
				// 3 _data, 4 duration, 5 album_id, 6 album, 7 track.
				String[] projection = new String[] { "_id", "title",
						"artist", "_data",
						"duration", "album_id", "album",
						"track" };
				Cursor cursor = LibraryQueries.safeQuery(
						owner2,
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						projection,
						selection,
						null, LibraryHelper.isForceAzSort(owner2) ? "title" : "title_key");

				// A null cursor leaves list null, and the pending playlist refresh is not consumed
				// in that case.
				if (cursor != null) {
					list = new ArrayList<Track>(cursor.getCount()+1);
					Track currentTrack;
					while (cursor.moveToNext()) {
						currentTrack = new Track(cursor.getLong(0), cursor.getString(3),
								cursor.getString(1),
								cursor.getString(2),
								cursor.getInt(4),
								cursor.getString(6), cursor.getLong(5), cursor.getInt(7));
						list.add(currentTrack);
					}
					cursor.close();

					if (owner2.refreshPending) {
						obj = LibraryQueries.getPlaylistSongs(owner2, owner2.playlist.id);
						owner2.refreshPending = false;
					}
				}
			}
			break;
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onPostExecute(final Void result) {
		switch (proxytype) {
		default:
			// Remove loading animation & populate list.
			FolderFragment folderFragment = (FolderFragment) owner;
			try {
				FragmentActivity words = folderFragment.getActivity();

				// pathStack works as a stack of scroll positions: one entry is pushed when moving
				// into a new folder and the last one is popped when returning.
				LinkedList<SectionData> sectionRecord = folderFragment.pathStack;
				if (words != null) {
					try {
						// These breaks leave the switch, skipping the remaining UI updates.
						if (folderFragment.isDetached()) {
							break;
						}
						// The adapter is created on first use, with its kind chosen by whether
						// folder images are shown.
						if (folderFragment.adapter == null) {
							if (folderFragment.showFolderImages()) {
								folderFragment.adapter = new ArtistListAdapter(
										folderFragment.getActivity(),
										new ArrayList<>(0), folderFragment.hideEmptyFolders);
							} else {
								folderFragment.adapter = new SongListAdapter2(
										folderFragment.getActivity(),
										new ArrayList<>(0),
										folderFragment.hideEmptyFolders, false);
							}
							folderFragment.listView.setAdapter(folderFragment.adapter);
						}
						
						if (list != null && !list.isEmpty()) {
							// The loaded items are kept in a static field shared by all
							// FolderFragment instances; an empty or null result clears it.
							FolderFragment.cachedItems = list;
							folderFragment.infoText.setVisibility(View.GONE);
						} else {
							FolderFragment.cachedItems = null;
							folderFragment.infoText.setVisibility(View.VISIBLE);
							AnimationSet animationSet = new AnimationSet(true);
							AlphaAnimation fadeOut = new AlphaAnimation(0.25f, 1f);
							ScaleAnimation scaleAnimation = new ScaleAnimation(0.97f, 1, 0.97f, 1, folderFragment.infoText.getWidth()/2, folderFragment.infoText.getHeight()/2);

							animationSet.addAnimation(fadeOut);
							animationSet.addAnimation(scaleAnimation);
							animationSet.setDuration(250);
							animationSet.setInterpolator(FolderFragment.DECELERATE_INTERPOLATOR);

							folderFragment.infoText.startAnimation(animationSet);
						}
						
						if (folderFragment.progressBar != null) {
							if (folderFragment.progressBar.getVisibility() == View.VISIBLE) {
								Animation anim = AnimationUtils.loadAnimation(
										folderFragment.getActivity(),
										R.anim.progress_fadeout);
								folderFragment.progressBar.startAnimation(anim);
								folderFragment.progressBar.setVisibility(View.GONE);
							}
						}

						// restored is true when the current path contains the loaded folder, the
						// same going-back test as in pre-execute. The last saved position is then
						// popped and applied, using endIndex as the row and startIndex as its
						// pixel offset.
						boolean restored = false;
						if (Prefs.useSaf(folderFragment.getActivity()) && obj != null) {
							if (FolderFragment.currentPath != null && FolderFragment.currentPath.contains(((DocumentFile)obj).getUri().toString())) {
								folderFragment.adapter.setItems(list);
								restored = true;
								if (!sectionRecord.isEmpty()) {
									SectionData sectionData = sectionRecord.remove(sectionRecord.size() - 1);
									if (sectionData != null) {
										try {
											folderFragment.listView.setSelectionFromTop(sectionData.endIndex, sectionData.startIndex);
										} catch (Exception ignored) {

										}
									}
								} else {
									folderFragment.listView.setSelection(0);
								}
							}
						} else {
							if (FolderFragment.currentPath != null && FolderFragment.currentPath.contains(values)) {
								folderFragment.adapter.setItems(list);
								restored = true;
								if (!sectionRecord.isEmpty()) {
									SectionData sectionData = sectionRecord.remove(sectionRecord.size() - 1);
									if (sectionData != null) {
										try {
											folderFragment.listView.setSelectionFromTop(sectionData.endIndex, sectionData.startIndex);
										} catch (Exception ignored) {
										}
									}
								} else {
									folderFragment.listView.setSelection(0);
								}
							}
						}

						// Going into a new folder: the current pixel offset, first visible row and
						// items are pushed before the new items replace them, so returning can
						// restore them.
						if (!restored) {
							// Save current folder position
							int pos = 0;
							View v = folderFragment.listView.getChildAt(0);
							// With no attached rows, the offset falls back to 0.
							if (v == null) {
								pos = 0;
							} else {
								pos = v.getTop();
							}
							sectionRecord.add(new SectionData(pos, folderFragment.listView.getFirstVisiblePosition(), folderFragment.adapter.items));

							folderFragment.adapter.setItems(list);
							folderFragment.listView.setSelection(0);

							try {
								if (folderFragment.listView.getVisibility() != View.VISIBLE) {
									folderFragment.listView.setVisibility(View.VISIBLE);
								}
								AnimationSet animationSet = new AnimationSet(true);
								AlphaAnimation fadeOut = new AlphaAnimation(0.25f, 1f);
								ScaleAnimation scaleAnimation = new ScaleAnimation(0.97f, 1, 0.97f, 1, folderFragment.listView.getWidth()/2, folderFragment.listView.getHeight()/2);

								animationSet.addAnimation(fadeOut);
								animationSet.addAnimation(scaleAnimation);
								animationSet.setDuration(250);
								animationSet.setInterpolator(FolderFragment.DECELERATE_INTERPOLATOR);

								folderFragment.listView.startAnimation(animationSet);
							} catch (NullPointerException ignored) {
								break;
							}
						} else {
							try {
								if (folderFragment.listView.getVisibility() != View.VISIBLE) {
									folderFragment.listView.setVisibility(View.VISIBLE);
								}

								AnimationSet animationSet = new AnimationSet(true);
								AlphaAnimation fadeOut = new AlphaAnimation(0.25f, 1f);
								// Returning grows in from 1.03, while a new folder grows in from
								// 0.97, mirroring the pre-execute scales.
								ScaleAnimation scaleAnimation = new ScaleAnimation(1.03f, 1, 1.03f, 1, folderFragment.listView.getWidth()/2, folderFragment.listView.getHeight()/2);

								animationSet.addAnimation(fadeOut);
								animationSet.addAnimation(scaleAnimation);
								animationSet.setDuration(250);
								animationSet.setInterpolator(FolderFragment.DECELERATE_INTERPOLATOR);

								folderFragment.listView.startAnimation(animationSet);
							} catch (NullPointerException ignored) {
								break;
							}
						}

						String folderText;
						// The label is empty for the flat listing, the URI path for a document
						// folder, and the folder path otherwise.
						if (values != null && values.equals("load_flat")) {
							folderText = "";
						} else if (obj != null) {
							folderText = ((DocumentFile)obj).getUri().getPath();
						} else {
							folderText = values;
						}
						try {
							folderFragment.currentFolderText.setText(folderText);

							// currentPath is updated last so the next load compares against this
							// folder. In SAF mode with no document folder it is left unchanged.
							if (Prefs.useSaf(folderFragment.getActivity())) {
								if (obj != null)
									FolderFragment.currentPath = ((DocumentFile) obj).getUri().toString();
							} else {
								FolderFragment.currentPath = values;
							}
						} catch (NullPointerException e) {
							break;
						}

					} catch (NullPointerException ignored) {
					}
				}
			} catch (NullPointerException ignored) {
			}
			break;
		case 0:

			PlaylistAddingActivity owner2 = (PlaylistAddingActivity) owner;
			// A null or empty result fades the info text in over 240 ms, but only if it is not
			// already visible.
			if (list == null || list.isEmpty()) {
				if (owner2.infoText.getVisibility() != View.VISIBLE) {
					// Start info animation;
					AlphaAnimation aa = new AlphaAnimation(0, 1);
					aa.setDuration(240);
					owner2.infoText.startAnimation(aa);
					owner2.infoText.setVisibility(View.VISIBLE);
				}
			} else {
				if (owner2.infoText.getVisibility() != View.GONE) {
					owner2.infoText.setVisibility(View.GONE);
				}
			}

			owner2.trackAdapter.setSongs(list);
			if (obj != null) {
				// obj is set only when a playlist refresh ran, so earlier selected items stay
				// otherwise.
				owner2.trackAdapter.selectedItems = (ArrayList) obj;
			}
			if (owner2.loadingProgress!=null && owner2.loadingProgress.getVisibility() != View.GONE) {
				owner2.loadingProgress.setVisibility(View.GONE);
			}
			
			break;
		}
	}
	
}
