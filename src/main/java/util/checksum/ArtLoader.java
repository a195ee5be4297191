/*
 * Places album art into an ImageView by asking a few questions in order. If the album has a cover
 * flag, the placeholder is shown. Otherwise a cached thumbnail is shown if there is one. Failing
 * both, the placeholder is shown and an ImageLoadTask is queued on the shared background executor.
 * The constructor stores the application context and placeholder in untyped fields that the task
 * reads back.
 */
package util.checksum;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.collection.LruCache;

import app.drawable.FilteredBitmapDrawable;

import app.library.AlbumArtHelper;

import app.ui2.ImageLoadTask;

import com.ixvivio.bpcommon.util.BPUtils;

/**
 * Loads album art thumbnails into image views in the background, with a placeholder meanwhile.
 */
public final class ArtLoader {
   /**
    * primary is the application context and secondary the placeholder drawable; ImageLoadTask
    * reads both.
    */
   public final int kind;
   public Object primary;
   public Object secondary;

   public ArtLoader(Context context, FilteredBitmapDrawable placeholder) {
      // Fixed for every instance built through this constructor.
      this.kind = 2;
      // Holding the application context rather than the passed one keeps a short-lived context
      // from being retained by queued tasks.
      Context appContext = context.getApplicationContext();
      this.primary = appContext;
      this.secondary = placeholder;
   }

   public ImageLoadTask loadCachedImage(ImageView imageview, long albumId) {
      // Cast back from the untyped field; the constructor is what guarantees it holds a
      // FilteredBitmapDrawable.
      FilteredBitmapDrawable placeholder = (FilteredBitmapDrawable) this.secondary;

      try {
         if (AlbumArtHelper.hasCoverFlag(albumId)) {
            imageview.setImageDrawable(placeholder);
            return null;
         } else {
            // The cache may be null, in which case every lookup counts as a miss.
            LruCache<Long, Drawable> cache = AlbumArtHelper.thumbnailCache;
            Drawable cached = cache != null ? cache.get(albumId) : null;
            if (cached != null) {
               imageview.setImageDrawable(cached);
               return null;
            } else {
               // The placeholder is set before the task runs, so the view shows something until
               // the background load finishes.
               imageview.setImageDrawable(placeholder);
               ImageLoadTask task = new ImageLoadTask(this, imageview, albumId);
               BPUtils.backgroundExecutor.execute(task);
               // The task is returned only when a load was queued; cache hits and flagged albums
               // return null.
               return task;
            }
         }
      } catch (ArrayIndexOutOfBoundsException ex) {
         // After reporting the error, the cover-flag check is skipped and the same cache-or-load
         // path runs.
         BPUtils.reportError((Throwable) ex);
         LruCache<Long, Drawable> cache = AlbumArtHelper.thumbnailCache;
         Drawable cached = cache != null ? cache.get(albumId) : null;
         if (cached != null) {
            imageview.setImageDrawable(cached);
            return null;
         } else {
            imageview.setImageDrawable(placeholder);
            ImageLoadTask task = new ImageLoadTask(this, imageview, albumId);
            BPUtils.backgroundExecutor.execute(task);
            return task;
         }
      }
   }
}
