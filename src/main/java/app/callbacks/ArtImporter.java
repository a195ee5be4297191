/*
 * Moves per-track play statistics and the app's default shared preferences to and from streams.
 * Statistics go out as one semicolon-separated line per track with at least one play, and come
 * back line by line, each line matched to a library track before its counts and timestamps are
 * stored. Settings go out as a map of every preference except the excluded keys, and come back by
 * clearing all preferences and re-adding each value with its type through putPreference. Failures
 * are passed to the error reporter and become false or a partial count, and the stream-taking
 * methods close their stream when they finish.
 */
package app.callbacks;

import app.task.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.ixvivio.bpcommon.util.BPUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import app.data.LibraryDatabase;
import app.media.MediaItem2;
import app.ui4.ArtistLoadTask;
import app.ui4.BaseSettingsActivity;
import app.util.DialogUtils;

/**
 * Holds only static members; being abstract, it is never instantiated directly.
 */
public abstract class ArtImporter {

	/** Preference keys that are left out when settings are exported */
	public static final String[] excludedPrefKeys = {
			"application-id",
			"queue_position",
			"saved_queue", 
			"cast-activity-name", 
			"first_started", 
			"App Restrictions", 
			"lyrics_offset_fake", 
			"last_search", 
			"last_scan",
			"search_recent", 
			"settings_auto_backup_fake", 
			"statistics_auto_backup_fake",
			"navigation_help_1",
			"search_recent_ms",
			"search_recent_ms6",
			"sd_card_uri_list",
			"sd_card_uri",
			"backup_last",
			"nowplaying_showed_help1",
			"crossfading_warning",
			"crossfading_warning_2",
			"enable_floatY",
			"enable_floatY6",
			"scan_repair_covers",
			"enable_ads2",
			"enable_ads",
			"last_folder_m3u",
		    "playlist_preview2",
		    "playlist_preview",
		    "theme_preview_help",
	        "show_bf_dialog3ws",
	        "show_bf_dialog4ws",
	        "show_bf_dialog_2025",
	        "show_bf_dialog_2026",
	        "show_bf_dialog_2027",
	        "show_bf_dialog_2028",
	        "show_bf_dialog_2029",
	        "show_bf_dialog_2030",
		    "last_folder_blackplayer",
	        "dominate_use_gradient_fake", 
	        "slidingmenu_light_theme_fake",
	        "lyrics_offset_fake",
	        "now_playing_style_screen_fake",
			"com.ixvivio.syncspeakr.saved_seek"
	
	};
				
	/**
	 * Assigned once in the static block below rather than at its declaration.
	 */
	public static final String STATS_FILE_NAME;

	static {
		boolean dev = BPUtils.sdkAtLeast22;
		STATS_FILE_NAME = "BlackPlayer Free Track Statistics.bpstat";
	}

	/**
	 * Reads one line in the layout exportStats writes:
	 * total;segment;title;artist;album;path;dateAdded;lastPlayed. Returns true only when a track
	 * is found and its statistics are stored. Unparsable or negative counts, no matching track, or
	 * any thrown error give false.
	 */
	public static boolean importStatLine(final Context context, String line) {
		String[] split = line.split(";");
		// At least the two counts and the title are required; any later field that is missing
		// stays null.
		if (split == null || split.length < 3) {
			return false;
		}
		
		try {
			int totalPlayCount = Integer.parseInt(split[0]);
			int segmentPlayCount = Integer.parseInt(split[1]);
			
			if (totalPlayCount < 0 || segmentPlayCount < 0) {
				return false;
			}
			
			String title = null, artist = null, album = null, path = null;
			String date_added_string = null, last_played_string =  null;
			title = split.length > 2 ? split[2] : null;
			artist = split.length > 3 ? split[3] : null;
			album = split.length > 4 ? split[4] : null;
			path = split.length > 5 ? split[5] : null;
			date_added_string = split.length > 6 ? split[6] : null;
			last_played_string = split.length > 7 ? split[7] : null;
			
			
			LibraryDatabase db = LibraryDatabase.getInstance(context);

			// Tries the full path, then title and artist, then the bare file name, so
			// "/old/dir/a.mp3" can still match a track stored as a.mp3 under another folder. If
			// the path field is missing and reaches the last lookup, new File(null) throws and the
			// outer catch returns false.
			MediaItem2 mi = LibraryDatabase.findTrackByPath(context, path);
			if (mi == null) {
				mi = LibraryDatabase.findTrackByTitle(context, title, artist);
			}
			if (mi == null) {
				mi = LibraryDatabase.findTrackByPath(context, new File(path).getName());
			}
			
			if (mi != null) {
				// -1 marks an unknown timestamp and is passed on whenever a field is absent, too
				// short or unparsable.
				long date_added = -1;
				long last_played = -1;
				// Values of two characters or fewer, such as "0" or "-1", count as absent and
				// leave -1 in place.
				if (last_played_string != null && last_played_string.length() > 2) {
					try {
						// A bad timestamp is only reported; the line is still imported, with -1
						// for that value.
						last_played = Long.parseLong(last_played_string);
					} catch (Throwable e) {
						BPUtils.reportError(e);
					}
				}
				
				
				if (date_added_string != null && date_added_string.length() > 2) {
					try {
						date_added = Long.parseLong(date_added_string);
					} catch (Throwable e) {
						BPUtils.reportError(e);
					}
				}
				db.setPlayStatistics(mi.id, totalPlayCount, segmentPlayCount, date_added, last_played);
				return true;
			}
			
		} catch (Throwable e) {
			BPUtils.reportError(e);
		}
		return false;
	}

	/**
	 * Imports playstats from input stream
	 * @return Number of entries imported.
	 */
	public static int importStats(Context context, InputStream source, long total, ArtistLoadTask task) {
		// Counts only lines that importStatLine actually stored, not every line read.
		int numRead = 0;
		
		try {
			InputStreamReader reader = new InputStreamReader(source);
			BufferedReader bufferedReader = new BufferedReader(reader);
			
			String line = null;
			
			// Sums characters without line breaks. So ten 99-character lines against a total of
			// 1000 end at 99 percent, not 100.
			long read = 0;
			do {
				line = bufferedReader.readLine();
				if (line != null && line.length() > 0) {
					read += line.length();
					// Lines starting with '#' are comments and are skipped. Empty lines are
					// skipped by the check above.
					if (line.charAt(0) != '#') {
						if (importStatLine(context, line)) {
							numRead++;
						}
					}
				}
				
				// With a total of zero or less, no progress is reported and task is never used.
				if (total > 0) {
					task.updateProgress((int) (((double)read / (double) total) * 100), 100);
				}
			} while (line != null);
			
		} catch (Exception e) {
			boolean dev = BPUtils.sdkAtLeast22;
			// Swallow
		} finally {
			try {
				source.close();
			} catch (IOException e2) {}
		}
		return numRead;
	}

	/**
	 * Export track statistics to output stream.
	 */
	public static boolean exportStats(BaseSettingsActivity activity, OutputStream destination) {
        Cursor cursor = null;
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(destination);	
        	
            // Selects only tracks with at least one play, ordered by file path, with columns in
            // the field order importStatLine expects.
            cursor = LibraryDatabase.getInstance(activity).getReadableDatabase().query("audio", 
					new String[] { "play_count_total", "play_count_segment", "title", "artist", 
            		"album", "data", "date_added", "last_played" }, "play_count_total > 0" , null, null, null, "data", null);
            
            // An empty result returns false, though the finally block still closes the writer.
            if (cursor != null && cursor.getCount() != 0) {
            	
            	int count = cursor.getCount();

            	while (cursor.moveToNext()) {
            		// Null text columns are written as the word "null" by string concatenation,
            		// and an import later reads that word as the literal value.
            		writer.write(cursor.getInt(0) + ";" + cursor.getInt(1) + ";" + cursor.getString(2) + ";" + cursor.getString(3) +";" + cursor.getString(4)  + 
							 ";" + cursor.getString(5)  + ";" + cursor.getLong(6) + ";" + cursor.getLong(7) 
							 + "\n");
            	}
            	// Returning here still runs the finally block, which flushes and closes the
            	// writer.
            	return true;
            }
            
        } catch (Throwable e) {
            BPUtils.reportError(e);
        } finally {
        	// Closing the OutputStreamWriter also closes the destination stream.
        	if (writer != null) {
        		try {
					writer.flush();
					writer.close();
				} catch (IOException e) {
					BPUtils.reportError(e);
				}
        	}
        	
            if (cursor != null) {
                cursor.close();
            }
        }        
		return false;
	}

	/**
	 * Returns the settings file inside a fixed folder under external storage, or null when the
	 * storage root or that folder cannot be read. The file itself need not exist.
	 */
	public static File getSettingsFile() {
		File root = Environment.getExternalStorageDirectory();
	    if (root != null && root.canRead()) {
	    	File bpFolder = new File(Utils.appendTwoStrings(new StringBuilder().append(root.getAbsolutePath()), File.separator, "BlackPlayer"));
	    	if (bpFolder.canRead()) {
	    		return new File(bpFolder, "Settings.blackplayer");
	    	}
	    }
	    return null;
	}

	/** Puts a stored preference value into the editor, according to its type */
	public static void putPreference(final SharedPreferences.Editor editor, final String key, final Object value) {
		// Only Boolean, Float, Integer, Long and String are written. Any other value, including
		// null or a string set, is skipped without error.
		if (value instanceof Boolean) {
			Boolean b = (Boolean) value;
			editor.putBoolean(key, b);
			return;
		} 

		if (value instanceof Float) {
			Float f = (Float) value;
			editor.putFloat(key, f);
			return;
		}

		if (value instanceof Integer) {
			Integer i = (Integer) value;
			editor.putInt(key, i);
			return;
		}

		if (value instanceof Long) {
			Long l = (Long) value;
			editor.putLong(key, l);
			return;
		}

		if (value instanceof String) {
			String s = (String) value;
			editor.putString(key, s);
			return;
		}
	}

	/**
	 * Replaces every preference with the contents of the stream and returns true once they are
	 * committed. A null stream gives false.
	 */
	public static boolean importSettings(BaseSettingsActivity activity, InputStream source) {
		if (source == null) {
			return false;
		}
		try {

			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();

			// Editor.clear is applied before the puts at commit time, so keys missing from the
			// file are removed. A read failure before commit leaves preferences untouched.
			editor.clear();

			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) DialogUtils.readMap(source);

			for (Map.Entry<String, Object> e : map.entrySet()) {
				// Entries with a null key cannot be stored and are skipped.
				if (e.getKey() == null) {
					continue;
				}
				putPreference(editor, e.getKey(), e.getValue());
			}
			editor.commit();
			return true;
		} catch (FileNotFoundException e1) {
			BPUtils.reportError(e1);
		} catch (IOException e1) {
			BPUtils.reportError(e1);
		} catch (Throwable e1) {
			BPUtils.reportError(e1);
		} finally {
			if (source != null) {
				try {
					source.close();
				} catch (IOException e1) {
					BPUtils.reportError(e1);
				}
			}
		}
		return false;
	}

	/**
	 * Writes every preference except the excluded keys and returns true on success. A null
	 * destination gives false, and the destination is closed in every case.
	 */
	public static boolean exportSettings(BaseSettingsActivity activity, OutputStream destination) {
		if (destination != null) {
			try {
				Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(activity).getAll();
				// getAll's map must not be modified, so the entries are copied before the excluded
				// keys are removed.
				Map<String, Object> map = new HashMap<String, Object>();
				for (String key : prefs.keySet()) {
					map.put(key, prefs.get(key));
				}
				for (String key : excludedPrefKeys) {
					map.remove(key);
				}

				DialogUtils.writeMap(map, destination);
				return true;
			} catch (XmlPullParserException e1) {
				BPUtils.reportError(e1);
			} catch (FileNotFoundException e1) {
				BPUtils.reportError(e1);
			} catch (IOException e1) {
				BPUtils.reportError(e1);
			} finally {
				try {
					destination.flush();
					destination.close();
				} catch (IOException e) {
					BPUtils.reportError(e);
				}
			}
		}
		return false;
	}

}
