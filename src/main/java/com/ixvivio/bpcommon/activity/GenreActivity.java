/*
 * Shows one genre, or a YearGroup, received as the serializable "Genre" intent extra, split across
 * three ViewPager pages that each hold a GenreSectionFragment. Each fragment reads its page type
 * and the genre from its arguments, loads its list with a GenreLoadTask, and routes taps and long
 * presses by the kind of adapter it ends up with. The activity keeps the tab dividers, the pager
 * page and the persisted page index in step through updateTabIndicator. The page index and an
 * expanded flag are read from default preferences in onCreate and written back in onDestroy. A tab
 * bar above the pager can slide in or out while the pager's top margin follows it.
 */
package com.ixvivio.bpcommon.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.ui2.OnOverflowClickListener;

import app.tree.ItemClickListener;

import app.ui4.BaseSlidingActivity;
import app.ui4.MenuActionListener;
import app.ui4.GenrePageChangeListener;
import app.ui4.TopMarginUpdateListener;
import app.ui4.FragmentListAdapter;

import app.adapter.ArtistAdapter;
import app.adapter.TrackListAdapter;
import app.adapter.SongListAdapter;

import app.callbacks.BandListener;

import app.library.ActivityLauncher;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.PlaybackController;
import app.library.TypefaceLoader;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;

import app.sort.SortOption;

import app.media.Album;
import app.media.Artist;
import app.media.Genre;
import app.media.YearGroup;

import app.data.LibraryDatabase;

/**
 * Handles the header buttons and tabs as a click listener and offers a sort menu through the
 * overflow callback.
 */
@SuppressLint("NewApi")
public class GenreActivity extends BaseSlidingActivity implements OnOverflowClickListener, View.OnClickListener{
	   
	public static final int DEFAULT_PAGE = 0;
	    
	public View buttonsLayout;
	public ImageButton backButton;
	public ImageView moreButton;
	public TextView albumsTab;
	public TextView artistsTab;
	public TextView tracksTab;
	public TextView titleText2;
	public ViewPager viewPager;
	public View tracksDivider;
	public View artistsDivider;
	public View albumsDivider;
	public Genre genre;
	
	/**
	 * Round-trips through the "genre_expanded" preference between onCreate and onDestroy.
	 */
	public boolean genreExpanded = true;
	/**
	 * Page index 0..2 (tracks, albums, artists); set by updateTabIndicator and saved as
	 * "genre_position".
	 */
	public int currentPage;
	    
	@Override
	public final int getLayoutResId() {
		return R.layout.activity_genre_np;
	}

	@Override
	public final boolean canUpdateNowPlaying() {
		return true;
	}
	
	/**
	 * The bar is 48 dp tall. Visible means bar translation 0 with a 48 dp pager top margin; hidden
	 * means translation -48 dp with margin 0. Example at density 2: hiding animates the margin
	 * from 96 px to 0 and the bar to -96 px, both over 250 ms with deceleration.
	 */
	public final void setHeaderVisible(boolean visible, boolean animate){	
		int topMargin = BPUtils.dpToPixelsInt(this, 48);
		
		if(animate){
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
			int lastVal = lParams.topMargin;
			
			ValueAnimator va;
			
			if(!visible){
				va = ValueAnimator.ofInt(lastVal, 0);				
			}
			else{
				va = ValueAnimator.ofInt(lastVal, topMargin);
			}

			// A bar that was not visible is first placed fully above its slot, so sliding in
			// starts off screen.
			if(buttonsLayout.getVisibility() != View.VISIBLE){
				buttonsLayout.setVisibility(View.VISIBLE);
				buttonsLayout.setTranslationY(-topMargin);
			}
			
			// The margin animator drives the pager's RelativeLayout params through this listener,
			// which receives those params.
			va.addUpdateListener(new TopMarginUpdateListener(this,
					lParams));
			
			float toVal = visible ? 0f : -topMargin;
			
			buttonsLayout.animate().translationY(toVal)
					.setInterpolator(new DecelerateInterpolator())
					.setDuration(250).start();
			
			va.setDuration(250);
			va.setInterpolator(new DecelerateInterpolator());
			va.start();
		}
		else{
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
			
			if(buttonsLayout.getVisibility() != View.VISIBLE){
				buttonsLayout.setVisibility(View.VISIBLE);
			}
			
			// As in the animated branch, visible gives translation 0 and a 48 dp margin.
			if(!visible){
				buttonsLayout.setTranslationY(-topMargin);
				lParams.topMargin = 0;
			}
			else{
				buttonsLayout.setTranslationY(0f);
				lParams.topMargin = topMargin;
			}
			// Reassigning the params and requesting layout makes the changed margin take effect
			// immediately.
			viewPager.setLayoutParams(lParams);
			viewPager.requestLayout();
		}
	}

	/**
	 * Exactly one divider fades to opaque over 200 ms: 0 lights tracks, 1 albums, 2 artists; any
	 * other value hides all three.
	 */
	public final void updateTabIndicator(int position) {
		currentPage = position;
		
		albumsDivider.animate().alpha(
				position == 1 ? 1.0f : 0.0f).setDuration(200).start();
		tracksDivider.animate().alpha(
				position == 0 ? 1.0f : 0.0f).setDuration(200).start();
		artistsDivider.animate().alpha(
				position == 2 ? 1.0f : 0.0f).setDuration(200).start();
	}
	
	    
	@Override
	public final void refreshState() {
		// Reapplies the title and the current page, then refreshes every page's adapter. A failed
		// cast or a missing pager adapter is caught and reported instead of crashing the refresh.
		if(titleText2 != null){
			if(genre != null){
				titleText2.setText(genre.title);
			}
		}
		updateTabIndicator(currentPage);
		viewPager.setCurrentItem(currentPage);
		
		try{
			FragmentListAdapter adapter = (FragmentListAdapter) viewPager.getAdapter();
			for(Object f : adapter.fragments){
				GenreSectionFragment gFragment = (GenreSectionFragment) f;
				
				if(gFragment.adapter != null){
					gFragment.adapter.notifyDataSetChanged();
				}
			}
		} catch(Throwable t){
			BPUtils.reportError(t);
		}
		
		super.refreshState();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// No enter animation; the closing screen leaves with the slide-right exit animation.
		overridePendingTransition(0, R.anim.text_slide_right2);
	}	

	

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
			overridePendingTransition(0, R.anim.text_slide_right2);
			return;
		}
		else if (v == moreButton) {
			MediaDialogs.showGenreDialog(genre, this);
			return;
		}
		else if (v == albumsTab) {
			// The indicator is updated before switching pages so the divider matches the page
			// being shown.
			updateTabIndicator(1);
			viewPager.setCurrentItem(1);
			return;
		}
		else if (v == artistsTab) {
			updateTabIndicator(2);
			viewPager.setCurrentItem(2);
			return;
		}
		else if (v == tracksTab) {
			updateTabIndicator(0);
			viewPager.setCurrentItem(0);
			return;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		Intent intent = getIntent();
		genre = (Genre) intent.getSerializableExtra("Genre");			
		// Without a genre the activity toasts and finishes before building views; onDestroy still
		// saves currentPage, which is still 0 then.
		if(genre == null){ 
			Toast.makeText(this, R.string.Genre_not_found, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		genreExpanded = prefs.getBoolean("genre_expanded", true);
		// Reopens the page last shown, defaulting to DEFAULT_PAGE (0, tracks).
		currentPage = prefs.getInt("genre_position", DEFAULT_PAGE);
		
		buttonsLayout = findViewById(R.id.layout_buttons);
		ViewCompat.setElevation(buttonsLayout, BPUtils.dpToPixelsInt(this, 8));
		
		
		albumsDivider = findViewById(R.id.img_divider_albums);
		artistsDivider = findViewById(R.id.img_divider_artists);
		tracksDivider = findViewById(R.id.img_divider_tracks);
		
		View btnPlaylistActivityAdd = findViewById(R.id.btn_playlistactivity_add);
		
		artistsTab = (TextView) findViewById(R.id.tv_genre_artists);
		tracksTab = (TextView) findViewById(R.id.tv_genre_tracks);
		albumsTab = (TextView) findViewById(R.id.tv_genre_albums);
		
		titleText2 = (TextView) findViewById(R.id.tv_album_title);
				
		applyTextColors(albumsTab);
		applyTextColors(artistsTab);
		applyTextColors(tracksTab);
		applyTextColors(titleText2);
		
		btnPlaylistActivityAdd.setVisibility(View.GONE);		
		
		Typeface rTypeface = TypefaceLoader.getRegularTypeface(this);
		Typeface bTypeface = TypefaceLoader.getBoldTypeface(this);
		
		artistsTab.setTypeface(rTypeface);
		tracksTab.setTypeface(rTypeface);
		albumsTab.setTypeface(rTypeface);
		
		albumsTab.setOnClickListener(this);
		artistsTab.setOnClickListener(this);
		tracksTab.setOnClickListener(this);
		
		btnPlaylistActivityAdd.setOnClickListener(new ItemClickListener(this, 10));
		
		titleText2.setTypeface(TypefaceLoader.getHeaderTypeface(this));
		titleText2.setText(genre.title);
		
		buttonsLayout.setBackgroundColor(defaultSecondaryColor);
		
		moreButton = (ImageView) findViewById(R.id.btn_playlistactivity_more);
		moreButton.setOnClickListener(this);
		
		backButton = (ImageButton) findViewById(R.id.btn_playlistactivity_close);
        backButton.setOnClickListener(this);
		
		// Dark theme swaps the back and more icons for the black variants.
		if (darkTheme){
			backButton.setImageResource(R.drawable.ic_back_black);
			moreButton.setImageResource(R.drawable.ic_more_black);
		}
		
		// Pages: 0 tracks, 1 albums, 2 artists
		FragmentListAdapter fpAdapter = new FragmentListAdapter(getSupportFragmentManager());
		ArrayList<Fragment> frags = new ArrayList<Fragment>();
		frags.add(GenreSectionFragment.newInstance(0, genre));
		frags.add(GenreSectionFragment.newInstance(1, genre));
		frags.add(GenreSectionFragment.newInstance(2, genre));

		fpAdapter.fragments = frags;
		try {
			// An IllegalStateException here is swallowed so setup can continue; the adapter is
			// attached to the pager just below.
			fpAdapter.notifyDataSetChanged();
		} catch (IllegalStateException e) {
			// ignored
		}

		viewPager = (ViewPager) findViewById(R.id.main_viewpager);
		viewPager.setAdapter(fpAdapter);
		// Restores the saved page and its divider before page-change callbacks are attached.
		updateTabIndicator(currentPage);
		viewPager.setCurrentItem(currentPage);

		viewPager.addOnPageChangeListener(new GenrePageChangeListener(this));
		ActivityLauncher.applyScrollEffect(viewPager, this);
		
		setResult(RESULT_CANCELED);		
		
		// Shows the bar at once, without animation: translation 0 and a 48 dp pager margin.
		setHeaderVisible(true, false);
		
	}

	@Override
	public final void onDestroy() {
		genre=null;
		
		// apply() saves the page and flag asynchronously; the next onCreate reads these keys.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt("genre_position", currentPage)
				.putBoolean("genre_expanded", genreExpanded).apply();
		super.onDestroy();
	}

	@Override
	public void onOverflowClick(View v) {		
		// Custom genre mode offers track sort options, otherwise album options. The stored order
		// is looked up under "Year" for a YearGroup, "Genre_Custom" in custom mode, else "Genre",
		// each with its own default. An item is checked when its option.b equals that stored
		// order.
		SortOption[] options;
		if(LibraryDatabase.isCustomGenreMode(this)){
			options = LibraryQueries.getTrackSortOptions();
		}
		else{
			options = LibraryQueries.getAlbumSortOptions();
		}
		PopupMenu popupMenu = new PopupMenu(this, v);
		Menu menu = popupMenu.getMenu();

		String selected;
		
		if (this.genre instanceof YearGroup) {
			selected = LibraryQueries.getTrackSortOrder(this, "Year", "album_key ASC, disc , track");
		}
		else if(LibraryDatabase.isCustomGenreMode(this)){
			selected = LibraryQueries.getTrackSortOrder(this, "Genre_Custom", "album_key ASC, disc , track");
		}
		else{
			selected = LibraryQueries.getTrackSortOrder(this, "Genre", "album_key ASC, track");
		}

		for(SortOption option : options){
			MenuItem menuItem = menu.add(option.a);
			menuItem.setCheckable(true);
			menuItem.setChecked(option.b.equals(selected));
			
			menuItem.setOnMenuItemClickListener(new MenuActionListener(this, option, 3));
		}
		
		popupMenu.show();
	}

	@Override
	public void onPause() {
		// Registering in onResume and unregistering in onPause limits playback callbacks to the
		// time the activity is in the foreground.
		PlaybackController.instance.unregister(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		PlaybackController.instance.register(this);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	/**
	 * One pager page: page type 0 lists tracks, 1 albums and 2 artists, as loaded by GenreLoadTask
	 * into the adapter field.
	 */
	public static class GenreSectionFragment extends Fragment implements BandListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OnOverflowClickListener {

		public Genre genre;
		public ListView listView;
		public ProgressBar loadingProgress;
		public View headerView;
		public BaseAdapter adapter;		

		public GenreLoadTask loadTask;
		public int type;
		public int spare1, spare2;

		public GenreSectionFragment() {

		}

		/**
		 * Type and genre travel in the fragment arguments under "type" and "genre", which
		 * onActivityCreated reads back; arguments are restored by the framework when the fragment
		 * is recreated.
		 */
		public static GenreSectionFragment newInstance(int type, Genre genre) {
			Bundle args = new Bundle();
			GenreSectionFragment f = new GenreSectionFragment();
			args.putInt("type", type);
			args.putSerializable("genre", genre);
			
			f.setArguments(args);
			return f;
		}

		/**
		 * Cancels any earlier task and clears its fragment field before starting a new one. The
		 * tracks page hides the progress bar; the other pages show it. The application context is
		 * taken from getActivity(), so this must run while the fragment is attached.
		 */
		public final void reloadContent() {
			if (loadTask != null) {
				loadTask.cancel(false);
				loadTask.fragment = null;
			}

			GenreLoadTask task = new GenreLoadTask();
			task.loadType = type;
			task.fragment = this;
			task.genre = genre;
			task.context = getActivity().getApplicationContext();
			
			if(loadingProgress != null){
				if(type == 0){
					loadingProgress.setVisibility(View.GONE);
				}
				else{
					loadingProgress.setVisibility(View.VISIBLE);
				}
			}
			
			loadTask = task;
			task.execute((Void) null);
		}

		@Override
		public final void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			View rootView = getView();

			listView = (ListView) rootView.findViewById(R.id.list_albums);
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
			listView.setSmoothScrollbarEnabled(true);

			type = 0;
			if (getArguments() != null) {
				type = getArguments().getInt("type", 0);
			}
			
			// The tracks page gets a header row when "genre_tracks_show_duration" is true (default
			// true); the header shifts list positions, which the click handlers undo.
			if(type == 0){
				if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("genre_tracks_show_duration", true)){
					headerView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_header_artistsongs, null);
					listView.addHeaderView(headerView);
				}
			}

			// Missing arguments close the whole activity; type has already fallen back to 0.
			if (getArguments() == null) {
				getActivity().finish();
				return;
			}

			loadingProgress = (ProgressBar) rootView
					.findViewById(R.id.progress_albumloading);

			genre = (Genre) getArguments().getSerializable("genre");
			
			// Runs last because the task and the progress toggle need genre, type and
			// loadingProgress set above.
			reloadContent();
		}

		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_albums, container, false);
			return rootView;
		}

		@Override
		public final void onDestroy() {
			// Cancelling and detaching the task keeps it from holding a reference to a destroyed
			// fragment.
			if (loadTask != null) {
				loadTask.cancel(false);
				loadTask.fragment = null;
			}
			super.onDestroy();
		}

		
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Turns list positions into adapter positions: with the header, raw 0 becomes -1 (the
			// header, ignored) and raw 3 becomes 2; without it the count is 0 and positions are
			// unchanged.
			position = position - listView.getHeaderViewsCount();
			if(position == -1){
				return;
			}
			if (adapter instanceof TrackListAdapter) {
				TrackListAdapter tAdapter = (TrackListAdapter) adapter;
				
				// Adapter row 0 of the track list plays all tracks and closes the activity when
				// playAllTracks returns true; other rows go to handleClick with mode 1.
				if(position == 0){
					if(LibraryHelper.playAllTracks(getActivity(), tAdapter, true)){
						getActivity().finish();
					}
				}
				else{
					LibraryHelper.handleClick(getActivity(), tAdapter, position, 1);
				}
			}
			else if (adapter instanceof SongListAdapter) {
				SongListAdapter sAdapter = (SongListAdapter) adapter;
				Album album = sAdapter.getItem(position);

				ActivityLauncher.showAlbumDetails(getActivity(), album);
			}
			else if(adapter instanceof ArtistAdapter){
				ArtistAdapter aAdapter = (ArtistAdapter) adapter;
				// Artist rows index the adapter's items array directly with the adjusted position.
				Artist artist = aAdapter.items[position];
				ActivityLauncher.showArtist(getActivity(), artist);
			}
		}

		@Override
		public final boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			position = position - listView.getHeaderViewsCount();
			if(position == -1){
				return false;
			}
			
			if (adapter instanceof TrackListAdapter) {
				TrackListAdapter tAdapter = (TrackListAdapter) adapter;
				
				// The play-all row has no dialog, so its long press is left unconsumed.
				if(position == 0){
					return false;
				}
				
				MediaDialogs.showTrackDialog(tAdapter.getItem(position), getActivity(), null);
			}
			else if(adapter instanceof SongListAdapter){
				SongListAdapter sAdapter = (SongListAdapter) adapter;
				
				Album album = sAdapter.getItem(position);
				
				MediaDialogs.showAlbumDialog(getActivity(), album);
			}
			else if(adapter instanceof ArtistAdapter){
				ArtistAdapter aAdapter = (ArtistAdapter) adapter;
				
				Artist artist = aAdapter.items[position];
				
				MediaDialogs.showArtistDialog(getActivity(), artist);
			}
			// Any other long press is consumed, even when the adapter matches none of the three
			// kinds.
			return true;
		}

		@Override
		public final void onBandChanged(int newBand) {
			switch(newBand){
        	case 1:
        		if (this.adapter != null){
        			this.adapter.notifyDataSetChanged();
        		} 
            	break;
			}
		}

		@Override
		public final void onPause() {
			// Only the tracks page registers with the playback controller; onResume refreshes its
			// list before registering again.
			if(type == 0)
				PlaybackController.instance.unregister(this);
			super.onPause();
		}

		@Override
		public final void onResume() {
			if(type == 0){
				if(adapter != null)
					adapter.notifyDataSetChanged();
				
				PlaybackController.instance.register(this);
			}
			super.onResume();
		}

		@Override
		public final void onOverflowClick(View view) {
			FragmentActivity context = getActivity();
			
			SortOption[] options;
			if(LibraryDatabase.isCustomGenreMode(context)){
				options = LibraryQueries.getTrackSortOptions();
			}
			else{
				options = LibraryQueries.getAlbumSortOptions();
			}
			PopupMenu popupMenu = new PopupMenu(context, view);
			final Menu menu = popupMenu.getMenu();

			String selected;

			if (this.genre instanceof YearGroup) {
				selected = LibraryQueries.getTrackSortOrder(context, "Year", "album_key ASC, disc , track");
			}
			else if(LibraryDatabase.isCustomGenreMode(context)){
				selected = LibraryQueries.getTrackSortOrder(context, "Genre_Custom", "album_key ASC, disc , track");
			}
			else{
				selected = LibraryQueries.getTrackSortOrder(context, "Genre", "album_key ASC, track");
			}
			
			int id = 1;
			for(SortOption option : options){
				MenuItem menuItem = menu.add(1, id, id, option.a);
				menuItem.setCheckable(true);
				menuItem.setChecked(option.b.equals(selected));
				
				menuItem.setOnMenuItemClickListener(new GenreMenuItemClickListener(this, context, option));
				id++;
			}
			menu.setGroupCheckable(1, true, true);
			popupMenu.show();
		}
	}
}
