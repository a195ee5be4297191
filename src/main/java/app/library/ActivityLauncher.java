/*
 * Static helpers that start the app's other screens, system pickers and outside apps, and that
 * apply a few screen-wide settings. Many of them check for a null activity and show an alert
 * instead of launching when the library item is missing. Pickers and detail screens are started
 * for a result under fixed request codes so the caller's result handler can tell them apart. The
 * playlist export picker also keeps its playlist in pendingPlaylist until that result returns.
 * Some helpers read shared preferences to choose between two screens, or a screen and a dialog, or
 * to pick the page effect of the now playing pager.
 */
package app.library;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.ixvivio.blackplayerfree.MusicService;
import com.ixvivio.blackplayerfree.activities.AdArtistImagePickerActivity;
import com.ixvivio.bpcommon.activity.AddFolderSAFActivity;
import com.ixvivio.bpcommon.activity.AlbumActivity;
import com.ixvivio.bpcommon.activity.AlbumArtChangeActivity;
import com.ixvivio.bpcommon.activity.ArtistActivity;
import com.ixvivio.bpcommon.activity.ArtistActivity2;
import com.ixvivio.bpcommon.activity.FileSelectActivity;
import com.ixvivio.bpcommon.activity.GenreActivity;
import com.ixvivio.bpcommon.activity.PlaylistActivity;
import com.ixvivio.bpcommon.activity.PlaylistAddingActivity;
import com.ixvivio.bpcommon.activity.SearchActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.ixvivio.bpcommon.view.FixedViewPager;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.ArrayList;

import org.jaudiotagger.audio.exceptions.CannotWriteException;

import pl.polidea.treeview.demo.ScannerFolderSelectActivity;

import app.ui4.BaseSettingsActivity;
import app.ui4.MainActivityBase;
import app.ui4.NowPlayingBaseActivity;
import app.ui4.AlbumDetailsDialog;
import app.ui4.Refreshable;
import app.data.LibraryDatabase;
import app.media.Album;
import app.media.Artist;
import app.media.Genre;
import app.media.Playlist;
import app.media.Track;
import app.transformer.CardsTransformer;
import app.transformer.CubeTransformer;
import app.transformer.FadeTransformer;
import app.transformer.FadingCubeTransformer;
import app.transformer.MorphTransformer;
import app.transformer.OptimusTransformer;
import app.transformer.SammyTransformer;
import app.transformer.SmallScaleTransformer;
import app.transformer.SpinTransformer;
import app.transformer.TabletTransformer;
import app.transformer.ZoomOutTransformer;
import app.task.Utils;

/**
 * Abstract so it cannot be instantiated; every member is static.
 */
public abstract class ActivityLauncher {
    // Playlist waiting for the result of the export file picker
    public static Playlist pendingPlaylist;

    // Closes the app from the main screen, or finishes the now playing screen
    public static void closeActivity(FragmentActivity activity) {
        // On the main screen the activity is finished first, then playback is stopped, event 19 is
        // sent and the music service is stopped, so the service does not keep running once the app
        // closes.
        if (activity instanceof MainActivityBase) {
            activity.finish();
            // PlaybackController.instance is used without a null check, so it must already exist
            // when the main screen is closed.
            PlaybackController controller = PlaybackController.instance;
            boolean playing = controller.isPlaying();

            // stopPlayback is called only while something is playing; the event and the service
            // stop below run in both cases.
            if (playing) 
                controller.stopPlayback(true);
            controller.eventHandler.sendEvent(19);

            // The intent names the service class explicitly, so stopService stops that service
            // whatever it is doing.
            Intent intent = new Intent(activity, MusicService.class);
            activity.stopService(intent);
        } else if (activity instanceof NowPlayingBaseActivity) {
            ((NowPlayingBaseActivity) activity).finishWithResult(32);
        }
    }

    /**
     * Does nothing for a null activity and shows a toast for a null playlist; otherwise the export
     * takes one of two paths chosen by BPUtils.sdkAtLeast29.
     */
    public static void exportPlaylist(final FragmentActivity activity, Playlist playlist) {
        try {
            if (activity != null) {
            	if (playlist == null) {
        			BPUtils.showLongToast(activity, R.string.Playlist_not_found);
            	} else {
            		// On this path the user picks the destination in the system create-document
            		// picker, and the file is written later by whoever handles request code 431;
            		// the other path writes the file directly.
            		if (BPUtils.sdkAtLeast29) {
                        		final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);

            	        // Filter to only show results that can be "opened", such as
            	        // a file (as opposed to a list of contacts or timezones)
            	        intent.addCategory(Intent.CATEGORY_OPENABLE);

            	        // Any MIME type is allowed, so the picker does not filter or rewrite the
            	        // suggested name by type.
            	        intent.setType("*/*");

            	        // Create a file with the requested MIME type.
            	        intent.putExtra(Intent.EXTRA_MIME_TYPES, "*/*");
            	        // The suggested name is the playlist title as it stands plus .m3u; only
            	        // the direct-write path below sanitizes the title.
            	        intent.putExtra(Intent.EXTRA_TITLE, playlist.title + ".m3u");
            	        
            	        try {
                	        // pendingPlaylist is set before the launch because the picker returns
                	        // only a URI, and the result handler needs it to know which playlist
                	        // to write. It stays set even if the launch throws.
                	        pendingPlaylist = playlist;
            	            activity.startActivityForResult(intent, 431);
            	        } catch (ActivityNotFoundException e) {
            	        	BPUtils.showShortToast(activity, R.string.No_Albums_found);
            	        }
            		} else {
    	                // The direct-write path puts the file in the root of external storage, and
    	                // reports a plain failure toast if no storage directory is returned.
    	                File path_music = Environment.getExternalStorageDirectory();  
    	                if (path_music != null) {
    	                    // The title is sanitized for a file name, replaced by the localized
    	                    // placeholder if nothing is left, then trimmed; for example a title of
    	                    // "  Road Trip " that sanitizing leaves unchanged becomes Road
    	                    // Trip.m3u.
    	                    String name = BPUtils.sanitizeFileName(playlist.title);
    	                    if (BPUtils.isStringEmpty(name))
    	                    	name = activity.getString(R.string.Playlist_placeholder_name);
    	                    name = name.trim();
    	                    File file = new File(path_music, Utils.concatStrings(name, ".m3u"));
    	                    final String ab_path = file.getAbsolutePath();
    	                    
    	                    // A null result from LibraryQueries.exportPlaylist means the export
    	                    // failed. A CannotWriteException thrown from it is caught at the end
    	                    // of this method.
    	                    String file_saved = LibraryQueries.exportPlaylist(activity, ab_path, playlist, false);
    	                    if (file_saved == null){
    	            			BPUtils.showLongToast(activity, R.string.playlist_export_failed);
    	                    } else {
    	                    	try {
    		                    	// If building the localized message throws, the error is
    		                    	// reported and a fixed English message with the same path is
    		                    	// shown, so the user still learns where the file went.
    		                    	BPUtils.showToast(activity, activity.getString(R.string.playlist_export_success_to_x, ab_path), Toast.LENGTH_LONG);
    	                    	} catch (Throwable e) {
    	                    		BPUtils.reportError(e);
    	                    		BPUtils.showToast(activity, "Playlist Exported to: " + ab_path, Toast.LENGTH_LONG);
							}
    	                    }	
    	                } else {
    	                	String failed = "Failed: External storage not found.";
    	            		BPUtils.showToast(activity, failed, Toast.LENGTH_SHORT);
    	            	}
            		}
            	}
            } 
        } catch (CannotWriteException e) {
            // Only CannotWriteException is handled here; any other exception reaches the caller.
            BPUtils.showLongToast(activity, R.string.cannot_write_file);
        }
    }
    
    /**
     * Opens the system folder-tree picker under request code 435. When sdkAtLeast29 is true the
     * uri argument is replaced by the Music folder of the primary volume; otherwise the uri is
     * passed as the start folder only on API 26 and later, and only if it is not null.
     */
    public static void requestMusicFolderAccess(final Activity activity, Uri uri) {
    	if (activity != null) {
    		if (BPUtils.sdkAtLeast29) {
    	          StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
    	          StorageVolume volume = storageManager.getPrimaryStorageVolume();
    	          // createOpenDocumentTreeIntent already puts the volume root in the INITIAL_URI
    	          // extra; that value is read back and rewritten below.
    	          Intent intent = volume.createOpenDocumentTreeIntent();
    	          // Start the picker in the Music folder of the primary volume
    	          Uri volURI = intent.getParcelableExtra("android.provider.extra.INITIAL_URI");
    	          // Turns the root tree URI into a document URI and appends the encoded ":Music"
    	          // path, so .../root/V becomes .../document/V%3AMusic.
    	          uri = Uri.parse(volURI.toString().replace("/root/", "/document/") + "%3AMusic");

    	          intent.putExtra("android.provider.extra.INITIAL_URI", uri);

    	          uri.toString();
    	          activity.startActivityForResult(intent, 435);
    	} else {
        		try {
	        		// On this path a help toast is shown before the picker opens. Any failure,
	        		// including a missing picker, is reported and shown as a short error toast.
	        		BPUtils.showLongToast(activity, R.string.sd_card_select_help);
	        		
	        		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
	        		if (uri != null && Build.VERSION.SDK_INT >= 26) {
	        			intent.putExtra("android.provider.extra.INITIAL_URI", uri);            
	        		}
	    			activity.startActivityForResult(intent, 435);
        		} catch (Throwable e) {
        			BPUtils.reportError(e);
        			BPUtils.showToast(activity, activity.getString(R.string.Error_unknown) + "\nCould not  open SD-card selection", Toast.LENGTH_SHORT);
        		}
    	}
    	}
    }

    /**
     * An artist with id -1 is handled like a null artist. Pending croutons are cancelled first so
     * the alert shows at once instead of waiting behind them. The picker's result comes back under
     * 422.
     */
    public static void pickArtistImage(FragmentActivity activity, Artist artist) {
    	if (activity != null) {
	    	if (artist == null || artist.id==-1L) {
	    		Crouton.cancelAllCroutons();
	    		Crouton.showText(activity, R.string.Artist_not_found, Style.ALERT);
	    	} else {
	    		Intent intent = new Intent(activity, AdArtistImagePickerActivity.class);
		        intent.putExtra("Artist", artist);
		        activity.startActivityForResult(intent, 422);
	    	}
    	}
    }

    /**
     * Opens the in-app file browser with multi-select on, limited to the listed playlist-type
     * extensions, under request code 424.
     */
    public static void selectPlaylistFile(Activity activity) {

        ArrayList<String> extensionlist = new ArrayList<String>();
        extensionlist.add("m3u");
        extensionlist.add("m4u");
        extensionlist.add("m3uBackup");
        extensionlist.add("m3u8");
        extensionlist.add("txt");
        extensionlist.add("pls");
        extensionlist.add("wpl");
        
        // Only a null activity makes this return, since the list above always holds seven entries.
        if (activity == null || BPUtils.isListEmpty(extensionlist))
			return;
        
        // Each extension is lower-cased in place, so m3uBackup is passed on as m3ubackup.
        for (int i = 0; i < extensionlist.size(); i++) {
            extensionlist.set(i, extensionlist.get(i).toLowerCase());
        }

        // Launch a new instance of FileSelectActivity
        try {
	        // Errors while building or starting the intent are reported and replaced by a generic
	        // error message.
	        Intent i = new Intent(activity, FileSelectActivity.class);
	        i.putStringArrayListExtra(
	                "extensions",
	                extensionlist);
	        i.putExtra("multi_select", true);
	        
	        activity.startActivityForResult(i, 424);

        } catch (Throwable e) {
        	BPUtils.reportError(e);
        	BPUtils.showUnknownError(activity);
        } 
    }
    
    /**
     * If the package lookup for the native app succeeds, the page opens through the app's own URL
     * scheme. A lookup failure, or a failed launch, falls back to the web page. If the web launch
     * also throws, an alert says no browser was found.
     */
    public static void openFacebookPage(Activity activity) {
    	try {
	        try {
				activity.getPackageManager().getPackageInfo(
				        "com.facebook.katana", 0);
				String facebookUrl = "fb://page/100000000000000";
				
				Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
				activity.startActivity(facebookIntent);
			} catch (Exception e) {
				Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri
				        .parse("https://www.facebook.com/examplepage"));
				activity.startActivity(facebookIntent);
			}
    	} catch (Throwable e) {
    		Crouton.cancelAllCroutons();
    		Crouton.showText(activity, R.string.no_browser_found, Style.ALERT);
    	}
    }
    
    /**
     * fragmentID is used as the request code, so the chosen content comes back under whatever
     * value the caller passed. An ActivityNotFoundException is not caught here and reaches the
     * caller.
     */
    public static void pickFile(Activity activity, int fragmentID) {
    	if (activity != null) {
	    	Intent intent = new Intent();
			intent.setType("*/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
	        activity.startActivityForResult(intent, fragmentID);
    	}
    }
    
    /**
     * A null track shows the not-found alert. Otherwise an implicit intent with a custom action is
     * sent, carrying TAGS as a two-element array in the order artist, title. If no app handles it,
     * the thrown exception is turned into an alert.
     */
    public static void showLyrics(FragmentActivity activity, Track track) {
    	if (activity != null) {
		    if (track == null) {
				Crouton.cancelAllCroutons();
		    	Crouton.showText(activity, R.string.Track_not_found, Style.ALERT);
			} else {
				try {
					Intent intent = new Intent(
							"com.geecko.QuickLyric.getLyrics");
	
					intent.putExtra(
					        "TAGS",
					        new String[] { track.artist,
					                track.title });
	
					activity.startActivity(intent);
				} catch (Throwable e) {
					Crouton.cancelAllCroutons();
					Crouton.showText(activity, "QuickLyrics not found.", Style.ALERT);
				} 
			}
    	}
    }
    
    public static void openSearch(FragmentActivity activity) {
    	if (activity != null) {
    		Intent intent = new Intent(activity, SearchActivity.class);
			// Uses the shared request code 422, like the album, artist, genre and playlist
			// screens.
			activity.startActivityForResult(intent, 422);
    	}
    }
    
    /**
     * Tries up to three paths in order. The SAF folder screen is used when Prefs.useSaf is set and
     * returns on success; if starting it throws, control falls through. Next comes the in-app
     * folder tree when sdkAtLeast29 is true; otherwise the system tree picker under request code
     * 423.
     */
    public static void chooseMusicFolder(Activity activity) {
    	if (activity != null) {
    		if (Prefs.useSaf(activity)) {
	    		try {
	    			activity.startActivity(new Intent(activity, AddFolderSAFActivity.class));
	    			return;
	    		} catch (Throwable e) {
	    			BPUtils.reportError(e);
        			BPUtils.showToast(activity, activity.getString(R.string.Error_unknown) + "\nCould not  open SD-card selection", Toast.LENGTH_SHORT);
	    		}
    		}
    		
	    	if (BPUtils.sdkAtLeast29) {
	    		try {
		    		Intent intent = new Intent(activity, ScannerFolderSelectActivity.class);
	    			// The same folder screen is asked for write access through the grant_write
	    			// extra.
	    			intent.putExtra("grant_write", true);
		    		activity.startActivity(intent);
	    		} catch (Throwable e) {
	    			BPUtils.reportError(e);
        			BPUtils.showToast(activity, activity.getString(R.string.Error_unknown) + "\nCould not  open SD-card selection", Toast.LENGTH_SHORT);
	    		}
	    	} else {
	    		try {
	        		// The help toast is shown before the picker so the user knows what to select;
	        		// unlike requestMusicFolderAccess, no start folder is set here.
	        		BPUtils.showLongToast(activity, R.string.sd_card_select_help);
	        		
	        		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
	    			activity.startActivityForResult(intent, 423);
	    		} catch (Throwable e) {
	    			BPUtils.reportError(e);
        			BPUtils.showToast(activity, activity.getString(R.string.Error_unknown) + "\nCould not  open SD-card selection", Toast.LENGTH_SHORT);
	    		}
	    	}
    	}
    }
    
    /**
     * Does nothing for a null activity or url. Any launch failure, such as no app for the URL's
     * scheme, shows the no-browser toast.
     */
    public static void openUrl(Activity activity, String url) {
    	if (activity != null && url != null) {
			try {
		        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        activity.startActivity(intent);
			} catch (Exception e) {
				BPUtils.showToast(activity, "No internet browser found.", Toast.LENGTH_SHORT);
			}
    	}
    }
    
    // Tells the calling screen that its content has changed
    public static void completeResult(Context context) {
    	// A Refreshable screen reloads its library at once. A settings screen instead sets
    	// RESULT_OK so the screen that started it can react when it closes. Refreshable is checked
    	// first, and any other context or null is ignored.
    	if (context != null) {
			if (context instanceof Refreshable) {
				((Refreshable) context).refreshLibrary();
			} else if (context instanceof BaseSettingsActivity) {
				((BaseSettingsActivity)context).setResult(Activity.RESULT_OK);
			}
    	}
    }

    /** Restart an activity with the restart animation */
	public static void restartActivity(Activity activity) {
		// The launching intent is reused, so its extras survive the restart.
		// overridePendingTransition comes after startActivity so the restart animations replace
		// the default transition.
		Intent intent = activity.getIntent();
		
		activity.finish();
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_restart_enter,
				R.anim.activity_restart_exit);
	}
	
	/**
	 * Maps the exact, case-sensitive scroll_effect value to a page transformer; "None", a missing
	 * key and any unknown value all clear the effect. The true argument makes the pager draw its
	 * pages in reverse order.
	 */
	public final static void applyScrollEffect(ViewPager nowplayingPager, NowPlayingBaseActivity activity) {
        if (nowplayingPager == null)
        	return;       

        String scrollEffect = PreferenceManager.getDefaultSharedPreferences(activity).getString("scroll_effect", "None");
        if (scrollEffect.equals("Cards")) {
        	nowplayingPager.setPageTransformer(true, new CardsTransformer());
        } else if (scrollEffect.equals("Tablet")) {
        	nowplayingPager.setPageTransformer(true, new TabletTransformer());
        } else if (scrollEffect.equals("Morph")) { 
        	nowplayingPager.setPageTransformer(true, new MorphTransformer());
        } else if (scrollEffect.equals("Zoom-Out")) {
        	nowplayingPager.setPageTransformer(true, new ZoomOutTransformer());
        } else if (scrollEffect.equals("Cube-ish")) {
        	nowplayingPager.setPageTransformer(true, new CubeTransformer());
        } else if (scrollEffect.equals("Fading Cube")) {
        	nowplayingPager.setPageTransformer(true, new FadingCubeTransformer());
        } else if (scrollEffect.equals("Spin")) {
        	nowplayingPager.setPageTransformer(true, new SpinTransformer());
        } else if (scrollEffect.equals("Sammy style")) {
        	nowplayingPager.setPageTransformer(true, new SammyTransformer());
        } else if (scrollEffect.equals("Small scale")) {
        	nowplayingPager.setPageTransformer(true, new SmallScaleTransformer()); 
        } else if (scrollEffect.equals("Optimus")) {
        	nowplayingPager.setPageTransformer(true, new OptimusTransformer());
        } else if (scrollEffect.equals("None")) {
    		nowplayingPager.setPageTransformer(true, null);
        } else if (scrollEffect.equals("Fade")) {
    		nowplayingPager.setPageTransformer(true, new FadeTransformer());
        } else {
    		nowplayingPager.setPageTransformer(true, null);
        }
    }
	
	/**
	 * Same value-to-transformer mapping as applyScrollEffect, but the transformer is handed to
	 * FixedViewPager.applyPageTransformer, and null clears it.
	 */
	public final static void applyScrollEffectToFixedPager(FixedViewPager nowplayingPager, NowPlayingBaseActivity activity) {
        if (nowplayingPager == null)
        	return;       

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences prefs = Prefs.preferences;
        boolean sdkAtLeast22 = BPUtils.sdkAtLeast22;
        String scrollEffect = defaultPrefs.getString("scroll_effect", "None");
        if (scrollEffect.equals("Cards")) {
        	nowplayingPager.applyPageTransformer(new CardsTransformer());
        } else if (scrollEffect.equals("Tablet")) {
        	nowplayingPager.applyPageTransformer(new TabletTransformer());
        } else if (scrollEffect.equals("Morph")) { 
        	nowplayingPager.applyPageTransformer(new MorphTransformer());
        } else if (scrollEffect.equals("Zoom-Out")) {
        	nowplayingPager.applyPageTransformer(new ZoomOutTransformer());
        } else if (scrollEffect.equals("Cube-ish")) {
        	nowplayingPager.applyPageTransformer(new CubeTransformer());
        } else if (scrollEffect.equals("Fading Cube")) {
        	nowplayingPager.applyPageTransformer(new FadingCubeTransformer());
        } else if (scrollEffect.equals("Spin")) {
        	nowplayingPager.applyPageTransformer(new SpinTransformer());
        } else if (scrollEffect.equals("Sammy style")) {
        	nowplayingPager.applyPageTransformer(new SammyTransformer());
        } else if (scrollEffect.equals("Small scale")) {
        	nowplayingPager.applyPageTransformer(new SmallScaleTransformer()); 
        } else if (scrollEffect.equals("Optimus")) {
        	nowplayingPager.applyPageTransformer(new OptimusTransformer());
        } else if (scrollEffect.equals("None")) {
    		nowplayingPager.applyPageTransformer(null);
        } else if (scrollEffect.equals("Fade")) {
    		nowplayingPager.applyPageTransformer(new FadeTransformer());
        } else {
    		nowplayingPager.applyPageTransformer(null);
        }
    }

	
    /**
     * An id of -1 shows the not-found alert without a lookup. Otherwise the album is read from the
     * app's own database when LibraryDatabase is in use, else through LibraryQueries. If the
     * lookup gives null, showAlbumDetails shows the alert.
     */
    public static void showAlbum(long album_id, FragmentActivity activity) {
    	if (activity != null) {
	        if (album_id == -1L) {
	    		Crouton.cancelAllCroutons();
	    		Crouton.showText(activity, R.string.Album_not_found, Style.ALERT);
	    	} else {
	    		Album album = null;
	    		if (LibraryDatabase.isInUse(activity)) {
		    		album = LibraryDatabase.getAlbum(activity, album_id);
	    		} else {
		    		album = LibraryQueries.getAlbumById(activity, album_id);
	    		}
	    		showAlbumDetails(activity, album);
	    	}
    	}
    }
    
    public static void showAlbumDetails(FragmentActivity activity, Album album2) {
    	if (activity != null) {
	        if (album2 == null) {
	    		Crouton.cancelAllCroutons();
	    		Crouton.showText(activity, R.string.Album_not_found, Style.ALERT);
	    	} else {
		        // Prefs.preferences is read only after Prefs.ensureLoaded returns true. A
		        // view_single_album value of "window" (the default) opens the album screen; any
		        // other value, or a failed load, shows the dialog.
		        if (Prefs.ensureLoaded(activity) && Prefs.preferences.getString("view_single_album", "window").equals("window")) {
		        	Intent intent = new Intent(activity, AlbumActivity.class);
		        	intent.putExtra("album", album2);
		        	activity.startActivityForResult(intent, 422);
		        } else {
		        	// Show the album in a dialog on top of the current screen
		            try {
		                // The custom animations must be set before the dialog is shown with this
		                // transaction, or they do not apply.
		                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager()
		                        .beginTransaction();

		                fragmentTransaction.setCustomAnimations(R.anim.logo_hold, R.anim.fade_in);

		                // Any fragment already tagged "dialog" is removed in the same transaction,
		                // so the new album dialog replaces it. addToBackStack lets Back dismiss
		                // the new dialog.
		                Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		                if (prev != null) {
		                    fragmentTransaction.remove(prev);
		                }
		                fragmentTransaction.addToBackStack(null);

		                AlbumDetailsDialog newFragment = new AlbumDetailsDialog();
		                Bundle args = new Bundle();
		                args.putSerializable("Album", album2);
		                newFragment.setArguments(args);
		                newFragment.show(fragmentTransaction, "dialog");
		            } catch (IllegalStateException e) {
		                if (BPUtils.sdkAtLeast22) { // Ignore
		                    return;
		                }
		            } catch (Exception e) {
		            	BPUtils.reportError(e);
					}
		        }
	    	}
    	}
    }
    
    public static void showArtist(FragmentActivity activity, Artist artist2) {
    	if (activity == null) {
    		return;
    	} else if (artist2 == null) {
    		Crouton.cancelAllCroutons();
            Crouton.showText(activity, R.string.Artist_not_found, Style.ALERT);
    	} else {
            try {
                Class<?> class_artist = null;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // artist_new_design, true by default, picks between the two artist screens. Both
                // get the artist under "Artist" and return under 422.
                if (prefs.getBoolean("artist_new_design", true)) {
                    class_artist = ArtistActivity2.class;
                } else {
                    class_artist = ArtistActivity.class;
                }
                
                Intent intent = new Intent(activity, class_artist);
        		intent.putExtra("Artist", artist2);
    			activity.startActivityForResult(intent, 422);
    			
                
            } catch (Exception e) {
            	BPUtils.reportError(e);
            }
    	}
    }
    
    public static void showArtistByName(String name, FragmentActivity activity) {
    	if (activity == null) {
			return;
		} else if (TextUtils.isEmpty(name)) {
    		Crouton.cancelAllCroutons();
            Crouton.showText(activity, R.string.Artist_not_found, Style.ALERT);
    	} else {
            // An empty or null name shows the alert without a lookup. Otherwise the lookup result
            // goes to showArtist, which handles a null artist.
            Artist artist = LibraryQueries.getArtistByName(activity, name, true);
            showArtist(activity, artist);
    	}
    }
    
    public static void showGenre(Genre genre, FragmentActivity activity) {
    	if (activity == null) {
			return;
		} else if (genre == null) {
    		Crouton.cancelAllCroutons();
            Crouton.showText(activity, R.string.Genre_not_found, Style.ALERT);
    	} else {
    		// The slide animation is set right after the start call so it replaces the default
    		// transition; the 0 exit leaves the current screen without an exit animation.
    		Intent  intent = new Intent(activity, GenreActivity.class);
    		intent.putExtra("Genre", genre);
			activity.startActivityForResult(intent, 422);
            activity.overridePendingTransition(R.anim.text_slide_left2, 0);
    	}
    }
    
    /** Launch the PlaylistActivity */
	public static void showPlaylist2(FragmentActivity activity, Playlist pl) {
		if (activity == null) {
			return;
		} else if (pl == null) {
    		Crouton.cancelAllCroutons();
            Crouton.showText(activity, R.string.Playlist_not_found, Style.ALERT);
    	} else {
    		// Same launch pattern as showGenre: key "Playlist", request code 422 and the same
    		// slide animation.
    		Intent intent = new Intent(activity, PlaylistActivity.class);
    		intent.putExtra("Playlist", pl);
			activity.startActivityForResult(intent, 422);
            activity.overridePendingTransition(R.anim.text_slide_left2, 0);
    	}
	}
	
	/** Launch PlaylistAddingActivity */
	public static void addToPlaylist(FragmentActivity activity, Playlist pl)  {
		if (activity == null) {
			return;
		} else if (pl == null) {
    		Crouton.cancelAllCroutons();
            Crouton.showText(activity, R.string.Playlist_not_found, Style.ALERT);
    	} else {
    		// Uses its own request code 290 and no custom animation.
    		Intent intent = new Intent(activity, PlaylistAddingActivity.class);
			intent.putExtra("Playlist", pl);
			activity.startActivityForResult(intent, 290);
	    }
	}
   
    
    
    public final static void startVoiceSearch(FragmentActivity activity) {
   	 try {
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	        // The help toast appears only while show_voice_play_help is false. The key is then set
	        // with commit, which writes at once, so the help shows only once. Recognition results
	        // come back under request code 427, and any failure, such as no speech recognizer,
	        // becomes an alert.
	        if (!prefs.getBoolean("show_voice_play_help", false)) {
		   	 BPUtils.showLongToast(activity, R.string.voice_play_help);
		   	 prefs.edit().putBoolean("show_voice_play_help", true).commit();
	        }    
	        
	        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,   
	                RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
	       activity.startActivityForResult(intent, 427);
   	} catch (Exception e) {
   		Crouton.cancelAllCroutons();
   		Crouton.showText(activity, "No Voice program found", Style.ALERT);
   	} 
   }

    /** Starts the playback service with a NewMediaButtonReceiver key code as "remote_action". */
    public static void sendRemoteAction(Context context, int action) {
    	// A null context does nothing. Any failure to start the service, such as the system
    	// refusing the start, is reported and not thrown.
    	if (context == null) {
    		return;
    	}
    	Intent intent = new Intent(context, MusicService.class);
    	intent.putExtra("remote_action", action);
    	try {
    		// From Android O a service started from the background must be a foreground service.
    		if (Build.VERSION.SDK_INT >= 26) {
    			context.startForegroundService(intent);
    		} else {
    			context.startService(intent);
    		}
    	} catch (Throwable e) {
    		BPUtils.reportError(e);
    	}
    }

    /**
     * Same call as sendRemoteAction under another name.
     */
    public static void launch(Context context, int action) {
    	sendRemoteAction(context, action);
    }

    /** Opens the cover chooser of an album; RESULT_OK under 422 makes the caller reload. */
    public static void launchAlbumArtSettings(Activity activity, Album album) {
    	if (activity == null) {
    		return;
    	} else if (album == null) {
    		Crouton.cancelAllCroutons();
    		Crouton.showText(activity, R.string.Album_not_found, Style.ALERT);
    	} else {
    		Intent intent = new Intent(activity, AlbumArtChangeActivity.class);
    		intent.putExtra("Album", album);
    		activity.startActivityForResult(intent, 422);
    	}
    }

    /**
     * This method and the one-line methods below only forward their arguments to the matching
     * method above.
     */
    public static void launchForAlbum(Activity activity, Album album) {
    	launchAlbumArtSettings(activity, album);
    }

    public static void openAlbum(long albumId, FragmentActivity activity) {
    	showAlbum(albumId, activity);
    }

    public static void openAlbum(FragmentActivity activity, Album album) {
    	showAlbumDetails(activity, album);
    }

    public static void openArtist(String name, FragmentActivity activity) {
    	showArtistByName(name, activity);
    }

    public static void openArtist(FragmentActivity activity, Artist artist) {
    	showArtist(activity, artist);
    }

    public static void openPlaylist(FragmentActivity activity, Playlist playlist) {
    	showPlaylist2(activity, playlist);
    }

    public static void showPlaylist(FragmentActivity activity, Playlist playlist) {
    	showPlaylist2(activity, playlist);
    }

    public static void pickPlaylistFile(Activity activity, int requestCode) {
    	pickFile(activity, requestCode);
    }

    public static void showPlaylistImport(Activity activity) {
    	selectPlaylistFile(activity);
    }

    public static void searchLyrics(FragmentActivity activity, Track track) {
    	showLyrics(activity, track);
    }

    public static void setupPager(ViewPager pager, NowPlayingBaseActivity activity) {
    	applyScrollEffect(pager, activity);
    }

    public static void startVoicePlay(FragmentActivity activity) {
    	startVoiceSearch(activity);
    }
}
