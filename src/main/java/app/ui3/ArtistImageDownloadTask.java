/*
 * Background task that goes through every library artist and tries to get each one an artist
 * image, counting only images fetched by a fresh lookup. An artist that already has a stored image
 * file is skipped. One with a decodable cached file is only put in the memory cache. Otherwise the
 * task reloads from the cache entry's source URI, or looks the artist up with the full name and
 * then with shortened names. The counters are written on the worker thread and read by the
 * progress and completion callbacks on the UI thread to drive the settings activity's progress
 * dialog and final toast.
 */
package app.ui3;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvivio.blackplayerfree.activities.SettingsActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import fm.last.api.WSError;

import app.library.ArtworkLoader;
import app.library.CachedImage;
import app.library.LibraryQueries;
import app.library.RecyclableBitmapDrawable;
import app.data.ArtistImageCache;
import app.media.ArtistItem;

public final class ArtistImageDownloadTask extends AsyncTask<Void, String, Object> {
	public final SettingsActivity activity;
	/**
	 * Incremented only when a lookup succeeds, so images restored from the cache are never
	 * counted.
	 */
	public int newImageCount = 0;
	/**
	 * currentIndex is 1-based, so the dialog reaches its maximum on the last artist.
	 */
	public int totalCount = 0, currentIndex = 0;

	public ArtistImageDownloadTask(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final Object doInBackground(Void[] paramArrayOfParams) {
		final SettingsActivity ctx = this.activity;
		final ArtistItem[] artists = LibraryQueries.getArtistsArray(ctx, false);
		// With an empty library nothing is published, and onPostExecute still shows a toast saying
		// zero new images.
		if (artists == null || artists.length < 1)
			return null;
		
		final ArtistImageCache imageCache = ArtistImageCache.getInstance(ctx);
		totalCount = artists.length;
		// Cancellation is checked once per artist, so a cancel takes effect only between artists.
		// A cancelled task gets onCancelled instead of onPostExecute.
		for (int i = 0; i < artists.length; i++) {
			// Client cancelled
			if (isCancelled())
				return null;

			currentIndex = i + 1;
			// Published before the null check, so artists without a title still advance the
			// progress bar.
			publishProgress(new String[] { artists[i].title });
			
			// Download image
			final String artist = artists[i].title;
			
	        if (artist == null)
	            continue;
	        
	        // Limits the shortening loop below to 15 further lookups for each artist.
	        int tries = 15;
	        String originalArtistName = artist;
	        boolean result = false;
	        String newArtistName = artist;
	        try {
	 
	            CachedImage cachedEntity = imageCache.getImage(artist);
	            if (cachedEntity != null) {
	                // an image file is already stored for this artist
	                if (cachedEntity.filePath != null && !cachedEntity.filePath.equals("NO_IMAGE")) {
	                    continue;
	                }
	                // Reached only when the entry has no usable stored file path.
	                final Bitmap bitmap = cachedEntity.decodeFilePath();
	                RecyclableBitmapDrawable drawable = bitmap != null ?
	                        new RecyclableBitmapDrawable(bitmap) : null;
	 
	                // A cached file that decodes is enough. The artist is skipped without a lookup
	                // and is not counted.
	                if (drawable != null) {
	                    // cache in memory only
	                    if (ArtworkLoader.memoryCache != null)
	                    	ArtworkLoader.memoryCache.put(originalArtistName, drawable);
	 
	                    continue;
	                }
	 
	                // check for original source
	                final String thumb = cachedEntity.sourceUri;
	                if (thumb != null && !thumb.equals("NO_IMAGE")) {
	                    // Falls back to the entry's recorded source. An image rebuilt this way is
	                    // never counted, whether or not saving it succeeds.
	                    final Bitmap downloadedBitmap = CachedImage.loadBitmap(ctx, thumb, false);
	                    if(downloadedBitmap != null) drawable = new RecyclableBitmapDrawable(downloadedBitmap);
	 
	                    if (drawable != null) {
	                    	ArtworkLoader.pending.remove(originalArtistName);
	                        // cache in memory cache
	                        if (ArtworkLoader.memoryCache != null)
	                        	ArtworkLoader.memoryCache.put(originalArtistName, drawable);
	 
	                        // If saving fails, the entry's small URLs are left unchanged.
	                        if (!CachedImage.saveToCache(drawable.bitmap, cachedEntity, ctx)) {
	                            continue;
	                        }
	                        imageCache.updateSmallUrls(cachedEntity);
	                        continue;
	                    }
	                }
	            }
	            // The first try uses the full name. Results are always stored under the original
	            // name, whatever name the lookup used.
	            result = ArtworkLoader.refreshImage(ctx, imageCache, originalArtistName, newArtistName);
				//chop up artistname to find a match
	            if (!result) {
	            	while(tries>0){
	            		tries--;
	            		// Cuts at the last space, then at a comma, "&" or "/" only when no space
	            		// is left. For example, "A B & C" becomes "A B &", then "A B", then "A",
	            		// and the loop stops because no separator remains.
	            		int lastSpace = newArtistName.lastIndexOf(" ");
	            		if(lastSpace == -1)lastSpace = newArtistName.lastIndexOf(",");
	            		if(lastSpace == -1)lastSpace = newArtistName.lastIndexOf("&");
	            		if(lastSpace == -1)lastSpace = newArtistName.lastIndexOf("/");
	            		if(lastSpace != -1){
	            			newArtistName = newArtistName.substring(0, lastSpace);
	                		
	                		result = ArtworkLoader.refreshImage(ctx, imageCache, originalArtistName, newArtistName);
	                		if(result) break;
	                	} else {
	                		break;}
	                	}
	            	// no match found, not counted as a new image
	            	if (!result) continue;
	            	} 
	        } catch (Exception e) {
	            // Only the last name tried is marked as having no image, which is the shortened
	            // form when the name was cut. (refreshImage catches lookup errors itself.)
	            imageCache.markNoImage(newArtistName);
	            ArtworkLoader.pending.put(newArtistName, true);
	            continue;
	        } catch (OutOfMemoryError m) {
	        	// Out of memory clears caches and flags the name as pending, but does not mark it
	        	// as having no image.
	        	ArtworkLoader.pending.put(newArtistName, true);
	            BPUtils.clearCaches();
	            continue;
	        }
	        newImageCount++;
		}
		return null;
	}

	@Override
	public final void onPostExecute(Object result) {
		// Called only when the task was not cancelled.
		final SettingsActivity act = this.activity;
		
		if (act.artistProgressDialog != null) {
			act.artistProgressDialog.cancel();
		}

		// More than ten new images, for example 11, sets RESULT_OK. Exactly 10 does not.
		if (newImageCount > 10) {
			act.setResult(Activity.RESULT_OK);
		}

		act.artistProgressDialog = null;
		Toast.makeText(act, act.getString(R.string.Artist_Image_X_new,  String.valueOf(newImageCount)),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onProgressUpdate(String[] values) {
		final SettingsActivity activity = this.activity;
		
		if (activity.artistProgressDialog != null) {
			// The count shown excludes the artist being published, because it is incremented only
			// after that artist's lookup.
			activity.artistProgressDialog.setMessage(values[0] + "\n\n"
					+ activity.getString(R.string.Artist_Image_X_new,
							String.valueOf(newImageCount)));
			// Switches the dialog from the indeterminate state it was created with to a real bar
			// sized to the artist count.
			activity.artistProgressDialog.setIndeterminate(false);
			activity.artistProgressDialog.setMax(totalCount);
			activity.artistProgressDialog.setProgress(currentIndex);
		}
	}
}
