/*
 * Runs a music library search screen in which the list view switches between two adapters: a
 * history adapter of past queries, shown with a panel of filter buttons, and a SearchAdapter that
 * receives every non-empty change of the text field. The showingResults and clearShown flags
 * record which adapter the list holds and which icon the cross button shows. onTextChanged,
 * onItemClick, showSearchOptions and hideSearchOptions keep those flags and the list in step. Taps
 * on results open, play or queue items chosen by their type code, and long taps open menus. On
 * destroy, a non-empty query that produced results is moved to the front of the stored history,
 * which lives in preferences as one string joined with ";;".
 */
package com.ixvivio.bpcommon.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.ListSettings;
import app.adapter.DividerItem;
import app.adapter.SearchAdapter;
import app.library.ActivityLauncher;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.PlaybackController;
import app.library.Prefs;
import app.library.TypefaceLoader;
import app.ui2.AccentColorUtils;
import app.ui4.BaseSlidingActivity;
import app.ui4.RecentSearchAdapter;
import app.ui4.SearchClickListener;
import app.ui4.SearchFilterClickListener;

import app.controls.Palette2;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import app.util.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.media.Album;
import app.media.ArtistItem;
import app.media.MediaItem2;
import app.media.Playlist;
import app.media.Track;

public class SearchActivity extends BaseSlidingActivity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Used by the entrance animations at the end of onCreate: the scale one for the close button
	 * and the fade one for the search field.
	 */
	public final static DecelerateInterpolator SCALE_INTERPOLATOR = new DecelerateInterpolator(1.1f);
	public final static DecelerateInterpolator FADE_INTERPOLATOR = new DecelerateInterpolator(1f);

	public Drawable clearIcon;
	public Drawable searchIcon;
	
	public EditText searchEditText;
	public ListView listView;
	public ImageView crossButton;
	/**
	 * True while the cross button shows clearIcon; onTextChanged flips it only when the text goes
	 * from empty to non-empty or back, so the icon is swapped once per transition rather than on
	 * every keystroke.
	 */
	public boolean clearShown = false; 
	
	public TextView infoText;   // Shows the search status text.
	public View emptyIcon;  // Shown when search result query returns nothing.
	/**
	 * Backs the list while showingResults is false; onCreate fills it from loadRecentSearches.
	 */
	public RecentSearchAdapter historyAdapter;
	public SearchAdapter searchAdapter;
	
	public ImageView closeButton, voiceButton;
	
	
	
	/** The view with the search options, etc */
	public LinearLayout searchOptionsView;
	/** True while the search results are showing; false while the history and the search options view are showing */
	public boolean showingResults = true;
	/**
	 * Static, so these filter values are shared by every instance for the life of the process;
	 * onCreate passes it to the SearchAdapter, and showSearchOptions reads it to dim the buttons
	 * of disabled filters.
	 */
	public static final ListSettings DEFAULT_SEARCH_OPTIONS;
	static {
		DEFAULT_SEARCH_OPTIONS = new ListSettings();
		DEFAULT_SEARCH_OPTIONS.showAlbums = true;
		DEFAULT_SEARCH_OPTIONS.showArtists = true;
		DEFAULT_SEARCH_OPTIONS.showTracks = true;
		DEFAULT_SEARCH_OPTIONS.showHeaders = true;
		DEFAULT_SEARCH_OPTIONS.showGenres = false;
		DEFAULT_SEARCH_OPTIONS.showPlaylists = false;
		DEFAULT_SEARCH_OPTIONS.showAlbumsLimit = true;
		DEFAULT_SEARCH_OPTIONS.showArtistsLimit = true;
	}
	
	@Override
	public final boolean canUpdateNowPlaying() {
		return true;
	}
	
	@Override
	public final int getLayoutResId() {
		return R.layout.activity_search_np;
	}
	
	@Override
	public final boolean handleMenuBinding() {
        return false;
	}
	
	@Override
	public final void refreshState() {
        // Redraws the current rows, sets RESULT_OK for whoever started this activity, and reruns
        // the current query; runSearch depends on the fields set in onCreate.
        if (searchAdapter!=null)
            searchAdapter.notifyDataSetChanged();
        setResult(RESULT_OK);
		runSearch();
		super.refreshState();
	}
	
	@Override
	public final void onBandChanged(int band) {
		// Only band 1 redraws the result rows; any error is reported instead of thrown, so the
		// base class handler below still runs.
		try {
			if (band == 1) {
				if (searchAdapter != null)
					searchAdapter.notifyDataSetChanged();
			}
		} catch (Throwable er) {
			BPUtils.reportError(er);
		}
		super.onBandChanged(band);
	}
	
	@Override
	public final void onPause() {
		// The fast fade exit is applied only when the activity is really closing, not when it is
		// merely covered by another screen.
		if (isFinishing()) 
			overridePendingTransition(0, R.anim.logo_fade_fast);
		// Pairs with the addListener call in onResume, so this screen hears playback events only
		// while it is in the foreground.
		PlaybackController.instance.removeListener(this);
		super.onPause();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onMusicPlayed() {
		// Hide keyboard.
		final View v = getCurrentFocus();
		// With no focused view there is no window token, so the keyboard is left as it is.
		if (v != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		
		super.onMusicPlayed();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Reruns the search with the field's current text; needs searchEditText and searchAdapter,
	 * which onCreate sets.
	 */
	public final void runSearch() {
		String searchText = searchEditText.getText().toString();
		searchAdapter.search(searchText);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Turns off the window enter animation; the close button and the search field are animated
		// in at the end of this method instead.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		
		// Starts as cancelled; refreshState switches the result to RESULT_OK.
		setResult(RESULT_CANCELED);
		
		infoText = (TextView) findViewById(R.id.tv_searchmusic_info);
		
		ArrayList<String> recentSearches = loadRecentSearches();
		RecentSearchAdapter adapter = new RecentSearchAdapter();
		// loadRecentSearches returns null when nothing is stored, so an empty list stands in for
		// the history.
		List<String> items = recentSearches == null ? Collections.<String>emptyList() : recentSearches;
		adapter.searchActivity = this;
		adapter.titleTypeface = TypefaceLoader.getRegular(this);
		adapter.footerTypeface = TypefaceLoader.getMedium(this);
		adapter.inflater = LayoutInflater.from(this);
		adapter.items = items;
		adapter.artBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_clear_white_24dp);
		// The row tint is the accent colour combined with a fixed constant through subtractColors.
		adapter.tintColor = AccentColorUtils.subtractColors(DialogUtils.getAccentColor(this), -16514044);
		historyAdapter = adapter;
		
		Typeface defaultFont = TypefaceLoader.getRegular(this);
		
		infoText.setTypeface(defaultFont);
		emptyIcon = findViewById(R.id.tv_searchmusic_emptyicon);
		
		
		searchEditText = (EditText) findViewById(R.id.tv_searchmusic_textsearch);
		applyTextColors(searchEditText);

		closeButton = (ImageView) findViewById(R.id.btn_searchmusic_close);
		closeButton.setOnClickListener(this);

		// The dark theme needs the black variants of the back, search and clear icons; the light
		// theme keeps the layout's close icon.
		if (darkTheme) {
			closeButton.setImageResource(R.drawable.ic_back_black);
			searchIcon = getResources().getDrawable(R.drawable.ic_search_black);
			clearIcon = getResources().getDrawable(R.drawable.ic_clear_black_24dp);
		} else {
			searchIcon = getResources().getDrawable(R.drawable.ic_search);
			clearIcon = getResources().getDrawable(R.drawable.ic_clear_white_24dp);
		}

		searchEditText.setTypeface(defaultFont);
		searchEditText.requestFocus();

		
		crossButton = (ImageView) findViewById(R.id.btn_search_cross);
		// The cross button starts with the search icon; onTextChanged swaps in clearIcon once text
		// is typed.
		crossButton.setImageDrawable(searchIcon);
		if (crossButton != null) {
			crossButton.setOnClickListener(new SearchClickListener(this,0));
		}
		
		listView = (ListView) findViewById(R.id.lv_searchmusic_musiclist);
		
		searchEditText.addTextChangedListener(this);
		// The adapter receives the info text, the list view and the shared default options.
		searchAdapter = new SearchAdapter(this, infoText, listView, DEFAULT_SEARCH_OPTIONS);
		
		listView.setSmoothScrollbarEnabled(true);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The voice button is wired and shown only when the voice_search preference is on, and its
		// default follows Prefs.isTablet; otherwise voiceButton stays null.
		if (settings.getBoolean("voice_search", Prefs.isTablet(this))) {
			voiceButton = (ImageView) findViewById(R.id.btn_searchmusic_voice);
			voiceButton.setBackgroundResource(R.drawable.selector_controllerbuttons);
			voiceButton.setOnClickListener(new SearchClickListener(this,1));
			voiceButton.setVisibility(View.VISIBLE);
			
			if (darkTheme) {
				voiceButton.setColorFilter(Palette2.darkIconColor);
			}
		}
		
		// The screen opens in history mode, so showingResults is false until text is typed.
		showSearchOptions();
		
		
		// Animations
		closeButton.setAlpha(0f);
		// The close button starts invisible at zero scale, and the field starts 18 dp to the right
		// and transparent; both then animate to rest over 250 and 330 ms.
		closeButton.setScaleX(0f);
		closeButton.setScaleY(0f);
		searchEditText.setTranslationX(BPUtils.dpToPixelsInt(this, 18));
		searchEditText.setAlpha(0f);

		closeButton.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(250).setInterpolator(SCALE_INTERPOLATOR).start();
		searchEditText.animate().translationX(0).alpha(1f).setDuration(330).setInterpolator(FADE_INTERPOLATOR).start();
	}
	
	public final ArrayList<String> loadRecentSearches() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The whole history is one string separated by ";;"; saveRecentSearches writes it in the
		// same form.
		String combined = settings.getString("search_recent", null);
		if (combined!=null) {
			String[] split = combined.split(";;");
			// For example, "rock;;jazz" becomes [rock, jazz, CLEAR HISTORY], the added entry
			// always being the last row; null is returned when nothing is stored or the split is
			// judged empty.
			if (!BPUtils.isArrayEmpty(split)) {
				ArrayList<String> recentSearches= new ArrayList<String>(split.length);
				Collections.addAll(recentSearches, split);
				recentSearches.add("CLEAR HISTORY");
				return recentSearches;
			}
		}
		return null;
	}

	@Override
	public final void onResume() {
		// Pairs with removeListener in onPause.
		PlaybackController.instance.addListener(this);
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onDestroy() {
		// Drops the adapter's references to this activity's views before it is destroyed.
		if (searchAdapter!=null) {
			searchAdapter.listView = null;
			searchAdapter.infoView = null;
			searchAdapter.emptyView = null; 
		}
		
		String query = searchEditText.getText().toString();
		// A query is saved only if the field is non-empty and the adapter still holds results, so
		// a search that found nothing leaves the history unchanged.
		if (query.length() > 0 && searchAdapter!=null && !searchAdapter.isEmpty()) {
			query = query.trim();
			ArrayList<String> recentSearches = loadRecentSearches();
			if (BPUtils.isCollectionEmpty(recentSearches))
				recentSearches = new ArrayList<String>();
			
			// Removes every existing copy so the query appears once, then puts it first: [jazz,
			// rock, CLEAR HISTORY] with query rock becomes [rock, jazz, CLEAR HISTORY], and the
			// last entry is dropped when saved.
			while (recentSearches.remove(query)) {
				// keep removing
			}
			recentSearches.add(0, query);

			
			saveRecentSearches(recentSearches, this);
		}
		// Clears any notification still pending from queue actions so none outlives the screen.
		Crouton.cancelAllCroutons();
		super.onDestroy();
	}
	
	/**
	 * Writes the history as one ";;"-joined string, skipping the "CLEAR HISTORY" row, so a list
	 * from loadRecentSearches can be written back unchanged; a list that BPUtils.isCollectionEmpty
	 * reports as empty stores null, which loadRecentSearches reads as no history.
	 */
	public static void saveRecentSearches(List<String> recentSearches, SearchActivity context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		if (BPUtils.isCollectionEmpty(recentSearches)) {
			settings.edit().putString("search_recent", null).apply();
		} else {
			StringBuilder builder = new StringBuilder();
			// The flag puts the separator only between items: [rock, jazz, CLEAR HISTORY] stores
			// "rock;;jazz".
			boolean first = true;
			for (int i = 0;i < recentSearches.size();i++) {
				String item = recentSearches.get(i);
				if ("CLEAR HISTORY".equals(item))
					continue;
				if (first) {
					builder.append(item);
					first = false;
				} else {
					builder.append(";;");
					builder.append(item);
				}
			}
			
			settings.edit().putString("search_recent", builder.toString()).apply();
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch(item.getItemId()) {
		case R.id.menu_search:
			// The search menu item refocuses the field and reruns the query; home closes the
			// screen; both still fall through to the base class.
			searchEditText.requestFocus();
			runSearch();
			break;
		
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// In history mode the tapped row is a past query. The old results are emptied first and
		// the list is switched back to the results adapter, so showingResults is already true when
		// setText fires onTextChanged, which then runs the search for the non-empty term.
		if (!showingResults) {
			searchAdapter.results = Collections.emptyList();
			searchAdapter.notifyDataSetChanged();
			
			hideSearchOptions();
			String term = historyAdapter.getItem(position);
			searchEditText.setText(term);
			searchEditText.selectAll();
			searchAdapter.animateResults = false;
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			final View root = getCurrentFocus();
			// The keyboard is hidden only if some view has focus.
			if (root != null)
				imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
		} else {
			// Results are dispatched on getType, and each code is cast to its item class: 3 album,
			// 2 artist, 1 track, 8 playlist, 1057 divider row, 4 header; a null item does nothing.
			MediaItem2 item = searchAdapter.getItem(position);
			if (item != null) {
				if (item.getType() == 3) {
					ActivityLauncher.openAlbum(this,(Album) item);

				} else if (item.getType() == 2) {
					ActivityLauncher.openArtist(this, (ArtistItem) item);
					
				} else if (item.getType() == 1) {
					Track song = (Track) item;
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
					// The clickAction preference picks one branch per value, with 0 as the
					// default, which plays the track; a value with no branch only vibrates.
					int clickAction = settings.getInt("clickAction", 0);
					
					BPUtils.vibrate2(this);
					if (clickAction == 0) {
						LibraryHelper.playTrack(this, song);
					} else if (clickAction == 1) {
						// Values 1 and 2 place the song next in the queue or at its end, notify
						// queue listeners, and replace any shown notification with a confirmation
						// naming the track.
						PlaybackController.instance.playNext(song);
						PlaybackController.instance.notifyQueueChanged();
						
						Crouton.cancelAllCroutons();
		    			Crouton.makeText(this, getString(R.string.Next_Track) + " " + song.title, Style.INFO).show();
						
					} else if (clickAction == 2) {
						PlaybackController.instance.addToQueue(song);
						PlaybackController.instance.notifyQueueChanged();
						
						Crouton.cancelAllCroutons();
						Crouton.makeText(this, getString(R.string.X_Queued,song.title), Style.INFO).show();
					} else {
						if (clickAction == 3) {
							// Value 3 enqueues the song only when LibraryQueries reports that it
							// is not already queued.
							if (!LibraryQueries.isQueued(this, song)) {
								LibraryQueries.enqueue(this, song);
							}
						} else if (clickAction == 5) {
							MediaDialogs.showTrackDetails(this, song);
						} else if (clickAction == 4) {
							MediaDialogs.showAddToPlaylist(this, song);
						} else if (clickAction == 6) {
							LibraryHelper.playTrackOnly(this, song);
						} else if (clickAction == 7) {
							MediaDialogs.showTrackEdit(this, song);
						} else if (clickAction == 8) {
							PlaybackController playback = PlaybackController.instance;
							// Value 8 replaces the whole queue with this single song and then
							// starts playback.
							playback.clearQueue();
							playback.addToQueue(song);
							
							BPUtils.vibrate2(this);
							
							playback.play();
						} else if (clickAction == 9) {
							MediaDialogs.showTrackShare(this, song);
						}
						
					}
					
				} else if (item.getType() == 8) {
					ActivityLauncher.openPlaylist(this, (Playlist) item);
				} else if (item.getType() == 1057) {
					DividerItem more = (DividerItem) item;
					SearchAdapter adapter = searchAdapter;
					final ListSettings options = adapter.settings;
					// A divider row with viewType 3 or 2 lifts the album or artist limit in the
					// adapter's settings; every divider tap then reruns the query, so the full
					// section is shown.
					if (more.viewType == 3) {
						options.showAlbumsLimit = false;
					} else if (more.viewType == 2) {
						options.showArtistsLimit = false;
					} else if (more.viewType == 7) {
						options.getClass();
					} else if (more.viewType == 8) {
						options.getClass();						
					} else if (more.viewType == 1) {
						options.getClass();						
					}
					
					searchAdapter.search(searchEditText.getText().toString());
				} else if (item.getType() == 4) {
					// Only the header whose title matches the Tracks label reacts: all current
					// track results are played, and the screen closes when playAll reports
					// success.
					if (getString(R.string.Tracks_uppercase).equals(item.title)) {
						ArrayList data = searchAdapter.getTracks();
						if (LibraryHelper.playAll(this, data, false)) {
							finish();
						}
					}
				}
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Only the close button is registered with this listener, so other views are ignored.
		if (v == closeButton) {
			finish();
		}
	}
	
	@Override
	public final boolean onItemLongClick(final AdapterView adapter, final View view, final int position,
                                   final long id) {
		// History rows have no menu, so false is returned and the long tap is not consumed; each
		// result type opens its own menu and returns true.
		if (showingResults) {
			MediaItem2 item = searchAdapter.getItem(position);
			
			if (item.getType() == 3) {
				MediaDialogs.showAlbumMenu(this, (Album) item);
				return true;
			} else if (item.getType() == 2) {
				MediaDialogs.showArtistMenu(this, (ArtistItem) item);
				return true;
			} else if (item.getType() == 1) {
				MediaDialogs.showTrackMenu((Track) item, this, null);
				return true;
			} else if (item.getType() == 8) {
				MediaDialogs.showPlaylistMenu(this, (Playlist) item);
				return true;
			} else if (item.getType() == 4) {
				if (getString(R.string.Tracks_uppercase).equals(item.title)) {
					ArrayList data = searchAdapter.getTracks();
					// The Tracks header still consumes the long tap when there are no tracks, but
					// then shows no menu.
					if (!data.isEmpty()) {
						MediaDialogs.showTracksMenu(data, this, null);
					}
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		String searchString = sequence.toString();
		// When the text becomes empty, work happens only on the transition (clearShown true): the
		// screen returns to history mode, the status views are hidden, the empty query is still
		// passed to the adapter, and the search icon comes back.
		if (searchString.equals("") || searchAdapter==null) {
			if (clearShown) {
				if (showingResults) {
					showSearchOptions();
					infoText.setVisibility(View.GONE);
					emptyIcon.setVisibility(View.GONE);
				}
				
				
				if (searchAdapter!=null)
					searchAdapter.search(searchString);
				clearShown = false;
				crossButton.setImageDrawable(searchIcon);
			}
		} else {
			// When text arrives while history shows, the list switches back to results, and
			// infoText and emptyIcon are handed back to the adapter as its status views.
			if (!showingResults) {
				hideSearchOptions();
				searchAdapter.infoView = infoText;
				searchAdapter.emptyView = emptyIcon;
			}
			// Every non-empty change runs a search, while the icon is swapped only on the first
			// one.
			searchAdapter.search(searchString);
			if (!clearShown) {
				clearShown = true;
				crossButton.setImageDrawable(clearIcon); 
			}
			
		}
	}	
	
	public final TextView createOptionButton(int resource, boolean on) {
		TextView button = new TextView(this);
		button.setText(resource);
		// A disabled filter is dimmed to 0.33 alpha instead of being hidden.
		button.setAlpha(on ? 1f : 0.33f);
		button.setTextSize(14F);
		button.setGravity(Gravity.CENTER);
		button.setTypeface(TypefaceLoader.getRegular(this));
		button.setBackgroundResource(R.drawable.selector_controllerbuttons);
		button.setClickable(true);
		button.setTextColor(Color.WHITE);
		return button;
	}

	/** Shows the search history and search options like "Include songs, include playlist," etc. */
	public final void showSearchOptions() {
		// Swaps in the history adapter with a 4 dp divider; hideSearchOptions undoes both with a 2
		// dp divider.
		listView.setAdapter(historyAdapter);
		listView.setDividerHeight(BPUtils.dpToPixelsInt(this, 4));
		showingResults = false;
		
		RelativeLayout content = (RelativeLayout) findViewById(R.id.content);
		// Without the content layout, only the list changes and no panel is built.
		if (content == null)
			return;
		
		// The panel is built on the first call and is only made visible again afterwards.
		if (searchOptionsView == null) {
			searchOptionsView = new LinearLayout(this);
			searchOptionsView.setBackgroundColor(defaultPrimaryColor);
			searchOptionsView.setTranslationZ(BPUtils.dpToPixelsInt(this, 12));
			searchOptionsView.setOrientation(LinearLayout.VERTICAL);
			
			// add text view
			TextView textview = new TextView(this);
			textview.setTextSize(12f);
			textview.setTypeface(TypefaceLoader.getMedium(this));
			textview.setText("SEARCH OPTIONS");
			textview.setGravity(Gravity.CENTER);
			textview.setAlpha(0.44f);
			textview.setLetterSpacing(0.1f);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BPUtils.dpToPixelsInt(this, 24));
			searchOptionsView.addView(textview, params);
			
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			final ListSettings options = DEFAULT_SEARCH_OPTIONS;
			
			View tracks_button = createOptionButton(R.string.Tracks_uppercase, options.showTracks);
			View albums_button = createOptionButton(R.string.Albums_uppercase, options.showAlbums);
			View artists_button = createOptionButton(R.string.Artists_uppercase, options.showArtists);
			View playlists_button = createOptionButton(R.string.Playlists_uppercase, options.showPlaylists);
			
			tracks_button.setOnClickListener(new SearchFilterClickListener(this,3));
			albums_button.setOnClickListener(new SearchFilterClickListener(this,1));
			artists_button.setOnClickListener(new SearchFilterClickListener(this,2));
			playlists_button.setOnClickListener(new SearchFilterClickListener(this,0));
			 
			// Setting horizontal here overrides the vertical orientation set above, so the four
			// buttons sit side by side with equal weight.
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.addView(tracks_button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			ll.addView(albums_button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			ll.addView(artists_button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			ll.addView(playlists_button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BPUtils.dpToPixelsInt(this, 62));
			searchOptionsView.addView(ll, params);
			
			// The 86 dp height holds the 24 dp title plus the 62 dp button row, and the panel is
			// aligned to the bottom edge of the list.
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BPUtils.dpToPixelsInt(this, 86));
			rlp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.lv_searchmusic_musiclist);
			content.addView(searchOptionsView, rlp);
		} else {
			searchOptionsView.setVisibility(View.VISIBLE);
		}
	}
	
	public final void hideSearchOptions() {
		// Restores the results adapter and sets showingResults to true; the panel is hidden only
		// if it was ever built.
		listView.setAdapter(searchAdapter);
		listView.setDividerHeight(BPUtils.dpToPixelsInt(this, 2));
		showingResults = true;
		if (searchOptionsView != null) 
			searchOptionsView.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen directly, whichever mode is showing.
		finish();
	}
	
	@Override
	public final void afterTextChanged(Editable e) {}
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 422 with an OK result refreshes the screen; request 425 with an OK result
		// carries speech recognizer matches, and the first match is put into the field, selected
		// and searched.
		if (requestCode == 422 && resultCode==RESULT_OK) {
			refreshState();
		} else if (requestCode == 425 && resultCode==RESULT_OK) {
			ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches!=null && !matches.isEmpty()) {
				searchEditText.setText(matches.get(0));
				searchEditText.selectAll();
				searchAdapter.search(matches.get(0));
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
