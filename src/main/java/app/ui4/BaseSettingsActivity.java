/*
 * Runs the settings screen. onCreate sets a theme from the accent index and inflates the
 * preference XML. It then looks up the preferences this class handles, removes those that don't
 * fit the library type or API level, and fills their summaries. Clicks reach onPreferenceClick,
 * which opens choosers, confirmation dialogs, file pickers, or export and import work; picker
 * results come back through onActivityResult, chosen by request code. Stored value changes reach
 * onSharedPreferenceChanged, which refreshes summaries, clears caches, updates the playback
 * controller and calls setResult for the caller. onDestroy cancels the tasks and service binding
 * that the other methods leave in fields.
 */
package app.ui4;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.ixvivio.bpcommon.ScannerService;
import com.ixvivio.bpcommon.activity.TagViewerActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.ixvivio.bpcommon.view.HeaderPreference;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import notification.NotificationHelper;
import pl.polidea.treeview.demo.ScannerFolderSelectActivity;

import app.analytics.AnalyticsTracker;
import app.callbacks.ArtImporter;
import app.cleaner.CleanRequest;
import app.util.DialogUtils;
import app.data.AlbumArtworkCache;
import app.data.CacheCleaner;
import app.data.LibraryDatabase;
import app.library.ActivityLauncher;
import app.library.AlbumArtHelper;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaScanner;
import app.library.PlaybackController;
import app.library.Prefs;
import app.library.TypefaceLoader.TypefaceEntry;
import app.library.TypefaceListAdapter;
import app.library.TypefaceLoader;
import app.scanner.MusicPlaybackService;
import app.sort.SortOption;
import app.theme.ThemeProvider;
import app.ui2.AccentColorUtils;
import app.ui2.BackgroundStyles;
import app.ui2.CircleDrawable;
import app.ui2.DefaultArtCache;
import app.ui2.DialogClickListener2;
import app.ui2.DialogNoopListener;
import app.ui2.PlaybackSetting;
import app.ui2.ShuffleStyleSetting;
import app.ui3.ChangelogWebClient;

/**
 * The class is abstract, so it runs only through a subclass. It is both the click listener for
 * most of its preferences and a shared-preference change listener. Deprecation warnings are
 * suppressed because it is built on the platform PreferenceActivity, ProgressDialog and AsyncTask
 * APIs.
 */
@SuppressWarnings("deprecation")
public abstract class BaseSettingsActivity extends PreferenceActivity
implements Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
	
	/** Keys whose changes are reported back to the calling activity **/
	public final static String[] resultKeys = new String[] { "lyrics_offset",
		"skip_navigation", "nowplaying_show_shuffle_repeat",
		"draw_status_cover", "nowplaying_prevnext_button_scale",
		"nowplaying_play_button_scale", "now_playing_rating_bar",
		"show_track_overflow", "album_pager_carousel",
		"album_horizontal_swiping", "album_24bit_color", "navbar_show_text",
		"slidingmenu_play_now", "dominate_use_gradient",
		"miniplayer_extra_padding", "miniplayer_center_text",
		"reduce_queue_width", "now_playing_empty_spacing",
		"slidingmenu_scan_music", "nowplaying_use_artist",
		"show_quick_navbar", "now_playing_show_countdown",
		"color_text_playing", "color_ui_now_playing_buttons",
		"color_ui_now_playing_text", "custom_library_betatest",
		"nowplaying_rounded_corner", "track_progressbar", "show_now_playing",
		"adaptive_main_background", "show_open_slidingmenu_button",
		"slidingmenu_logo_bottom", "slidingmenu_playlist",
		"show_np_queue_position", "enable_cast", "folder_view",
		"color_ui_seekbar", "show_clear_queue", "queue_translucent_actions",
		"enable_quick_actions", "hide_duration", "show_bookmark_page",
		"track_music", "enable_float", "enable_blacklisting",
		"chbx_showfavorites", "slidingmenu_mostplayed",
		"slidingmenu_equalizer_page", "slidingmenu_playlist_page",
		"show_next_prev_buttons", "equalizer_type", "miniplayer_big",
		"show_sleep_timer", "gapless_crossfade_row", "nowplaying_extrainfo",
		"nowplaying_as_popup", "nowplaying_extra_margin", "show_playcount",
		"color_sliding_menu", "color_actionbar", "transparent_main_actionbar",
		"color_main_actionbar", "queue_swipe_remove", "show_volume_controls",
		"color_nowplaying", "folder_view_flat", "nowplaying_gestures",
		"show_album_title", "color_main_window", "show_exit_button",
		"metadata_onlywifi", "enable_metadata", "slideUp",
		"album_pager_animate", "show_duration" };
	
	/**
	 * Keys whose summary shows the stored value. onCreate fills them, and
	 * onSharedPreferenceChanged refreshes them on change without setting a result for the caller.
	 */
	public final static String[] summaryKeys = new String[] { 
		"view_single_album", "play_pause_time", "menu_binding", "notification_favorite", "notification_text_color", "notification_background" };
	
	/**
	 * Like summaryKeys, but a change also sets RESULT_OK. onSharedPreferenceChanged tests this
	 * array before resultKeys, so a key listed here always takes this branch.
	 */
	public final static String[] summaryResultKeys = new String[] {
		"nowplaying_font_size", "lyrics_font_size", "nowplaying_rounded_corner_size",
		"navbar_num_items", "sm_show_recently_added", "zap_time", "mostplayed_number",
		"phonecall_behavior", "albumlist_type", "view_tracks_as", "album_art_scaletype",
		"gridlist_type", "text_animation", "search_button_position"
	};
	
	/**
	 * A change to any of these clears the library caches through LibraryHelper.clearCaches and
	 * sets RESULT_OK. enable_blacklisting is also in resultKeys, but this array is tested first,
	 * so it is handled here.
	 */
	public final static String[] libraryKeys = new String[] { 
			"hide_small_albums", "genre_hide_empty", "enable_blacklisting", "hide_short_tracks", "merge_albums",
			"show_all_audio", "hide_unknown_artist", "force_az_sort", "hide_small_artists" };
	
	/**
	 * onCreate shows these preferences disabled and non-persistent, with the purchase note added
	 * to their summary, so they display but never store a value.
	 */
	public final static String[] fakePreferenceKeys = new String[]{
		"settings_import", "settings_browse",
		"notification_favorite_fake", "enable_blacklisting_fake",
		"enable_cast_fake", "adaptive_main_background"
	};

	/**
	 * Keys removed from the stored settings when enable_ads or enable_ads2 changes and no promo
	 * was shown before. The removal loop skips folder_view, so that key stays.
	 */
	public final static String[] adOverrideKeys = new String[] {
		"custom_lockscreen", "notification_nougat_style",
		"category_custom_lockscreen", "slidingmenu_logo_bottom",
		"sm_show_recently_added", "view_single_album", "folder_view",
		"queue_translucent_actions", "show_album_title", "play_pause_fade",
		"nowplaying_extrainfo" };
	
	// ACTIVITY RESULTS
	private final static int REQUEST_CODE_SAVE = 25;
	/**
	 * onActivityResult tells results apart only by request code, so these two values must stay
	 * distinct from the literal codes it also checks: 423, 424, 426, 428, 430, 432 and 433.
	 */
	private final static int REQUEST_CODE_RESTORE = 26;
	
	public ProgressDialog exportDialog;
	public ProgressDialog importDialog;
	
	/**
	 * True while scannerConnection is bound. onDestroy unbinds only in that case, because
	 * unbinding a connection that was never bound throws.
	 */
	public boolean serviceBound;	
	public BoundServiceConnection scannerConnection;
		
	/**
	 * Filled by findPreference in onCreate. Each field may stay null when the XML lacks its key or
	 * the preference was removed, so onPreferenceClick compares the clicked preference against
	 * these fields by identity, and most other uses check for null first.
	 */
	public Preference sdCardPref;
	public SwitchPreference autoSelectFoldersPref;
	public Preference manualScanPref;
	public Preference clearHistoryPref;
	public Preference deleteArtistsPref;
	public Preference backgroundPref, shuffleStylePref;
	public Preference audioLibPref;
	public Preference audioDecoderPref;
	public Preference refreshModePref;
	public Preference nowPlayingStylePref, headerStylePref;
	public Preference typefacePref;
	public Preference resetLibraryPref;
	public Preference accentPref;
	public Preference albumSortPref, artistSortPref;
    public Preference previousTrackPref;
	public HeaderPreference logoPref;
	public Preference cleanerPref;
	public Preference tagViewerPref;
	public Preference changelogPref;
	public CheckBoxPreference castPref;		
	public Preference sharePref;	
	public Preference settingsExportPref;
	public Preference playlistImportPref;
	public Preference statsExportPref;
	public Preference statsImportPref;
	public Preference aboutFacebookPref;
	
	// ASYNC TASKS
	public MediaScanner mediaHolder;
	/**
	 * showScanningDialog calls beginScan on this service, so it must be set before that call.
	 */
	public ScannerService scannerService;
	/**
	 * onDestroy cancels scanTask and coverTask. scanTask also holds the album cover repair task
	 * started from onPreferenceClick.
	 */
	public AsyncTask scanTask;
	public AsyncTask coverTask;
	/**
	 * Holds the ArtistLoadTask that onActivityResult starts for request codes 430 and 433.
	 */
	public AsyncTask importTask;
	/** Async task for importing playlist files */
	public AsyncTask pathTask;
	
	public ProgressDialog scanDialog; 
	
	/**
	 * onDestroy casts its task to CacheCleaner, cancels it, and then clears both the task and the
	 * holder.
	 */
	public CleanRequest taskHolder;
	/**
	 * Set while onActivityResult handles an import and cleared in its finally block. While it is
	 * true, onSharedPreferenceChanged returns at once, so rewritten keys don't trigger summary
	 * updates, cache clears or finishes.
	 */
	public boolean importing;
	
	/**
	 * styleScreenDialog uses these for nested screen lists. onCreate sets dividerHeight to 2 dp
	 * converted to pixels.
	 */
	public int dividerHeight;
	public ColorDrawable dividerDrawable;
	
	/** Request code for granting write access to a storage folder */
	protected final static int REQUEST_PICK_MUSIC_FOLDER = 423;
	
	/**
	 * Returns without showing anything when external storage is missing or unreadable. Otherwise
	 * it builds a progress dialog with a cancel and a Minimize button, starts the scan on
	 * activity.scannerService, then makes the dialog indeterminate and shows it. If scannerService
	 * is null the call throws before the dialog appears, while scanDialog has already been
	 * replaced.
	 */
	public static void showScanningDialog(final BaseSettingsActivity activity) {		
		// Make sure storage is available
		File sdCard = Environment.getExternalStorageDirectory();
		if(sdCard == null || !sdCard.exists() || !sdCard.canRead()) {
			// abort scan (probably not possible)
			return;
		}
	
		String message = activity.getString(R.string.scanning_storage);
		activity.scanDialog = new ProgressDialog(activity);
		activity.scanDialog.setMessage(message);
		activity.scanDialog.setButton(activity.getString(android.R.string.cancel), new DialogNoopListener(9));
		activity.scanDialog.setButton2("Minimize", new DialogNoopListener(10));
		// Start scanner service
		activity.scannerService.beginScan(true, false, false);
		activity.scanDialog.setIndeterminate(true);
		activity.scanDialog.show();
	}
	
	/**
	 * Tries a market: details URI first. When no activity handles it, startActivity throws and the
	 * equivalent https details page is tried instead. If that also throws, a toast says no browser
	 * was found. A null activity does nothing.
	 */
	public static void openPlayStore(final Activity activity, final String appID) {
		if (activity != null) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=".concat(appID))));
			} catch (Exception e) {
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=".concat(appID))));
				} catch (Exception e2) {
					BPUtils.showToast(activity, "No internet browser found.", Toast.LENGTH_SHORT);
				}
			}
		}
	}
	
	/**
	 * Finds the branch by comparing the clicked preference with the fields set in onCreate, so
	 * only preferences that use this activity as their listener and match a field take a branch.
	 * The boolean returned is what the framework receives as handled. A null preference reaches
	 * the color reset branch only when every field compared before it is non-null, because an
	 * unset field also equals null.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference == clearHistoryPref) {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(R.string.clear_history_question);
			// The clearing runs in ClearDialogClickListener. It is built with 1 here, 2 for the
			// artist image deletion, and 0 for the library reset further down.
			dialog.setPositiveButton(android.R.string.ok, new ClearDialogClickListener(1, this));
			dialog.setNegativeButton(android.R.string.cancel, new DialogNoopListener(11));
			dialog.show();
			return true;
		}
		else if(preference == deleteArtistsPref) {
			 final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			 dialog.setMessage(getString(R.string.pref_artist_image_delete_confirm));
			 dialog.setTitle(R.string.Confirm);
			 dialog.setPositiveButton(android.R.string.yes, new ClearDialogClickListener(2, this));
			 dialog.setNegativeButton(android.R.string.no, new DialogNoopListener(7));
			 dialog.create().show(); 
			return false;
		}
		else if(backgroundPref != null && preference == backgroundPref){
			(new BackgroundStyles()).showChooser(this);
			return false;
		}
		else if(preference == cleanerPref) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setIcon(R.drawable.ic_action_trash);
			dialog.setCancelable(true);
			dialog.setTitle(R.string.pref_clean_images);
			dialog.setNegativeButton(android.R.string.cancel, null);

			final CheckBox checkbox = new CheckBox(this);
			checkbox.setText(R.string.imagecleaner_remove_previous);
			// The checkbox starts from the stored cleaner_remove_prev flag. DialogClickListener2
			// receives the checkbox itself, so its state at the moment Start is pressed is
			// available to the listener.
			checkbox.setChecked(PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("cleaner_remove_prev", false));
			
			dialog.setPositiveButton(R.string.Start, new DialogClickListener2(7, this, 
					checkbox, false));
			// The padded setView overload exists on AlertDialog, not on its builder, so the dialog
			// is created first. The checkbox gets 18 dp of padding on the left, top and right, and
			// none at the bottom.
			final AlertDialog alert = dialog.create();
			
			int padding = BPUtils.dpToPixelsInt(this, 18);
			alert.setView(checkbox, padding, padding, padding, 0);
			alert.show();
			
			return false;
		}
		else if(preference == previousTrackPref) {
			(new PlaybackSetting(2)).showChooser(this);
			return false;
		}
		else if(preference == sdCardPref) {
			ActivityLauncher.chooseMusicFolder(this);
			return false;
		}
		else if(preference == refreshModePref) { 
			// Starts the scanner service with the auto_start and refresh_mode extras. When
			// playback uses a foreground notification, the service is started through
			// NotificationHelper as a foreground service, and any failure is only reported.
			// Otherwise startService is used. This branch falls through to the final return false.
			Intent intent = new Intent(this, ScannerService.class);
			intent.putExtra("auto_start", true);
			intent.putExtra("refresh_mode", true);
			if (MusicPlaybackService.useForegroundNotification) {
				try {
					NotificationHelper.startForegroundService(this, intent);
				} catch (Throwable e) {
					BPUtils.reportError(e);
				}
			}
			else {
				startService(intent);
			}
		}		
		else if(preference == null) { 
			// Reset colors
			PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt("color_main_window", -15921907)
				.putInt("color_window", -15198184)
				.putInt("color_actionbar", -15856114)
				.putInt("color_text_playing", -1)
				.putInt("color_sliding_menu", DialogUtils.isLightTheme(this) ? -1842205 : -15329770)
				.commit();
			
			// Reset nowplaying colors
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// Prefs.applyLayout runs before color_nowplaying is written. The
			// nowplaying_light_theme change in onSharedPreferenceChanged uses the same order.
			Prefs.applyLayout(this);
			settings.edit()
			.putInt("color_nowplaying", -15592942)
			.commit();
			
			BPUtils.showShortToast(this, R.string.colors_reset);
			// The caller receives RESULT_OK, and finish closes settings right after the colors are
			// reset.
			setResult(Activity.RESULT_OK);
			finish();
			return false;
		}
		else if(preference == settingsExportPref) {
			
			// On API 29 and later, the user picks the target through the system create-document
			// flow. The settings are written in onActivityResult under REQUEST_CODE_SAVE, and
			// returning here skips the direct-file path below.
			if (BPUtils.sdkAtLeast29) {
				try {
					BPUtils.startCreateDocument(this, "Settings.blackplayer", REQUEST_CODE_SAVE);
				} catch (Throwable e) {
					BPUtils.showLongToast(this, R.string.settings_export_failed);
					BPUtils.reportError(e);
				}
				return true;
			}
			
			String path = null;
			// The whole export holds the ArtImporter.class lock, so it can't overlap any other
			// block that synchronizes on the same class.
			synchronized (ArtImporter.class) {
				try {
					if (BPUtils.sdkAtLeast29) {
						DocumentFile parentDoc = TagEditorFragment.findOrCreateBlackPlayerFolder(this);
						
						if(parentDoc != null) {
							boolean exported = false;
							
							// Delete old file if it exists
							DocumentFile d = parentDoc.findFile("Settings.blackplayer");
							if(d != null && d.exists() && !d.isDirectory()) {
								d.delete();
							}
							
							d = parentDoc.createFile("document/bpsettings", "Settings.blackplayer");
							if (d != null) {
								Uri uri = d.getUri();
								if (uri != null) {
									try {
										exported = ArtImporter.exportSettings(this, getContentResolver().openOutputStream(uri));
									} catch (Throwable e) {
										BPUtils.reportError(e);
									}
								}
								
								if(exported) {
									path = d.getUri().getPath();
								}
							}
						}
					}
					
					if (path == null) {
						BPUtils.createMusicDirectories();
						// Direct-file path: after the music directories are created, the file goes
						// into a named folder under the external storage root, but only when
						// storage is readable and that folder is writable.
						File sdCard = Environment.getExternalStorageDirectory();
						if(sdCard != null && sdCard.canRead()) {
							final File root = new File(sdCard.getAbsolutePath() + File.separator + "BlackPlayer");
							 
							if(root.canWrite()) {
								boolean exported = false;
								final File output = new File(root, "Settings.blackplayer");
								// An existing file is deleted first. If that fails, createNewFile
								// is never reached and path stays null, which leads to the failure
								// toast. path is set only when exportSettings reports success.
								if (!output.exists() || output.delete()) {
									 if(output.createNewFile()) {
										 try {
											 exported = ArtImporter.exportSettings(this,
													new FileOutputStream(output));
										 } catch (FileNotFoundException e) {
											BPUtils.reportError(e);
										 }
										if(exported) {
											path = output.getAbsolutePath();
										}
									 }
								 }
							}
						}
					}
				} catch (Throwable e) {
					BPUtils.reportError(e);
				}
			}
			// path doubles as the success flag. A non-null value means a file was written, and its
			// location is shown under the success message.
			if(path != null) {
				BPUtils.showToast(this, getString(R.string.settings_export_success) + "\n" + path, Toast.LENGTH_LONG);
			}
			else {
				BPUtils.showLongToast(this, R.string.settings_export_failed);
			}
		}		
		else if(preference == statsExportPref) {
			// On API 29 and later, the create-document result returns with request code 432, and
			// onActivityResult writes the statistics there.
			if (BPUtils.sdkAtLeast29) {
				try {
					BPUtils.startCreateDocument(this, ArtImporter.STATS_FILE_NAME, 432);
				} catch (Throwable e) {
					BPUtils.showLongToast(this, R.string.settings_export_failed);
					BPUtils.reportError(e);
				}
				return false;
			}
			
			try {
				final String fileName = ArtImporter.STATS_FILE_NAME;
				if (BPUtils.sdkAtLeast29) {
					DocumentFile parentDoc = TagEditorFragment.findOrCreateBlackPlayerFolder(this);
		            
					if(parentDoc != null) {						
						DocumentFile d = parentDoc.findFile(fileName);
						if(d != null && d.exists() && !d.isDirectory()) {
							d.delete();
						}
						
						d = parentDoc.createFile("document/bpstat", fileName);
						if(d != null && ArtImporter.exportStats(this, getContentResolver().openOutputStream(d.getUri()))) {
							return false;
						}
					}
				}
				
				// The fallback writes the statistics file straight into the external storage root,
				// since root here is that directory itself.
				BPUtils.createMusicDirectories();
				
				File sdCard = Environment.getExternalStorageDirectory();
				if(sdCard != null && sdCard.canRead()) {
					final File root = new File(sdCard.getAbsolutePath());
					 
					if (root.canWrite()) {
						 File output = new File(root, fileName);
						 // The chain stops at the first failure, each with its own message: an
						 // existing file that can't be deleted, a file that can't be created, and
						 // finally exportStats returning false.
						 if (output.exists() && output.isFile() && !output.delete()) {
							 BPUtils.showToast(this, "Could not delete existing settings file", Toast.LENGTH_SHORT);
						 }
						 else if(!output.createNewFile()) {
							 BPUtils.showToast(this, "Could not create new settings file", Toast.LENGTH_SHORT);
						 }
						 else if(ArtImporter.exportStats(this, new FileOutputStream(output.getAbsolutePath()))) {
							 BPUtils.showToast(this, getString(R.string.statistics_export_success, output.getAbsolutePath()),
							 Toast.LENGTH_LONG);
						 }
						 else {
							 BPUtils.showUnknownError(this);
						 }
					}
					else {
						BPUtils.showToast(this, "Error could not write to BlackPlayer folder", Toast.LENGTH_SHORT);
					}
				}
			} catch (Throwable e) {
				BPUtils.reportError(e);
			}
		}		
		else if(preference == statsImportPref) {
			// The picked document's Uri comes back with request 433, which imports it.
			ActivityLauncher.pickFile(this, 433);
			return true;
		}
		else if(preference == playlistImportPref) {
			if(BPUtils.sdkAtLeast29) {
				ActivityLauncher.pickFile(this, 424);
				return true;
			}
			ActivityLauncher.selectPlaylistFile(BaseSettingsActivity.this);
			return true;
		}
		else if(preference == sharePref) { 
			try {
				// Any failure while sharing the settings file is reported and shows a generic
				// error. onCreate removes this preference on API 29 and later, so this branch runs
				// only on older versions.
				LibraryHelper.shareFile(ArtImporter.getSettingsFile(), this);
			} catch(Throwable e) {
				BPUtils.reportError(e);
				BPUtils.showUnknownError(this);
			}
			return false;
		}
		else if(preference == shuffleStylePref) {
			(new ShuffleStyleSetting()).showChooser(this);
			// RESULT_OK is set as soon as the chooser opens, not after a choice, so the caller
			// gets it even if the user cancels.
			setResult(Activity.RESULT_OK);
			return false;
		}
		else if(preference == typefacePref) {
			// Builds a Typeface list parallel to typefaceNames, one entry per name at the same
			// index, so the adapter can draw each name in its own font. A bundled font that fails
			// to load falls back to the default typeface instead of being dropped, which would
			// shift every later index.
			ArrayList names = TypefaceLoader.typefaceNames;
			ArrayList fonts = new ArrayList(names.size());
			for (int i = 0; i < names.size(); i++) {
				String name = (String) names.get(i);
				if (name.equals("System Font")) {
					fonts.add(Typeface.DEFAULT);
				}
				else if (name.equals("Custom")) {
					fonts.add(TypefaceLoader.getCustomTypeface());
				}
				else {
					try {
						// createFromAsset throws a RuntimeException when the asset can't be read
						// or parsed. That is the case caught below.
						fonts.add(Typeface.createFromAsset(getAssets(),
								((TypefaceEntry) TypefaceLoader.typefaces.get(name)).regularFile));
					} catch (RuntimeException e) {
						fonts.add(Typeface.DEFAULT);
					}
				}
			}
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.Select_Typeface);
			dialog.setAdapter(new TypefaceListAdapter(this, names, fonts, TypefaceLoader.getMainTypefaceName(this), false),
					new DialogClickListener2(18, this, names, false));
			dialog.setNegativeButton(android.R.string.cancel, new DialogNoopListener(23));
			dialog.setCancelable(true);
			// A failure to show the dialog is ignored, and the click is still reported as handled.
			try {
				dialog.show();
			} catch (Exception e) {
			}
			return true;
		}	
		else if(preference == resetLibraryPref) {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setIcon(R.drawable.ic_action_note);
			dialog.setCancelable(true);
			dialog.setTitle(R.string.reset_audio_library);
			dialog.setMessage(R.string.reset_audio_library_summary);
			dialog.setNegativeButton(android.R.string.cancel, null);
			dialog.setPositiveButton(android.R.string.ok, new ClearDialogClickListener(0, this));	
			dialog.show(); 
			return true;
		}		
		else if(preference == changelogPref) {
			// The changelog is a bundled HTML asset shown in a WebView inside a styled dialog. If
			// creating the WebView or the dialog throws, a toast is shown instead.
			try {
	            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	            dialog.setTitle(R.string.Changelog);			    
	            WebView wv = new WebView(this);
				wv.loadUrl("file:///android_asset/Changelog.html");
				wv.setWebViewClient(new ChangelogWebClient(2));
				dialog.setView(wv);
				dialog.setNegativeButton(android.R.string.cancel, new DialogNoopListener(8));
				Dialog d = dialog.create();
				DialogUtils.applyDialogStyle(d);
				d.show();
				return true;
			} catch (Throwable e) {
				BPUtils.showToast(this, "Error showing Changelog, Web browser app might be missing.", Toast.LENGTH_SHORT);
				return true;
			}
		}
        else if(preference == albumSortPref) {
        	setResult(Activity.RESULT_OK);
        	// Sorting albums clears the album cache, and sorting artists clears the artist cache;
        	// custom and standard libraries keep separate sort keys.
        	LibraryHelper.clearAlbumCache();        	
        	if(LibraryDatabase.isCustomLibrary(this)) {
        		LibraryQueries.showSortDialog(this, null, "Album_Sorting_default_Custom", LibraryQueries.getAlbumSortOrders());        		
        	}
        	else {
        		LibraryQueries.showSortDialog(this, null, "Album_Sorting_default", LibraryQueries.getBasicAlbumSortOptions());
        	}
            return true;
        }
        else if(preference == artistSortPref) {
        	setResult(Activity.RESULT_OK);
        	LibraryHelper.clearArtistCache();
        	// The custom library offers six artist orders, including play-count orders. The
        	// standard library offers four. Each library keeps its own stored sort key.
        	if(LibraryDatabase.isCustomLibrary(this)) {
        		LibraryQueries.showSortDialog(this, null, "Artist_Sorting_default_Custom",
					new SortOption[]{
        			LibraryQueries.sortArtistAsc,
        			LibraryQueries.sortArtistKeyDesc,
        			LibraryQueries.SORT_TRACKS_COUNT_ARTIST,
					LibraryQueries.SORT_ALBUMS_COUNT_ARTIST,
					LibraryQueries.SORT_PLAYS_ALL_ARTIST,
					LibraryQueries.sortArtistMostPlayedMonth
        	   });
        	}
        	else {        		
            	LibraryQueries.showSortDialog(this, null, "Artist_Sorting_default", new SortOption[]{ 
             		   LibraryQueries.sortArtistAscending, 
             		   LibraryQueries.sortArtistDescending, 
						LibraryQueries.SORT_TRACKS_COUNT,
						LibraryQueries.sortAlbumCountDesc
               	});
        	}
            return true;
        }
        else if(preference == accentPref) {
        	AccentColorUtils.showColorPicker(this);
        	return false;
        }
        else if(preference == nowPlayingStylePref) {
        	// Maps the stored value to its display label: Bold and Regular get their own strings,
        	// and every other value gets the light label. The default is Bold when unset. onResume
        	// and onSharedPreferenceChanged repeat this mapping, so a new style value must be
        	// added in all of them.
        	String font = PreferenceManager.getDefaultSharedPreferences(this).getString("nowplaying_font_style", "Bold");
        	String style;
        	switch (font) {
        	case "Bold": {
        		style = getString(R.string.typeface_bold);
        		break;
        	}
        	case "Regular": {
        		style = getString(R.string.typeface_regular);
        		break;
        	}
        	default: {
        		style = getString(R.string.typeface_light);
        		break;
        	}
        	}
        	TypefaceLoader.showTypefacePicker(this, R.string.title_font_style, style, "nowplaying_font_style");
        	return false;
        }
        else if(preference == headerStylePref) {
        	// Same mapping as the now-playing style, here for the page_header_style key.
        	String font = PreferenceManager.getDefaultSharedPreferences(this).getString("page_header_style", "Bold");
        	String style;
        	switch (font) {
        	case "Bold": {
        		style = getString(R.string.typeface_bold);
        		break;
        	}
        	case "Regular": {
        		style = getString(R.string.typeface_regular);
        		break;
        	}
        	default: {
        		style = getString(R.string.typeface_light);
        		break;
        	}
        	}
        	TypefaceLoader.showTypefacePicker(this, R.string.pref_header_font_style, style, "page_header_style");
        	return false;
        }
        else if(preference == tagViewerPref) {
        	startActivity(new Intent(this, TagViewerActivity.class));
        	return false;
        }
        else if(preference == manualScanPref) {
        	// With SAF enabled, folders are chosen through the same folder chooser as the SD card
        	// entry. Otherwise the tree-based folder selection activity opens.
        	if(Prefs.useSaf(this)) {
        		ActivityLauncher.chooseMusicFolder(this);
        		return false;
        	}
        	
        	Intent i = new Intent(this, ScannerFolderSelectActivity.class);
            startActivity(i);
            return false;
        }
        else if(preference == audioLibPref) {
        	(new PlaybackSetting(1)).showChooser(this);
        	return false;
        }
        else if(preference.getKey().equals("albumcover_repair")) {
        	if (LibraryDatabase.isCustomLibrary(this)) {
        		// The repair runs on BPUtils.backgroundExecutor and is kept in scanTask, so
        		// onDestroy can cancel it.
        		scanTask = new AlbumCoverRepairTask(this).executeOnExecutor(BPUtils.backgroundExecutor, (Void) null);
        		return false;
        	}
        }
        else if(preference == audioDecoderPref) {
        	(new PlaybackSetting(0)).showChooser(this);
        	return false;
        }
        else if(preference == aboutFacebookPref){
			ActivityLauncher.openFacebookPage(this); 
		}
		return false;
	}	
	
	/**
	 * Adds a battery optimization warning to the cast summary when needed
	 */
	public final void updateCastSummary() {
		// Runs only on API 23 and later with castPref enabled, and expects castPref to be
		// non-null. When casting is checked and the app isn't exempt from battery optimization,
		// the warning is appended to the current summary. In any other case the summary is reset
		// to the plain cast text.
		if(Build.VERSION.SDK_INT >= 23 && castPref.isEnabled()) {
			boolean isIgnoringSystemOptimization = false;
			if (Build.VERSION.SDK_INT >= 23) {
				String pkg = getPackageName();
				PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
				isIgnoringSystemOptimization = pm.isIgnoringBatteryOptimizations(pkg);
			}
			if (castPref.isChecked() && !isIgnoringSystemOptimization) {
				String summary = castPref.getSummary() + "\n\n" + getString(R.string.chromecast_integration_warning);
				castPref.setSummary(summary);
			}
			else {
				castPref.setSummary(R.string.chromecast_integration_summary);
			}
		}
	}

	/**
	 * Does nothing unless both the group and the preference are found. findPreference searches the
	 * whole hierarchy, but removePreference only removes a direct child, so the key pair must
	 * match the XML nesting or the preference stays visible.
	 */
	public final void removePreferenceFromGroup(String prefKey, String groupKey) {
		PreferenceGroup group = (PreferenceGroup)findPreference(groupKey);
		if(group != null) {
			Preference p = findPreference(prefKey);
			if(p != null) {
				group.removePreference(p);
			}
		}
	}
	
	/**
	 * onCreate resets this static flag before removing the category icon tints, so that work runs
	 * once for each time the flag is set to true.
	 */
	public static boolean hideCategoriesPending;
	
	/**
	 * Removes any color filter from the preference's icon. A missing preference or icon is
	 * ignored.
	 */
	public final void clearIconTint(String key) {
		Preference p = findPreference(key);
		if(p != null) {
			Drawable d = p.getIcon();
			if(d != null) {
				d.setColorFilter(null);
			}
		}
	}
	
	/**
	 * Reads audio_focus_level from LibraryQueries.bassBoostPrefs when initPreferences succeeds,
	 * and assumes 3 otherwise. Levels map in reverse onto the string array: 3 uses entry 0 with
	 * the full summary, 2 uses entry 1, and 1 uses entry 2. For example, a stored "2" shows
	 * levels[1] followed by the notifications text. Any other level, or an array too short for the
	 * index, leaves the summary unchanged.
	 */
	public final void updateAudioFocusSummary(Preference p) {
		if(p != null) {
            boolean loaded = LibraryQueries.initPreferences(this);
			int currentLevel = 3;
			if (loaded) {
				currentLevel = Integer.parseInt(LibraryQueries.bassBoostPrefs.getString("audio_focus_level", String.valueOf(3)));
			}
			
			String[] levels = getResources().getStringArray(R.array.audio_focus_levels);
			if(currentLevel == 3) {
				if(levels.length > 0) {
					p.setSummary(levels[0] + " - " + getString(R.string.audio_focus_full_summary));
				}
			}
			else if(currentLevel == 2) {
				if(levels.length > 1) {
					p.setSummary(levels[1] + " - " + getString(R.string.audio_focus_notifications_summary));
				}				
			}
			else if(currentLevel == 1) {
				if(levels.length > 2) {
					p.setSummary(levels[2] + " - " + getString(R.string.audio_focus_ignore_summary));
				}
			}
		}
	}
	
	/** 
	 *  Update category library summary
	 */
	public final void updateLibrarySummary() {
		// Expects audioLibPref and category_custom_library to exist. For the custom library, the
		// category is enabled and the folder selection text is appended to its current summary.
		// For the standard library, the category is disabled.
		Preference categoryCustomLib = findPreference("category_custom_library");
		if(LibraryDatabase.isCustomLibrary(this)) {
			audioLibPref.setSummary("BlackPlayer Custom Library\nChanging library will reset the Play-queue.");
			categoryCustomLib.setEnabled(true);
			categoryCustomLib.setSummary(categoryCustomLib.getSummary() + " " + getString(R.string.manually_select_folders_summary));
		}
		else {
			audioLibPref.setSummary("Android Standard Library\nChanging library will reset the Play-queue.");
			categoryCustomLib.setEnabled(false);	
		}
	}
	
	/**
	 * Checks the styles in a fixed order, so when several flags are set the first match wins:
	 * gradient, then dominating, adaptive and color, and black when none apply.
	 */
	public final void updateBackgroundSummary() {
		if (backgroundPref != null) {
			if(Prefs.isGradientUi(this)) {
				backgroundPref.setSummary(R.string.gradient_ui);
			}
			else if(Prefs.isDominatingUi(this)) {
				backgroundPref.setSummary("Dominating UI");
			}
			else if(Prefs.isAdaptiveBackground(this)) {		
				backgroundPref.setSummary("Adaptive UI");
			}
			else if(Prefs.isColorUi(this)) { 
				backgroundPref.setSummary("Color UI");
			}
			else {
				backgroundPref.setSummary(R.string.black);
			}
		}
	}
	
	/**
	 * Styles the dialog a nested PreferenceScreen opens: list dividers from dividerDrawable and
	 * dividerHeight, zero padding, the app background, and the status bar color. On API 23 and
	 * later the light status bar flag is set when that color isn't dark, so the bar's icons are
	 * drawn dark. Screens without a dialog are skipped, and any exception is only reported.
	 */
	public final void styleScreenDialog(PreferenceScreen ps) {
		try {
			if(ps == null || ps.getDialog() == null) {
				return;
			}
			final int color = DialogUtils.getStatusBarColor(getApplication());
			final View listRoot = ps.getDialog().findViewById(android.R.id.list);
			if(listRoot != null) {
				if(listRoot instanceof ListView) {
					((ListView)listRoot).setDivider(dividerDrawable);
					((ListView)listRoot).setDividerHeight(dividerHeight);
				}
				listRoot.setPadding(0, 0, 0, 0);
				listRoot.setBackgroundColor(DialogUtils.getBackgroundColor(this));				
				if(Build.VERSION.SDK_INT >= 23) { 
					if(!AccentColorUtils.isDarkColor(color)) {
						listRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					}
				}
			}
			ps.getDialog().getWindow().setStatusBarColor(color);
		} catch (Throwable e) {
			BPUtils.reportError(e);
		}
	}
	
	@Override
	public final boolean dispatchKeyEvent(final KeyEvent event) {
		if(PlaybackController.PlaybackController.getRepeatMode() == 2){
			return super.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	/** Initialize the preferences within this PreferenceGroup.
	 *  Displays main category for top level preference group */
	public final void initPreferenceGroup(final PreferenceGroup group) {
		// Walks the hierarchy depth first. Every PreferenceScreen gets a PreferenceClickListener
		// bound to it, nested groups are set up recursively, and nested screens that already have
		// a dialog are restyled. Only HeaderPreference items that sit directly in a
		// PreferenceScreen get the app.ui3 listener. Those inside plain categories are left alone.
		boolean root = group instanceof PreferenceScreen;
		
		if(group != null) {
			if(group instanceof PreferenceScreen) {
				group.setOnPreferenceClickListener(
					new PreferenceClickListener(this, group)
				);
			} 
			
			for(int i = 0; i < group.getPreferenceCount(); i++) {
				final Preference p = group.getPreference(i);
				if(p != null) {
					if(p instanceof PreferenceGroup) {
						initPreferenceGroup((PreferenceGroup)p);
						if(p instanceof PreferenceScreen && ((PreferenceScreen)p).getDialog() != null) {
							styleScreenDialog((PreferenceScreen)p);
						}
					}
					else {
						if(root && p instanceof HeaderPreference) {
							p.setOnPreferenceClickListener(new app.ui3.PreferenceClickListener(group, 3));					
						}
					}
				}
			}
		}
	}
	
	/** Shows the current value of an edit text or list preference as its summary */
	public final void updateSummary(String key) {
		// An EditTextPreference shows its text and a ListPreference shows its selected entry.
		// Other types are left as they are. play_pause_time and zap_time get a unit, so a stored
		// 300 shows as "300 ms.". A list value that matches no entry gives a null summary, and
		// exceptions are reported rather than thrown.
		try {
			Preference p = findPreference(key);
			if(p == null) {
				return;
			}
			if(p instanceof EditTextPreference) {
				EditTextPreference editPref = (EditTextPreference) p;
				if(!key.equals("play_pause_time") && !key.equals("zap_time")) {
					editPref.setSummary(editPref.getText());
				}
				else {
					editPref.setSummary(editPref.getText() + " ms.");
				}
			}
			else if(p instanceof ListPreference) {
				ListPreference listPref = (ListPreference) p;
				listPref.setSummary(listPref.getEntry());
			}
		} catch (Throwable e) {
			BPUtils.reportError(e);
		}
	}
	
	/** Shows the current value followed by the given text as the summary */
	public final void updateSummaryWithUnit(String key, String defaultValue, String unit) {
		// An edit text shows its text followed by unit. For a list, the stored value, or
		// defaultValue when unset, is looked up among the entry values, and the matching entry
		// label is shown with unit. When nothing matches, defaultValue itself is shown. For
		// example, repeat_mode with an unknown stored value shows "Repeat All".
		Preference p = findPreference(key);
		if(p != null) {
			if(p instanceof EditTextPreference) {
				EditTextPreference editPref = (EditTextPreference) p;
				editPref.setSummary(editPref.getText() + unit);
			}
			else if(p instanceof ListPreference) {
				ListPreference listPref = (ListPreference) p;
				try {
					int index = listPref.findIndexOfValue(PreferenceManager.getDefaultSharedPreferences(this)
							.getString(key, defaultValue));
					if(index >= 0) {
						listPref.setSummary((String) listPref.getEntries()[index] + unit);
					}
					else {
						listPref.setSummary(defaultValue + unit);
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					BPUtils.reportError(new IndexOutOfBoundsException(key.concat(" reached outside index")));
				}
			}
		}
	}
	
	/**
	 * The theme is chosen before super.onCreate because a theme must be set before any view is
	 * created. The window background is set both before and after that call. The method then
	 * inflates the XML, wires the click listeners, removes preferences that don't apply, and fills
	 * the summaries.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().setBackgroundDrawable(new ColorDrawable(
				DialogUtils.getBackgroundColor(this)));

		BPUtils.applyForcedLanguage(this);

		// Accent indexes 1 to 18 each select a matching settings theme. Any other value keeps the
		// activity's declared theme.
		switch (AccentColorUtils.getAccentColor(this)) {
		case 1: {
			setTheme(R.style.Theme_Transparent_Settings);
			break;
		}
		case 2: {
			setTheme(R.style.Theme_Transparent_Settings_Purple);
			break;
		}
		case 3: {
			setTheme(R.style.Theme_Transparent_Settings_Yellow);
			break;
		}
		case 4: {
			setTheme(R.style.Theme_Transparent_Settings_Green);
			break;
		}
		case 5: {
			setTheme(R.style.Theme_Transparent_Settings_Blue);
			break;
		}
		case 6: {
			setTheme(R.style.Theme_Transparent_Settings_Red);
			break;
		}
		case 7: {
			setTheme(R.style.Theme_Transparent_Settings_PinkRed);
			break;
		}
		case 8: {
			setTheme(R.style.Theme_Transparent_Settings_Orange);
			break;
		}
		case 9: {
			setTheme(R.style.Theme_Transparent_Settings_BlueGrey);
			break;
		}
		case 10: {
			setTheme(R.style.Theme_Transparent_Settings_Teal);
			break;
		}
		case 11: {
			setTheme(R.style.Theme_Transparent_Settings_LimeGreen);
			break;
		}
		case 12: {
			setTheme(R.style.Theme_Transparent_Settings_Gold);
			break;
		}
		case 13: {
			setTheme(R.style.Theme_Transparent_Settings_White);
			break;
		}
		case 14: {
			setTheme(R.style.Theme_Transparent_Settings_Black);
			break;
		}
		case 15: {
			setTheme(R.style.Theme_Transparent_Settings_Indigo);
			break;
		}
		case 16: {
			setTheme(R.style.Theme_Transparent_Settings_Brown);
			break;
		}
		case 17: {
			setTheme(R.style.Theme_Transparent_Settings_Mint);
			break;
		}
		case 18: {
			setTheme(R.style.Theme_Transparent_Settings_TealLight);
			break;
		}
		default:
			break;
		}

		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawable(new ColorDrawable(
				DialogUtils.getBackgroundColor(this)));
		int sdkInt = Build.VERSION.SDK_INT;
		
		int statusBarColor = DialogUtils.getStatusBarColor(this);
		getWindow().setStatusBarColor(statusBarColor);
		
		dividerHeight = BPUtils.dpToPixelsInt(getApplicationContext(), 2);
		int density = getResources().getDisplayMetrics().densityDpi;				
		int color = DialogUtils.getStatusBarColor(this);
		// On API 23 and later the list view gets the light status bar flag when the status bar
		// color isn't dark, matching what styleScreenDialog does for nested screens.
		if (sdkInt >= Build.VERSION_CODES.M) {
			if (!AccentColorUtils.isDarkColor(color)) {
				getListView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		}
		
		try {
			// Every later lookup needs the inflated hierarchy, so on failure the activity shows
			// the error, finishes and returns before any of them.
			addPreferencesFromResource(R.xml.preference_player);
		} catch (final Throwable e) {
			BPUtils.reportError(e);
			BPUtils.showToast(this, "Failed to Start Settings! \n" + e.toString(), Toast.LENGTH_SHORT);
			this.finish();
			return;
		}
		
		// Dividers are removed from the top-level list. Nested screens get theirs in
		// styleScreenDialog.
		getListView().setDivider(null);
		getListView().setPadding(0, 0, 0, 0); 

		initPreferenceGroup(getPreferenceScreen());
		
		Preference artistGrid = findPreference("artist_albums_grid");
		if(artistGrid != null) {
			try {
				artistGrid.setTitle(getString(R.string.view_albums_as_X, getString(R.string.Grid)));
			} catch(Throwable e) {
				BPUtils.reportError(e);
			}
		}
		updateAudioFocusSummary(findPreference("audio_focus_level"));
		
		if(!BPUtils.sdkAtLeast24) {
			removePreferenceFromGroup("notification_nougat_style", "category_remote");
		}
		
		// Cover repair, smart artist, the rating bar, two sliding menu items and the statistics
		// backup entries are kept only for the custom library. The custom library instead drops
		// merge_albums, show_all_audio and track_time_type, and extends the metadata summary.
		if(!LibraryDatabase.isCustomLibrary(this)) {
			removePreferenceFromGroup("albumcover_repair", "category_metadata");
			removePreferenceFromGroup("artist_smart", "category_metadata");
			
			removePreferenceFromGroup("slidingmenu_play_now", "category_slidingmenu");
			removePreferenceFromGroup("slidingmenu_scan_music", "category_slidingmenu");
			
			removePreferenceFromGroup("now_playing_rating_bar", "category_nowplaying");

			removePreferenceFromGroup("statistics_export", "category_backup");
			removePreferenceFromGroup("statistics_import", "category_backup");
			removePreferenceFromGroup("statistics_auto_backup", "category_backup");
		}
		else {		
			Preference aOption = findPreference("nowplaying_extrainfo");
			if(aOption != null){
				aOption.setSummary(R.string.extra_track_info_summary_cl);
			}
			
			Preference repairCovers = findPreference("albumcover_repair");
			if(repairCovers != null) {
				repairCovers.setOnPreferenceClickListener(this);
			} 
			
			removePreferenceFromGroup("merge_albums", "category_metadata");			
			removePreferenceFromGroup("show_all_audio", "category_metadata");
			
			removePreferenceFromGroup("track_time_type", "category_interface_more");
			Preference metadataCategory = findPreference("category_metadata");
			if(metadataCategory != null) {
				metadataCategory.setSummary(metadataCategory.getSummary() + ", " + getString(R.string.manually_select_folders));
			}
		}
		

		headerStylePref = findPreference("header_style_screen");
		if(headerStylePref != null) {
			headerStylePref.setOnPreferenceClickListener(this);
		}

		nowPlayingStylePref = findPreference("now_playing_style_screen");
		if(nowPlayingStylePref != null) {
			nowPlayingStylePref.setOnPreferenceClickListener(this);
		}

		// logoPref, accentPref, albumSortPref and artistSortPref are used without a null check.
		// The XML must therefore define logo, color_accent_pref, select_album_sort and
		// select_artist_sort, or onCreate throws.
		logoPref = (HeaderPreference)findPreference("logo");
		logoPref.setOnPreferenceClickListener(this);
		
		tagViewerPref = findPreference("tag_viewer");
		if(tagViewerPref != null) {
			tagViewerPref.setOnPreferenceClickListener(this);
		}
		cleanerPref = findPreference("start_cleaner");
		if(cleanerPref != null) {
       	   cleanerPref.setOnPreferenceClickListener(this);
     	}
		Preference p = findPreference("manual_artistimage");
		if(p != null) {
       		p.setOnPreferenceClickListener(new PreferenceClickListener2(0, this));
       	}
		
		castPref = (CheckBoxPreference)findPreference("enable_cast");
		if(castPref != null) {
			// updateCastSummary dereferences castPref, so it runs here only when the cast
			// preference exists.
			updateCastSummary();
		}
		
		settingsExportPref = findPreference("settings_export");
		if(settingsExportPref != null) {
			settingsExportPref.setOnPreferenceClickListener(this);
		}
		
		statsExportPref = findPreference("statistics_export");
		if (statsExportPref != null) {
			statsExportPref.setOnPreferenceClickListener(this);
		}

		statsImportPref = findPreference("statistics_import");
		if (statsImportPref != null) {
			statsImportPref.setOnPreferenceClickListener(this);
		}
		
		playlistImportPref = findPreference("playlist_import");
		if(playlistImportPref != null) {
			playlistImportPref.setOnPreferenceClickListener(this);
		}

		typefacePref = findPreference("main_typeface");
		if(typefacePref != null) {
			typefacePref.setOnPreferenceClickListener(this);
			typefacePref.setSummary(TypefaceLoader.getMainTypefaceName(getApplicationContext()));
		}
		
		sharePref = findPreference("settings_share");
		if(sharePref != null) {
			// On API 29 and later the share preference is removed instead of wired, matching the
			// create-document export used there.
			if (BPUtils.sdkAtLeast29) {
				removePreferenceFromGroup("settings_share", "category_backup");
			}
			else {
				sharePref.setOnPreferenceClickListener(this);
			}
		}
		clearHistoryPref = findPreference("clear_track_history");
		if (clearHistoryPref != null) {
			clearHistoryPref.setOnPreferenceClickListener(this);
		}
		
		changelogPref = findPreference("view_changelog");
		if(changelogPref != null) {
			changelogPref.setOnPreferenceClickListener(this);
		}
		resetLibraryPref = findPreference("audio_library_reset");
		if(resetLibraryPref != null) {
			resetLibraryPref.setOnPreferenceClickListener(this);
		}
		

		accentPref = findPreference("color_accent_pref");
		accentPref.setOnPreferenceClickListener(this);
		
		previousTrackPref = findPreference("previous_track_selector");
		if(previousTrackPref != null) { 
			previousTrackPref.setOnPreferenceClickListener(this);
			
			if(previousTrackPref != null) {
				// Mode 1 shows the classic label and any other value shows the fast label. The
				// previous_track_mode change repeats this.
				if(LibraryQueries.getPreviousTrackMode(this) == 1) {
					previousTrackPref.setSummary(R.string.previous_track_mode_classic);
				}
				else {
		            previousTrackPref.setSummary(R.string.previous_track_mode_fast);
				}
			}
		}
		
		refreshModePref = findPreference("scan_refresh_mode");
		if (refreshModePref != null) {
			refreshModePref.setOnPreferenceClickListener(this);
		}
		
		manualScanPref = findPreference("scan_start_manually_select");
		if(manualScanPref != null) {
			// With the custom library and SAF, the auto-select switch is removed and
			// autoSelectFoldersPref stays null. Otherwise the manual scan entry is enabled only
			// while auto-select is off, and the scan_auto_select_folders change keeps the two in
			// step.
			if(LibraryDatabase.isCustomLibrary(this) && Prefs.useSaf(this)) {
				removePreferenceFromGroup("scan_auto_select_folders", "category_custom_library");
			}
			else {
				autoSelectFoldersPref = (SwitchPreference)findPreference("scan_auto_select_folders");
				if(autoSelectFoldersPref != null) {
					manualScanPref.setEnabled(!autoSelectFoldersPref.isChecked());
				}
			}
        	manualScanPref.setOnPreferenceClickListener(this);
        }
		
		backgroundPref = findPreference("select_background");
		if(backgroundPref != null) {
			backgroundPref.setOnPreferenceClickListener(this);			
			updateBackgroundSummary();
		}
		
		shuffleStylePref = findPreference("select_shufflestyle");
		if(shuffleStylePref != null) {			
			shuffleStylePref.setOnPreferenceClickListener(this);
		}
		
		albumSortPref = findPreference("select_album_sort");
        albumSortPref.setOnPreferenceClickListener(this);
        if(LibraryDatabase.isCustomLibrary(this)) {
        	// For the custom library, the album sort entry shows no summary.
        	albumSortPref.setSummary("");
        }        
        artistSortPref = findPreference("select_artist_sort");
        artistSortPref.setOnPreferenceClickListener(this);
        
        deleteArtistsPref = findPreference("delete_artists");
        if(deleteArtistsPref != null) {
        	deleteArtistsPref.setOnPreferenceClickListener(this);
        }

		// All summary keys are filled once here. Later changes refresh them in
		// onSharedPreferenceChanged.
		for (String key : summaryKeys) {
			updateSummary(key);
		}

		for (String key : summaryResultKeys) {
			updateSummary(key);
		}

		audioLibPref = findPreference("select_audio_lib");      
        if(audioLibPref != null) {
        	updateLibrarySummary();
        	audioLibPref.setOnPreferenceClickListener(this);
        }
		
		aboutFacebookPref = findPreference("about_facebook");
		if(aboutFacebookPref != null) {
			aboutFacebookPref.setOnPreferenceClickListener(this);
		}
        
        // Clear the category icon tints once
        if(hideCategoriesPending) {
        	// The flag is cleared before the tint work, so a failure part way through is not
        	// retried on the next onCreate.
        	hideCategoriesPending = false;
        	try {
				clearIconTint("category_theming");
				clearIconTint("category_nowplaying");
				clearIconTint("category_minimized_nowplaying");
				clearIconTint("category_interface");
				clearIconTint("category_audio");
				clearIconTint("category_metadata");
				clearIconTint("category_metadata");
				clearIconTint("category_remote");
				clearIconTint("category_advanced");
				clearIconTint("category_backup");
				clearIconTint("show_faq");
				clearIconTint("view_changelog");
				clearIconTint("about_preference");
				clearIconTint("about_facebook");
        	} catch (Throwable e) {
				BPUtils.reportError(e);
			}
        }
        
        audioDecoderPref = findPreference("select_audio_decoder");
        if(audioDecoderPref != null) {
        	audioDecoderPref.setOnPreferenceClickListener(this);
        	// The decoder summary is the key field of the listener that PlaybackSetting(0)
        	// creates. The audio_decoder change reads it the same way.
        	audioDecoderPref.setSummary((new PlaybackSetting(0)).createListener(this).key);
        }
        
        // Fake preferences are shown disabled with a purchase note
    	Preference manageLayoutsPref = findPreference("manage_pages_fake");
		if(manageLayoutsPref != null) {
			manageLayoutsPref.setSummary(getString(R.string.Manage_Pages_summary) + "\n" + getString(R.string.Buy_Ex));
		}
    	// Each fake key gets the purchase note: appended on a new line after an existing summary,
    	// or alone and trimmed of its leading newline when the summary is null. The preference is
    	// then made non-persistent, so it stores nothing, and disabled, so it can't be clicked.
    	for (String fakeKey : fakePreferenceKeys) {
    		String buyMessage = "\n" + getString(R.string.Buy_Ex);
    		Preference preference = findPreference(fakeKey);
    		if (preference != null) {
    			CharSequence sum = preference.getSummary();
    			if(sum == null) {
    				preference.setSummary(buyMessage.trim());
    			}
    			else {
    				preference.setSummary(sum + buyMessage);
    			}
    		}
    		preference = findPreference(fakeKey);
       		if (preference != null) {
       			preference.setPersistent(false);
       			preference.setEnabled(false);
    		}
    	}
 
    	Preference faqPref = findPreference("show_faq");
    	if(faqPref != null) {
    		faqPref.setOnPreferenceClickListener(new PreferenceClickListener2(1, this));      		
    		if(BPUtils.isEnglishOrNordicLocale()) {
    			faqPref.setSummary("Need help? Check here first!");
    		}
    	}

    	// Each call supplies the default shown when nothing is stored or no entry matches.
    	// onSharedPreferenceChanged repeats the short track and double tap calls with the same
    	// arguments, so the two places must agree.
    	updateSummaryWithUnit("short_track_duration", "20", "s");
    	
    	String doubleTapDef = "0";
    	updateSummaryWithUnit("double_tap_action", doubleTapDef, "\n" + getString(R.string.double_tap_action_summary));
    	
    	updateSummaryWithUnit("repeat_mode", "Repeat All", "");        	

        // The crossfade time summary is fixed text and is not read from the stored value.
        String crossfadeTimeSummary = "800 ms\n" + getString(R.string.crossfade_time_manual_summary) + "\n" + 
            getString(R.string.Buy_Ex);
        try { 
       	 Preference p1 = findPreference("crossfade_nexttrack_time");
       	 if(p1 != null) {
       		p1.setSummary(crossfadeTimeSummary);
       	 }
        } catch(Throwable e){
        	BPUtils.reportError(e);
        }
                
        // Sd card 
        sdCardPref = findPreference("sd_card_select");
        if(sdCardPref != null) {        	
            String tag = getResources().getString(R.string.sd_card_info) + " " +
            	getResources().getString(R.string.sd_card_select_help); 
            if(BPUtils.sdkAtLeast29) {
				sdCardPref.setTitle(R.string.grant_write_access);
            }
            sdCardPref.setOnPreferenceClickListener(this);
            sdCardPref.setSummary(tag);
        }
        
		Preference hideSmallArtistsPref = findPreference("hide_small_artists");
		if(hideSmallArtistsPref != null) {
			// Both hide summaries are formatted with the number 3.
			hideSmallArtistsPref.setSummary(getString(R.string.
				hide_small_artists_summary, String.valueOf(3)));
		}

		Preference hideSmallAlbumsPref = findPreference("hide_small_albums");
		if (hideSmallAlbumsPref != null) {
			hideSmallAlbumsPref.setSummary(getString(R.string.hide_small_albums_summary,
				String.valueOf(3)));
		}

		Preference aboutPref = findPreference("about_preference");
		if(aboutPref != null) {
			String summary = getString(R.string.version_blackplayer, "3.12");
			aboutPref.setSummary(summary);
		}

		
		Preference scanPref = findPreference("scan_for_music");
		if(scanPref != null) {
			scanPref.setOnPreferenceClickListener(new PreferenceClickListener2(2, this));
		}	
	}
	
	/**
	 * Releases what other methods leave in fields: the cleaner task, the scan and cover tasks, the
	 * media holder's connection and the bound scanner service, and then any pending Crouton
	 * messages. cancel(false) lets a running background step finish but delivers onCancelled
	 * instead of onPostExecute. Each reference is set to null afterwards.
	 */
	@Override
	public final void onDestroy() {			
		if(taskHolder != null) {
			AsyncTask a = (CacheCleaner) taskHolder.task;
			if(a != null) {
				a.cancel(false);
			}
			taskHolder.task = null;
			taskHolder = null;
		}
		if(scanTask != null) {
			scanTask.cancel(false);
			scanTask = null;
		}
		if(coverTask != null) {
			coverTask.cancel(false);
			coverTask = null;
		}
		if(mediaHolder != null) {
			if(mediaHolder.task != null) {
				// The holder's task has its recursive flag cleared before the holder's connection
				// is disconnected.
				mediaHolder.task.recursive = false;
			}
			mediaHolder.connection.disconnect();
			mediaHolder = null;
		}
		if(serviceBound) {
			unbindService(scannerConnection);
			serviceBound = false;
		}
		Crouton.cancelAllCroutons();
		super.onDestroy();
	}

	/**
	 * Refreshes summaries that can change while another screen is in front: both font style
	 * labels, the shuffle style, the accent icon and name, and the controller theme. It also marks
	 * the playback controller active and records the screen with AnalyticsTracker. accentPref and
	 * the controller_theme preference are used without null checks.
	 */
	@Override
	public void onResume() {
		if (headerStylePref != null) {
			String font = PreferenceManager.getDefaultSharedPreferences(this).getString("page_header_style", "Bold");
			String style;
			switch (font) {
			case "Bold": {
				style = getString(R.string.typeface_bold);
				break;
			}
			case "Regular": {
				style = getString(R.string.typeface_regular);
				break;
			}
			default: {
				style = getString(R.string.typeface_light);
				break;
			}
			}
			headerStylePref.setSummary(style);
		}
		
		if (nowPlayingStylePref != null) {
			String font = PreferenceManager.getDefaultSharedPreferences(this).getString("nowplaying_font_style", "Bold");
			String style;
			switch (font) {
			case "Bold": {
				style = getString(R.string.typeface_bold);
				break;
			}
			case "Regular": {
				style = getString(R.string.typeface_regular);
				break;
			}
			default: {
				style = getString(R.string.typeface_light);
				break;
			}
			}
			nowPlayingStylePref.setSummary(style);
		}		

		updateShuffleSummary();

		AnalyticsTracker.trackScreen(this);

		PlaybackController.PlaybackController.setActive(true);
		accentPref.setIcon(new CircleDrawable(this, AccentColorUtils.getCurrentAccentColor(this)));
		accentPref.setSummary(AccentColorUtils.getColorName(AccentColorUtils.getAccentColor(this), this));
		findPreference("controller_theme").setSummary(PreferenceManager.getDefaultSharedPreferences(this).getString("controller_theme", ThemeProvider.DEFAULT_THEME));
		super.onResume();
	}
	
	/** Shows the selected shuffle button style and its icon */
	public final void updateShuffleSummary() {
		// Style 2 shows Material, 3 shows Fruity, and any other value shows Retro. The icon comes
		// from DefaultArtCache for the same setting.
		if(shuffleStylePref == null) {
			return;
		}
		if(DefaultArtCache.getShuffleButtonStyle(this) == 2) {
			shuffleStylePref.setSummary("Material");
		}
		else if(DefaultArtCache.getShuffleButtonStyle(this) == 3) {
			shuffleStylePref.setSummary("Fruity");
		}
		else {
			shuffleStylePref.setSummary("Retro");
		}
		shuffleStylePref.setIcon(DefaultArtCache.getShuffleIcon(this));
	}
	
	/**
	 * Chooses the action by request code, and ignores any result other than RESULT_OK.
	 * REQUEST_PICK_MUSIC_FOLDER stores a folder grant. 426 and REQUEST_CODE_RESTORE import
	 * settings. 430 and 433 start an ArtistLoadTask. 424 imports playlists, and 428 passes
	 * RESULT_OK on. REQUEST_CODE_SAVE and 432 write settings and statistics to a chosen document.
	 * super is skipped only on the early returns.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_MUSIC_FOLDER) {
			try {
				Uri uri = intent.getData();
				
				// The Uri is saved and a persistable read and write grant is taken, so access
				// lasts across restarts. Any failure, including a missing intent or Uri, shows an
				// unknown error.
				TagEditorFragment.saveSdCardUri(this, uri);
				getContentResolver().takePersistableUriPermission(uri,
						(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
				BPUtils.showLongToast(this, R.string.sd_card_set);
			} catch (Throwable e) {
				BPUtils.showShortToast(this, R.string.Error_unknown);
			}
		}
		else if (requestCode == 426 && resultCode == RESULT_OK) {
            try {
                importing = true;
                String path = null;
                // A file path extra is tried first, then the data Uri. A successful import
                // restarts the activity. Without either source, the failure toast shows and the
                // return skips super.
                if (intent != null) {
                    path = intent.getStringExtra("path");
                }   
                if (path != null) {
                    File f = new File(path);
                    boolean success = false;
                    // Any exception from opening or reading the source counts as a failed import.
                    try {
                    	success = ArtImporter.importSettings(this, new FileInputStream(f));
                    } catch (Throwable e) {
                    }
                    if (success) {
                    	BPUtils.showShortToast(this, R.string.settings_imported_success);
						ActivityLauncher.restartActivity(this);
                    }
                    else {	                    	
                    	BPUtils.showShortToast(this, R.string.settings_imported_failed);
                    }
                }
                else if (intent != null && intent.getData() != null) {
                	Uri uri = intent.getData();
                	boolean success = false;
                	try {
						success = ArtImporter.importSettings(this, getContentResolver().openInputStream(uri));
					} catch (Throwable e) {
					}
                	if (success){
                		BPUtils.showShortToast(this, R.string.settings_imported_success);
						ActivityLauncher.restartActivity(this);
                	}
                	else {
                		BPUtils.showShortToast(this, R.string.settings_imported_failed);
                	}
                }
                else {
                	BPUtils.showShortToast(this, R.string.settings_imported_failed);
                	return;
                }
            } catch (Throwable e) {
                BPUtils.reportError(e);
                BPUtils.showShortToast(this, R.string.settings_imported_failed);
            } finally {
            	importing = false;
            }
        }
		else if(requestCode == 430 && resultCode == RESULT_OK) {
            try { 
                String path = null;
                importing = true;
                if (intent != null) {
                    path = intent.getStringExtra("path");
                }
                if(path != null) {
					// A path extra is required. Without it, the failure toast shows and super is
					// skipped.
					importTask = new ArtistLoadTask(BaseSettingsActivity.this, path).execute((Void) null);
                }
                else {
                	BPUtils.showShortToast(this, R.string.settings_imported_failed);
                	return;
                }                    
            } catch (Throwable e) {
                BPUtils.reportError(e);
                BPUtils.showShortToast(this, R.string.settings_imported_failed);
            } finally {
            	importing = false;
            }
        }
		else if (requestCode == 424 && resultCode == RESULT_OK) {
			// Sources are tried in order: the data Uri's path, then a path extra, then a paths
			// list. Any earlier playlist import task is cancelled before a new one starts. A
			// single listed path uses the single-file constructor with no Uri, and more than one
			// uses the list constructor.
			if (intent != null) {
				String data = null;
				if (intent.getData() != null) {
					data = intent.getData().getPath();
				}
				if(data == null) {
					data = intent.getStringExtra("path");
				}
				if(data == null) {
					ArrayList<String> paths = intent.getStringArrayListExtra("paths");
					if(!BPUtils.isListEmpty(paths)) {
						if(pathTask != null) {
							pathTask.cancel(false);
						}
						if(paths.size() == 1) {
							pathTask = new ImportPlaylistTask(this, paths.get(0), null).execute((Void) null);
						}
						else {
							pathTask = new ImportPlaylistTask(this, paths).execute((Void) null);
						}
					}
					return;
				}
				if(pathTask != null) {
					pathTask.cancel(false);
				}
				pathTask = new ImportPlaylistTask(this, data, intent.getData()).execute((Void) null);
			}
		}
		else if (requestCode == 428 && resultCode == RESULT_OK) {
			// Only passes RESULT_OK on to this activity's caller.
			setResult(RESULT_OK);
		}
		else if (requestCode == REQUEST_CODE_SAVE && resultCode == Activity.RESULT_OK) { 
        	// Writes the settings to the document the user created after the API 29 export click.
        	// Any failure is reported and shows the export failure toast.
        	Uri uri =  intent.getData();

        	boolean exported = false;
			try {
				exported = ArtImporter.exportSettings(this, getContentResolver().openOutputStream(uri));
			} catch (Throwable e) {
				BPUtils.reportError(e);
			}
	        if (exported) {
	            BPUtils.showToast(this, getString(R.string.settings_export_success), Toast.LENGTH_LONG);
	        }
	        else {
	        	BPUtils.showLongToast(this, R.string.settings_export_failed);
	        }
		}
		else if (requestCode == REQUEST_CODE_RESTORE && resultCode == Activity.RESULT_OK) { 
            Uri uri =  intent.getData();
            BPUtils.showToast(this, uri.toString(), Toast.LENGTH_SHORT);
            
            boolean imported = false;
            try {
				imported = ArtImporter.importSettings(this, getContentResolver().openInputStream(uri));
			} catch (Throwable e) {
			}
            
            if (imported) {
                BPUtils.showToast(this, getString(R.string.settings_imported_success), Toast.LENGTH_LONG);  
            }
            else {
            	BPUtils.showLongToast(this, R.string.settings_imported_failed);
            } 
		}
		else if (requestCode == 433 && resultCode == RESULT_OK) {
			try {
				importing = true;
				Uri data = null;
				if (intent != null) {
					data = intent.getData();
				}
				if (data != null) {
					// The picked document's Uri goes to the task. A missing Uri shows the failure
					// toast and skips super.
					importTask = new ArtistLoadTask(BaseSettingsActivity.this, data).execute((Void) null);
				}
				else {
					BPUtils.showShortToast(this, R.string.settings_imported_failed);
					return;
				}
			} catch (Throwable e) {
				BPUtils.reportError(e);
				BPUtils.showShortToast(this, R.string.settings_imported_failed);
			} finally {
				importing = false;
			}
		}
		else if (requestCode == 432 && resultCode == RESULT_OK) {
			// Writes the statistics to the document created after the API 29 export click. A
			// missing Uri or a false result from exportStats shows an unknown error.
			Uri outUri = null;
			if (intent != null) {
				outUri = intent.getData();
			}
			if (outUri == null) {
				BPUtils.showUnknownError(this);
			}
			else {
				try {
					if (ArtImporter.exportStats(this, getContentResolver().openOutputStream(outUri))) {
						BPUtils.showToast(this, getString(R.string.statistics_export_success, outUri.getPath()), Toast.LENGTH_LONG);  
					}
					else {
						BPUtils.showUnknownError(this);
					}
				} catch (Throwable e) {
					BPUtils.reportError(e);
				}
			}
		}
        // Passes the result to the platform after this class's own handling.
        super.onActivityResult(requestCode, resultCode, intent);
	}
	

	/**
	 * A chain of tests where the first match wins, so order matters when a key sits in more than
	 * one array. enable_blacklisting takes the libraryKeys branch. enable_cast, though listed in
	 * resultKeys, takes its own earlier branch, which also rebuilds the cast summary.
	 * setResult(RESULT_OK) marks changes the caller should react to, and keys that match nothing
	 * are ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Ignore changes while settings are being imported
		if(importing) {
			return;
		}
		
		// Any of the four background style flags refreshes the background summary.
		if(key.equals("color_ui") || key.equals("adaptive_background") || key.equals("gradient_ui") || key.equals("dominating_ui")) { 				
			updateBackgroundSummary();
			setResult(RESULT_OK);
		}
		else if(BPUtils.arrayContains(libraryKeys, key)) {
			// Library filtering keys clear every library cache, so the next query reflects the new
			// filter.
			LibraryHelper.clearCaches();	
			setResult(RESULT_OK);
		}
		else if(BPUtils.arrayContains(summaryKeys, key)) {
			// Summary-only keys refresh their display without setting a result.
			updateSummary(key);
		}
		else if(BPUtils.arrayContains(summaryResultKeys, key)) {
			updateSummary(key);
			setResult(RESULT_OK);
		}
		else if(key.equals("previous_track_mode")) {
			if(previousTrackPref != null) { 
				if(LibraryQueries.getPreviousTrackMode(this) == 1) {
					previousTrackPref.setSummary(R.string.previous_track_mode_classic);
				}
				else {
		            previousTrackPref.setSummary(R.string.previous_track_mode_fast);
				}
			}
		}
		else if(key.equals("enable_cast")) {
			setResult(RESULT_OK);
			updateCastSummary();
		}
		else if(key.equals("slidingmenu_light_theme")) {
			DialogUtils.applyLightTheme(this);
			setResult(RESULT_OK);
		}
		else if(key.equals("color_window") || key.equals("color_actionbar")) {
			if(logoPref != null) {
				logoPref.applyBackground();
			}
			// Window and action bar colors restyle both header preferences, the theming screen's
			// dialog and this window, so the new colors show without reopening settings.
			HeaderPreference setBgPref = ((HeaderPreference)findPreference("setBackground"));
			if (setBgPref != null) {
				setBgPref.applyBackground();
			}
			styleScreenDialog((PreferenceScreen)findPreference("category_theming"));
			
			getWindow().setBackgroundDrawable(new ColorDrawable(
					DialogUtils.getBackgroundColor(this)));
			getWindow().setStatusBarColor(DialogUtils.getStatusBarColor(this));
			
			setResult(RESULT_OK);
		}
		else if(key.equals("light_theme")) {
			// A theme switch clears cached default art, resets the library colors, and finishes
			// settings after the writes.
			setResult(RESULT_OK);
			DefaultArtCache.clearCaches();
			
			// Reset Library Colors
    		PreferenceManager.getDefaultSharedPreferences(this).edit()
    			.putInt("color_main_window", -15921907)
    			.putInt("color_window", -15198184)
    			.putInt("color_text_playing", -1)
    			.commit();
    		
    		// The sliding menu's light flag is reset only when its color is still one of the two
    		// values the color reset branch of onPreferenceClick writes for light and dark themes.
    		// A color the user picked keeps its flag.
    		int slideMenuColor = PreferenceManager.getDefaultSharedPreferences(this).getInt("color_sliding_menu", -15329770);
    		// Only reset if using default colors
    		if(slideMenuColor == -15329770 
    			|| slideMenuColor == -1842205) {
    			
    			PreferenceManager.getDefaultSharedPreferences(this)
    				.edit().putBoolean("slidingmenu_light_theme", false).apply();				
    			DialogUtils.applyLightTheme(this);		
    		}
    		
    		// Close Settings activity
    		finish();
		}
		else if(key.equals("double_tap_action")) {
			setResult(RESULT_OK);
			updateSummaryWithUnit("double_tap_action", "0", "\n" + getString(R.string.double_tap_action_summary));
		}
		else if(key.equals("shuffle_button_style")) {
			updateShuffleSummary();
		}
		else if(BPUtils.arrayContains(resultKeys, key)) {
			setResult(RESULT_OK);	
		}
		else if(key.equals("audio_duck_reduce")) {
			// The stored percentage is scaled by 0.01, so "10" gives 0.1. Results outside 0 to 1,
			// meaning stored values outside 0 to 100, fall back to 0.1. A non-numeric value
			// throws, is ignored, and leaves duckVolume unchanged.
			PlaybackController controller = PlaybackController.PlaybackController;
			try {
				float reduce = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
						.getString("audio_duck_reduce", "10")) * 0.01F;
				if (reduce >= 0.0F && reduce <= 1.0F) {
					controller.duckVolume = reduce;
				}
				else {
					controller.duckVolume = 0.1F;
				}
			} catch (Throwable e) {
			}
		}
		else if(key.equals("auto_open_nowplaying")) {
			BPUtils.autoOpenNowPlayingLoaded = false; 
		}
		else if(key.equals("prefer_embedded")) { 
			setResult(RESULT_OK);	
			
			// All stored artwork is deleted first. Only when that succeeds are the in-memory album
			// and thumbnail caches evicted. Otherwise an error toast is shown.
			AlbumArtworkCache aac = AlbumArtworkCache.getInstance(this);
			if(aac != null && aac.deleteAllArtwork()) {
				if(AlbumArtHelper.albumArtCache != null) {
					AlbumArtHelper.albumArtCache.evictAll();
				}
				if(AlbumArtHelper.thumbnailCache != null) {
					AlbumArtHelper.thumbnailCache.evictAll();
				}
				System.gc();
				setResult(RESULT_OK);	
			}
			else {
				Toast.makeText(getApplicationContext(), R.string.Error_unknown, Toast.LENGTH_SHORT).show();
			}
		}
		else if(key.equals("enable_ads") || key.equals("enable_ads2")) { 
			// hadPromo is read before ensurePrefs runs. When ensurePrefs succeeds and no promo was
			// shown before: the override keys are removed, except folder_view; accent indexes 12
			// and 5 are replaced by the default accent; and an Outline controller theme is
			// replaced by the default. The removals commit last. In every case the activity then
			// finishes with result code 24.
			boolean hadPromo = Prefs.shouldShowPromo(this);
			if(Prefs.ensurePrefs(this) && !hadPromo) {
				// Remove the overridden settings
				SharedPreferences.Editor edit = Prefs.prefs.edit();
				for(int i = 0; i < adOverrideKeys.length; i++) {
					String adKey = adOverrideKeys[i];
					if(!adKey.equals("folder_view")) { // dont remove folder view
						edit.remove(adKey);
					}
				}
				
				// Reset the accent color
				int accentColor = AccentColorUtils.getAccentColor(this);
				if(accentColor == 12
						|| accentColor == 5) {
					int accentColorValue = AccentColorUtils.defaultAccent;
					PreferenceManager.getDefaultSharedPreferences(this).edit()
		    		 .putInt("color_accent", accentColorValue)
		    		 .commit();
				}
				
				// Ensure default controller theme
				String controllerTheme = PreferenceManager.getDefaultSharedPreferences(this).getString("controller_theme", ThemeProvider.DEFAULT_THEME);
				if(controllerTheme.equals("Outline")) {
					PreferenceManager.getDefaultSharedPreferences(this).edit()
	    		 		.putString("controller_theme", ThemeProvider.DEFAULT_THEME)
	    		 		.commit();
				}
				
				edit.commit();	
			}
			setResult(24);
			finish(); 
		}
		else if(key.equals("immersive_mode")) {
			// Prefs.tabletMode is refreshed from the immersive mode setting.
			Prefs.tabletMode = Prefs.isImmersiveMode(this);
		}
		else if(key.equals("repeat_mode")) {
			ListPreference prefList = (ListPreference) findPreference(key);
			if (prefList != null) {
				// The default passed to getString is the key itself. When findIndexOfValue returns
				// -1 the summary is left unchanged. Repeat All sets controller mode 1 and Repeat
				// One sets mode 2. Any other value leaves the controller's mode as it was.
				String value = sharedPreferences.getString(key, key);

				int index = prefList.findIndexOfValue(value);
				if (index >= 0) {
					prefList.setSummary((String) prefList.getEntries()[index]);
				}

				if (value.equals("Repeat All")) {
					PlaybackController.PlaybackController.setRepeatMode(1);	
				}
				else if (value.equals("Repeat One")) {
					PlaybackController.PlaybackController.setRepeatMode(2);
				}
			}

		}
		else if(key.equals("color_accent")) {
			if (accentPref != null) {
				accentPref.setIcon(new CircleDrawable(this, AccentColorUtils.getCurrentAccentColor(this)));
				accentPref.setSummary(AccentColorUtils.getColorName(AccentColorUtils.getAccentColor(this), this));
			}
		}
		else if(key.equals("scroll_effect")) {
			String tag = getString(R.string.pref_transition_effect_summary);
			updateSummaryWithUnit("scroll_effect", "None", "\n" + tag);
			setResult(RESULT_OK);
		}
		else if(key.equals("main_typeface")) {
			// Shows the new font name and clears TypefaceLoader's cache.
			Preference p = findPreference("main_typeface");
			p.setSummary(TypefaceLoader.getMainTypefaceName(getApplicationContext()));
			TypefaceLoader.clearCache();
			setResult(RESULT_OK);
		} 
		else if(key.equals("gapless_playback")) { 
			// Requires gapless_playback to be a CheckBoxPreference in the hierarchy. The
			// controller receives the new flag, and refreshPlayer is then called with the
			// application context.
			CheckBoxPreference p = (CheckBoxPreference)findPreference(key);
			PlaybackController.PlaybackController.setGapless(p.isChecked());
			PlaybackController.PlaybackController.refreshPlayer(getApplicationContext());
		}
		else if(key.equals("enable_crossfading")) {
			// The compatibility warning appears only when crossfading ends up enabled.
			if(LibraryQueries.isCrossfadeEnabled(this)) { 
				BPUtils.showCrossfadeCompatibilityWarning(this);
			}
		}
		else if (key.equals("page_header_style")) {
			if (headerStylePref != null) {
				// Same label mapping as onResume and onPreferenceClick for page_header_style.
				String font = PreferenceManager.getDefaultSharedPreferences(this).getString("page_header_style", "Bold");
				String style;
				switch (font) {
				case "Bold": {
					style = getString(R.string.typeface_bold);
					break;
				}
				case "Regular": {
					style = getString(R.string.typeface_regular);
					break;
				}
				default: {
					style = getString(R.string.typeface_light);
					break;
				}
				}
				headerStylePref.setSummary(style);
			}
		}
		else if (key.equals("nowplaying_font_style")) {
			if (nowPlayingStylePref != null) {
				String font = PreferenceManager.getDefaultSharedPreferences(this).getString("nowplaying_font_style", "Bold");
				String style;
				switch (font) {
				case "Bold": {
					style = getString(R.string.typeface_bold);
					break;
				}
				case "Regular": {
					style = getString(R.string.typeface_regular);
					break;
				}
				default: {
					style = getString(R.string.typeface_light);
					break;
				}
				}
				nowPlayingStylePref.setSummary(style);
			}

		}
		else if(key.equals("audio_focus_level")) {
			updateAudioFocusSummary(findPreference("audio_focus_level"));
		}
		else if(key.equals("audio_decoder") && audioDecoderPref != null) {
			// Refreshes the decoder summary the same way onCreate fills it.
			audioDecoderPref.setSummary((new PlaybackSetting(0)).createListener(this).key);
		}
		else if(key.equals("scan_auto_select_folders")) {
			// When auto-select is on, the manual scan entry is disabled. autoSelectFoldersPref is
			// null when onCreate removed the switch, and then nothing changes.
			if(autoSelectFoldersPref != null) {
				manualScanPref.setEnabled(!autoSelectFoldersPref.isChecked());
			}
		}
		else if(key.equals("nowplaying_light_theme")) {
			setResult(RESULT_OK);
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// Same order as the color reset click: applyLayout first, then color_nowplaying is
			// written.
			Prefs.applyLayout(this);
			settings.edit()
			.putInt("color_nowplaying", -15592942)
			.commit();
		}
		else if(key.equals("library_album_merge")) { 
			// The stored string is parsed and set directly on the database instance, when one
			// exists.
			LibraryDatabase db = LibraryDatabase.getInstance(this);			
			if(db != null) {
				int newMerge = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("library_album_merge", "0"));
				db.albumMergeMode = newMerge;
			}			
		}
		else if(key.equals("use_custom_audio_lib")) {
			updateLibrarySummary();
			setResult(RESULT_OK);
		}
		else if(key.equals("short_track_duration")) {
			// Refreshes the seconds summary and clears the library cache.
			updateSummaryWithUnit("short_track_duration", "20", "s"); 
			LibraryHelper.clearLibraryCache();
			setResult(RESULT_OK);
		}
		else if(key.equals("bluetooth_start")) {
			// On API 31 and later, -1 is PackageManager.PERMISSION_DENIED. Only one permission is
			// requested per change, BLUETOOTH_CONNECT before BLUETOOTH, both with request code 2,
			// and the method returns after asking.
			if (Build.VERSION.SDK_INT >= 31) {
				if (ContextCompat
						.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == -1){
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT},2);
					return;
				}
				if (ContextCompat
						.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == -1){
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH},2);
					return;
				}
			}
		}
		else if(key.equals("use_saf")) {
			// The notice appears only when SAF is turned on. It can't be dismissed with back or by
			// tapping outside, and its OK button runs ConfirmClearListener.
			if(Prefs.useSaf(this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setMessage("Recreate the Audio Library for full effect.\n"
		    			+ "Early bugs might exist. Please report feedback on reddit.\n"
		    			+ "Thanks");
		    	builder.setCancelable(false);
		    	builder.setIcon(R.drawable.ic_info_white_36dp);
		    	builder.setTitle(R.string.warning);
		    	builder.setPositiveButton(android.R.string.ok, new ConfirmClearListener(this));
		    	builder.show();
			}
		}
	}
}
