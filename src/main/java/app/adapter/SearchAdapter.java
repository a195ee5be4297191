/*
 * Shows the merged results of a search as a list with two view types. Header and "show more" rows
 * share a small divider layout, and every other result uses the song row layout with art and an
 * optional overflow button. search() cancels the previous SearchCallback, then starts two
 * SearchQueryTasks that share a new one. Once both halves are in, the callback posts the joined
 * list to the main thread, where it replaces results. Tracks and albums get their art from
 * ArtLoader and artists from ArtworkLoader, and a row's pending loads are cancelled before it is
 * bound again.
 */
package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.library.ArtworkLoader;
import app.library.ArtworkTask;
import app.library.LibraryHelper;
import app.library.TypefaceLoader;
import app.media.Album;
import app.media.Artist;
import app.media.MediaItem2;
import app.media.Track;
import app.ui2.DefaultArtCache;
import app.ui2.ImageLoadTask;
import util.checksum.ArtLoader;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Search results: artists and albums, then playlists, genres and tracks, each group optionally
 * under a header row. search() runs the queries in the background (SearchQueryTask) and the
 * results arrive through a SearchCallback.
 */
public final class SearchAdapter extends BaseAdapter {

	public final Context context;
	public final ListSettings settings;
	public final LayoutInflater inflater;
	/**
	 * Replaced whole rather than changed in place; the empty default keeps getCount at 0 before
	 * the first search.
	 */
	public List results = Collections.EMPTY_LIST;
	/** Rows fade in as they are first shown */
	public boolean animateResults = true;
	public ListView listView;
	public TextView infoView;
	public View emptyView;
	/** The list entrance animation has run */
	public boolean resultsShown;
	/**
	 * The callback of the search in flight. search() marks it cancelled before starting another,
	 * so a slow older search does not post over newer results.
	 */
	public SearchCallback pending;
	public final ArtLoader artLoader;
	public final ArtworkLoader artistLoader;

	public SearchAdapter(Context context, TextView infoView, ListView listView, ListSettings settings) {
		this.context = context;
		this.infoView = infoView;
		this.listView = listView;
		this.settings = settings;
		this.inflater = LayoutInflater.from(context);
		this.artLoader = new ArtLoader(context, DefaultArtCache.loadAlbumSmallArt(context));
		this.artistLoader = new ArtworkLoader(context, DefaultArtCache.getArtistGridArt(context), false);
	}

	/**
	 * Starts a search and drops the one still running. An empty query clears the list unless a
	 * kind was chosen, in which case everything of that kind is listed.
	 */
	public final void search(String query) {
		if (pending != null) {
			pending.cancelled = true;
			pending = null;
		}
		// A null query always clears the list, while "" clears it only when no kind is chosen.
		// Otherwise the empty query runs, and its LIKE pattern "%%" matches every non-null title,
		// artist or album.
		if (query == null || (query.length() == 0 && !settings.typeSelected)) {
			results = Collections.EMPTY_LIST;
			notifyDataSetChanged();
			return;
		}
		SearchCallback callback = new SearchCallback(this);
		pending = callback;
		// Both tasks run on the shared background executor and report to the same callback, which
		// waits for both halves before posting.
		BPUtils.backgroundExecutor.execute(new SearchQueryTask(this, callback, query, 0));
		BPUtils.backgroundExecutor.execute(new SearchQueryTask(this, callback, query, 1));
	}

	/** The tracks among the results, in list order. */
	public final ArrayList getTracks() {
		// Filters by class only, so header, "show more", album and artist rows are skipped, and
		// the tracks keep their order in results.
		ArrayList tracks = new ArrayList();
		for (Object o : results) {
			if (o instanceof Track) {
				tracks.add(o);
			}
		}
		return tracks;
	}

	@Override
	public final int getCount() {
		return results.size();
	}

	/** Returns null past the end. */
	@Override
	public final MediaItem2 getItem(int position) {
		return position < results.size() ? (MediaItem2) results.get(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final int getViewTypeCount() {
		// With two view types, ListView passes each branch of getView only convertViews of its own
		// layout, so a recycled divider never reaches the tag cast of the item branch.
		return 2;
	}

	/** 0 for header (4) and "show more" (1057) rows, 1 for items. */
	@Override
	public final int getItemViewType(int position) {
		int type = getItem(position).getType();
		return type == 4 || type == 1057 ? 0 : 1;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		MediaItem2 item = getItem(position);
		// Header rows show the item's title and "show more" rows a fixed string. The typeface is
		// set only when the view is inflated.
		if (getItemViewType(position) == 0) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_songdivider_small_dark, null);
				((TextView) convertView.findViewById(R.id.tv_singlesong_title)).setTypeface(TypefaceLoader.getMedium(context));
			}
			TextView title = (TextView) convertView.findViewById(R.id.tv_singlesong_title);
			title.setText(item.getType() == 4 ? item.title : context.getString(R.string.Show_more_uppercase));
			return convertView;
		}

		SearchRowHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_song_butter, null);
			holder = new SearchRowHolder();
			holder.title = (SongTextView) convertView.findViewById(R.id.tv_singlesong_title);
			holder.title.setTypefaces(TypefaceLoader.getRegular(context), TypefaceLoader.getLightTypeface(context));
			holder.title.setColors(0xffefefef, 0xff727272);
			holder.art = (ImageView) convertView.findViewById(R.id.img_songlist_art);
			ImageView more = (ImageView) convertView.findViewById(R.id.img_songlist_overflow);
			if (!settings.shortcutMode && context instanceof FragmentActivity) {
				// Kind 3 shows the popup menu that matches the item's type.
				holder.overflow = new ClickHandler(context, null, 3);
				more.setOnClickListener(holder.overflow);
			} else {
				more.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
			// Only freshly inflated rows fade in. Recycled rows skip the animation, so scrolling
			// back does not replay it.
			if (animateResults) {
				AlphaAnimation fade = new AlphaAnimation(0f, 1f);
				fade.setDuration(200);
				convertView.startAnimation(fade);
			}
		} else {
			holder = (SearchRowHolder) convertView.getTag();
		}
		if (holder.overflow != null) {
			holder.overflow.item = item;
		}
		// Both pending loads are cancelled and cleared before binding, because a recycled row may
		// change kind. If a row went from artist to track, a late artist image would otherwise
		// land over the track's art.
		if (holder.artTask != null) {
			holder.artTask.cancel();
			holder.artTask = null;
		}
		if (holder.artistTask != null) {
			holder.artistTask.cancel();
			holder.artistTask = null;
		}

		if (item instanceof Track) {
			Track track = (Track) item;
			holder.title.setTexts(track.title, track.artist);
			// A track takes its album's art through albumId, and an album uses its own id with the
			// same loader.
			holder.artTask = artLoader.loadCachedImage(holder.art, track.albumId);
		} else if (item instanceof Album) {
			Album album = (Album) item;
			holder.title.setTexts(album.title, album.artist);
			holder.artTask = artLoader.loadCachedImage(holder.art, album.id);
		} else if (item instanceof Artist) {
			Artist artist = (Artist) item;
			// The strings are fetched on every bind. With the values "tracks" and "albums", 5
			// tracks in 2 albums read "5 tracks, 2 albums".
			holder.title.setTexts(artist.title, artist.trackCount + " " + context.getString(R.string.tracks_lowercase)
					+ ", " + artist.albumCount + " " + context.getString(R.string.albums_lowercase));
			holder.artistTask = artistLoader.display(artist, holder.art, true, null);
		} else {
			// Playlists, genres and folders
			holder.title.setTexts(item.title, context.getString(item.getTypeNameRes()));
			// Type 9 takes the folder icon and every other type here the playlist art; the
			// subtitle is the type's name string.
			holder.art.setImageDrawable(item.getType() == 9 ? DefaultArtCache.getFolderIcon(context)
					: DefaultArtCache.getPlaylistArt(context));
		}
		return convertView;
	}

	/**
	 * MediaStore track ids matching the query in title, artist or album, within the library's
	 * base selection. Null when the query fails.
	 */
	public static Cursor buildSearchQuery(Context context, String query, String sortOrder) {
		// The query is a bound argument wrapped in % on both sides, so "rock" matches "hard rock"
		// anywhere in the title, artist or album. The same value fills all three placeholders.
		String like = "%" + query + "%";
		String where = "title LIKE ? OR artist LIKE ? OR album LIKE ?";
		String base = LibraryHelper.getBaseSelection(context);
		// The parentheses matter. Without them AND would bind tighter than OR, and an artist or
		// album match would bypass the base selection.
		if (base != null) {
			where = base + " AND ( " + where + " )";
		}
		try {
			return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[]{"_id"}, where, new String[]{like, like, like}, sortOrder);
		} catch (Exception e) {
			BPUtils.reportError(e);
			return null;
		}
	}

	/**
	 * The tracks of a cursor from buildSearchQuery, in cursor order; the cursor is closed. Stops
	 * with what it has when the callback is cancelled.
	 */
	public static ArrayList searchTracks(Context context, Cursor cursor, SearchCallback callback) {
		ArrayList tracks = new ArrayList();
		if (cursor == null) {
			return tracks;
		}
		try {
			while (cursor.moveToNext()) {
				// Checked before each row, so a cancelled search stops within one track lookup and
				// returns the tracks gathered so far.
				if (callback != null && callback.cancelled) {
					break;
				}
				Track track = LibraryHelper.getTrackById(context, cursor.getLong(0));
				// Ids that no longer resolve to a track are skipped.
				if (track != null) {
					tracks.add(track);
				}
			}
		} finally {
			// Closed on every exit, including a break on cancellation or an exception thrown by a
			// lookup.
			cursor.close();
		}
		return tracks;
	}
}
