/*
 * Joins the two halves of one search. Each SearchQueryTask stores its list through one of the
 * static post methods. The call that finds both lists present merges them, artists and albums
 * first, and posts TaskRunnable 25 to the main looper. Locking on the callback makes the store and
 * the check one step, so when the halves arrive together only the later call sees both and posts.
 */
package app.adapter;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.task.TaskRunnable;

/**
 * Collects the two halves of one search (artists and albums; playlists, genres and tracks) from
 * the SearchQueryTasks and hands the combined list to the adapter on the main thread. A newer
 * search sets cancelled, and nothing more is posted.
 */
public final class SearchCallback {
	public final SearchAdapter adapter;
	/**
	 * Volatile because search() sets it while background tasks read it.
	 */
	public volatile boolean cancelled;
	public List artistsAndAlbums;
	public List mediaItems;

	public SearchCallback(SearchAdapter adapter) {
		this.adapter = adapter;
	}

	public static void postArtistsAndAlbums(SearchCallback callback, List items) {
		synchronized (callback) {
			callback.artistsAndAlbums = items;
			callback.post();
		}
	}

	public static void postMediaItems(SearchCallback callback, List items) {
		synchronized (callback) {
			callback.mediaItems = items;
			callback.post();
		}
	}

	/** Posts once both halves are in; a half posted again (after an error) posts again. */
	private void post() {
		if (cancelled || artistsAndAlbums == null || mediaItems == null) {
			return;
		}
		ArrayList results = new ArrayList(artistsAndAlbums.size() + mediaItems.size());
		results.addAll(artistsAndAlbums);
		results.addAll(mediaItems);
		// Task 25 shows or hides the empty views and sets the adapter's results.
		new Handler(Looper.getMainLooper()).post(new TaskRunnable(25, adapter, results, false));
	}
}
