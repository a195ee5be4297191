/*
 * Builds a scrolling home screen as a vertical stack of cards inside playNowLayout.
 * onActivityCreated reads display preferences and typefaces, sets up pull-to-refresh and starts a
 * PlayNowLoadTask; reloadData clears the stack and starts a fresh task. The static create methods
 * inflate cards from item lists or statistics, reading the fragment's typefaces, useColorUi and
 * usePlainBackground, so those fields must be set first; addCardView and addFixedCardView then
 * append cards with card margins. Playback band events are received only between onResume and
 * onPause, when the fragment is registered with PlaybackController.
 */
package app.ui5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvivio.blackplayer.util.view.CachedImageView;
import com.ixvivio.blackplayer.util.view.GridTextView;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ClickHandler;
import app.adapter.ItemLongClickListener;
import app.adapter.TrackListAdapter;
import app.callbacks.BandListener;
import app.data.LibraryDatabase;
import app.data.PlayNowStats;
import app.drawable.FilteredBitmapDrawable;
import app.library.ArtworkLoader;
import app.library.PlaybackController;
import app.library.RecyclableBitmapDrawable;
import app.library.TypefaceLoader;
import app.ui2.DefaultArtCache;
import app.ui2.ImageBinder;
import app.ui4.MainActivityBase;
import app.util.DialogUtils;
import app.media.Album;
import app.media.Artist;
import app.media.Genre;
import app.media.MediaItem2;
import app.media.Playlist;
import app.media.Track;

public class PlayNowFragment extends Fragment implements BandListener {
	    
    public SwipeRefreshLayout refreshLayout;
    public Typeface typefaceBold, typefaceRegular;
    /**
     * Holds the one load in progress; it is cancelled before each replacement so that only the
     * newest task remains referenced.
     */
    public AsyncTask loadTask;
    public TrackListAdapter adapter;
    public LinearLayout playNowLayout;
    /**
     * Copied from MainActivityBase.isPanelOpenMode; when true, album cards keep their layout
     * background instead of getting the card color.
     */
    public boolean usePlainBackground;
    /**
     * When true, each title view is passed to the image binders together with its image; otherwise
     * null is passed.
     */
    public boolean useColorUi;

    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
	         Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.fragment_playnow, container, false);
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
	    // A new empty adapter is made only when none exists or it is empty, so a filled adapter
	    // kept across view recreation is reused.
	    if (adapter==null || adapter.isEmpty()) {
	        ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress_albumloading);
	    	adapter = new TrackListAdapter(getActivity(), new ArrayList<Track>(0), null);
	    }
	    if (getActivity() instanceof MainActivityBase) {
	    	usePlainBackground = ((MainActivityBase) getActivity()).isPanelOpenMode;	    	
	    }
	    // Defaults to true when the preference was never set.
	    useColorUi = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("play_now_color_ui", true);
	    typefaceRegular = TypefaceLoader.getRegularTypeface(getActivity());
	    typefaceBold = TypefaceLoader.getHeaderTypeface(getActivity());
	    
	    playNowLayout = (LinearLayout) getView().findViewById(R.id.layout_playnow);
	    getActivity();
	    boolean sdkAtLeast22 = BPUtils.sdkAtLeast22;
	    	    
	    refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.pullToRefresh_playnow);
	    // A pull-to-refresh gesture goes to LibraryRefreshListener with this fragment as its
	    // target.
	    refreshLayout.setOnRefreshListener(new LibraryRefreshListener(this));

	    // cancel(false) lets a running task finish its current step without interrupting it; any
	    // failure while starting the new task is reported instead of crashing the screen.
	    try {
            if (loadTask != null) {
            	loadTask.cancel(false);
            }
            loadTask = new PlayNowLoadTask(this).execute((Void[]) null);
        } catch (Throwable e) {
            BPUtils.reportError(e);
        }
	    
	    super.onActivityCreated(savedInstanceState);
	}
		
	@Override
	public final void onDestroy() {
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		super.onDestroy();
	}
	
	@Override
	public final void onPause() {
		// Unregistering here means band events sent while the fragment is paused are not
		// delivered, and the fragment is not kept as a listener after it leaves the screen.
		PlaybackController.instance.removeListener(this);
		super.onPause();
	}

	@Override
	public final void onResume() {
		PlaybackController.instance.addListener(this);
		super.onResume();
	}

	public final void reloadData() {
		// The old cards are removed first so the new load does not add its cards below the
		// previous ones.
		playNowLayout.removeAllViews();

		if (loadTask != null) {
			loadTask.cancel(false);
		}
		loadTask = new PlayNowLoadTask(this).execute((Void[]) null);
	}

	@Override
	public final void onBandChanged(int action) {
		// Action 1 only redraws the adapter's rows, action 33 rebuilds the whole screen, and every
		// other action is ignored.
		switch (action) {
		case 1:
			if (adapter != null) {
                adapter.notifyDataSetChanged();
			}
			break;
		case 33: 
			reloadData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Converts a dp value to pixels for this fragment's activity; the card and item sizes below
	 * are computed with it.
	 */
	public final int toPixels(int dp) {
		return BPUtils.dpToPixelsInt(getActivity(), dp);
	}
	
	public final void bindTrackView(FilteredBitmapDrawable defArt, ImageBinder imgBinder, ArtworkLoader artworkLoader,
							 FilteredBitmapDrawable filteredGenericDrawable, MediaItem2 item, View v,
							 GridTextView titleView, CachedImageView artworkView) {	
		String trackString = item.title;
		// The title is set at 11 unless it is at least 24 characters long and the device runs API
		// 23 or newer, in which case 10 is used; for example a 30-character title on API 23 gets
		// 10, while a null title gets 11.
		if (trackString == null || trackString.length() < 24 || !BPUtils.sdkAtLeast23) {
			titleView.setTextSize(11);
		} else {
			titleView.setTextSize(10);
		}
		titleView.setText(item.title);
		titleView.setTypeface(typefaceRegular);
		
		// Alpha is reset to fully opaque so the title is always drawn at full strength.
		titleView.setAlpha(1);
		
		// Albums get the placeholder before the asynchronous bind, so a recycled image never shows
		// through. Tracks bind by albumId without a placeholder, and a Genre always uses the
		// generic art.
		if (item instanceof Album) {
			artworkView.setImageDrawable(defArt);
            imgBinder.bind(artworkView, item.id, useColorUi ? titleView : null, false);
		} else if (item instanceof Track) {
            // Tracks load the artwork of their album through albumId, not through their own id.
            imgBinder.bind(artworkView, ((Track) item).albumId, useColorUi ? titleView : null, false);
		} else if (item instanceof Artist) {
			artworkLoader.display((Artist) item, artworkView, false, useColorUi ? titleView : null);
		} else if (item instanceof Playlist) {
			// A playlist shows its stored bitmap when the database has one, and the generic
			// drawable otherwise.
			Bitmap b = LibraryDatabase.getPlaylistBitmap(getActivity(), (Playlist) item);
			if (b!=null) {
				artworkView.setImageBitmap(b);
			} else { 
				artworkView.setImageDrawable(filteredGenericDrawable);
			}
		} else if (item instanceof Genre) {
			artworkView.setImageDrawable(filteredGenericDrawable);
		}
		
		// Create click listeners
		View.OnClickListener c = new ClickHandler(this, item, 5);
		View.OnLongClickListener l = new ItemLongClickListener(this, item, 1);
		
		// With no item container the title and the artwork each get the listeners; otherwise the
		// whole item view takes them.
		if (v == null) {
			titleView.setOnClickListener(c);
			titleView.setOnLongClickListener(l);
			artworkView.setOnClickListener(c);
			artworkView.setOnLongClickListener(l);
		} else {
			v.setOnClickListener(c);
			v.setOnLongClickListener(l);
		}
	}
	
	/**
	 * Fills one album slot of the compact card from a track's album. With a null track nothing is
	 * bound, yet both views are still made visible.
	 */
	public final void bindAlbumView(GridTextView titleView, CachedImageView artworkView, FilteredBitmapDrawable defArt, ImageBinder imgBinder, Track rAlbum) {
		if (rAlbum != null) {
			artworkView.setImageDrawable(defArt);
            imgBinder.bind(artworkView, rAlbum.albumId, useColorUi ? titleView : null, false);
			
			titleView.setText(rAlbum.title);
			View.OnClickListener clickListener;
			clickListener = new ClickHandler(this, rAlbum, 6);
			View.OnLongClickListener longClickListener = new ItemLongClickListener(this, rAlbum, 2);
			artworkView.setOnClickListener(clickListener);
			artworkView.setOnLongClickListener(longClickListener);
			titleView.setOnClickListener(clickListener);
			titleView.setOnLongClickListener(longClickListener);
		}
		titleView.setVisibility(View.VISIBLE);
		artworkView.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the compact card with up to four album slots plus Play and Shuffle play buttons. A
	 * null or empty list hides the whole section, but the view is still returned.
	 */
	public static View createAlbumsView(final PlayNowFragment parent, List<Track> tracks, String header, View.OnClickListener showAllListener) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getActivity());
		
		View albumsView = layoutInflater.inflate(R.layout.listitem_playnow_tracks_compact, null);
		albumsView.setBackgroundColor(Color.TRANSPARENT);
		
		TextView headerTV = (TextView) albumsView.findViewById(R.id.tv_recentheader_albums);
		if (BPUtils.isNullOrEmpty(tracks)) {
			albumsView.findViewById(R.id.layout_recent_albums).setVisibility(View.GONE);
		} else {
			
			View recentAHeaderView = albumsView.findViewById(R.id.layout_recentheader);
			recentAHeaderView.setOnClickListener(showAllListener);
			TextView recentA_ShowAll = (TextView) albumsView.findViewById(R.id.tv_recentheader_more);
			recentA_ShowAll.setTypeface(parent.typefaceRegular);
			
			
			GridTextView gridText1 = (GridTextView) albumsView.findViewById(R.id.tv_recentalbum_1);
			GridTextView gridText2 = (GridTextView) albumsView.findViewById(R.id.tv_recentalbum_2);
			GridTextView gridText3 = (GridTextView) albumsView.findViewById(R.id.tv_recentalbum_3);
			GridTextView gridText4 = (GridTextView) albumsView.findViewById(R.id.tv_recentalbum_4);
			
			gridText1.setTypeface(parent.typefaceRegular);
			gridText2.setTypeface(parent.typefaceRegular);
			gridText3.setTypeface(parent.typefaceRegular);
			gridText4.setTypeface(parent.typefaceRegular);
			
			gridText1.setTextSize(11);
			gridText2.setTextSize(11);
			gridText3.setTextSize(11);
			gridText4.setTextSize(11);

			TextView playNow = (TextView) albumsView.findViewById(R.id.tv_playnow_play);
			playNow.setTypeface(parent.typefaceBold);
			TextView shufflePlay = (TextView) albumsView.findViewById(R.id.tv_playnow_shuffleplay);
			shufflePlay.setTypeface(parent.typefaceBold);
			
			ImageView playNowImg = (ImageView) albumsView.findViewById(R.id.img_playnow_play);
			ImageView shuffleplayImg = (ImageView) albumsView.findViewById(R.id.img_playnow_shuffleplay);
			
			// On API levels below 26 the buttons and titles are forced to full opacity.
			if (!BPUtils.sdkAtLeast26) {
				playNow.setAlpha(1f);
				shufflePlay.setAlpha(1f);
				
				gridText1.setAlpha(1f);
				gridText2.setAlpha(1f);
				gridText3.setAlpha(1f);
				gridText4.setAlpha(1f);
				
				playNowImg.setAlpha(1f);
				shuffleplayImg.setAlpha(1f);
			}
						
			headerTV.setTypeface(parent.typefaceBold);
			headerTV.setText(header);
			
			CachedImageView cv1 = (CachedImageView) albumsView.findViewById(R.id.img_recentalbum_1);
			CachedImageView cv2 = (CachedImageView) albumsView.findViewById(R.id.img_recentalbum_2);
			CachedImageView cv3 = (CachedImageView) albumsView.findViewById(R.id.img_recentalbum_3);
			CachedImageView cv4 = (CachedImageView) albumsView.findViewById(R.id.img_recentalbum_4);

			FilteredBitmapDrawable defAlbum = DefaultArtCache.getAlbumGridArt(parent.getActivity());
            // A single binder with the default album art serves all four slots.
            ImageBinder imgBinder = new ImageBinder(parent.getActivity(), defAlbum);

			if (!parent.usePlainBackground) {
				int color = DialogUtils.getCardColor(parent.getActivity());
				albumsView.findViewById(R.id.layout_track_shuffle).setBackgroundColor(color);
				albumsView.findViewById(R.id.layout_playnow_albums).setBackgroundColor(color);
			}
			
			// A missing first slot hides both views; for slots 2 to 4 the title turns invisible
			// and keeps its space while the image is removed. With two tracks, for example, slots
			// 1 and 2 are bound, and slots 3 and 4 keep only blank title space.
			if (tracks.size() >= 1) {
				parent.bindAlbumView(gridText1, cv1, defAlbum, imgBinder, tracks.get(0));
			} else {
				gridText1.setVisibility(View.GONE);
				cv1.setVisibility(View.GONE);
			}
			
			if (tracks.size() >= 2) {
				parent.bindAlbumView(gridText2, cv2, defAlbum, imgBinder, tracks.get(1));
			} else {
				gridText2.setVisibility(View.INVISIBLE);
				cv2.setVisibility(View.GONE);
			}
			
			if (tracks.size() >= 3) {
				parent.bindAlbumView(gridText3, cv3, defAlbum, imgBinder, tracks.get(2));
			} else {
				gridText3.setVisibility(View.INVISIBLE);
				cv3.setVisibility(View.GONE);
			}
			
			if (tracks.size() >= 4) {
				parent.bindAlbumView(gridText4, cv4, defAlbum, imgBinder, tracks.get(3));
			} else {
				gridText4.setVisibility(View.INVISIBLE);
				cv4.setVisibility(View.GONE);
			}
			
			// Both buttons act on the whole list given, with mode 0 for play and 1 for shuffle
			// play.
			albumsView.findViewById(R.id.layout_playnow_play).setOnClickListener(new PlayListClickListener(parent, tracks, 0));
			albumsView.findViewById(R.id.layout_playnow_shuffleplay).setOnClickListener(new PlayListClickListener(parent, tracks, 1));
		}
		
	
		return albumsView;
	}

	/**
	 * Builds a horizontal row holding one item view per entry, in list order. An empty list gives
	 * a header with no items.
	 */
	public static View createScrollableAlbumsView(PlayNowFragment parent, List<? extends MediaItem2> tracks,
			String header, View.OnClickListener showAllListener) {

		LayoutInflater layoutInflater = LayoutInflater.from(parent.getActivity());
		
		View albumsView = layoutInflater.inflate(R.layout.listitem_playnow_scrollable, null);
		final int padding_xs = parent.toPixels(1);
		final int singleWidth = parent.toPixels(82);
		
		final LinearLayout editLayout = albumsView.findViewById(R.id.layout_recent_albums);
		
		// The header accepts clicks only when a show-all listener is given, and the show-all text
		// stays hidden either way.
		if (showAllListener != null) {
			View recentAHeaderView = albumsView.findViewById(R.id.layout_recentheader);
			recentAHeaderView.setOnClickListener(showAllListener);
		}
		
		final FilteredBitmapDrawable defArt = DefaultArtCache.getAlbumGridArt(parent.getActivity());
        RecyclableBitmapDrawable defArtist = new RecyclableBitmapDrawable(DefaultArtCache.getArtistSmallArt(parent.getActivity()).bitmap);

        ImageBinder imgBinder = new ImageBinder(parent.getActivity(), defArt);

        // One binder, one artist loader and one generic drawable are shared by every item in the
        // row.
        ArtworkLoader artworkLoader = new ArtworkLoader(parent.getActivity(), defArtist, false);
        FilteredBitmapDrawable filteredGenericDrawable = DefaultArtCache.getPlaylistArt(parent.getActivity());


		TextView headerTV = albumsView.findViewById(R.id.tv_recentheader_albums);
		headerTV.setText(header);
		headerTV.setTypeface(parent.typefaceBold);
		TextView showAll = albumsView.findViewById(R.id.tv_recentheader_more);
		showAll.setVisibility(View.GONE);
		
		for (MediaItem2 s : tracks) {
			View itemView = layoutInflater.inflate(R.layout.listitem_playnow_scrollable_item, null);
			GridTextView gridText = itemView.findViewById(R.id.tv_recentalbum_1);
			CachedImageView cv1 = itemView.findViewById(R.id.img_recentalbum_1);

            parent.bindTrackView(defArt, imgBinder, artworkLoader, filteredGenericDrawable, s, itemView, gridText, cv1);

            // Each item is 82 dp wide with a 1 dp gap on its right, and fills the row's height.
            LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(singleWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			lpp.rightMargin = padding_xs;
			editLayout.addView(itemView, lpp);
		} 
		
		return albumsView;
	}

	/**
	 * Appends a card with the given height and top margin, both in pixels, plus 6 dp side margins
	 * and a 10 dp bottom margin.
	 */
	public static void addCardView(final PlayNowFragment parent, View view, final int height, final int topMargin) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
		lp.height = height;
        lp.leftMargin = parent.toPixels(6);
        lp.rightMargin = lp.leftMargin;
        lp.bottomMargin = parent.toPixels(10);
        lp.topMargin = topMargin;
		
		// The index argument is MATCH_PARENT, which equals -1, so the card is appended after the
		// existing cards.
		parent.playNowLayout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, lp);
	}

	/**
	 * Like addCardView, but with a fixed 10 dp top margin and a 12 dp bottom margin.
	 */
	public static void addFixedCardView(final PlayNowFragment parent, View view, final int height) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
		lp.height = height;
        lp.leftMargin = parent.toPixels(6);
        lp.rightMargin = lp.leftMargin;
        lp.bottomMargin = parent.toPixels(12);
        lp.topMargin = parent.toPixels(10);
		
		parent.playNowLayout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, lp);
	}

	/**
	 * Shows the monthly and total play time, both given in minutes and formatted by
	 * formatDuration.
	 */
	public static View createPlaytimeView(PlayNowFragment fragment, PlayNowStats values) {
		LayoutInflater layoutInflater = LayoutInflater.from(fragment.getActivity());
		
		View statisticsView = layoutInflater.inflate(R.layout.listitem_playnow_statistics_playtime, null);
		
		TextView monthlyTime = (TextView) statisticsView.findViewById(R.id.tv_playnow_monthlytime_count);
		monthlyTime.setTypeface(fragment.typefaceBold);
		monthlyTime.setText(formatDuration(values.monthlyTime));
		
		TextView totalTime = (TextView) statisticsView.findViewById(R.id.tv_playnow_totaltime_count);
		totalTime.setTypeface(fragment.typefaceBold);
		totalTime.setText(formatDuration(values.totalTime));
		
		TextView tv1 = (TextView) statisticsView.findViewById(R.id.tv_playnow_monthlytime);
		tv1.setTypeface(fragment.typefaceBold);
		TextView tv2 = (TextView) statisticsView.findViewById(R.id.tv_playnow_totaltime);
		tv2.setTypeface(fragment.typefaceBold);
		
		return statisticsView;
	}
	
	/**
	 * Fills the statistics card, printing each count as a plain decimal number.
	 */
	public static View createStatisticsView(PlayNowFragment fragment, PlayNowStats values) {
		LayoutInflater layoutInflater = LayoutInflater.from(fragment.getActivity());
		
		View statisticsView = layoutInflater.inflate(R.layout.listitem_playnow_statistics, null);
		
		TextView tracksCount = (TextView) statisticsView.findViewById(R.id.tv_playnow_tracks_count);
		tracksCount.setTypeface(fragment.typefaceBold);
		tracksCount.setText(String.valueOf(values.tracksCount));
		
		TextView albumsCount = (TextView) statisticsView.findViewById(R.id.tv_playnow_albums_count);
		albumsCount.setTypeface(fragment.typefaceBold);
		albumsCount.setText(String.valueOf(values.albumsCount));
		
		TextView monthlyPlayedCount = (TextView) statisticsView.findViewById(R.id.tv_playnow_monthlyplayed_count);
		monthlyPlayedCount.setTypeface(fragment.typefaceBold);
		monthlyPlayedCount.setText(String.valueOf(values.monthlyPlayedCount));
		
		TextView artistsCount = (TextView) statisticsView.findViewById(R.id.tv_playnow_artists_count);
		artistsCount.setTypeface(fragment.typefaceBold);
		artistsCount.setText(String.valueOf(values.artistsCount));
		
		TextView genreCount = (TextView) statisticsView.findViewById(R.id.tv_playnow_genre_count);
		genreCount.setTypeface(fragment.typefaceBold);
		genreCount.setText(String.valueOf(values.genreCount));
		
		TextView neverPlayedCount = (TextView) statisticsView.findViewById(R.id.tv_playnow_neverplayed_count);
		neverPlayedCount.setTypeface(fragment.typefaceBold);
		neverPlayedCount.setText(String.valueOf(values.neverPlayedCount));
		
		TextView totalPlayCount = (TextView) statisticsView.findViewById(R.id.tv_playnow_totalplay_count);
		totalPlayCount.setTypeface(fragment.typefaceBold);
		totalPlayCount.setText(String.valueOf(values.totalPlayCount));

		return statisticsView;
	}


    /**
     * Returns true when the preference is missing or holds the default value; any other stored
     * value gives false.
     */
    public static boolean isMonthlyPopularTime(Context c) {
    	String popularTimeMode = PreferenceManager.getDefaultSharedPreferences(c).getString("play_now_popular_time",
    			"Montly");
    	return ("Montly".equals(popularTimeMode));
    }
   
    // Formats a duration given in minutes as days, hours and minutes
    public static String formatDuration(long minutes) {
    	// Zero and negative values both give "0".
    	if (minutes<1) {
			return "0";			
		}
		// For example, 1500 minutes give min 0, hour 1500 % 1440 / 60 = 1 and day 1, so the result
		// is "1d 1h ".
		long min = minutes % 60;
		long hour = minutes % 1440 / 60;
		long day = minutes / 1440 / 1;
		
		StringBuilder sb = new StringBuilder();
		// Zero parts are omitted, so 90 gives "1h 30m" and 1440 gives "1d " with a trailing space.
		if (day>0) {
			sb.append(day);
			sb.append("d ");
		}
		if (hour>0) {
			sb.append(hour);
			sb.append("h ");			
		} 
		if (min>0) {
			sb.append(min);
			sb.append("m");
		}
		return sb.toString();
    }


}
