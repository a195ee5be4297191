/*
 * Grid adapter that shows a fixed array of AlbumArtwork entries, each with a centred title and an
 * image. Each cell first looks for a drawable in the adapter's ArtCacheState map, keyed by title
 * plus URL. On a miss it shows a placeholder. If the artwork has variants, it also queues an
 * ArtworkLoadTask on the shared single-thread executor, handing it the cache state and the target
 * view.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.HashMap;

import app.artwork.AlbumArtwork;
import app.drawable.FilteredBitmapDrawable;
import app.library.TypefaceLoader;
import app.ui2.ArtworkLoadTask;
import app.ui2.DefaultArtCache;

final public class ArtworkGridAdapter extends BaseAdapter {

	public final LayoutInflater inflater;
	/**
	 * Kept by reference; a null array makes getCount return 0.
	 */
	public final AlbumArtwork[] items;
	public final Typeface typeface;

	/**
	 * Created per adapter. Its map starts empty and its context is the application context, not
	 * the activity.
	 */
	public final ArtCacheState imageCache;
	public final FilteredBitmapDrawable placeholder;
	
	public ArtworkGridAdapter(Activity activity, AlbumArtwork[] items, boolean isGridArt) {
		super();
		this.inflater = LayoutInflater.from(activity);
		this.items = items;
		this.typeface = TypefaceLoader.getBoldTypeface(activity);
		
		// isGridArt chooses between the album grid placeholder and the small artist placeholder.
		this.placeholder = isGridArt ? DefaultArtCache.getAlbumGridArt(activity) : DefaultArtCache.getArtistSmallArt(activity);
		ArtCacheState cacheState = new ArtCacheState();
		cacheState.entries = new HashMap<>();
		cacheState.context = activity.getApplicationContext();
		this.imageCache = cacheState;
	}
	
	@Override
	public int getCount() {
		return this.items != null ? items.length : 0;
	}

	@Override
	public Object getItem(int position) {
		if(items != null && position < items.length)
			return items[position];
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SingleLineGridHolder holder;
		if(convertView == null) {
			if(inflater == null)
				return convertView;
			convertView = inflater.inflate(R.layout.listitem_grid_rounded2_singleline, null);
			holder = new SingleLineGridHolder();
			holder.titleView = (TextView)convertView.findViewById(R.id.tv_grid_title);
			holder.artView = (ImageView)convertView.findViewById(R.id.img_grid_art);
			holder.titleView.setTypeface(typeface);
			convertView.setTag(holder);
		} else {
			holder = (SingleLineGridHolder) convertView.getTag();
		}
		
		AlbumArtwork artwork = items[position];
		if(artwork != null) {
			holder.titleView.setText(artwork.getTitle());
			holder.titleView.setGravity(Gravity.CENTER);
			// cancel artLoadTask
			if(holder.artTask != null) {
				// The previous task is not removed from the executor. Setting its flag to false
				// and dropping the reference is the only cancellation done here.
				holder.artTask.flag = false;
				holder.artTask = null;
			}
			
			// The key is the title joined directly to the URL; for example, title "Blue" and URL
			// "u1" give the key "Blueu1".
			Drawable d = (Drawable) imageCache.entries.get(artwork.getTitle() + artwork.getUrl());
			if(d != null) {
				holder.artView.setImageDrawable(d);
				// A cache hit returns early, so no load task is started for this cell.
				return convertView;
			} 
			
			holder.artView.setImageDrawable(placeholder);
			if(artwork.hasVariants()) { // load image
				final ArtworkLoadTask artTask;
				artTask = new ArtworkLoadTask(imageCache, imageCache.context, artwork, holder.artView, 4);

				BPUtils.singleThreadExecutor.execute(artTask);
				// The task is kept on the holder so the next reuse of this cell can flag it off.
				holder.artTask = artTask;
			}
		}

		return convertView;
	}

}
