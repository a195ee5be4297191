/*
 * Loads artist artwork and keeps it in two places: a process-wide in-memory ArtworkCache and the
 * persistent ArtistImageCache store with its files. fetchAndCache, fetchUrl and refreshImage
 * download an image, put it in memory and save a stored record. loadFromUri records a local file
 * or content Uri instead and evicts the memory entry. display serves cached drawables to an
 * ImageView at once; otherwise it shows the placeholder and queues an ArtworkTask on the
 * background executor. The first constructed loader creates memoryCache.
 */
package app.library;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

import app.data.ArtistImageCache;
import com.ixvivio.blackplayer.util.view.GridTextView;
import com.ixvivio.bpcommon.util.BPUtils;
import app.artwork.ArtistInfo;
import app.media.Artist;

import java.net.URL;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class ArtworkLoader {

	/**
	 * Shared by all loaders and static helpers; it is null until a loader is constructed, and each
	 * helper skips memory caching while it is null.
	 */
	public static ArtworkCache memoryCache;
	/**
	 * Rewritten by every constructor call as 160 dp in pixels, for example 480 px at a density
	 * factor of 3.
	 */
	public static int thumbSize;
	public final Handler handler;
	public final RecyclableBitmapDrawable placeholder;
	public final boolean metadataEnabled, forceRefresh;
	public final ArtistImageCache store;
	public final Context appContext;

	public ArtworkLoader(final Context context, final RecyclableBitmapDrawable placeholder, 
			final boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
		final Resources resources = context.getResources();
		thumbSize = BPUtils.dpToPixelsInt(context, 160);
		handler = new Handler();

		if (memoryCache == null) {
			// Get memory class of this device, exceeding this amount will throw an OutOfMemory exception.
			final int memClass = ((ActivityManager) context.
					getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			// Use 1/20th of the available memory for this memory cache.
			final int cacheSize = 1024 * 1024 * memClass / 20;
			// Size in bytes for a memory class of 192 MB: 1024 × 1024 × 192 / 20 = 10,066,329. The
			// int product stays in range for memory classes below 2048.
			memoryCache = new ArtworkCache(cacheSize, 0);
		}
		this.placeholder = placeholder;
		appContext = context.getApplicationContext();
		final int densityDpi = resources.getDisplayMetrics().densityDpi;
		store = ArtistImageCache.getInstance(context);
		metadataEnabled = Prefs.isMetadataEnabled(context);
	}

	/**
	 * Per-key flags; every successful save in this class removes its key, while failures leave it
	 * in place.
	 */
	public static final ConcurrentHashMap<String, Boolean> pending = new ConcurrentHashMap<>();

	/**
	 * Downloads the artist image, keeps it in the memory cache and stores it
	 *
	 * @param context   Application Context
	 * @param fetched   Artist metadata that was fetched
	 * @param key       Cache key of the image
	 * @return true if success
	 */
	public static boolean fetchAndCache(final Context context,
	                                    final ArtistInfo fetched, final String key) {
		final String artist = fetched.name;
		try {
			final ArtistInfo inDb = LibraryQueries.getDefaultCache()
					.getArtistInfo(artist, null);
			final ArtistInfo input;
			// Uses the freshly fetched info when the stored entry belongs to a differently spelled
			// name and the fetch has image variants. Otherwise it uses the stored info if that has
			// variants, and the fetched info if not. Nothing is downloaded unless the chosen info
			// has variants.
			if(inDb != null && !inDb.name.equalsIgnoreCase(artist) && fetched.hasVariants())
				input = fetched;
			else if(inDb != null && inDb.hasVariants())
				input = inDb;
			else
				input = fetched;

			if (input.hasVariants()) {
				final Resources resources = context.getResources();
				final int dpi = resources.getDisplayMetrics().densityDpi;
				RecyclableBitmapDrawable bitmap = null;
				URL url = null;
				// The picked URL is parsed first, so a malformed or null one skips the download
				// without an exception escaping.
				try { url = new URL(input.pickUrlForDensity(dpi)); } catch (Throwable ignored) { }
				if(url != null) {
					Bitmap bmp = CachedImage.loadBitmap(context,
							input.pickUrlForDensity(dpi), false);
					if(bmp != null)
						bitmap = new RecyclableBitmapDrawable(bmp);
				}

				if (bitmap != null) {
					final ArtistImageCache store = ArtistImageCache.getInstance(context);
					if(memoryCache != null)
						memoryCache.put(key, bitmap);
					final CachedImage cachedImage = CachedImage.fromArtwork(input, dpi, key);
					// Save Enties
					try {
						// The old record and its files are removed before the new one is saved, so
						// a key keeps one record; a failure here is reported, but the new image is
						// still saved.
						CachedImage current = store.getImage(key);
						if (current != null) {
							current.deleteFiles();
							store.deleteImage(current);
						}
					} catch(Exception e) {
						BPUtils.reportError(e);
					}
					CachedImage.saveToCache(bitmap.bitmap, cachedImage, context);
					store.saveImage(cachedImage);
					pending.remove(key);
					return true;
				}
			}
		} catch (OutOfMemoryError oom) {
		} catch (Throwable e) {
			BPUtils.reportError(e);
		}
		// Reached when there are no variants, the decode fails, or anything throws; out-of-memory
		// errors return false without a report.
		return false;
	}

	/**
	 * Shared decode settings: RGB_565 stores 2 bytes per pixel, half of ARGB_8888, and quality is
	 * preferred over decode speed.
	 */
	public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	static {
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inPreferQualityOverSpeed = true;
	}

	public static boolean fetchUrl(final Context context, final String url,
	                               final String key) {
		// Returns false for a null url or key; any later failure, including a malformed URL, also
		// returns false without a report.
		if(url == null || key == null)
			return false;
		try {
			final ArtistImageCache store = ArtistImageCache.getInstance(context);
			// Fails on a malformed URL
			new URL(url);
			Bitmap bmp = CachedImage.loadBitmap(context, url, false);
			if (bmp != null) {
				RecyclableBitmapDrawable bitmap = new RecyclableBitmapDrawable(bmp);
				if (memoryCache != null)
					memoryCache.put(key, bitmap);
				final CachedImage artImage = new CachedImage();
				artImage.key = key;
				artImage.sourceUri = url;
				artImage.sourceName = url;
				try {
					CachedImage current = store.getImage(key);
					if (current != null) {
						// The thumbnail URL of the replaced record is carried over, since the new
						// record is built from scratch with only key and source set.
						String currentThumb = current.thumbUrl;
						if(currentThumb != null)
							artImage.thumbUrl = currentThumb;
						current.deleteFiles();
						store.deleteImage(current);
					}
				} catch(Exception e) {
					BPUtils.reportError(e);
				}
				CachedImage.saveToCache(bitmap.bitmap, artImage, context);
				store.saveImage(artImage);
				pending.remove(key);
				return true;
			}
		} catch(Throwable ignored) { }
		return false;
	}

	public static boolean refreshImage(final Context context, final ArtistImageCache store, 
			final String key, final String artist) {
		final long startTime = System.currentTimeMillis();
		final Resources resources = context.getResources();
		final int dpi = resources.getDisplayMetrics().densityDpi;
		boolean result = false;

		try {
			// Unlike fetchAndCache, uses only the stored artist info and saves without deleting a
			// previous record first.
			ArtistInfo artistInfo = LibraryQueries
					.getDefaultCache().getArtistInfo(artist, null);

			if (artistInfo != null && artistInfo.hasVariants()) {
				RecyclableBitmapDrawable artistBitmap = null;
				URL url = null;
				try { url = new URL(artistInfo.pickUrlForDensity(dpi)); } 
				catch (Throwable ignored) { }
				if(url != null) {
					Bitmap bmp = CachedImage.loadBitmap(context,
							artistInfo.pickUrlForDensity(dpi), false);
					if(bmp != null) {
						artistBitmap = new RecyclableBitmapDrawable(bmp);
						// result turns true as soon as the bitmap decodes, so a later failure
						// while saving still returns true.
						result = true;
					}
				}

				if (artistBitmap != null) {
					if(memoryCache != null)
						memoryCache.put(key, artistBitmap);
					pending.remove(key);
					final CachedImage dBImage = CachedImage.fromArtwork(artistInfo, dpi, key);
					CachedImage.saveToCache(artistBitmap.bitmap, dBImage, context);
					store.saveImage(dBImage);
				}
			}
		} catch (Throwable ignored) { }

		final long spent = System.currentTimeMillis() - startTime;
		// Pads each call to at least 200 ms: if the work took 50 ms, the thread sleeps 150 ms; an
		// interrupt only ends the sleep early.
		final long rest = 200 - spent;
		if (rest > 0) {
			try {
				Thread.sleep(rest);
			} catch (InterruptedException ignored) {
			}
		}
		return result;
	}

	/**
	 * Loads artist artwork from a file or content Uri
	 * 
	 * @param context
	 * @param fileUri
	 * @param key
	 * @return true if success
	 */
	public static boolean loadFromUri(final Context context, final Uri fileUri,
	                              final String key) {
		if(fileUri == null || key == null)
			return false;
		try {
			Bitmap bmp = null;
			fileUri.toString();
			// A non-null data path means a readable file; otherwise the Uri is treated as content
			// and decoded through MediaStore.
			final String filePath 
					= AlbumArtHelper.getDataPath(context, fileUri);

			if (filePath != null) {
				CachedImage artImage = new CachedImage();
				artImage.key = key;
				boolean saved = false;
				float screenWidth = BPUtils.getScreenWidth(context);
				float imageWidth = BPUtils.getImageWidth(filePath);
				// Only wide images are copied into the cache: at least 500 px and wider than 65%
				// of the screen. On a 1080 px screen the bar is 702 px, so an 800 px image is
				// copied and a 600 px one is only referenced.
				if(!(screenWidth < 1) && !(imageWidth < 1) && !(imageWidth < 500) && imageWidth > screenWidth * 0.65f) {
					bmp = CachedImage.loadBitmap(context,
							filePath, true);
					if (bmp != null) {
						final int dpWidth = bmp.getWidth();
						saved = CachedImage.saveToCache(bmp, artImage, context);
					}
				}
				// A saved copy leaves filePath unset; otherwise filePath points at the original
				// file so the record reads the image from there.
				if(saved) {
					artImage.sourceName = filePath;
					artImage.sourceUri = filePath;
				} else {
					artImage.filePath = filePath;
					artImage.sourceUri = filePath;
					artImage.sourceName = filePath;
				}

				// Save Entries
				try {
					final ArtistImageCache store = ArtistImageCache.getInstance(context);
					CachedImage current = store.getImage(key);
					if (current != null) {
						String currentThumb = current.thumbUrl;
						if(currentThumb != null)
							artImage.thumbUrl = currentThumb;
						current.deleteFiles();
						store.deleteImage(current);
					}
					// The memory entry is evicted rather than replaced, so the next display call
					// misses and a task reloads the image from the new record.
					if(memoryCache != null && key != null)
						memoryCache.remove(key);
					store.saveImage(artImage);
					pending.remove(key);
					return true;
				} catch(Exception e) {
					BPUtils.reportError(e);
				}
			} else {
				// Likely a content Uri
				bmp = MediaStore.Images.Media.getBitmap(context
						.getContentResolver(), fileUri);
				Objects.toString(bmp);
				if (bmp != null) {
					CachedImage artImage = new CachedImage();
					artImage.key = key;
					// The content branch records nothing unless the bitmap was saved to the cache,
					// since there is no file path to fall back on.
					if (CachedImage.saveToCache(bmp, artImage,
							context)) {
						// Save Entries
						try {
							final ArtistImageCache store = ArtistImageCache.getInstance(context);
							CachedImage current = store .getImage(key);
							if (current != null) {
								final String currentThumb = current.thumbUrl;
								if(currentThumb != null)
									artImage.thumbUrl = currentThumb;
								current.deleteFiles();
								store.deleteImage(current);
							}
							if(memoryCache != null && key != null)
								memoryCache.remove(key);
							store.saveImage(artImage);
							pending.remove(key);
							return true;
						} catch(Exception e) {
							BPUtils.reportError(e);
						}
					}
				}
			}

		} catch (Throwable ignored) { }
		return false;
	}

	/**
	 * Returns the queued task on a cache miss and null on a hit or on null input. Lookup is by
	 * artist title; with no memory cache yet, the NullPointerException is caught and the view is
	 * left untouched.
	 */
	public ArtworkTask display(final Artist dbObject, final ImageView iv,
							   final boolean loadOnline, final GridTextView tv) {
	    if(dbObject == null || iv == null)
	        return null;
		Drawable bitmap;
		try {
			bitmap = (Drawable) memoryCache.get(
					dbObject.title);
		} catch(NullPointerException e) {
			return null;
		}
		
		if (bitmap == null) {
			iv.setImageDrawable(placeholder);
			// Alpha is forced back to 1 and any running fade is cancelled, so a view reused
			// mid-animation shows its image fully.
			if(iv.getAlpha() != 1f) {
				iv.animate().cancel();
				iv.setAlpha(1.0f);
			}
			ArtworkTask at = new ArtworkTask(this, dbObject, iv,
					loadOnline, tv);
			BPUtils.backgroundExecutor.execute(at);
			return at;
		}
			iv.setImageDrawable(bitmap);
			if(iv.getAlpha() != 1f) {
				iv.animate().cancel();
				iv.setAlpha(1.0f);
			}
			return null;

	}
}
