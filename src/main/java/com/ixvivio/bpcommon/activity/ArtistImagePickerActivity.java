/*
 * Searches for images of the artist passed in the "Artist" intent extra and lets the user set one
 * of them. onCreate wires the search field, the list and grid views and the buttons inherited from
 * ImagePickerBase, fills the field with the artist title and starts a search at once; with no
 * artist, the activity finishes. Tapping a result with usable variants opens a confirmation dialog
 * whose yes button is a DialogClickListener2 holding that result. The gallery button instead
 * starts a pick with request code 13, and a successful result runs a SetImageTask behind an
 * indeterminate progress dialog. The header image opens a popup offering a web search and a switch
 * between list and grid.
 */
package com.ixvivio.bpcommon.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import app.artwork.AlbumArtInfo;
import app.artwork.ArtistInfo;
import app.artwork.ArtworkUrl;
import app.ads.banner.BaseSettingOption;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import app.ui2.DialogClickListener2;
import app.ui2.DialogNoopListener;
import handlers.EditorActionListener;
import handlers.SetImageTask;
import app.library.TypefaceLoader;
import app.media.Artist;
import app.ui4.ArtistImageMenuListener;
import app.ui4.ImagePickerBase;
import app.ui4.PickerClickListener;

/** Searches for images of an artist and lets the user set one of them */
public class ArtistImagePickerActivity extends ImagePickerBase {
	/**
	 * Read from the intent in onCreate; onItemClick later uses its title in the confirmation
	 * message.
	 */
	public Artist artist;
	/**
	 * Compared by identity in onClick to tell the gallery button from the header image.
	 */
	public TextView externalArtButton;
	
	@Override
	public final int getLayoutResId() {
		return R.layout.activity_coversearch;
	}

	@Override
	public final boolean isAlbumSearch() {
		return false;
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			// 13 is the same request code that onClick uses when it opens the gallery.
			if(requestCode == 13) { 
				// The dialog and the returned intent are both handed to SetImageTask, so
				// dismissing the dialog is left to the task.
				final ProgressDialog progress = new ProgressDialog(this);
				progress.setIndeterminate(true);
				progress.setMessage(getString(R.string.setting_album_cover));
				progress.show();
				new SetImageTask(this, data, progress, 1).execute((Void)null);
			}
		}
		// super still receives every result, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View view) {
		if(view == externalArtButton) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			try {
				// Asks for a pick from external image storage; when no app can handle it, an alert
				// crouton is shown instead.
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 13);
			} catch(ActivityNotFoundException e) {
				Crouton.showText(this, "No Gallery app found", Style.ALERT);
			}
		} else if(view == headerImage) {
		    PopupMenu popup = new PopupMenu(this, view);
		    final Menu menu = popup.getMenu();
		    final MenuItem itemWebSearch = menu.add(R.string.web_search_for_image);
		    // The second item offers whichever layout is not in use now. Both items go to
		    // ArtistImageMenuListener so it can tell which one was tapped.
		    final MenuItem itemToggleGrid = menu.add(useGridLayout ? R.string.List : R.string.Grid);
		    
		    popup.setOnMenuItemClickListener(new ArtistImageMenuListener(this, itemWebSearch, itemToggleGrid));
		    popup.show();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Typeface tf = TypefaceLoader.getRegularTypeface(this);
		Typeface bold = TypefaceLoader.getBoldTypeface(this);
		
		listView = (ListView) findViewById(R.id.list_songs);
		findViewById(R.id.layout_coversearch).requestFocus();
		
		gridView = (GridView) findViewById(R.id.gridview_album);
		gridView.setOnItemClickListener(this);
		
		// The artist is passed in as an intent extra
		final Intent intent = getIntent();
		// A missing extra yields null, which makes the end of onCreate call finish().
		this.artist = (Artist) intent.getSerializableExtra("Artist");
		
		Button searchButton = (Button) findViewById(R.id.btn_activity_albumArt_search);
		searchButton.setTypeface(bold);

		// set up search field
		searchField = (EditText) findViewById(R.id.tv_activity_albumArt_search);
		searchField.setOnKeyListener(this);
		searchField.setTypeface(tf);
		searchField.setHint(R.string.Title);
		searchField.setOnEditorActionListener(new EditorActionListener(this, 1));
		
		// store the view preference for artists and search right away
		if(useDefaultSearch) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// The two literals join into the single key "image_picker_view_albums_artists". The
			// flag is cleared afterwards so this block runs only while useDefaultSearch is still
			// set.
			prefs.edit().putBoolean("image_picker_view_albums" + "_artists", true).commit();
			// This picker searches artists (ImageSearchTask mode 1), not album art.
			useDefaultSearch = false;
			final String search = searchField.getText().toString();
			// A search runs only when the field already holds text; an empty field skips it.
			if(search != null && search.length() > 0) {
				search(search);
			}
		}
		
		headerImage = (ImageView) findViewById(R.id.btn_playlistactivity_more);
		if(headerImage != null) {
			headerImage.setOnClickListener(this);
		}
		
		ImageButton closeButton = (ImageButton) findViewById(R.id.btn_playlistactivity_close);
		closeButton.setBackgroundResource(R.drawable.selector_slidingmenuitems);
		closeButton.setOnClickListener(new PickerClickListener(this, 0));
		if(darkTheme) {
			headerImage.setImageResource(R.drawable.ic_more_black);
			closeButton.setImageResource(R.drawable.ic_check_black);
		}
		
		externalArtButton = (TextView) findViewById(R.id.tv_activity_albumArt_externalart);
		externalArtButton.setOnClickListener(this);
		externalArtButton.setTypeface(bold);

		try {
			// The banner is placed relative to the button container and only in portrait. Failures
			// are reported so the rest of onCreate still runs.
			if (BPUtils.isPortrait(getResources())) {
				View actionButtonsContainer = findViewById(R.id.layout_buttons);
				BaseSettingOption.attachBannerToLayout(this, (RelativeLayout) actionButtonsContainer.getParent(), actionButtonsContainer);
			}
		} catch (Throwable e) {
			BPUtils.reportError(e);
		}
		
		searchButton.setOnClickListener(new PickerClickListener(this, 1));
		
		TextView albumHeader = (TextView) findViewById(R.id.tv_activity_albumArt_title);
		albumHeader.setTypeface(TypefaceLoader.getTitleTypeface(this));
		albumHeader.setText(R.string.artist_search_uppercase);
		applyTextColors(albumHeader);
		
		messageText = (TextView) findViewById(R.id.tv_activity_albumArt_infotext);
		messageText.setTypeface(tf);
		// The offline message is only informational; the search below is still started.
		if(!BPUtils.isNetworkAvailable(this)) {
			messageText.setText(R.string.No_internet);
		}
		
		progressBar = (ProgressBar) findViewById(R.id.progress_songlistloading);
		
		listView.setSmoothScrollbarEnabled(true);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		// selectAll lets the first keystroke replace the prefilled title. finish() only schedules
		// closing, so setButtonBackground below runs in both branches.
		if(artist != null) {
			searchField.setText(artist.title);
			searchField.selectAll();
			search(artist.title);
		} else {
			finish();
		}
		setButtonBackground(this);
	}
	
	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// Returning true consumes the long press without any other action.
		return true;
	}

	/**
	 * Hook checked by onItemClick before it acts; here no position is ever disabled.
	 */
	public boolean isItemDisabled(int position) { return false; }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(!isItemDisabled(position)) {
			// A result may be an ArtistInfo or an AlbumArtInfo, and each kind is handled by its
			// own check below.
			Object object = adapter.getItem(position);
			if(object instanceof ArtistInfo) {
				final ArtistInfo info = (ArtistInfo) object;
				// Only the first variant is considered. With an empty variants array, url is null,
				// so the toast shows and the method returns.
				final ArtworkUrl url = info.variants.length != 0 ? info.variants[0] : null;
				
				if(url != null && url.url != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.set_image_for_X, artist.title));
					// The two confirmation dialogs differ only in the first number and the result
					// object handed to the listeners.
					builder.setPositiveButton(android.R.string.yes, new DialogClickListener2(5, this, info, false));
					builder.setNegativeButton(android.R.string.cancel, new DialogNoopListener(5));
					builder.setCancelable(true);
					
					Dialog dialog = builder.create();
					try {
						// Any failure to show the dialog is ignored, and the tap then has no
						// effect.
						dialog.show();
					} catch(Throwable tooLate) {
					}
				} else {
					Toast.makeText(this, R.string.no_images_found, Toast.LENGTH_SHORT).show();
					return;
				}
				
			}
			if(object instanceof AlbumArtInfo) {
				final AlbumArtInfo albuminfo = (AlbumArtInfo) object;
				if(!albuminfo.hasVariants()) {
					// Earlier croutons are cancelled first so that only this message is on screen.
					Crouton.cancelAllCroutons();
					Crouton.showText(this, R.string.no_images_found, Style.QUICKREMOVE);
					return;
				}
				// Ask before setting the image for the artist
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.set_image_for_X, artist.title));
				builder.setPositiveButton(android.R.string.yes, new DialogClickListener2(6, this, albuminfo, false));
				builder.setNegativeButton(android.R.string.cancel, new DialogNoopListener(6));
				builder.setCancelable(true);
				
				Dialog dialog = builder.create();
				try {
					dialog.show();
				} catch(Throwable tooLate) {
				}
				return;
			}
		}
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
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only ACTION_DOWN is handled, so one press of Enter runs a single search instead of a
		// second one on key up. Returning true consumes Enter, while other keys return false and
		// reach the field as usual.
		if(event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				default:
					break;
				// Enter key
				case 66:
					if(searchField != null) {
						search(searchField.getText().toString());
					}
					return true;
			}
		}
		return false;
	}
}
