/*
 * Loads one list or image for a screen off the main thread, then installs it into that screen on
 * the main thread. The constructor records kind, the owner and the owner's activity.
 * doInBackground switches on kind to query the library, the scrobble store, preferences or the
 * image caches, and onPostExecute switches on the same kind to cast the result and hand it to the
 * owner's adapter, list or header. Any background failure is reported and becomes a null result,
 * so each branch of onPostExecute sees either its expected type or null. Besides the result, only
 * trackCount and durationMinutes carry state from one half to the other, and some kinds also write
 * static caches on LibraryHelper.
 */
package app.scanner;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvivio.bpcommon.activity.ArtistActivity;
import com.ixvivio.bpcommon.activity.ArtistImageActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import app.adapter.AlbumYearAdapter;
import app.adapter.ArtistAdapter;
import app.adapter.GridAdapter;
import app.artwork.ArtistInfo;
import app.data.ArtistImageCache;
import app.data.LibraryDatabase;
import app.data.ScrobbleDatabase;
import app.library.ArtworkLoader;
import app.library.CachedImage;
import app.library.FolderEntry;
import app.library.IndexedItemHolder;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import indexing.PlaylistIndex;
import app.library.Prefs;
import app.library.RecyclableBitmapDrawable;
import app.library.SparseArrayHolder;
import app.media.ArtistItem;
import app.media.Genre;
import app.media.Playlist;
import app.media.Track;
import app.media.YearGroup;
import app.tree.ItemClickListener;
import app.ui4.MainActivityBase;
import app.ui4.NowPlayingBaseActivity;
import app.ui5.AlbumGridFragment;
import app.ui5.AlbumGridFragment2;
import app.ui5.AlbumGridFragment3;
import app.ui5.AlbumGridSelectFragment;
import app.ui5.AlbumListFragment;
import app.ui5.AlbumListFragment3;
import app.ui5.AlbumsByGroupFragment;
import app.ui5.AlbumsFragment2;
import app.ui5.ArtistAlbumListFragment;
import app.ui5.ArtistAlbumsFragment;
import app.ui5.ArtistListFragment;
import app.ui5.BookmarkFragment;
import app.ui5.FavoritesFragment;
import app.ui5.MoreAlbumsFragment;
import app.ui5.PlayQueue;
import app.ui5.PlaylistDetailFragment;
import app.ui5.PlaylistFragment;
import app.ui5.ResourceTrackItem;
import app.ui5.TrackItem;

/**
 * List loader shared by many screens; kind selects what is loaded and which owner is filled.
 * 1 artist header image from web metadata (ArtistActivity), 2 artist header image from the local
 * cache (ArtistActivity), 3 artists (ArtistImageActivity), 4 drawer list (NowPlayingBaseActivity),
 * 5 artist grid (AlbumListFragment), 6 artist list (ArtistListFragment), 7 album grid
 * (AlbumGridFragment), 8 albums of an artist as grid (AlbumGridFragment2), 9 same as list
 * (ArtistAlbumListFragment), 10 artist grid (AlbumGridSelectFragment), 11 tracks of an artist
 * (ArtistAlbumsFragment), 12 bookmarked item's tracks (BookmarkFragment), 13 favorites
 * (FavoritesFragment), 14 genres or years as list (AlbumsByGroupFragment), 15 same as grid
 * (AlbumGridFragment3), 16 playlists as list (PlaylistFragment), 17 playlists as grid
 * (PlaylistDetailFragment), 18 podcasts (AlbumListFragment3), 19 most played (MoreAlbumsFragment),
 * 20 recently played (AlbumsFragment2), 21 all tracks (PlayQueue).
 */
public final class LoadTask extends AsyncTask<Void, Void, Object> {

	/**
	 * Fixed at construction. doInBackground and onPostExecute must agree on the result type for
	 * each value; for example, kinds 16 and 17 both produce a PlaylistIndex.
	 */
	public final int kind;
	/** The owner: a fragment or an activity, depending on kind. */
	public final Object fragment;
	/**
	 * Captured once in the constructor. A fragment that is not attached yet gives null here, and
	 * doInBackground then loads nothing.
	 */
	private final FragmentActivity activity;
	/**
	 * Set only by the ArtistActivity constructor and read only by kind 1.
	 */
	private ArtistInfo artistInfo;
	/**
	 * Filled by withHeader on the background thread and copied into ArtistAlbumsFragment by kind
	 * 11 in onPostExecute.
	 */
	private int trackCount;
	/**
	 * Whole minutes, truncated; see withHeader.
	 */
	private int durationMinutes;

	/**
	 * The flag is false at every call site and changes nothing.
	 */
	public LoadTask(int kind, Object owner, boolean flag) {
		this.kind = kind;
		this.fragment = owner;
		// A fragment owner supplies its activity; any other owner is cast directly, so it must be
		// a FragmentActivity or the constructor throws ClassCastException.
		if (owner instanceof Fragment) {
			this.activity = ((Fragment) owner).getActivity();
		} else {
			this.activity = (FragmentActivity) owner;
		}
	}

	/**
	 * Same result as the general constructor for a PlayQueue owner, without the flag.
	 */
	public LoadTask(PlayQueue owner, int kind) {
		this.kind = kind;
		this.fragment = owner;
		this.activity = owner.getActivity();
	}

	/**
	 * Downloads the header image named in the metadata the biography page fetched.
	 */
	public LoadTask(ArtistActivity owner, ArtistInfo info) {
		// The kind is fixed to 1 because this constructor is the only one that supplies
		// artistInfo.
		this.kind = 1;
		this.fragment = owner;
		this.activity = owner;
		this.artistInfo = info;
	}

	@Override
	public final Object doInBackground(Void... params) {
		// Runs on a worker thread and only reads owner fields; all view changes wait for
		// onPostExecute. Without an activity there is no context for the queries, so nothing is
		// loaded.
		final FragmentActivity context = this.activity;
		if (context == null) {
			return null;
		}
		try {
			switch (kind) {
				case 1: {
					final ArtistActivity a = (ArtistActivity) fragment;
					// All three conditions must hold (metadata present, artist present and the
					// setting on); otherwise nothing is downloaded.
					if (artistInfo == null || a.artist == null || !Prefs.isMetadataEnabled(context)) {
						return null;
					}
					// fetchAndCache stores the image on disk and, when it exists, in the memory cache.
					if (!ArtworkLoader.fetchAndCache(context, artistInfo, a.artist.title)) {
						return null;
					}
					// The freshly fetched image is looked up in memory first. The disk copy is
					// decoded only when there is no memory cache or the cache no longer holds the
					// image.
					if (ArtworkLoader.memoryCache != null) {
						RecyclableBitmapDrawable d = (RecyclableBitmapDrawable) ArtworkLoader.memoryCache.get(a.artist.title);
						if (d != null) {
							return d.bitmap;
						}
					}
					final CachedImage saved = ArtistImageCache.getInstance(context).getImage(a.artist.title);
					return saved != null ? saved.decodeFilePath() : null;
				}
				// Kind 2 never downloads. It only decodes an image saved earlier, and an artist
				// without a title yields nothing.
				case 2: {
					final ArtistActivity a = (ArtistActivity) fragment;
					if (a.artist == null || a.artist.title == null) {
						return null;
					}
					final CachedImage image = ArtistImageCache.getInstance(context).getImage(a.artist.title);
					return image != null ? image.decodeFilePath() : null;
				}
				case 3:
					// The result must be an ArtistItem array, which kind 3 casts in onPostExecute.
					return LibraryQueries.getArtistsArray(context, false);
				case 4:
					return buildDrawerList(context);
				case 5:
					// The owner builds its own data source; the task only moves that call off the
					// main thread.
					return ((AlbumListFragment) fragment).createSource();
				case 6:
					return ((ArtistListFragment) fragment).createSourceImpl();
				case 7:
					// The result is cast to SparseArrayHolder by kind 7.
					return LibraryQueries.getAlbums(context);
				case 8: {
					final AlbumGridFragment2 f = (AlbumGridFragment2) fragment;
					// A missing artist gives a null result, which onPostExecute turns into an
					// empty grid.
					return f.artist != null ? LibraryQueries.getAlbumsOfArtist(context, f.artist.id) : null;
				}
				case 9: {
					final ArtistAlbumListFragment f = (ArtistAlbumListFragment) fragment;
					return f.artist != null ? LibraryQueries.getAlbumsOfArtist(context, f.artist.id) : null;
				}
				case 10:
					// getArtists keeps its result in LibraryHelper.cachedArtistList.
					return LibraryQueries.getArtists(context, true);
				case 11: {
					final ArtistAlbumsFragment f = (ArtistAlbumsFragment) fragment;
					if (f.artist == null) {
						return null;
					}
					// Passing true also fills trackCount and durationMinutes for the artist
					// header.
					return withHeader(LibraryQueries.getArtistTracks(context, f.artist.id), true);
				}
				case 12: {
					// The play-all row is added without counting durations.
					final List tracks = withHeader(loadBookmarkTracks(context), false);
					if (tracks != null) {
						// Held through a soft reference, so a later screen can reuse the list
						// until memory runs short. A null result leaves the previous cache
						// untouched.
						LibraryHelper.cachedGenreList = new SoftReference(tracks);
					}
					return tracks;
				}
				case 13: {
					// Without a favorites playlist the result is null, not an empty list.
					final Playlist favorites = LibraryQueries.getFavoritesPlaylist2(context);
					if (favorites == null) {
						return null;
					}
					return withHeader(LibraryQueries.getPlaylistSongs(context, favorites.id), false);
				}
				case 14:
					// showByYear here and byYear in kind 15 choose years over genres.
					return loadGroups(context, ((AlbumsByGroupFragment) fragment).showByYear);
				case 15:
					return loadGroups(context, ((AlbumGridFragment3) fragment).byYear);
				case 16:
				case 17:
					// Both layouts receive the same PlaylistIndex; only the adapter that takes it
					// differs.
					return LibraryQueries.getPlaylistIndex(context);
				case 18:
					// Podcasts get the play-all row but no counts.
					return withHeader(loadPodcasts(context), false);
				case 19:
					// 45 rows while the footer is shown and 300 once it was dismissed; for
					// example, footerDismissed set to true gives a limit of 300.
					return loadMostPlayed(context, MoreAlbumsFragment.footerDismissed ? 300 : 45);
				case 20:
					return loadRecentlyPlayed(context, AlbumsFragment2.footerDismissed ? 300 : 45);
				case 21:
					// The library comes back as a FolderEntry, which kind 21 passes to updateData.
					return LibraryHelper.getLibrary(context);
				default:
					return null;
			}
		} catch (Throwable t) {
			// Catching Throwable covers Errors as well as Exceptions; every failure ends as a null
			// result.
			BPUtils.reportError(t);
			return null;
		}
	}

	@Override
	public final void onPostExecute(Object result) {
		// Fragments that lost their view or activity are left alone.
		if (fragment instanceof Fragment) {
			Fragment f = (Fragment) fragment;
			if (f.getActivity() == null || f.getView() == null) {
				return;
			}
		} else if (activity == null || activity.isFinishing()) {
			// Activity owners are skipped once they are finishing, because their views are being
			// torn down.
			return;
		}
		// Runs on the main thread; result is null whenever loading failed or found nothing.
		switch (kind) {
			case 1:
			case 2: {
				// A null bitmap keeps whatever header image is already shown.
				if (result != null) {
					final ArtistActivity a = (ArtistActivity) fragment;
					a.artistImage = (Bitmap) result;
					a.headerImage.setImageBitmap(a.artistImage);
				}
				break;
			}
			case 3: {
				final ArtistImageActivity a = (ArtistImageActivity) fragment;
				// A null result still installs an adapter over an empty array, so the loading bar
				// is always hidden.
				a.adapter = new ArtistAdapter(a, result != null ? (ArtistItem[]) result : new ArtistItem[0]);
				((ListView) a.findViewById(R.id.list_songs)).setAdapter(a.adapter);
				hide(a.loadingBar);
				break;
			}
			case 4: {
				final NowPlayingBaseActivity a = (NowPlayingBaseActivity) fragment;
				// Without data or an adapter, the drawer keeps its old rows and its scroll
				// position.
				if (result == null || a.listAdapter == null) {
					break;
				}
				a.listAdapter.items = (List) result;
				a.listAdapter.notifyDataSetChanged();
				// The scroll position comes from static fields that every instance of the activity
				// shares.
				a.drawerList.setSelectionFromTop(NowPlayingBaseActivity.savedListPosition, NowPlayingBaseActivity.savedListOffset);
				break;
			}
			case 5: {
				final AlbumListFragment f = (AlbumListFragment) fragment;
				// updateData receives the result even when it is null.
				if (f.adapter != null) {
					f.adapter.updateData((IndexedItemHolder) result);
				}
				break;
			}
			case 6: {
				final ArtistListFragment f = (ArtistListFragment) fragment;
				// The adapter is rebuilt on every load rather than updated in place.
				f.adapter = new ArtistAdapter(f.getActivity(), (IndexedItemHolder) result);
				f.listView.setAdapter(f.adapter);
				hide(f.progressBar);
				break;
			}
			case 7: {
				final AlbumGridFragment f = (AlbumGridFragment) fragment;
				if (result != null && f.adapter != null) {
					f.adapter.setData((SparseArrayHolder) result);
				}
				hide(f.progressBar);
				// The scroll position is restored even when no data arrived.
				f.gridView.setSelection(AlbumGridFragment.lastPosition);
				break;
			}
			case 8: {
				final AlbumGridFragment2 f = (AlbumGridFragment2) fragment;
				f.adapter = new GridAdapter(f.getActivity(), result != null ? (ArrayList) result : new ArrayList(0), false);
				// Phones get three columns when sdkAtLeast23 is set; tablets keep the column count
				// from the layout.
				if (!Prefs.isTablet(f.getActivity()) && BPUtils.sdkAtLeast23) {
					f.gridView.setNumColumns(3);
				}
				f.gridView.setAdapter(f.adapter);
				hide(f.getView().findViewById(R.id.progress_albumgridloading));
				break;
			}
			case 9: {
				final ArtistAlbumListFragment f = (ArtistAlbumListFragment) fragment;
				if (f.adapter != null) {
					f.adapter.items = result != null ? (List) result : new ArrayList(0);
					f.adapter.notifyDataSetChanged();
				}
				hide(f.getView().findViewById(R.id.progress_albumloading));
				break;
			}
			case 10: {
				final AlbumGridSelectFragment f = (AlbumGridSelectFragment) fragment;
				if (f.adapter != null) {
					f.adapter.updateData((IndexedItemHolder) result);
				}
				f.restorePosition();
				break;
			}
			case 11: {
				final ArtistAlbumsFragment f = (ArtistAlbumsFragment) fragment;
				// The counts were computed in withHeader during this load; for a null or empty
				// list they stay 0.
				f.trackCount = trackCount;
				f.totalDuration = durationMinutes;
				f.adapter.setSongs((List) result);
				f.updateHeader();
				hide(f.progressBar);
				break;
			}
			case 12: {
				final BookmarkFragment f = (BookmarkFragment) fragment;
				if (f.adapter != null) {
					f.adapter.setSongs((List) result);
				}
				hide(f.loadingBar);
				if (f.footerView != null) {
					// The footer's click action 20 is bound only after the tracks are shown.
					f.footerView.setOnClickListener(new ItemClickListener(f, 20));
				}
				break;
			}
			case 13: {
				final FavoritesFragment f = (FavoritesFragment) fragment;
				f.adapter.setSongs((List) result);
				// The four footers become visible once any load finishes, even an empty one.
				f.addTracksFooter.setVisibility(View.VISIBLE);
				f.exportFooter.setVisibility(View.VISIBLE);
				f.removeDuplicatesFooter.setVisibility(View.VISIBLE);
				f.sortFooter.setVisibility(View.VISIBLE);
				// A requested reload comes back to the position saved before it started.
				if (f.reloadRequested) {
					f.reloadRequested = false;
					f.listView.setSelectionFromTop(FavoritesFragment.savedFirstPosition, FavoritesFragment.savedTop);
				}
				break;
			}
			case 14: {
				final AlbumsByGroupFragment f = (AlbumsByGroupFragment) fragment;
				// Both group kinds fall back to an empty array, so the adapter never receives
				// null.
				f.adapter.genres = result != null ? (Genre[]) result : new Genre[0];
				f.adapter.notifyDataSetChanged();
				hide(f.getView().findViewById(R.id.progress_albumloading));
				f.listView.setSelectionFromTop(AlbumsByGroupFragment.savedFirstPosition, AlbumsByGroupFragment.savedTopOffset);
				break;
			}
			case 15: {
				final AlbumGridFragment3 f = (AlbumGridFragment3) fragment;
				f.adapter.dataArray = result != null ? (Genre[]) result : new Genre[0];
				f.adapter.notifyDataSetChanged();
				hide(f.getView().findViewById(R.id.progress_albumgridloading));
				f.gridView.setSelection(AlbumGridFragment3.savedPosition);
				break;
			}
			case 16: {
				final PlaylistFragment f = (PlaylistFragment) fragment;
				if (result != null && f.adapter != null) {
					final PlaylistIndex index = (PlaylistIndex) result;
					f.adapter.items = (List) index.playlists;
					f.adapter.sections = index.sections;
					// The section maps are cast to SparseIntArray; the grid adapter in kind 17
					// names the start map sectionStartPositions.
					f.adapter.sectionPositions = (SparseIntArray) index.sectionStart;
					f.adapter.positionSections = (SparseIntArray) index.itemSection;
					f.adapter.notifyDataSetChanged();
				}
				// The create footer is hidden until the playlists are there.
				if (f.createPlaylistFooter != null) {
					f.createPlaylistFooter.setVisibility(View.VISIBLE);
				}
				f.listView.setSelectionFromTop(PlaylistFragment.savedPosition, PlaylistFragment.savedOffset);
				break;
			}
			case 17: {
				final PlaylistDetailFragment f = (PlaylistDetailFragment) fragment;
				if (result != null && f.adapter != null) {
					final PlaylistIndex index = (PlaylistIndex) result;
					f.adapter.items = (List) index.playlists;
					f.adapter.sections = index.sections;
					f.adapter.sectionStartPositions = (SparseIntArray) index.sectionStart;
					f.adapter.positionSections = (SparseIntArray) index.itemSection;
					f.adapter.notifyDataSetChanged();
				}
				f.gridView.setSelection(PlaylistDetailFragment.lastScrollPosition);
				break;
			}
			case 18: {
				final AlbumListFragment3 f = (AlbumListFragment3) fragment;
				f.adapter.setSongs((List) result);
				break;
			}
			case 19: {
				final MoreAlbumsFragment f = (MoreAlbumsFragment) fragment;
				f.adapter.setSongs((List) result);
				// The footer appears only while it is not dismissed and the list has at least one
				// row.
				if (f.footerView != null && !MoreAlbumsFragment.footerDismissed && !f.adapter.isEmpty()) {
					f.footerView.setVisibility(View.VISIBLE);
				}
				break;
			}
			case 20: {
				final AlbumsFragment2 f = (AlbumsFragment2) fragment;
				f.adapter.setSongs((List) result);
				if (f.footerView != null && !AlbumsFragment2.footerDismissed && !f.adapter.isEmpty()) {
					f.footerView.setVisibility(View.VISIBLE);
				}
				break;
			}
			case 21: {
				final PlayQueue f = (PlayQueue) fragment;
				f.adapter.updateData((FolderEntry) result);
				hide(f.getView().findViewById(R.id.progress_songlistloading));
				// An empty library shows the empty view; tapping it rescans and loads again.
				if (f.adapter.isEmpty()) {
					View empty = f.getView().findViewById(R.id.layout_tracks_empty);
					if (empty != null) {
						empty.setVisibility(View.VISIBLE);
						empty.setOnClickListener(new ItemClickListener(f, 25));
					}
				} else {
					// The scroll position is restored only for a non-empty library.
					f.listView.setSelectionFromTop(PlayQueue.lastScrollIndex, PlayQueue.lastScrollOffset);
				}
				break;
			}
			default:
				break;
		}
	}

	private static void hide(View progress) {
		// Accepts null, so layouts without this progress view still work.
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts the play-all row in front of a non-empty track list, as the adapters draw position 0 as
	 * that header. With countDuration, trackCount and durationMinutes are set from the tracks.
	 */
	private List withHeader(List tracks, boolean countDuration) {
		// A null or empty list gets no header row and leaves both counts at 0.
		if (tracks == null || tracks.isEmpty()) {
			return tracks;
		}
		if (countDuration) {
			long millis = 0;
			for (Object t : tracks) {
				// Example: tracks of 150000 and 100000 ms add up to 250000 ms, which gives 4
				// minutes because the division truncates.
				millis += ((Track) t).duration;
			}
			trackCount = tracks.size();
			durationMinutes = (int) (millis / 60000);
		}
		// Inserts into the caller's list, which therefore must accept additions. The header is not
		// counted in trackCount because the size was taken first.
		tracks.add(0, Track.SHUFFLE_ALL);
		return tracks;
	}

	/**
	 * The bookmark is stored as type, title and id: 1 track, 2 artist, 3 album, 7 genre, 8
	 * playlist and 9 folder, whose title is its path.
	 */
	private static List loadBookmarkTracks(FragmentActivity context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Missing keys give type -1, id -1 and a null title, which fall through to the default
		// branch and return null.
		final int type = prefs.getInt("bookmark_type", -1);
		final long id = prefs.getLong("bookmark_id", -1);
		final String title = prefs.getString("bookmark_title", null);
		switch (type) {
			case 1: {
				final Track track = LibraryHelper.getTrackById(context, id);
				// A bookmarked track that no longer exists gives an empty list rather than null.
				final ArrayList tracks = new ArrayList(1);
				if (track != null) {
					tracks.add(track);
				}
				return tracks;
			}
			case 2:
				return LibraryQueries.getArtistTracks(context, id);
			case 3:
				return LibraryQueries.getSongsForAlbum(context, id);
			case 7:
				// The genre is rebuilt from the stored title and id.
				return LibraryQueries.getSongsForItem(context, new Genre(title, id));
			case 8:
				return LibraryQueries.getPlaylistSongs(context, id);
			case 9:
				// For folders the stored title is the folder path, and without it nothing is
				// loaded.
				return title != null ? LibraryQueries.getTracksInFolder(context, title) : null;
			default:
				return null;
		}
	}

	/**
	 * Genres, kept in LibraryHelper.cachedPlaylist for the next page, or years from the library
	 * database. Years exist only there.
	 */
	private static Genre[] loadGroups(FragmentActivity context, boolean byYear) {
		// Genres may be null and are cached only when present.
		if (!byYear) {
			final Genre[] genres = LibraryQueries.getGenres(context);
			if (genres != null) {
				LibraryHelper.cachedPlaylist = new SoftReference(genres);
			}
			return genres;
		}
		// Without the library database, the year list is an empty array rather than null.
		if (!LibraryDatabase.isEnabled(context)) {
			return new Genre[0];
		}
		final SQLiteOpenHelper helper = LibraryDatabase.getHelper(context);
		if (helper == null) {
			return new Genre[0];
		}
		final ArrayList<YearGroup> years = new ArrayList<>();
		Cursor cursor = null;
		try {
			// Distinct query that returns one row per year above 0, newest first; for example,
			// stored years 1999, 2005, 1999 and 0 give 2005 and then 1999.
			cursor = helper.getReadableDatabase().query(true, "audio", new String[]{"year"},
					"year > ?", new String[]{"0"}, null, null, "year DESC", null);
			while (cursor != null && cursor.moveToNext()) {
				years.add(new YearGroup(cursor.getInt(0)));
			}
		} finally {
			// The cursor is closed even when the query or the reading throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		// Storing the rows in a Genre array requires YearGroup to be a Genre.
		return years.toArray(new Genre[years.size()]);
	}

	/**
	 * MediaStore tracks flagged as podcasts, by title.
	 */
	private static List loadPodcasts(FragmentActivity context) {
		// Only ids are read here, and each full track is then loaded by id. IS_PODCAST not equal
		// to 0 selects the flagged rows, sorted by TITLE_KEY.
		final Cursor cursor = LibraryHelper.queryMedia(context, new String[]{BaseColumns._ID},
				MediaStore.Audio.Media.IS_PODCAST + " != ?", new String[]{"0"}, MediaStore.Audio.Media.TITLE_KEY);
		if (cursor == null) {
			// No cursor means an empty list, not null.
			return new ArrayList(0);
		}
		final ArrayList tracks = new ArrayList(cursor.getCount());
		try {
			while (cursor.moveToNext()) {
				final Track track = LibraryHelper.getTrackById(context, cursor.getLong(0));
				// Ids that no longer resolve to a track are skipped.
				if (track != null) {
					tracks.add(track);
				}
			}
		} finally {
			cursor.close();
		}
		return tracks;
	}

	/**
	 * From the library database with the custom library, otherwise from the scrobble store.
	 */
	private static List loadMostPlayed(FragmentActivity context, int limit) {
		if (LibraryDatabase.isCustomLibrary(context)) {
			// Both sources get the same limit, so the drawer's 10 and the page's 45 or 300 apply
			// either way.
			return LibraryDatabase.getMostPlayed(context, limit);
		}
		final ScrobbleDatabase scrobble = ScrobbleDatabase.getInstance(context);
		// Without a scrobble store the result is null; addAll ignores null in the drawer.
		return scrobble != null ? scrobble.getMostPlayed(context, limit) : null;
	}

	private static List loadRecentlyPlayed(FragmentActivity context, int limit) {
		if (LibraryDatabase.isCustomLibrary(context)) {
			// Custom library: only rows with a last_played time, newest first, at most limit rows.
			return LibraryDatabase.queryTracks(context, "last_played > 0", "last_played DESC", String.valueOf(limit), null);
		}
		final ScrobbleDatabase scrobble = ScrobbleDatabase.getInstance(context);
		return scrobble != null ? scrobble.getRecentlyPlayed(limit, context) : null;
	}

	/**
	 * Drawer rows: logo (top or bottom), menu entries with their action ids, then the favorites,
	 * recently added, most played and playlists sections. A section's rows are listed only while
	 * its header is expanded (the static flags PlaylistItemClickListener toggles).
	 */
	private static List buildDrawerList(FragmentActivity context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final Resources res = context.getResources();
		final boolean logoBottom = prefs.getBoolean("slidingmenu_logo_bottom", false);
		final ArrayList items = new ArrayList();
		// The logo row goes either first or last, never both.
		if (!logoBottom) {
			items.add(TrackItem.INSTANCE);
		}

		// Action ids are collected in display order and turned into rows afterwards; 17, 22 and 30
		// are always present.
		final ArrayList<Integer> actions = new ArrayList<>();
		if (prefs.getBoolean("slidingmenu_play_now", true)) {
			actions.add(34);
		}
		actions.add(17);
		if (prefs.getBoolean("slidingmenu_playlist_page", true)) {
			actions.add(25);
		}
		// The equalizer page (19) or, without it, the equalizer screen (16).
		actions.add(prefs.getBoolean("slidingmenu_equalizer_page", true) ? 19 : 16);
		actions.add(22);
		if (prefs.getBoolean("show_sleep_timer", true)) {
			actions.add(29);
		}
		if (prefs.getBoolean("show_clear_queue", false)) {
			actions.add(33);
		}
		if (prefs.getBoolean("slidingmenu_scan_music", false)) {
			actions.add(35);
		}
		actions.add(30);
		if (prefs.getBoolean("show_exit_button", false)) {
			actions.add(32);
		}
		for (int action : actions) {
			// Each menu row carries its action id and the title that getNavTitle gives for it.
			items.add(new ResourceTrackItem(action, res, MainActivityBase.getNavTitle(action, false)));
		}

		if (prefs.getBoolean("chbx_showfavorites", true)) {
			items.add(new TrackItem(res.getString(R.string.Favorites_uppercase)));
			// The favorites header is added whenever the setting is on; its tracks follow only
			// while sShowArtBlur is set.
			if (NowPlayingBaseActivity.sShowArtBlur) {
				final Playlist favorites = LibraryQueries.getFavoritesPlaylist2(context);
				if (favorites != null) {
					addAll(items, LibraryQueries.getPlaylistSongs(context, favorites.id));
				}
			}
		}
		// The recently added header has no setting and is always present; 10 recent tracks follow
		// while sShowProgressBar is set.
		items.add(new TrackItem(res.getString(R.string.Recently_added_uppercase)));
		if (NowPlayingBaseActivity.sShowProgressBar) {
			addAll(items, LibraryHelper.getRecentTracks(context, 10));
		}
		if (prefs.getBoolean("slidingmenu_mostplayed", true)) {
			items.add(new TrackItem(res.getString(R.string.Most_Played_uppercase)));
			if (NowPlayingBaseActivity.sShowColorFade) {
				// Uses the same most-played source as kind 19, limited to 10 rows.
				addAll(items, loadMostPlayed(context, 10));
			}
		}
		if (prefs.getBoolean("slidingmenu_playlist", true)) {
			items.add(new TrackItem(res.getString(R.string.Playlists_uppercase)));
			if (NowPlayingBaseActivity.sShowTrackSwipe) {
				addAll(items, LibraryQueries.getPlaylists(context));
			}
		}

		if (logoBottom) {
			items.add(TrackItem.INSTANCE);
		}
		return items;
	}

	private static void addAll(ArrayList target, List source) {
		// A null source adds nothing, so a section whose query returned null shows only its
		// header.
		if (source != null) {
			target.addAll(source);
		}
	}
}
