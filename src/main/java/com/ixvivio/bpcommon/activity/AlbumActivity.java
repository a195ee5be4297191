/*
 * Shows one album, taken from the launching intent, as a header artwork above a track list, and
 * tints the title bar, buttons and player color from colors taken from the cover. onCreate sizes
 * the header to the screen width in portrait, builds the adapter and, when the album has no cover
 * flag, starts an AlbumArtworkTask on the background executor. refreshState restarts that task and
 * onDestroy cancels it. onScroll uses listPaddingTop from onCreate to fade in the title and move
 * the art and gradient. Multi-select works through actionMode and the adapter's selected
 * positions, and onSelectionEnd rebuilds the adapter and restores the position saved by
 * saveScrollPosition.
 */
package com.ixvivio.bpcommon.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.adapter.AlbumDetailAdapter;
import app.data.LibraryDatabase;
import app.util.DialogUtils;
import app.drawable.FilteredBitmapDrawable;
import app.library.ActivityLauncher;
import app.library.AlbumArtHelper;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.MultiSelectListener;
import app.library.PlaybackController;
import app.library.Prefs;
import app.library.TypefaceLoader;
import app.media.Album;
import app.media.Track;
import app.sort.SortOption;
import app.ui2.AccentColorUtils;
import app.ui2.DefaultArtCache;
import app.ui2.OnOverflowClickListener;
import app.ui4.AlbumArtworkTask;
import app.ui4.AlbumMenuListener;
import app.ui4.BaseSlidingActivity;
import app.ui4.MenuActionListener;
import app.ui4.MultiChoiceCallback;
import app.ui5.NowPlayingFragment;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.List;

public class AlbumActivity extends BaseSlidingActivity 
		implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener, OnOverflowClickListener, View.OnLongClickListener, AbsListView.OnScrollListener, MultiSelectListener {

	public static final int defaultIndex;	
	static {
		defaultIndex = 0;
	}

	@Override
	public final int getLayoutResId() {
		return R.layout.activity_albumfull_np;
	}
	
	/**
	 * A scroll quotient below 0.7 keeps the title invisible, and AlphaScrollRange (0.3) maps
	 * quotients from 0.7 to 1 onto alpha 0 to 1.
	 */
	private static final float SCROLL_MIN_ALPHA_LEVEL = 0.7f;
	private static final float AlphaScrollRange = 1f - SCROLL_MIN_ALPHA_LEVEL;
	/**
	 * The list's top padding is divided by this to get the art's full upward shift, so the art
	 * moves a third as far as the gradient.
	 */
	private static final float PARALLAX_FACTOR = 3f;
	
	/**
	 * Kept so refreshState and onDestroy can cancel the running artwork task before starting
	 * another one or leaving.
	 */
	public AsyncTask albumLoadTask;
	
	public Album album;
	public ImageView artImage;
	public ListView songList;
	public TextView queueButton, playButton2, titleView;
	public View gradientView2, closeButton, moreButton;
	public boolean layoutReady;
	/**
	 * Stays 0 until onCreate finds a usable cover color; a nonzero value is also used as the
	 * adapter's FAB tint.
	 */
	public int titleBackgroundColor;
	/**
	 * Read after onCreate sets the portrait header padding; onScroll uses it as the full scroll
	 * distance of the header.
	 */
	public int listPaddingTop;
	
	public ActionMode actionMode;
	public AlbumDetailAdapter adapter;
	public final MultiChoiceCallback callback = new MultiChoiceCallback(this, 0);

	/**
	 * Written by saveScrollPosition and read back by onSelectionEnd to restore the list after the
	 * adapter is replaced.
	 */
	public int savedFirstPosition = 0;
	public int savedTopOffset = 0;

	public static boolean isDominateUi(Context context) {
		// Defaults to true, so cover-derived colors are used unless the user turned them off.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("album_dominate_ui", true);
	}

	public static boolean isShowArtist(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("album_show_artist", true);
	}

	public static void setShowArtist(Context context, boolean value) {
		// A null context is ignored; commit writes the preference synchronously.
		if (context == null) {
			return;
		}
		PreferenceManager.getDefaultSharedPreferences(context)
		.edit() 
		.putBoolean("album_show_artist", value)
		.commit();
	}
	
	@Override
	public final int getPlayerColor() {
		if (isDominateUi(this) && album != null) {
			int color = AlbumArtHelper.getDominantColor(album.id);
			if (color == -1 && !AlbumArtHelper.hasCoverFlag(album.id)) {
				FilteredBitmapDrawable artLoading = DefaultArtCache.loadAlbumSmallArt(this);
				FilteredBitmapDrawable art = AlbumArtHelper.getSmallCover(this, album.id, artLoading);
				if (art != artLoading) {
					color = AlbumArtHelper.computeDominantColor(album.id, art);	
				}
			}
			return color == -1 ? DialogUtils.getPrimaryColor(this) : color;
		}
		
		return DialogUtils.getPrimaryColor(this);
	}
	
	@Override
	public final void onSelectionChanged() {
		if (adapter != null) {
    		adapter.startLoadingArt();	
    	}
	}

	@Override
	public final void onBandChanged(int band) {
		// Only band 1 redraws the list rows; every band is still passed to the base class.
		if (band == 1) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();				
			}
		}
		super.onBandChanged(band);
	}
	
	public final void saveScrollPosition() {
		// Stores the first visible position and the pixel top of its row. Any exception, such as
		// songList not yet being assigned, leaves the previous values in place.
		try {
			savedFirstPosition = songList.getFirstVisiblePosition();
			View v = songList.getChildAt(0);
			savedTopOffset = (v == null) ? 0 : v.getTop();
		} catch (Throwable e) {
		}
	}

	@Override
	public final void onSelectionEnd() {
		if (actionMode != null) {
			actionMode.finish();
		}
		if (adapter != null) {
			SparseBooleanArray selection = adapter.getSelectedPositions();
			if (selection != null) {
				selection.clear();	
			} 
			
			List<Track> tracks = adapter.songs;
			int fabTintColor = adapter.fabTintColor;
			adapter = new AlbumDetailAdapter(this, album, songList, this, DialogUtils.getPrimaryColor(this));
			adapter.fabTintColor = fabTintColor;
			adapter.setSongs(tracks);
			adapter.slimLayout = !isShowArtist(this);
			songList.setAdapter(adapter);	
		}
		
		// A child's getTop includes the list's top padding, which setSelectionFromTop adds back.
		// For example, padding 816 and a saved top of 850 give an offset of 34. This line runs
		// even when there is no adapter.
		songList.setSelectionFromTop(savedFirstPosition, savedTopOffset - songList.getPaddingTop());
	}
	
	@Override
	public final void refreshState() {		
		if (adapter != null) {
    		adapter.startLoadingArt();	
    	}
		
		if (albumLoadTask != null) {
			albumLoadTask.cancel(false);			
		}
		albumLoadTask = new AlbumArtworkTask(this).executeOnExecutor(BPUtils.backgroundExecutor, new Void[]{null});
		
		super.refreshState();
	}
	
	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			finish();
		} else if (v == playButton2) {
			BPUtils.openNowPlayingIfNeeded(this);
			LibraryQueries.playAlbum(this, album);
			finish();
		} else if (v == queueButton) {
			LibraryQueries.queueAlbum(this, album);
			Crouton.cancelAllCroutons();
			BPUtils.showToast(this, getString(R.string.X_Queued, album.title), 0);
			finish();
		} else if (v == artImage) {
			MediaDialogs.showAlbumDialog(this, album);
		} else if (v == moreButton) {
			onOverflowClick(moreButton);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Get Intent data
		album = (Album) getIntent().getSerializableExtra("album");
		
		// The album is assigned before base setup runs; a missing album ends the activity right
		// after that setup.
		super.onCreate(savedInstanceState);
		
		if (album == null) {
			finish();
			return;
		}

		songList = (ListView) findViewById(R.id.list_songs);
		
		artImage = (ImageView) findViewById(R.id.img_grid_art);
		artImage.setOnClickListener(this);
		artImage.setOnLongClickListener(this);
		
		// The gradient is only created when both this option and "album_show_gradient" are on, and
		// it uses the inherited defaultPrimaryColor.
		final boolean dominateUi = isDominateUi(this);
		if (dominateUi) {
			final boolean showAlbumGradient = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("album_show_gradient", true);
	        if (showAlbumGradient) {
	        	gradientView2 = findViewById(R.id.img_album_gradient);
	        	if (gradientView2 != null) {
	        		gradientView2.setBackgroundDrawable(NowPlayingFragment.createGradient(defaultPrimaryColor));
	        	}	
	        }
		}

		layoutReady = true;
		// In portrait the header is a square as wide as the screen. The list's top padding is that
		// width minus 88dp, so the first rows overlap the bottom of the art. For example, 1080px
		// at density 3 gives 1080 - 264 = 816. When 88dp exceeds the width, no overlap is used.
		if (BPUtils.isPortrait(getResources())) {
			// Header height is the screen width
			int topMargin = BPUtils.getScreenWidth(this);
			int buttonHeight = BPUtils.dpToPixelsInt(this, 88);
			if (buttonHeight > topMargin) {
				buttonHeight = 0;
			}
			songList.setPadding(0, topMargin-buttonHeight, 0, 0);
			
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) artImage.getLayoutParams();
			layoutParams.height = topMargin;
			artImage.setLayoutParams(layoutParams);
			
			if (gradientView2 != null) {
				ViewGroup.MarginLayoutParams gradientParams = (ViewGroup.MarginLayoutParams) gradientView2.getLayoutParams();
				gradientParams.height = topMargin;
				gradientView2.setLayoutParams(gradientParams);	
				// The pivot sits at the gradient's bottom edge, level with the bottom of the art.
				gradientView2.setPivotY(topMargin);
			}
		}
		
		// Set close button
		closeButton = findViewById(R.id.btn_playlistactivity_close);
		closeButton.setOnClickListener(this);
		
		moreButton = findViewById(R.id.btn_playlistactivity_more);
		moreButton.setOnClickListener(this);
		
		Typeface headerTypeface = TypefaceLoader.getHeaderTypeface(this);
				
		// Set top title
		titleView = (TextView) findViewById(R.id.tv_top_title);
		titleView.setText(album.title);
		titleView.setTypeface(headerTypeface);
		
		// In immersive mode the status bar height is treated as zero. Otherwise the buttons move
		// down by it and the title grows by it, with matching top padding so its text sits below
		// the bar.
		int topY = BPUtils.getStatusBarHeight(this);
		if (Prefs.isImmersiveMode(this)) {
			topY = 0;
		}
		
		// Correct margins and padding 
		ViewGroup.MarginLayoutParams closeParams = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
		closeParams.topMargin = topY;
		closeButton.setLayoutParams(closeParams);
		
		ViewGroup.MarginLayoutParams moreParams = (ViewGroup.MarginLayoutParams) moreButton.getLayoutParams();
		moreParams.topMargin = topY;
		moreButton.setLayoutParams(moreParams);
		
		ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
		titleParams.height = titleParams.height + topY;
		titleView.setLayoutParams(titleParams);
		// The right padding leaves 48dp free on the right side of the title.
		titleView.setPadding(titleView.getPaddingLeft(), topY, BPUtils.dpToPixelsInt(this, 48), 0);

		// Captured after the portrait padding is set. In landscape it is whatever the layout
		// gives.
		listPaddingTop = songList.getPaddingTop();
		
        // A fixed fallback background, replaced below only when a cover color is found.
        titleView.setBackgroundColor(-15461356);
        
        long albumId = album.id;
        if (!AlbumArtHelper.hasCoverFlag(albumId)) {
			FilteredBitmapDrawable artLoading = DefaultArtCache.loadAlbumSmallArt(this);
			FilteredBitmapDrawable art = AlbumArtHelper.getSmallCover(this, albumId, artLoading);
			if (art != artLoading) {
				// Tries the dark vibrant color first and the muted color if that is black. The
				// result is used only if it is neither -1 nor black.
				int color = AlbumArtHelper.computeDarkVibrantColor(albumId, art);
				if (color == Color.BLACK) {
					color = AlbumArtHelper.getMutedColor(albumId);
				}
				if (color != -1 && color != Color.BLACK) {
					titleView.setBackgroundColor(color);
					titleBackgroundColor = color;
				}
			}
        }
        
        // The title starts hidden; onScroll fades it in once the header is mostly scrolled away.
        titleView.setAlpha(0f);        
		 
		adapter = new AlbumDetailAdapter(this, album, songList, this, DialogUtils.getPrimaryColor(this));
		if (titleBackgroundColor != 0) {
			adapter.fabTintColor = titleBackgroundColor;
		}
		adapter.slimLayout = !isShowArtist(this);
		songList.setAdapter(adapter);
		songList.setOnItemClickListener(this);
		songList.setOnItemLongClickListener(this);
		songList.setOnScrollListener(this);
		
		// Without the cover flag the artwork is loaded in the background. Otherwise the default
		// grid art is shown at once.
		if (!AlbumArtHelper.hasCoverFlag(albumId)) {
			albumLoadTask = new AlbumArtworkTask(this).executeOnExecutor(BPUtils.backgroundExecutor, new Void[]{null});	
		} else {
			FilteredBitmapDrawable artLoading = DefaultArtCache.loadAlbumGridArt(this, false);
			artImage.setImageDrawable(artLoading);
		}
		        
        Typeface typeface = TypefaceLoader.getRegularTypeface(this);
        playButton2 = (TextView) findViewById(R.id.tv_browsealbum_play);
        playButton2.setTypeface(typeface);
        playButton2.setOnClickListener(this);
        playButton2.setOnLongClickListener(this);
        queueButton = (TextView) findViewById(R.id.tv_browsealbum_queue);
        queueButton.setTypeface(typeface);
        queueButton.setOnClickListener(this);
        
        final View buttons = findViewById(R.id.layout_buttons);
		if (buttons != null) {
			// The play/queue bar is hidden unless its option is on, and that option defaults to
			// false.
			if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("album_show_play_queue", false)) {
				buttons.setVisibility(View.GONE);
			}
			
			if (dominateUi) {
				// The bar color is derived from the primary color, and the text uses a contrasting
				// color chosen for this album.
				buttons.setBackgroundColor(AccentColorUtils.subtractColors(defaultPrimaryColor, -16250872));

				int textColor = AlbumArtHelper.getContrastingColor(defaultPrimaryColor, album.id);
				playButton2.setTextColor(textColor);
				queueButton.setTextColor(textColor);
			} else {
				buttons.setBackgroundColor(DialogUtils.getBarBackgroundColor(this));	
			}
		}
	}

	@Override
	public final void onDestroy() {
		if (albumLoadTask != null) {
			albumLoadTask.cancel(false);			
		}
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int indexPlusHeaders,
			long arg3) {
		
		if (actionMode != null) {
			if (indexPlusHeaders == 0) {
				return;
			}
			
		    SparseBooleanArray checkedItems = adapter.getSelectedPositions();
			if (checkedItems != null) {				
				boolean wasChecked = checkedItems.get(indexPlusHeaders);
				boolean isChecked = !wasChecked;
				if (wasChecked) {
					checkedItems.delete(indexPlusHeaders);
				} else {
					checkedItems.put(indexPlusHeaders, isChecked);
				}
				songList.setItemChecked(indexPlusHeaders, isChecked);
				adapter.notifyDataSetChanged();
			}
			
			if (actionMode != null) {
				actionMode.setTitle(getString(R.string.X_selected, String.valueOf(songList.getCheckedItemCount())));	
			}
			
		} else {
			LibraryHelper.handleClick(this, adapter, indexPlusHeaders, 1);
		}
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int indexPlusHeaders,
			long arg3) {
		// Row 0 after header views are removed is not consumed. Any other row opens the track
		// dialog for that adapter item.
		int index = indexPlusHeaders - songList.getHeaderViewsCount();
		
		if (index == 0) {
			// Header, not used
			return false;
		}

		Track track = adapter.getItem(index);
		MediaDialogs.showTrackDialog(track, this, null);	
		return true;
	}

	@Override
	public final boolean onLongClick(View v) {
		// A long press on the art opens the album art settings; other views are not consumed.
		if (v == artImage) {
			ActivityLauncher.launchAlbumArtSettings(this, album);
			return true;
		}
		return false;
	}
	
	@Override
	public void onMultiSelectAll() {
		List<Track> tracks = adapter.songs;
		if (!BPUtils.isCollectionEmpty(tracks)) {
			SparseBooleanArray checked = adapter.getSelectedPositions();
			if (checked != null) {
				for (int i = 1; i < tracks.size(); i++) {
					Track track = tracks.get(i);
					if (track.id != Track.SHUFFLE_ALL.id) {
						checked.put(i, true);
						songList.setItemChecked(i, true);
					}	
				}
			}
			adapter.notifyDataSetChanged();
			if (actionMode != null) {
				actionMode.setTitle(getString(R.string.X_selected, String.valueOf(songList.getCheckedItemCount())));				
			}
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onOverflowClick(View view) {
		// The more button builds a popup with a theming submenu of checkable toggles
		// (AlbumMenuListener codes 3 to 7), a sort submenu, and actions with codes 8, 0, 1 and 2.
		// Any other view plays all tracks and closes the activity if playback started, ignoring an
		// IllegalStateException from finish.
		if (view == moreButton) {
			SortOption[] sortOptions;
			// Custom album sort offers twelve options, including play counts; the other mode
			// offers ten.
			if (LibraryDatabase.isCustomAlbumSort(this)) {
				sortOptions = new SortOption[] {
						LibraryQueries.sortAlbumTrackNumber,
						LibraryQueries.sortSongTitleAsc,
						LibraryQueries.sortSongTitleDesc,
						LibraryQueries.SORT_DATE_ADDED_DESC,
						LibraryQueries.sortArtistAlbumAscending,
						LibraryQueries.sortArtistAlbumDescending,
						LibraryQueries.SORT_DURATION_ASC,
						LibraryQueries.SORT_FILEPATH_ASC,
						LibraryQueries.sortYearAscending,
						LibraryQueries.sortYearDescending,
						LibraryQueries.SORT_MOST_PLAYED_ALL_TIME,
						LibraryQueries.sortMostPlayedMonth
						};
			} else {
				sortOptions = new SortOption[] {
						LibraryQueries.sortTrackNumber,
						LibraryQueries.sortTitleAsc,
						LibraryQueries.sortTitleDesc,
						LibraryQueries.sortDateAddedDesc,
						LibraryQueries.sortArtistAsc2,
						LibraryQueries.sortArtistDesc,
						LibraryQueries.sortDurationAsc,
						LibraryQueries.sortByFilePath,
						LibraryQueries.SORT_YEAR_ASC,
						LibraryQueries.sortYearDesc
						};
			}
		
			PopupMenu popup = new PopupMenu(this, view);
			Menu menu = popup.getMenu();
			
			Menu themingMenu = menu.addSubMenu(R.string.pref_theming_category);
			
			final boolean dominateUi = isDominateUi(this);
			MenuItem dominateUiItem = themingMenu.add(R.string.dominate_ui)
			.setOnMenuItemClickListener(new AlbumMenuListener(this, 3));
			
			dominateUiItem.setCheckable(true);
			dominateUiItem.setChecked(dominateUi);
			
			MenuItem showTransportControls = themingMenu.add(R.string.show_play_and_queue_buttons)
			 .setOnMenuItemClickListener(new AlbumMenuListener(this, 4));
			
			showTransportControls.setCheckable(true);
			showTransportControls.setChecked(PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("album_show_play_queue", false));
			
			MenuItem showArtistOfTrack = themingMenu.add(R.string.show_artist_of_tracks)
			.setOnMenuItemClickListener(new AlbumMenuListener(this, 5));
			showArtistOfTrack.setCheckable(true);
			showArtistOfTrack.setChecked(isShowArtist(this));
			
			MenuItem showRealTrackNumber = themingMenu.add(R.string.show_real_track_number)
					.setOnMenuItemClickListener(new AlbumMenuListener(this, 6));
			showRealTrackNumber.setCheckable(true);
			showRealTrackNumber.setChecked(PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("show_real_albumtracknumber", false));
			
			MenuItem showShuffleButton = themingMenu.add(R.string.show_shuffle_button)
			.setOnMenuItemClickListener(new AlbumMenuListener(this, 7));
			showShuffleButton.setCheckable(true);
			showShuffleButton.setChecked(PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("album_show_shuffle", true));
			
			// Each mode reads its own stored order with its own default. A sort item is checked
			// when its value equals this string exactly.
			String currentSortOrder = LibraryDatabase.isCustomAlbumSort(this) ? 
					LibraryQueries.getTrackSortOrder(this, "Album_Custom", "disc, track, data")
					: LibraryQueries.getTrackSortOrder(this, "Album", "track");
		
			Menu m = menu.addSubMenu(R.string.sort_tracks);
			// Item ids and order start at 1 in group 1. setGroupCheckable with exclusive true
			// makes the group behave as a single choice.
			int itemId = 1;
			for (SortOption option : sortOptions) {							
				MenuItem item = m.add(1, itemId, itemId, option.label);
				item.setCheckable(true);
				item.setChecked(currentSortOrder.equals(option.value));
				item.setOnMenuItemClickListener(new MenuActionListener(this, option, 0));
				itemId++;
			}
			
			m.setGroupCheckable(1, true, true);
			menu.add(R.string.Album_Cover_manually_set).setOnMenuItemClickListener(new AlbumMenuListener(this, 8));
			menu.add(R.string.Add_to_Playlist).setOnMenuItemClickListener(new AlbumMenuListener(this, 0));
			menu.add(R.string.Edit).setOnMenuItemClickListener(new AlbumMenuListener(this, 1));
			
			menu.add(R.string.multi_select).setOnMenuItemClickListener(new AlbumMenuListener(this, 2));
			
			popup.show();
		} else {
			if (LibraryHelper.playAllTracks(this, adapter, true)) {
				try {
					finish();
				} catch (IllegalStateException e) {
				}
			}	
		}
	}

	@Override
	public void onPause() {
		// Unbinding here pairs with the bind in onResume, so the controller is bound only while
		// the activity is in the foreground.
		PlaybackController.instance.unbind(this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		PlaybackController.instance.bind(this);
		// Redraws the rows on return, since playback state may have changed while paused.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The quotient goes from 0, with the header at rest, to 1, with the header scrolled away.
		// For example, with padding 816 and a first row top of 100, it is 716/816 ≈ 0.88, which
		// gives a title alpha of (0.88 - 0.7)/0.3 ≈ 0.59. A top of 0 or less, or a later first
		// row, gives 1.
		float scrollQuotient;
		if (firstVisibleItem == 0) {	    	
			View firstChild = view.getChildAt(0);
	    	if (firstChild == null) {
	    		scrollQuotient = 0;
	    	} else {
	    		final int top = firstChild.getTop();
	    		
	    		if (top > 0) {
	    			scrollQuotient = (listPaddingTop - top) / (float) listPaddingTop;
	        	} else {
	        		scrollQuotient = 1f;
	        	}
	    	}
	    } else {
	    	scrollQuotient = 1f;
	    }
		
		if (scrollQuotient < SCROLL_MIN_ALPHA_LEVEL) {
			// below scroll range, make title alpha 0
			titleView.setAlpha(0f);
		} else if (scrollQuotient == 1f) {
			// outside of scroll range, make title alpha 1
			titleView.setAlpha(1f);
		} else {
			// within scroll range, inject alpha
			titleView.setAlpha((scrollQuotient - SCROLL_MIN_ALPHA_LEVEL) / AlphaScrollRange);
		}
		 
        // The gradient moves up a full padding height over the scroll, while the art moves a third
        // of that. At a quotient of 0.5 with padding 816, that is -408 and -136.
        if (gradientView2 != null) {        	       
            gradientView2.setTranslationY(-listPaddingTop * scrollQuotient);
        }
        float parallaxFactor = listPaddingTop / PARALLAX_FACTOR;

        float artTransY = -parallaxFactor * scrollQuotient;
        artImage.setTranslationY(artTransY);
        
        // Only on Android 8.0 and newer, a partly scrolled title moves up by at most a sixth of
        // the art's shift. For example, 272/6 ≈ 45 at quotient 0, shrinking to 0 at quotient 1.
        if (BPUtils.sdkAtLeast26) {
		    // Set title view position
		    if (scrollQuotient == 1) {
		    	// Fully visible, no translation
		    	titleView.setTranslationY(0);
		    } else {
				float titleTranslation = parallaxFactor / 6f;
				titleView.setTranslationY(-titleTranslation * (1f - scrollQuotient));
		    }
		}
	}
	
	/**
	 * Left empty; all scroll effects are handled in onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
