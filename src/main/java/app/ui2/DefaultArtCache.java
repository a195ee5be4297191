/*
 * Decodes placeholder art and icons from drawable resources and keeps each one in a static
 * SoftReference, so repeated requests share one drawable until memory pressure clears it. Most
 * getters follow the same steps: return null for a null context, reuse the cached drawable if the
 * reference still holds one, and otherwise decode with decodeOptions, wrap the bitmap and cache
 * the new drawable. The light variants of album grid, track and playlist art skip the cache and
 * decode a fresh bitmap on each call. clearCaches drops the referents so the next request decodes
 * again. The "shuffle_button_style" preference picks which icon resources the shuffle and repeat
 * getters return.
 */
package app.ui2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import com.musicplayer.blackplayerfree.R;

import java.lang.ref.SoftReference;

import app.drawable.FilteredBitmapDrawable;
import app.library.RecyclableBitmapDrawable;

/** Utility methods and cache to handle default album/artist art drawables */
public abstract class DefaultArtCache {
	
	/**
	 * One soft reference per kind of art. Each is null until first use, and a reference whose
	 * referent was collected is handled the same as null.
	 */
	public static SoftReference genericArtCache,
                                 artistGridCache,
                                 artistSmallCache,
                                 albumGridCache,
                                 albumSmallCache,
                                 trackArtCache,
                                 playlistArtCache,
    dragIconCache,
    folderIconCache;
	
	/**
	 * Shared by every decode here. RGB_565 uses half the memory of ARGB_8888 but has no alpha
	 * channel, and inScaled set to false keeps the resource's pixel size instead of scaling it to
	 * the screen density.
	 */
	public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	static {
	    decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	    decodeOptions.inScaled = false;
		decodeOptions.inDither = true;
		decodeOptions.inPreferQualityOverSpeed = true;
	}

	public static RecyclableBitmapDrawable getArtistGridArt(Context con) {
		if(con == null) {
			return null;
		}
		RecyclableBitmapDrawable bd;
		
		// A reference that was never set and one cleared by the garbage collector both lead to a
		// fresh decode and a new reference.
		if(artistGridCache == null || artistGridCache.get() == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(con.getResources(), R.drawable.default_artist_grid, decodeOptions);
			// Density 0 marks the bitmap as having no density, so drawing it does not rescale it
			// for the screen density.
			bitmap.setDensity(0);
			bd = new RecyclableBitmapDrawable(bitmap);
			artistGridCache = new SoftReference(bd);
		} else {
			bd = (RecyclableBitmapDrawable) artistGridCache.get();
		}
		return bd;
	}

	public static FilteredBitmapDrawable getArtistSmallArt(Context con) {
		if(con == null)  {
			return null;
		}

		FilteredBitmapDrawable bd;
		if(artistSmallCache == null || artistSmallCache.get() == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(con.getResources(), R.drawable.default_artist_small, decodeOptions);
			bitmap.setDensity(0);
			bd = new FilteredBitmapDrawable(bitmap);
			artistSmallCache = new SoftReference(bd);
		} else {
			bd = (FilteredBitmapDrawable) artistSmallCache.get();
		}
		return bd;
	}

	public static FilteredBitmapDrawable getAlbumSmallArt(Context con) {
		return loadAlbumSmallArt(con);
	}
	
	public static FilteredBitmapDrawable loadAlbumSmallArt(Context con) {
		if(con == null) {
			return null;
		}

		FilteredBitmapDrawable bd;
		if(albumSmallCache == null || albumSmallCache.get() == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(con.getResources(), R.drawable.default_album_small, decodeOptions);
			bd = new FilteredBitmapDrawable(bitmap);
			albumSmallCache = new SoftReference(bd);
		} else {
			bd = (FilteredBitmapDrawable) albumSmallCache.get();
		}
		return bd;
	}

	public static FilteredBitmapDrawable getAlbumGridArt(Context con) {
		return loadAlbumGridArt(con, false);
	}
	
	public static FilteredBitmapDrawable loadAlbumGridArt(Context con, boolean light) {
		if(con == null) {
			return null;
		}
		
		FilteredBitmapDrawable bd;
		// Light art is decoded fresh on every call and not cached. Only the default variant uses
		// albumGridCache, so repeated light requests each allocate a new bitmap.
		if(light) {
			Bitmap bitmap = BitmapFactory.decodeResource(con.getResources(), light ? R.drawable.default_album_grid_light : R.drawable.default_album_grid, decodeOptions);
			bitmap.setDensity(0);
			bd = new FilteredBitmapDrawable(bitmap);
		} else {
			if(albumGridCache == null || albumGridCache.get() == null) {
				Bitmap bitmap = BitmapFactory.decodeResource(con.getResources(), light ? R.drawable.default_album_grid_light : R.drawable.default_album_grid, decodeOptions);
				bd = new FilteredBitmapDrawable(bitmap);
				bitmap.setDensity(0);
				albumGridCache = new SoftReference(bd);
			} else {
				bd = (FilteredBitmapDrawable) albumGridCache.get();
			}
		}
		return bd;
	}

	public static FilteredBitmapDrawable loadTrackArt(Context con, boolean light) {
		if(con == null) {
			return null;
		}
		
		FilteredBitmapDrawable bd;
		// As with album grid art, only the non-light track art is cached.
		if(light) {
			Bitmap bitmap = BitmapFactory.decodeResource(con.getResources(), light ? R.drawable.default_track_light : R.drawable.default_track, decodeOptions);
			bitmap.setDensity(0);
			bd = new FilteredBitmapDrawable(bitmap);
		} else {
			if(trackArtCache == null || trackArtCache.get() == null) {
				Bitmap bitmap = BitmapFactory.decodeResource(con.getResources(), light ? R.drawable.default_track_light : R.drawable.default_track, decodeOptions);
				bitmap.setDensity(0);
				bd = new FilteredBitmapDrawable(bitmap);
				trackArtCache = new SoftReference(bd);
			} else {
				bd = (FilteredBitmapDrawable) trackArtCache.get();
			}
		}
		return bd;
	}

	public static final FilteredBitmapDrawable getPlaylistArt(Context con) {
		return loadPlaylistArt(con, false);
	}
	
	public static final FilteredBitmapDrawable loadPlaylistArt(Context con, boolean light) {
		if(con == null) {
			return null;
		}

		FilteredBitmapDrawable bd;
		// Light playlist art bypasses playlistArtCache. Neither branch calls setDensity, so these
		// bitmaps keep the density they were decoded with.
		if(light) {
			bd = new FilteredBitmapDrawable(BitmapFactory.decodeResource(con.getResources(), light ? R.drawable.default_playlist_light : R.drawable.default_playlist, decodeOptions));
		} else {
			if(playlistArtCache == null || playlistArtCache.get() == null) {
				bd = new FilteredBitmapDrawable(BitmapFactory.decodeResource(con.getResources(), light ? R.drawable.default_playlist_light : R.drawable.default_playlist, decodeOptions));
				playlistArtCache = new SoftReference(bd);
			} else {
				bd = (FilteredBitmapDrawable) playlistArtCache.get();
			}
		}
		return bd;
	}
	
	/**
	 * Returns the stored style code, default 2. Codes 2 and 3 select their own icon sets and any
	 * other value gets the retro icons. A null context returns 2.
	 */
	public static final int getShuffleButtonStyle(Context con) {
		if (con == null)
			return 2;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
		final int i = prefs.getInt("shuffle_button_style", 2);
		return i;
	}
	
	public static final void setShuffleButtonStyle(Context con, int i) {
		if(con == null) {
			return;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
		// commit writes synchronously, so the new value is already stored when ShuffleStyleSetting
		// clears the caches right after.
		prefs.edit().putInt("shuffle_button_style", i).commit();
	}
	
	public static int getShuffleIcon(Context con) {
		// Reads the preference up to twice: code 2 gives the Material icon, 3 the fruity one, and
		// anything else, e.g. 1, the retro one.
		if (DefaultArtCache.getShuffleButtonStyle(con) == 2) {
			return R.drawable.ic_action_shuffle_mtl;
		} else if (DefaultArtCache.getShuffleButtonStyle(con) == 3) {
			// Fruity-style
			return R.drawable.ic_shuffle_fruity4;
		}
		// Old retro-style:
		return R.drawable.ic_shuffle_retro;
	}

	public static int getRepeatIcon(FragmentActivity con) {
		// Uses the same style mapping as getShuffleIcon, applied to the repeat icon.
		if(DefaultArtCache.getShuffleButtonStyle(con) == 2) {
			return R.drawable.ic_action_repeat_mtl;
		} else if(DefaultArtCache.getShuffleButtonStyle(con) == 3) {
			return R.drawable.ic_repeat_fruity;
		}
		return R.drawable.ic_repeat_retro_dark;
	}

	public static int getRepeatOneIcon(FragmentActivity con) {
		if(DefaultArtCache.getShuffleButtonStyle(con) == 2) {
			return R.drawable.ic_action_repeat_one_mtl;
		} else if(DefaultArtCache.getShuffleButtonStyle(con) == 3) { 
			return R.drawable.ic_repeat_one_fruity;
		}
		return R.drawable.ic_repeat_one_retro_dark;
	}
	
	/**
	 * Clears each non-null reference but leaves the field set. The getters then see a null
	 * referent and decode again on their next call.
	 */
	public static void clearCaches() {
		if (trackArtCache != null)
			trackArtCache.clear();
		if (artistSmallCache != null)
			artistSmallCache.clear();
		if (albumGridCache != null)
			albumGridCache.clear();
		if (albumSmallCache != null)
			albumSmallCache.clear();
		if (artistGridCache != null)
			artistGridCache.clear();
		if (genericArtCache != null)
			genericArtCache.clear();
		if (playlistArtCache != null)
			playlistArtCache.clear();
		if (dragIconCache != null) {
			dragIconCache.clear();
		}
		if(folderIconCache != null) {
			folderIconCache.clear();
		}
	}

	public static FilteredBitmapDrawable getDragIcon(FragmentActivity con) {
		if(con == null) {
			return null;
		}

		FilteredBitmapDrawable bd;
		if(dragIconCache == null || dragIconCache.get() == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(con.getResources(), R.drawable.ic_action_drag, decodeOptions);
			// decodeResource returns null when the resource cannot be decoded. The guard only
			// skips setDensity; the drawable is still built around the result and cached.
			if(bitmap != null) {
				bitmap.setDensity(0);
			}
			bd = new FilteredBitmapDrawable(bitmap);
			dragIconCache = new SoftReference(bd);
		} else {
			bd = (FilteredBitmapDrawable) dragIconCache.get();
		}

		return bd;
	}



	public static FilteredBitmapDrawable getFolderIcon(Context con) {
		if(con == null) {
			return null;
		}

		FilteredBitmapDrawable bd;
		if(folderIconCache == null || folderIconCache.get() == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(con.getResources(), R.drawable.icon_folder, decodeOptions);
			bd = new FilteredBitmapDrawable(bitmap);
			folderIconCache = new SoftReference(bd);
		} else {
			bd = (FilteredBitmapDrawable) folderIconCache.get();
		}

		return bd;
	}

}
