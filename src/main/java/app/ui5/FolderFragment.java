/*
 * Shows a music folder browser in a list, filled by MediaLoaderTask runs on
 * BPUtils.backgroundExecutor that are handed this fragment, with each new load cancelling the
 * previous loadTask. Tapping a folder loads it by path, or as a tree DocumentFile when SAF is
 * enabled. Going up reuses the newest pathStack listing when it has items and otherwise reloads
 * the parent folder. The static cachedItems and currentPath outlive the view, so onActivityCreated
 * can show the last listing without loading it again. The play, queue and long-press handlers
 * build playback from the Track entries of the current listing, and multi-select swaps in a
 * selectable adapter and back, keeping the scroll position.
 */
package app.ui5;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.adapter.ArtistListAdapter;
import app.adapter.SelectableAlbumAdapter;
import app.adapter.SelectableArtistListAdapter;
import app.adapter.SongListAdapter2;
import app.callbacks.BandListener;
import app.data.LibraryDatabase;
import app.util.DialogUtils;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.MultiSelectListener;
import app.library.PlaybackController;
import app.library.Prefs;
import app.library.TypefaceLoader;
import app.media.FolderItem;
import app.media.MediaItem2;
import app.media.Track;
import app.sort.SortOption;
import app.ui2.AccentColorUtils;
import app.ui4.MainActivityBase;
import app.ui4.MediaLoaderTask;
import app.ui4.MenuActionListener;
import app.ui4.MultiChoiceCallback;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FolderFragment extends Fragment implements MultiSelectListener,  android.widget.AdapterView.OnItemLongClickListener, android.widget.AdapterView.OnItemClickListener,
        BandListener, View.OnClickListener, View.OnLongClickListener {
	
	/**
	 * Static, so it is shared by every instance and outlives the view; onActivityCreated shows it
	 * without a reload when it is non-empty, navigating up sets it to the restored listing, and an
	 * empty pathStack clears it to null before reloading.
	 */
	public static List cachedItems;
	/**
	 * The loader in flight. Starting a load cancels it with cancel(false), which does not
	 * interrupt a running background step, though AsyncTask then skips onPostExecute.
	 */
	public AsyncTask loadTask;
	/**
	 * Null leaves the root to MediaLoaderTask; the value "load_flat" marks the flat listing, which
	 * shows an empty header and cannot be navigated up from.
	 */
	public static String currentPath = null;
	/**
	 * Entries are SectionData objects carrying an earlier listing's items plus its scroll
	 * position and offset. The last element is the most recent, and navigating up pops from the
	 * end.
	 */
	public final LinkedList pathStack = new LinkedList();
	/**
	 * Replaced with a selectable subclass while an action mode is open, and with a plain one again
	 * afterwards; either way it keeps the same items list and selectMode flag.
	 */
	public SongListAdapter2 adapter;
	public ActionMode actionMode;
	public ListView listView;
	public ImageView playButton, navigateUpButton, queueButton, moreButton;
	public TextView currentFolderText, infoText;
	/**
	 * Read from preferences each time the view is created; flatView also puts the adapter into
	 * select mode.
	 */
	public boolean hideEmptyFolders, flatView, useSaf;
	public ProgressBar progressBar;
	/**
	 * False right after onActivityCreated, so the first onResume skips a redundant refresh of an
	 * adapter that was only just attached.
	 */
	public boolean resumed = false;
	public boolean useBackButton = false;
	/**
	 * A factor of 1.3 makes the list's return animation slow down more sharply than the default
	 * decelerate curve.
	 */
	public final static DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator(1.3f);
	/**
	 * First visible list position and the pixel top of its row, written by saveScrollPosition and
	 * used to put the list back after its adapter is swapped.
	 */
	public int savedPosition = 0, savedOffset = 0;
					
	public FolderFragment() { }

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_folder, container, false);
	}
	
	/**
	 * Wires up the views and listeners, reads the folder preferences, sets up the adapter and
	 * applies the accent colour. The adapter comes from one of three sources: a fresh empty one
	 * plus a new load, a fresh one filled from cachedItems, or the existing non-empty adapter kept
	 * as it is.
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();

		listView = (ListView) getView().findViewById(R.id.list_recentadded);
		listView.setSmoothScrollbarEnabled(true);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
			
		final Typeface tf = TypefaceLoader.getTypeface(activity);
		
		currentFolderText = (TextView) getView().findViewById(R.id.tv_folder_currentfolder);
		currentFolderText.setTypeface(tf);
		currentFolderText.setOnClickListener(this);
		currentFolderText.setOnLongClickListener(this);
		
		useSaf = Prefs.isSafEnabled(activity);
		// Flat view stays off when Prefs.ensureLoaded fails, whatever the stored preference says.
		flatView = Prefs.ensureLoaded(activity) && Prefs.preferences.getBoolean("folder_view_flat", false);
		

		LibraryDatabase.usesCustomFolders(activity);
		
		infoText = (TextView) getView().findViewById(R.id.tv_folder_info);
		infoText.setTypeface(tf);
		moreButton = (ImageView) getView().findViewById(R.id.btn_folder_more);
		moreButton.setOnClickListener(this);
		progressBar = (ProgressBar) getView().findViewById(R.id.progress_songlistloading);
		
		hideEmptyFolders = Prefs.ensureLoaded(activity) && Prefs.preferences.getBoolean("hide_empty_folders", true);
		
		// Default folder roots need no setup here: without custom folders, MediaLoaderTask resolves
		// a null currentPath to LibraryQueries.getDefaultMusicFolder.

		useBackButton = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("folder_use_backbutton", false);
		
		// An adapter that still has items means only the view was rebuilt, so just the header text
		// needs restoring.
		if(adapter == null || adapter.isEmpty()) {
			if(cachedItems == null || cachedItems.isEmpty()) {
				// The folder_images preference picks the adapter class; the same choice is made
				// again when select mode starts and ends.
				if(showFolderImages()) {
					adapter = new ArtistListAdapter(activity, new ArrayList(0), hideEmptyFolders);
				} else {
					adapter = new SongListAdapter2(activity, new ArrayList(0), hideEmptyFolders, false);
				}

				// The empty adapter is on screen until this task delivers; a null currentPath
				// loads the default root.
				loadTask = new MediaLoaderTask(currentPath, 1, this).executeOnExecutor(BPUtils.backgroundExecutor, null);
			} else {
				// Cached items show at once, so a progress bar left over from a previous view is
				// hidden.
				if(progressBar.getVisibility() != View.GONE) {
					progressBar.setVisibility(View.GONE);
				}

				if(showFolderImages()) {
					adapter = new ArtistListAdapter(activity, new ArrayList(0), hideEmptyFolders);
				} else {
					adapter = new SongListAdapter2(activity, new ArrayList(0), hideEmptyFolders, false);
				}
				adapter.setItems(cachedItems);
				// The flat sentinel is never shown to the user; a real path is shown as it is.
				if(currentPath != null && currentPath.equals("load_flat")) {
					currentFolderText.setText("");
				} else {
					currentFolderText.setText(currentPath);
				}
			}
		}
		else {
			if(currentPath != null && currentPath.equals("load_flat")) {
				currentFolderText.setText("");
			} else {
				currentFolderText.setText(currentPath);
			}
		}

		if(flatView) {
			adapter.setSelectMode(true);
		}
		resumed = false;
		listView.setAdapter(adapter);
		navigateUpButton = (ImageView) getView().findViewById(R.id.img_folder_navigateup);
		navigateUpButton.setOnClickListener(this);
		navigateUpButton.setOnLongClickListener(this);
		playButton = (ImageView) getView().findViewById(R.id.img_folder_play);
		playButton.setOnClickListener(this);
		queueButton = (ImageView) getView().findViewById(R.id.img_folder_queue);
		queueButton.setOnClickListener(this);
		queueButton.setOnLongClickListener(this);
		
		// Below API 24 the three buttons are forced to full opacity.
		if(!BPUtils.sdkAtLeast24) {
			playButton.setAlpha(1f);
			navigateUpButton.setAlpha(1f);
			queueButton.setAlpha(1f);
		}

		// Colorful details
		DialogUtils.getThemeColor(activity);
		// Translucent mode only applies when the host is a MainActivityBase; any other host keeps
		// the opaque accent.
		boolean f = false;
		if(activity instanceof MainActivityBase) {
			MainActivityBase mainActivity = ((MainActivityBase)activity);
			f = mainActivity.isTranslucentMode();
		}
		
		// The accent is the theme colour combined with 0xFF0D0D0D; in translucent mode it gets
		// alpha 40 and also tints the button bar.
		int accentColor = AccentColorUtils.addColors(DialogUtils.getThemeColor(activity), 0xFF0D0D0D);
		if(f) {
			accentColor = AccentColorUtils.withAlpha(accentColor, 40);
			this.getView().findViewById(R.id.layout_buttons).setBackgroundColor(accentColor);
		}
		currentFolderText.setBackgroundColor(accentColor);
		
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(activity);
		// Hiding the bottom bar removes play, navigate-up and queue together, since all three live
		// in layout_buttons.
		boolean showPlayBar = p.getBoolean("folder_show_bottom_bar", true);
		if(!showPlayBar) {
			this.getView().findViewById(R.id.layout_buttons).setVisibility(View.GONE);
		}
		
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Only a change reported with min equal to 1 redraws the list, so the rows can pick up new
	 * playback state.
	 */
	@Override
	public final void onBandChanged(int min) {
		if(min == 1) {
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends each click to its handler by the identity of the view; the navigate-up button and the
	 * folder header share the go-up logic.
	 */
	@Override
	public final void onClick(View v) {
		if(v == playButton) {
			if(adapter != null) {
				if(!adapter.isEmpty()) {
					// The queue is cleared and shuffle switched off only when the first playable
					// Track turns up, so a listing of folders alone, or of id -1 entries alone,
					// leaves the current queue as it was.
					PlaybackController mpv = PlaybackController.instance;
					boolean added = false;
					for (MediaItem2 mediaItem : (List<MediaItem2>) adapter.items) { 
						if(mediaItem.getType() == 1) {
							final Track song = (Track) mediaItem;
							if(song.id == -1) {
								continue;
							}
							if (!added) {
								mpv.clearQueue();
								mpv.setShuffleMode(0);
								added = true;
							}
							mpv.addTrack(song);
						}
					}
					if(added) {
						BPUtils.openNowPlayingIfNeeded(getActivity());
						// A new queue that is already playing is restarted; otherwise playback
						// simply starts.
						if(mpv.playing) {
							mpv.restartPlayback();
						} else {
							mpv.play();
						}
					} else {
						// The three No_Tracks_found paths cover a null adapter, an empty adapter,
						// and a listing that has no playable track.
						Crouton.cancelAllCroutons();
						Crouton.showText(getActivity(), R.string.No_Tracks_found, Style.QUICKREMOVE);
					}
				} else {
					Crouton.cancelAllCroutons();
					Crouton.showText(getActivity(), R.string.No_Tracks_found, Style.QUICKREMOVE);
				}
			} else {
				Crouton.cancelAllCroutons();
				Crouton.showText(getActivity(), R.string.No_Tracks_found, Style.QUICKREMOVE);
			}
		}
		
		
		else if(v == navigateUpButton || v == currentFolderText) {
			// The flat listing and an unset path have no parent, so the click does nothing.
			if(currentPath != null && !currentPath.equals("load_flat")) {
					// Ending select mode first puts the plain adapter back before its items are
					// replaced.
					if(actionMode != null)
						onSelectionEnd();
										
					if(Prefs.isSafEnabled(getActivity())) {		
						String newPath = null;
						if(flatView) {
							newPath = "load_flat";
						} else {
							try {
								// A tree URI that cannot be parsed is only reported; navigation
								// still goes ahead with the parent path.
								DocumentFile.fromTreeUri(getActivity(), Uri.parse(currentPath));
							} catch (Throwable e) {
								BPUtils.reportError(e);
							}
							// A null parent means the current folder is a root, so the method
							// returns with nothing changed.
							newPath = LibraryQueries.getParentFolder(currentPath);
							if(newPath == null) {
								return;
							}
						}
						// Reusing the newest stacked listing avoids a reload: any pending load is
						// cancelled, the progress bar and info text fade out, and the stored items
						// go straight back in.
						if(!pathStack.isEmpty()) {
							SectionData ws = (SectionData) pathStack.get(pathStack.size()-1);
							if(ws.items != null && !ws.items.isEmpty()) {
								if(infoText.getVisibility() == View.VISIBLE) {
									infoText.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.progress_fadeout));
									infoText.setVisibility(View.GONE);
								}
								if(progressBar.getVisibility() == View.VISIBLE) {
									progressBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.progress_fadeout));
									progressBar.setVisibility(View.GONE);
								}
								if(loadTask != null)
									loadTask.cancel(false);
								adapter.setItems(ws.items);
								cachedItems = ws.items;
							
								if(!pathStack.isEmpty()) {
									// The entry is popped only once it has been restored. Its
									// endIndex is passed as the list position and its startIndex
									// as the pixel offset from the top.
									ws = (SectionData) pathStack.remove(pathStack.size()-1);
									if(ws != null) {
										try {
											listView.setSelectionFromTop(ws.endIndex, ws.startIndex);
										} catch (Exception npE) {
										}
									}
								} else {
									listView.setSelection(0);
								}
								if(listView.getVisibility() != View.VISIBLE) {
									listView.setVisibility(View.VISIBLE);
								}
								// The restored list fades in from 25% opacity and shrinks from
								// 103% about its centre over 300 ms, so the change of folder is
								// visible without a progress bar.
								AnimationSet set = new AnimationSet(true);
								Animation anim = new AlphaAnimation(0.25f, 1.0f);
								set.addAnimation(anim);
					        	anim = new ScaleAnimation(1.03f, 1f, 1.03f, 1f, listView.getWidth()/2, listView.getHeight()/2);
					        	set.addAnimation(anim);				        	
					        	set.setDuration(300);
					        	set.setInterpolator(DECELERATE_INTERPOLATOR);
					        	listView.startAnimation(set);
					        	if(flatView) {
									currentFolderText.setText("");
								} else {
									currentFolderText.setText(newPath);
								}
					        	// currentPath changes only after the items are in place, so a
					        	// later up-click works from the folder now on screen.
					        	currentPath = newPath;
							} else {
								// An empty stacked listing cannot be reused, so the parent, or the
								// flat listing, is loaded fresh instead.
								if(flatView) {
									currentPath = "load_flat";
									loadFolder(currentPath);
								} else {
									try {
										DocumentFile file = DocumentFile.fromTreeUri(getActivity(), Uri.parse(newPath));
										if(loadTask != null)
											loadTask.cancel(false);
										// SAF folders are loaded through the DocumentFile
										// constructor rather than by path string; a failure here
										// leaves the current listing as it was.
										loadTask = new MediaLoaderTask(this, file).executeOnExecutor(BPUtils.backgroundExecutor, null);
									} catch (Throwable e) {
									}
								}
							}
					
						} else {
							// With no history left, the cached listing is dropped so a later view
							// rebuild will not show the folder being left.
							cachedItems = null;
							if(flatView) {
								currentPath = "load_flat";
								loadFolder(currentPath);
							} else {
								try {
									DocumentFile file = DocumentFile.fromTreeUri(getActivity(), Uri.parse(newPath));
									if(loadTask != null)
										loadTask.cancel(false);
									loadTask = new MediaLoaderTask(this, file).executeOnExecutor(BPUtils.backgroundExecutor, null);
								} catch (Throwable e) {
								}
							}
						}
						
					} else {
						// Same flow as the SAF branch, except that a plain path goes to loadFolder
						// without any tree URI.
						String newPath = null;
						if(flatView) {
							newPath = "load_flat";
						} else {
							newPath = LibraryQueries.getParentFolder(currentPath);
							if(newPath == null) {
								return;
							}
						}
						if(!pathStack.isEmpty()) {
							SectionData ws = (SectionData) pathStack.get(pathStack.size()-1);
							if(ws.items != null && !ws.items.isEmpty()) {
								if(infoText.getVisibility() == View.VISIBLE) {
									infoText.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.progress_fadeout));
									infoText.setVisibility(View.GONE);
								}
								if(progressBar.getVisibility() == View.VISIBLE) {
									progressBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.progress_fadeout));
									progressBar.setVisibility(View.GONE);
								}
								if(loadTask != null)
									loadTask.cancel(false);
								adapter.setItems(ws.items);
								cachedItems = ws.items;
							
								if(!pathStack.isEmpty()) {
									ws = (SectionData) pathStack.remove(pathStack.size()-1);
									if(ws != null) {
										try {
											listView.setSelectionFromTop(ws.endIndex, ws.startIndex);
										} catch (Exception npE) {
										}
									}
								} else {
									listView.setSelection(0);
								}
								if(listView.getVisibility() != View.VISIBLE) {
									listView.setVisibility(View.VISIBLE);
								}
								AnimationSet set = new AnimationSet(true);
								Animation anim = new AlphaAnimation(0.25f, 1.0f);
								set.addAnimation(anim);
					        	anim = new ScaleAnimation(1.03f, 1f, 1.03f, 1f, listView.getWidth()/2, listView.getHeight()/2);
					        	set.addAnimation(anim);				        	
					        	set.setDuration(300);
					        	set.setInterpolator(DECELERATE_INTERPOLATOR);
					        	listView.startAnimation(set);
					        	if(flatView) {
									currentFolderText.setText("");
								} else {
									currentFolderText.setText(newPath);
								}
					        	currentPath = newPath;
							} else {
								if(flatView) {
									currentPath = "load_flat";
									loadFolder(currentPath);
								} else {
									loadFolder(newPath);
								}
							}
					
						} else {
							cachedItems = null;
							if(flatView) {
								currentPath = "load_flat";
								loadFolder(currentPath);
							} else {
								loadFolder(newPath);
							}
						}
						
					}
				}
		}
		
		else if(v == queueButton) {
			// Unlike play, this appends every playable Track to the existing queue without
			// clearing it or touching shuffle.
			if(adapter != null) {
				if(!adapter.isEmpty()) {
					PlaybackController mpv = PlaybackController.instance;
					boolean added = false;
					for (MediaItem2 mediaItem : (List<MediaItem2>) adapter.items) { 
						if(mediaItem.getType() == 1) {
							final Track song = (Track) mediaItem;
							if(song.id == -1) {
								continue;
							}
							added = true;
							mpv.enqueue(song);
						}
					}
					if(added) {
						// Listeners are told about the queue change once, after all the tracks are
						// added.
						mpv.notifyQueueChanged();
						Crouton.cancelAllCroutons();
						Crouton.showText(getActivity(), getString(R.string.X_Queued, currentPath), Style.QUICKADD);
					} else {
						Crouton.cancelAllCroutons();
						Crouton.showText(getActivity(), R.string.No_Tracks_found, Style.QUICKREMOVE);
					}
				} else {
					Crouton.cancelAllCroutons();
					Crouton.showText(getActivity(), R.string.No_Tracks_found, Style.QUICKREMOVE);
				}
			} else {
				Crouton.cancelAllCroutons();
				Crouton.showText(getActivity(), R.string.No_Tracks_found, Style.QUICKREMOVE);
			}
		}
		
		
		else if(v == moreButton) {
			// The popup is built afresh on each click, so the checked states always match the
			// current preferences.
			PopupMenu popupMenu = new PopupMenu(getActivity(), v);
			Menu menu = popupMenu.getMenu();
			
			
			// The sort submenu is created first but filled last, once the sort options and the
			// remembered order are known.
			SubMenu subSort = menu.addSubMenu(R.string.sort_tracks);
			
			
			
			MenuItem backItem = menu.add(R.string.use_back_button);
			backItem.setCheckable(true);
			backItem.setChecked(useBackButton);
			// FolderMenuItemListener indexes 0 to 4 select which option was toggled; the numbers
			// must stay in step with that listener.
			backItem.setOnMenuItemClickListener(new FolderMenuItemListener(this, 0));
			
			MenuItem showImages = menu.add(R.string.show_folder_images);
			showImages.setCheckable(true);
			showImages.setChecked(showFolderImages());
			showImages.setOnMenuItemClickListener(new FolderMenuItemListener(this, 1));
			
			MenuItem showFlatFolderView = menu.add(R.string.hierachical_folder_view);
			showFlatFolderView.setCheckable(true);
			// Checked means hierarchical, so it shows the inverse of folder_view_flat and is
			// checked when the preferences fail to load.
			showFlatFolderView.setChecked(!Prefs.ensureLoaded(getActivity()) || !Prefs.preferences.getBoolean("folder_view_flat", false));
			showFlatFolderView.setOnMenuItemClickListener(new FolderMenuItemListener(this, 2));
			
			MenuItem showFilename = menu.add(R.string.filename_as_title);
			showFilename.setCheckable(true);
			FragmentActivity activity = getActivity();
			// A detached fragment has no activity, so the option shows as unchecked rather than
			// reading preferences.
			showFilename.setChecked(activity == null ? false
					: PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("folder_view_use_filename", false));
			showFilename.setOnMenuItemClickListener(new FolderMenuItemListener(this, 3));
			
			MenuItem setFolder = menu.add(R.string.set_as_default_folder);
			setFolder.setOnMenuItemClickListener(new FolderMenuItemListener(this, 4));
			
			
			// Custom library folders and the default media store folders have separate sort option
			// sets, each stored under its own key with its own default order.
			final SortOption[] sortOptions;
			if (LibraryDatabase.usesCustomFolders(getActivity())) 
				sortOptions = LibraryQueries.getCustomFolderSortOptions();
			else 
				sortOptions = LibraryQueries.getFolderSortOptions();
			final String orderByMemory = LibraryDatabase.usesCustomFolders(getActivity()) ?
					LibraryQueries.getSortOrder(getActivity(), "Folder_Custom", "data ASC") :
					LibraryQueries.getSortOrder(getActivity(), "Folder", "_data ASC");
			
			
			int i = 0;
			for (final SortOption option : sortOptions) {
				
				
			    // Sort items go in group 1 with ids and order starting at 1, so three options get
			    // ids 1, 2 and 3; an item is checked when its sortOrder string equals the
			    // remembered one.
			    final MenuItem item = subSort.add(1, i + 1, i + 1, option.title);
			    item.setCheckable(true);
			    item.setChecked(option.sortOrder.equals(orderByMemory));
				item.setOnMenuItemClickListener(new MenuActionListener(this, option, 7));
			    i++;
			}
			    
			// An exclusive group lets only one sort order show as checked at a time.
			subSort.setGroupCheckable(1, true, true); 
			
			
			// A failure to show the popup becomes a generic error message.
			try {
				popupMenu.show();
			} catch (Throwable e) {
				BPUtils.showUnknownError(getActivity());
			}
		}
		
		
		
	}

	@Override
	public final void onDestroy() {
		// Cancelling stops a late result from reaching this fragment after it is destroyed.
		if(loadTask != null) {
			loadTask.cancel(false);
		}
		try {
			// Detaches the view the host activity caches through thirdCachedRef from its parent; a
			// non-MainActivityBase host or a null activity throws here, and the error is only
			// reported.
			Reference ref = ((MainActivityBase)getActivity()).thirdCachedRef;
			View conHome = ref != null ? (View) ref.get() : null;
			if(conHome != null) {
				ViewGroup vg = (ViewGroup) conHome.getParent();
				if(vg != null) {
					vg.removeView(conHome);
				}
			}
		} catch (Throwable e) {
			BPUtils.reportError(e);
		}
		super.onDestroy();
	}
	
	
	/**
	 * In action mode a tap toggles that row's selection; otherwise type 9 items open as folders
	 * and type 1 items run the clickAction preference.
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		if(adapter != null) {
			if(actionMode != null) {
				SparseBooleanArray mp = adapter.getSelectedPositions();
				if(mp != null) {
					boolean isChecked = mp.get(position);
					isChecked = !isChecked;
					// A checked position is deleted rather than stored as false, so the map only
					// ever holds selected positions.
					if(mp.get(position) == true) {
						mp.delete(position);
					} else {
						mp.put(position, isChecked);
					}
					listView.setItemChecked(position, isChecked);
					adapter.notifyDataSetChanged();
				}
				if(actionMode != null) 
					actionMode.setTitle(getString(R.string.X_selected, String.valueOf(listView.getCheckedItemCount())));
			} else {
				MediaItem2 item = adapter.getItem(position);
				if(item != null) {
					if(item.getType() == 9) {
						if(Prefs.isSafEnabled(getActivity())) {
							
							try {
								FolderItem folder = (FolderItem) item;
								DocumentFile file = DocumentFile.fromTreeUri(getActivity(), Uri.parse(folder.path));
								if(loadTask != null)
									loadTask.cancel(false);
								loadTask = new MediaLoaderTask(this, file).executeOnExecutor(BPUtils.backgroundExecutor, null);
								
								
							} catch (Throwable e) {
								BPUtils.reportError(e);
								BPUtils.showUnknownError(getActivity());
								return;
							}
						} else {
							loadFolder(((FolderItem)item).path);
						}
					} else if(item.getType() == 1) {
						
						// The shuffle-all entry forces position 1 and the default action, whatever
						// clickAction is set to.
						final boolean fromPlaylists = item.id == Track.SHUFFLE_ALL.id;
						final FragmentActivity context = getActivity();
												
						final SongListAdapter2 arrayAdapter = adapter;
						try {
							if(fromPlaylists)
								position = 1;
							
							// With no activity the preference cannot be read, so the default
							// play-from-here action is used.
							int defaultAction = (!fromPlaylists && context != null)
									? PreferenceManager.getDefaultSharedPreferences(context).getInt("clickAction", 0) : 0;
							
							Track song;
							
							if(defaultAction == 0) { 
								PlaybackController mpv = PlaybackController.instance;
								mpv.clearQueue();
								// The queue is built unshuffled, and the user's shuffle mode is
								// put back once playback has started.
								int shuffle = mpv.shuffleMode;
								mpv.setShuffleMode(0);
								
								
								// position drops by one for each non-track entry anywhere in the
								// listing. For example, with two folders then two tracks and a tap
								// on position 3, position becomes 1 and playAt receives 2, because
								// item 0 is not the shuffle entry.
								for (int i = 0; i < arrayAdapter.items.size(); i++) { 
									MediaItem2 mediaItem = arrayAdapter.getItem(i);
									if(mediaItem != null && mediaItem.getType() == 1) {
										song = (Track) mediaItem;
										PlaybackController.instance.addTrack(song);
									} else {
										position--;
									}
								}
								BPUtils.openNowPlayingIfNeeded(context);
								if(arrayAdapter.getItem(0).id == Track.SHUFFLE_ALL.id) {
									PlaybackController.instance.playAt(position);
								} else {
									PlaybackController.instance.playAt(position + 1);
								}
								
								mpv.setShuffleMode(shuffle);
							} else 
	
							if(defaultAction == 1) {
								song = (Track) arrayAdapter.getItem(position);
								if(song != null) {
									final PlaybackController mpv = PlaybackController.instance;
									mpv.playNext(song);
									mpv.notifyQueueChanged();
									Crouton.cancelAllCroutons();
									Crouton.makeText(context,
											context.getString(R.string.Next_Track) + " "
													+ song.title, Style.INFO)
											.show();
								}
							} else if(defaultAction == 2) {
								song = (Track) arrayAdapter.getItem(position);
								if(song != null) {
									final PlaybackController mpv = PlaybackController.instance;
									mpv.enqueue(song);
									mpv.notifyQueueChanged();
	
									Crouton.cancelAllCroutons();
									Crouton.makeText(
											context,
											context.getString(R.string.X_Queued,
													song.title), Style.INFO).show();
								}
							} else
	
							if(defaultAction == 3) {
								song = (Track) arrayAdapter.getItem(position);
								if (song != null) {
									// Favouriting is skipped when the track is already a
									// favourite, so repeated taps add no duplicates.
									if(!LibraryQueries.isFavorite(context, song)) {
										
										LibraryQueries.addToFavorites(context, song);
									}
								}
							} else
							
							if(defaultAction == 5) {
								song = (Track) arrayAdapter.getItem(position);
								if (song != null) {
									MediaDialogs.showTrackDetails(context, song);
								}
							}
							else if(defaultAction == 4) {
								Track selectedSong = (Track) arrayAdapter.getItem(position);
								if (selectedSong != null) {
									MediaDialogs.showTagEditor(context, selectedSong);
								}
							} else
								
							if(defaultAction == 6) {
								song = (Track) arrayAdapter.getItem(position);
								if (song != null) {
									LibraryHelper.showPlaylistPicker(context,song);
								}
							} else
								
							if(defaultAction == 7) {
								song = (Track) arrayAdapter.getItem(position);
								if (song != null) {
									MediaDialogs.shareTrack(context,song);
								}
							} else
							
							if(defaultAction == 8) {
								song = (Track) arrayAdapter.getItem(position);
								if (song != null) {
									PlaybackController mpv = PlaybackController.instance;
									mpv.clearQueue();
									mpv.enqueue(song);
									BPUtils.openNowPlayingIfNeeded(context);
									mpv.play();
								}
							}
							
							
						} catch (Throwable t) {
							BPUtils.reportError(t);
						}
					}
				} 
			}
		}
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View arg1,
			int position, long arg3) {
		if(adapter == null)
			return false;
		
		MediaItem2 item = adapter.getItem(position);
		// Every non-track entry is treated as a FolderItem and gets the folder menu; tracks get
		// the track menu.
		if(item.getType() != 1) {
			MediaDialogs.showFolderMenu((FolderItem) item, getActivity());
			return true;
		}
		
		Track selectedSong = (Track) item;
		if (selectedSong != null) {
			MediaDialogs.showTrackMenu(selectedSong, getActivity(), null);
		}
		
		return true;
	}

	@Override
	public final boolean onLongClick(View v) {
		// Long-pressing navigate-up jumps straight to the default folder without touching
		// pathStack.
		if(v == navigateUpButton) {
			loadFolder(LibraryQueries.getDefaultFolder(getActivity()));
			return true;
		} else if(v == currentFolderText) {
			// The header can be too narrow for long paths, so a long press shows the full
			// currentPath in a toast.
			BPUtils.showToast(getActivity(), currentPath, Toast.LENGTH_LONG);
			return true;
		} else if(v == queueButton || v == playButton) {
			if(adapter != null) {
				if(!adapter.isEmpty()) {
					PlaybackController mpv = PlaybackController.instance;
					ArrayList ids = new ArrayList();
					for (MediaItem2 mediaItem : (List<MediaItem2>) adapter.items) { 
						if(mediaItem.getType() == 1) {
							final Track song = (Track) mediaItem;
							if(song.id == -1) {
								continue;
							}
							ids.add(song);
						}
					}
					Crouton.cancelAllCroutons();
					if(LibraryHelper.queueTracks(getActivity(), ids)) {
						mpv.onTracksQueued();
						Crouton.showText(getActivity(), getString(R.string.X_Queued, currentPath), Style.QUICKADD);
						return true;
					} else {
						Crouton.cancelAllCroutons();
						Crouton.showText(getActivity(), R.string.No_Tracks_found, Style.QUICKREMOVE);
						return true;
					}
				} else {
					Crouton.cancelAllCroutons();
					Crouton.showText(getActivity(), R.string.No_Tracks_found, Style.QUICKREMOVE);
					return false;
				}
			} else {
				Crouton.cancelAllCroutons();
				Crouton.showText(getActivity(), R.string.No_Tracks_found, Style.QUICKREMOVE);
				return false;
			}
		}
		return false;
	}

	/**
	 * Marks every position as selected in both the adapter map and the ListView, so the title
	 * count and the row highlights agree.
	 */
	@Override
	public final void onMultiSelectAll() {
		final List items = adapter.items;
		if(!BPUtils.isNullOrEmpty(items)) {
			SparseBooleanArray mp = adapter.getSelectedPositions();
			if(mp != null) {
				for (int i = 0; i < items.size(); i++) {
					final boolean isChecked = true;
					mp.put(i, isChecked);
					listView.setItemChecked(i, isChecked);
				}
			}
			adapter.notifyDataSetChanged();
			if(actionMode != null) 
				actionMode.setTitle(getString(R.string.X_selected, String.valueOf(listView.getCheckedItemCount())));
		}
	}
	
	

	@Override
	public final void onPause() {
		// The listener added in onResume is removed here, so band changes reach the fragment only
		// while it is resumed.
		PlaybackController.instance.removeListener(this);
		super.onPause();
	}

	@Override
	public final void onResume() {
		PlaybackController.instance.addListener(this);
		if(!resumed) {
			resumed = true;
		} else {
			if(adapter != null)
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	
	/**
	 * Defaults to true, both when the preference is unset and when there is no activity to read it
	 * from.
	 */
	public final boolean showFolderImages() {
		FragmentActivity myContext = getActivity();
		if(myContext == null)
			return true;
		else 
			return PreferenceManager.getDefaultSharedPreferences(myContext).getBoolean("folder_images", true);
	}
	
	/**
	 * Replaces any load in progress; pathStack is not touched here.
	 */
	public final void loadFolder(String folderName) {
		if(loadTask != null)
			loadTask.cancel(false);
		 
		loadTask = new MediaLoaderTask(folderName, 1, this).executeOnExecutor(BPUtils.backgroundExecutor, null);
	}
	
	/**
	 * A list with no visible child gives offset 0; any failure keeps the values saved earlier.
	 */
	public final void saveScrollPosition() {
		try {
			savedPosition = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			savedOffset = (v == null) ? 0 : v.getTop();
		} catch (Throwable t) {
		}
	}

	
	/**
	 * One callback instance is reused for every action mode this fragment starts.
	 */
	public final MultiChoiceCallback choiceCallback = new MultiChoiceCallback(this, 8);


	/**
	 * Does nothing without a list or with an empty listing. Otherwise it clears the old selection,
	 * saves the scroll position, swaps in the selectable adapter with the same items and
	 * selectMode, switches the list to multiple choice and starts the action mode.
	 */
	public final void enterSelectMode() {
		if (listView != null) {
			if (adapter != null && !adapter.isEmpty()) {
				BPUtils.vibrate2(getActivity());
				SparseBooleanArray mp = adapter.getSelectedPositions();
				if (mp != null) {
					mp.clear();
				}
				saveScrollPosition();
				
				final List items = adapter.items;
				boolean selectMode = adapter.selectMode;
				if(showFolderImages()) {
					adapter = new SelectableArtistListAdapter(getActivity(), items, hideEmptyFolders);
				} else {
					adapter = new SelectableAlbumAdapter(getActivity(), items, hideEmptyFolders);
				}
				
				adapter.setSelectMode(selectMode);
				adapter.setItems(items);
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listView.clearChoices();
				listView.setAdapter(adapter);
				
				actionMode = getActivity().startActionMode(choiceCallback);
				// getTop already counts the list's top padding while setSelectionFromTop measures
				// from inside it, so the padding is taken off to land on the same pixel.
				listView.setSelectionFromTop(savedPosition, savedOffset - listView.getPaddingTop());			
			}
		}
	}
	@Override
	public final void onSelectionChanged()  {
		// Reloads the current folder so the listing reflects whatever the selection action
		// changed.
		loadTask = new MediaLoaderTask(currentPath, 1, this).executeOnExecutor(BPUtils.backgroundExecutor, null);
	}

	/**
	 * Undoes enterSelectMode: it finishes the action mode, clears the selection, and swaps back to
	 * the plain adapter that folder_images chooses. The saved scroll position is restored even
	 * when there is no adapter to swap.
	 */
	@Override
	public final void onSelectionEnd() {
		if(actionMode != null)
			actionMode.finish();
		if(adapter != null) {
			SparseBooleanArray mp = adapter.getSelectedPositions();
			if(mp != null)
				mp.clear();
			final List items = adapter.items;
			
			boolean selectMode = adapter.selectMode;
			if(showFolderImages()) {
				adapter = new ArtistListAdapter(getActivity(), items, hideEmptyFolders);
			} else {
				adapter = new SongListAdapter2(getActivity(), items, hideEmptyFolders, false);
			}
			
			
			adapter.setSelectMode(selectMode);
			adapter.setItems(items);
			listView.setAdapter(adapter);
		}
		listView.setSelectionFromTop(savedPosition, savedOffset - listView.getPaddingTop());	
	}
}
