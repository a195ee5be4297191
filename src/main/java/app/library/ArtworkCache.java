/*
 * Caches artwork drawables in an LRU map, and cacheKind decides how values are sized and what
 * happens when they leave. Kinds 0 and 2 mark a departing RecyclableBitmapDrawable as recycled and
 * a replacing one as live. Kind 0 also offers the old bitmap to AlbumArtHelper's shared reuse set.
 * Other kinds fall back to LruCache's own behaviour.
 */
package app.library;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import app.drawable.FilteredBitmapDrawable;

import java.lang.ref.SoftReference;
import java.util.Set;

public final class ArtworkCache extends LruCache {
	
	/**
	 * Fixes the value and key types both callbacks cast to, so values of the wrong class throw
	 * ClassCastException.
	 */
	public final int cacheKind;

	public ArtworkCache(int maxSize, int kind) {
		super(maxSize);
		this.cacheKind = kind;
	}
	
	@Override
	public void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
		switch(cacheKind) {
		case 0: {
			String realKey = (String) key;
			RecyclableBitmapDrawable drawable = (RecyclableBitmapDrawable) oldValue;
			RecyclableBitmapDrawable newDrawable = (RecyclableBitmapDrawable) newValue;

			if (drawable != null) {
				drawable.recycled = true;
				if (drawable.canRecycle()) {

					// Keep the evicted bitmap around for reuse
					synchronized (AlbumArtHelper.reusableBitmaps) {
						AlbumArtHelper.reusableBitmaps.add(new SoftReference(drawable.bitmap));
					}
				}
			}

			if (newDrawable != null) {
				newDrawable.recycled = false;
			}
		} break;
		case 2: {
			Long realKey = (Long) key;
			RecyclableBitmapDrawable drawable = (RecyclableBitmapDrawable) oldValue;

			RecyclableBitmapDrawable newDrawable = (RecyclableBitmapDrawable) newValue;

			if (drawable != null)
				drawable.recycled = true;
			if (newDrawable != null) {
				newDrawable.recycled = false;
			}
		} break;
		default:
			super.entryRemoved(evicted, key, oldValue, newValue);
		}
		
	}

	@Override
	public final int sizeOf(Object key, Object value) {
		switch(cacheKind) {
			
			case 0: case 2: {
				RecyclableBitmapDrawable dd = (RecyclableBitmapDrawable)value;
				if(dd.bitmap != null) {
					return dd.bitmap.getByteCount();
				}
				
				return 1;
				
			}
			case 1: {
				FilteredBitmapDrawable dd = (FilteredBitmapDrawable)value;
				if(dd.bitmap != null) {
					return dd.bitmap.getByteCount();
				}
				
				// A filtered drawable with no bitmap still weighs 50.
				return 50;
				
			}
			default: {
				RecyclableBitmapDrawable dd = (RecyclableBitmapDrawable)value;
				if(dd.bitmap != null) {
					return dd.bitmap.getByteCount();
				}
				
				return 1;
				
			}
				
		}
	}

}
