/*
 * Builds a shortcut selection screen: the user first picks one media type (album, artist, track,
 * genre or playlist), then searches items of that type in a list. The screen has two states. In
 * the type picker, buttonsLayout is visible and the search field, list, checkboxes and type label
 * are hidden; showTypePicker and showContent switch between the two. Choosing a type rewrites the
 * flags in shortcutSettings, the ListSettings the SearchAdapter was built with, then reruns the
 * adapter search with the current text, and every text change also reruns it. The two checkbox
 * states persist in default SharedPreferences.
 */
package com.ixvivio.bpcommon.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.ListSettings;
import app.adapter.SearchAdapter;
import com.musicplayer.blackplayerfree.R;
import app.library.TypefaceLoader;
import app.tree.ItemClickHandler;
import app.prefs.PreferenceWriter;
import app.ui4.BaseSlidingActivity;

public class CreateShortcutActivity extends BaseSlidingActivity implements View.OnClickListener, TextWatcher, CompoundButton.OnCheckedChangeListener {
	/**
	 * The visibility of buttonsLayout marks whether the type picker is showing, and onBackPressed
	 * relies on it.
	 */
	public View buttonsLayout, closeButton;
	public CheckBox shuffleCheckBox, onlyPlayCheckBox;
	public SearchAdapter adapter;
	public EditText searchField;
	public TextView albumView, artistView, trackView, setTypeView, genreView, playlistView;
	public ListView songList;
	/**
	 * This same instance is handed to the SearchAdapter in onCreate, so applyMimeType edits it in
	 * place and never replaces it.
	 */
	public final ListSettings shortcutSettings = new ListSettings();
	
	@Override
	public final boolean isMinimalWidget() { return true; }
	@Override
	public final void refreshState() {}
	@Override
	public final int getLayoutResId() {
		return R.layout.activity_create_shortcut;
	}
	
	@Override
	public void onBackPressed() {
        // onCreate opens in the picker, so a first Back press leaves it, switches to the content
        // view and applies the album type, just as tapping the album option would. Only from the
        // content view does Back fall through to closing.
        if (buttonsLayout != null && buttonsLayout.getVisibility() == View.VISIBLE) {
        	showContent();
        	onClick(albumView);
        } else {
            super.onBackPressed();
        }
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each checkbox writes its own key, and these are the same keys onCreate reads to restore
		// the checked state.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if(buttonView == onlyPlayCheckBox) {
			PreferenceWriter.writeBoolean(prefs, "create_shortcut_onlyplay", isChecked);
		} else if(buttonView == shuffleCheckBox) {
			PreferenceWriter.writeBoolean(prefs, "create_shortcut_shuffle", isChecked);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The views are matched by identity. Each type view maps to its MediaStore content type,
		// and the set-type label returns to the picker.
		if(v == albumView) {
			applyMimeType(MediaStore.Audio.Albums.CONTENT_TYPE);
		} else if(v == artistView) {
			applyMimeType(MediaStore.Audio.Artists.CONTENT_TYPE);
		} else if(v== genreView) {
			applyMimeType(MediaStore.Audio.Genres.CONTENT_TYPE);
		} else if(v == playlistView) {
			applyMimeType(MediaStore.Audio.Playlists.CONTENT_TYPE);
		} else if(v == trackView) {
			applyMimeType(MediaStore.Audio.Media.CONTENT_TYPE);
		} else if(v == setTypeView) {
			showTypePicker();
		} else if(v == closeButton) {
			finish();
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else so that leaving early reports RESULT_CANCELED unless another
		// result is set later.
		setResult(Activity.RESULT_CANCELED);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		closeButton = findViewById(R.id.btn_playlistactivity_close);
		closeButton.setOnClickListener(this);
		applyBackIcon(closeButton);
		
		buttonsLayout = findViewById(R.id.layout_buttons);
		searchField = (EditText) findViewById(R.id.tv_addplaylisttracks_search);
		
		Typeface tf = TypefaceLoader.getRegularTypeface(this);
		onlyPlayCheckBox = (CheckBox) findViewById(R.id.chbx_shortcut_onlymusic);
		onlyPlayCheckBox.setTypeface(tf);
		onlyPlayCheckBox.setChecked(prefs.getBoolean("create_shortcut_onlyplay", false));
		onlyPlayCheckBox.setOnCheckedChangeListener(this);
		
		shuffleCheckBox =(CheckBox) findViewById(R.id.chbx_shortcut_shuffle);
		// The shuffle box may be missing from the layout, so every use of it checks for null,
		// while onlyPlayCheckBox is assumed present.
		if(shuffleCheckBox != null) {
			shuffleCheckBox.setTypeface(tf);
			shuffleCheckBox.setChecked(prefs.getBoolean("create_shortcut_shuffle", false));
			shuffleCheckBox.setOnCheckedChangeListener(this);
		}
		
		songList = (ListView) findViewById(R.id.list_songs);
		setTypeView = (TextView) findViewById(R.id.tv_shortcut_settype);
		// Must come after buttonsLayout, searchField, onlyPlayCheckBox, songList and setTypeView
		// are assigned, since showTypePicker touches them all.
		showTypePicker();
		setTypeView.setOnClickListener(this);
		TypefaceLoader.applyRegularTypeface(setTypeView, this);
		applyTextColors(setTypeView);
		
		TypefaceLoader.applyHeaderTypefaceById(R.id.tv_shortcut_header, this);
		TypefaceLoader.applyBoldTypeface((TextView) findViewById(R.id.tv_album_title), this);
		applyTextColorById(R.id.tv_album_title);
		
		searchField.setTypeface(tf);
		// Each edit triggers adapter.search. The adapter is created further down, before any user
		// typing can reach this listener.
		searchField.addTextChangedListener(this);
		
		trackView = (TextView) findViewById(R.id.tv_shortcut_track);
		trackView.setTypeface(tf);
		trackView.setOnClickListener(this);
		
		artistView = (TextView) findViewById(R.id.tv_shortcut_artist);
		artistView.setTypeface(tf);
		artistView.setOnClickListener(this);
		
		albumView = (TextView) findViewById(R.id.tv_shortcut_album);
		albumView.setTypeface(tf);
		albumView.setOnClickListener(this);
		
		playlistView = (TextView) findViewById(R.id.tv_shortcut_playlist);
		playlistView.setTypeface(tf);
		playlistView.setOnClickListener(this);
		
		genreView =(TextView) findViewById(R.id.tv_shortcut_genre);
		genreView.setTypeface(tf);
		genreView.setOnClickListener(this);
		
		((TextView)findViewById(R.id.tv_addplaylisttracks_info)).setTypeface(tf);
		
		// The adapter starts with no data; the ListSettings instance shared with this activity
		// decides which types it shows.
		adapter = new SearchAdapter(this, null, songList, shortcutSettings);
		songList.setAdapter(adapter);
		songList.setOnItemClickListener(new ItemClickHandler(this, 5));
	}
	
	/** Apply settings for a mimetype and transition to list view */
	public final void applyMimeType(String mimeType) {
		// Set on every call. A mime type matching no branch leaves the show flags unchanged but
		// still switches to the content view and searches.
		shortcutSettings.shortcutMode = true;
		if(mimeType.equals(MediaStore.Audio.Playlists.CONTENT_TYPE)) {
			shortcutSettings.typeSelected = true;
			shortcutSettings.showAlbums = false;
			shortcutSettings.showArtists = false;
			shortcutSettings.showTracks = false;
			shortcutSettings.showGenres = false;
			// Each branch turns on exactly one show flag; for example, the genres type leaves only
			// showGenres true.
			shortcutSettings.showPlaylists = true;
		} else if(mimeType.equals(MediaStore.Audio.Genres.CONTENT_TYPE)) {
			shortcutSettings.typeSelected = true;
			shortcutSettings.showAlbums = false;
			shortcutSettings.showArtists = false;
			shortcutSettings.showTracks = false;
			shortcutSettings.showGenres = true;
			shortcutSettings.showPlaylists = false;
		} else if(mimeType.equals(MediaStore.Audio.Artists.CONTENT_TYPE)) {
			shortcutSettings.typeSelected = true;
			shortcutSettings.showAlbums = false;
			shortcutSettings.showArtists = true;
			shortcutSettings.showTracks = false;
			shortcutSettings.showGenres = false;
			shortcutSettings.showPlaylists = false;
		} else if(mimeType.equals(MediaStore.Audio.Media.CONTENT_TYPE)) {
			shortcutSettings.typeSelected = true;
			shortcutSettings.showAlbums = false;
			shortcutSettings.showArtists = false;
			shortcutSettings.showTracks = true;
			shortcutSettings.showGenres = false;
			shortcutSettings.showPlaylists = false;
		} else if(mimeType.equals(MediaStore.Audio.Albums.CONTENT_TYPE)) {
			shortcutSettings.typeSelected = true;
			shortcutSettings.showAlbums = true;
			shortcutSettings.showArtists = false;
			shortcutSettings.showTracks = false;
			shortcutSettings.showGenres = false;
			shortcutSettings.showPlaylists = false;
		}
		showContent();
		// Searching with the text already typed refreshes the list for the newly chosen type
		// without further typing.
		adapter.search(searchField.getText().toString());
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after){}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The full current text is searched on every change, not just the edited range.
		adapter.search(s.toString());
	}
	@Override
	public final void afterTextChanged(Editable s){}

	/** Hides the type picker and shows the list views */
	public final void showContent() {
        // Each view is changed only when its visibility actually differs, so the fade plays only
        // on a real transition. The picker becomes GONE and frees its space.
        if (buttonsLayout.getVisibility() == View.VISIBLE) {
        	buttonsLayout.setVisibility(View.GONE);
        	buttonsLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.logo_fade_fast));
        }
        if(searchField.getVisibility() != View.VISIBLE) {
        	searchField.setVisibility(View.VISIBLE);
        }
        if(onlyPlayCheckBox.getVisibility() != View.VISIBLE) {
        	onlyPlayCheckBox.setVisibility(View.VISIBLE);
        }
        if(shuffleCheckBox != null && shuffleCheckBox.getVisibility() != View.VISIBLE) {
        	shuffleCheckBox.setVisibility(View.VISIBLE);
        }
        if(songList.getVisibility() != View.VISIBLE) {
        	songList.setVisibility(View.VISIBLE);
        }
        if(setTypeView.getVisibility() != View.VISIBLE) {
        	setTypeView.setVisibility(View.VISIBLE);
        }
	}
	
	/** Shows the type picker and hides the list views */
	public final void showTypePicker() {
        // Unlike showContent, the content views here become INVISIBLE, so they keep their layout
        // space while the picker floats in.
        if (buttonsLayout.getVisibility() != View.VISIBLE) {
        	buttonsLayout.setVisibility(View.VISIBLE);
        	buttonsLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.floating_start));
        }
        if(searchField.getVisibility() == View.VISIBLE) {
        	searchField.setVisibility(View.INVISIBLE);
        }
        if(songList.getVisibility() == View.VISIBLE) {
        	songList.setVisibility(View.INVISIBLE);
        }
        if(onlyPlayCheckBox.getVisibility() == View.VISIBLE) {
        	onlyPlayCheckBox.setVisibility(View.INVISIBLE);
        }
        if(shuffleCheckBox != null && shuffleCheckBox.getVisibility() == View.VISIBLE) {
        	shuffleCheckBox.setVisibility(View.INVISIBLE);
        }
        if(setTypeView.getVisibility() == View.VISIBLE) {
        	setTypeView.setVisibility(View.INVISIBLE);
        }
	}
}
