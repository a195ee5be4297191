/*
 * Feeds a grid of artists to a list view and supplies section indexes for fast scrolling. Data
 * arrives through the constructor or updateData as an IndexedItemHolder whose items, section
 * labels and two position maps are swapped in together, and null data installs empty values.
 * getView picks one of two holder types by viewType and reuses recycled views through their tag.
 * It rebinds artwork and labels only when the row's artist id differs from the id the holder last
 * showed, cancelling that holder's previous artwork task first.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.library.ArtworkLoader;
import app.library.ArtworkTask;
import app.library.IndexedItemHolder;
import app.library.RecyclableBitmapDrawable;
import app.library.TypefaceLoader;
import app.media.Artist;
import app.media.ArtistItem;
import app.ui2.DefaultArtCache;

import com.ixvivio.blackplayer.util.view.CachedImageView;
import com.ixvivio.blackplayer.util.view.GridTextView;
import com.musicplayer.blackplayerfree.R;

/**
 * Adapter for showing artists in a grid.
 */
public class AlbumAdapter extends BaseAdapter implements SectionIndexer {

	public final LayoutInflater inflater;
	public Artist[] items;
	public final ArtworkLoader imageLoader; 
	public final Typeface typeface;
	public final boolean showLabels;
	
	public Object[] sections;
	/**
	 * sectionPositions maps a section index to the position of its first item; positionSections
	 * maps an item position back to its section index.
	 */
	public SparseIntArray sectionPositions;
	public SparseIntArray positionSections;
	
	/**
	 * Set only for viewType 3 and 4, the only layouts with a subtitle; for other types they stay
	 * null.
	 */
	public String tracksLabel, albumsLabel;

	public final int viewType; // 1 = small grid, 3 = material round grid, 4 = circle grid, otherwise medium grid
	
	/**
	 * ARGB colour with alpha 0x6F, applied to the card background of viewType 3 rows only.
	 */
	public final int cardColor;
	
	public SparseBooleanArray getCheckedPositions() {
		return null;
	}
	
	public AlbumAdapter(Context context, IndexedItemHolder data, int vType) {
		cardColor = 0x6F3A3A3A;
		viewType = vType;
        if (vType == 3) {
			TypefaceLoader.getBoldTypeface(context);
			tracksLabel = " " + context.getString(R.string.tracks_lowercase) + " ";
    		albumsLabel = " " + context.getString(R.string.albums_lowercase);
        } else if (vType == 4) {
        	tracksLabel = " " + context.getString(R.string.tracks_lowercase) + " ";
    		albumsLabel = " " + context.getString(R.string.albums_lowercase);
        }
		inflater = LayoutInflater.from(context);
		if (data != null) {
			items = data.items;
			sections = data.sections;
			sectionPositions = data.sectionStart;
			positionSections = data.itemSection;
		} else {
			items = new ArtistItem[0];
			sections = new Object[0];
			sectionPositions = new SparseIntArray(0);
			positionSections = new SparseIntArray(0);
		}
		RecyclableBitmapDrawable defaultArt = DefaultArtCache.getArtistGridArt(context);
		imageLoader = new ArtworkLoader(context, defaultArt, false);
		typeface = TypefaceLoader.getRegularTypeface(context);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Read once here, so a change to the artist_grid_label setting takes effect only in a
		// newly built adapter.
		showLabels = settings.getBoolean("artist_grid_label", true);
	}
	
	public final void updateData(IndexedItemHolder data) {
		if (data != null) {
			items = data.items;
			sections = data.sections;
			sectionPositions = data.sectionStart;
			positionSections = data.itemSection;
		} else {
			items = new ArtistItem[0];
			sections = new Object[0];
			sectionPositions = new SparseIntArray(0);
			positionSections = new SparseIntArray(0);
		}
		notifyDataSetChanged();
	}
	
	public final int getCount() {
		return items.length;
	}

	public final Artist getItem(final int position) {
		Artist item;
		Artist[] items = this.items;
		// A position past the end yields null instead of throwing; a negative position still
		// throws.
		if (position < items.length) {
			item = items[position];
		} else {
			item = null;
		}
		return item;
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final int getPositionForSection(int section) {
		// SparseIntArray.get returns 0 for a missing key, so an unknown section maps to position
		// 0, and likewise an unknown position maps to section 0 below.
		return sectionPositions.get(section);
	}

	@Override
	public final int getSectionForPosition(int position) {
		return positionSections.get(position);
	}

	@Override
	public final Object[] getSections() {
		return sections;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		final ArtworkLoader imageLoader = this.imageLoader;
		final Typeface typeface = this.typeface;
		final boolean showLabels = this.showLabels;
		final LayoutInflater inflater = this.inflater;
		final int type = this.viewType;
		if (type == 3 || type == 4) {
	    	View view;
	    	AlbumViewHolder holder;
	    	// Only tagged views are reused; viewType is fixed per adapter, so a tagged view always
	    	// holds the matching holder class.
	    	if (convertView != null && convertView.getTag() != null) {
	    		view = convertView;   
	    		holder = (AlbumViewHolder) view.getTag();
	        } else {  	
	        	if (type == 4) view = inflater.inflate(R.layout.listitem_grid_circle, null);
	        	else view = inflater.inflate(R.layout.listitem_grid_material_round, null);
	        	holder = new AlbumViewHolder();
	        	// Starting at -1 makes the first bind run for any artist whose id is not -1.
	        	holder.albumId = -1;
	        	holder.title = (TextView) view.findViewById(R.id.tv_grid_title); 
	    		holder.subtitle = (TextView) view.findViewById(R.id.tv_grid_subtitle); 
	    		holder.art = (ImageView) view.findViewById(R.id.img_grid_art);	
	    		if (holder.art.getScaleType() != ScaleType.CENTER_CROP) {
                    holder.art.setScaleType(ScaleType.CENTER_CROP);
                }
	    		
	    		holder.title.setTypeface(typeface);
	    		holder.subtitle.setTypeface(typeface);
	   
	           if (type == 3 ) {
	    		CardView cardView = (CardView) view.findViewById(R.id.cardview_grid);
	    		cardView.setCardBackgroundColor(cardColor);
	           }
	           
	    		view.setTag(holder);
	        }
	    	// Indexes the array directly, so unlike getItem an out-of-range position throws here.
	    	Artist row = items[position];
	
	    	long artist = row.id;
	    	// A holder already showing this artist id keeps its artwork and text untouched, so a
	    	// changed title with the same id is not redrawn on this path.
	    	if (artist != holder.albumId) {
	    		ArtworkTask task = holder.loader;
	    		 if (task != null) {
                    // The previous request is cancelled and dropped before the holder takes a new
                    // one for the new artist.
                    task.cancel();
                    holder.loader = null;
                }
	    		holder.albumId = artist;
	    		holder.loader = imageLoader.display(row, holder.art, true, null);
	    		// With labels off, title and subtitle are never written, so they keep whatever the
	    		// inflated layout holds.
	    		if (showLabels) {	
	    			String name = row.title;
		    		holder.title.setText(name);
	
		    		TextView sub = holder.subtitle;
		    		if (sub != null) {
				    	 sub.setText("");
				    	 final int albumCount = row.albumCount;
				    	 // For example, 12 tracks and 3 albums give "12" + tracksLabel + "3" +
				    	 // albumsLabel; with an album count of 0 only "0" + tracksLabel is shown,
				    	 // whatever the track count.
				    	 if (albumCount != 0) sub.setText(row.trackCount + tracksLabel + row.albumCount + albumsLabel);
				    	 else sub.setText("0" + tracksLabel);
		    		}
	    		}
	    	}
	    	return view; 
		} else {
			View view; 
	    	ViewHolder holder;
	    	if (convertView != null && convertView.getTag() != null) {
	    		view = convertView;
	    		holder = (ViewHolder) view.getTag();
	        } else {  	
	        	if (type == 1) {
	        		view = inflater.inflate(R.layout.listitem_grid_small, null);
	        	} else {
	        		view = inflater.inflate(R.layout.listitem_grid_medium, null);
	        	}
	        	holder = new ViewHolder();
	        	holder.itemKey =  -1;
	        	holder.title = (GridTextView) view.findViewById(R.id.tv_grid_title); 
	    		holder.art = (CachedImageView) view.findViewById(R.id.img_grid_art);
	    		if (holder.art.getScaleType() != ScaleType.CENTER_CROP) {
                    holder.art.setScaleType(ScaleType.CENTER_CROP);
                }
	    		// Without labels, the title view gets the grid button selector as its background.
	    		if (!showLabels) {
	    			holder.title.setBackgroundResource(R.drawable.selector_gridbutton); 
	    		}
	    		holder.title.setTypeface(typeface);
	    		view.setTag(holder);
	        }
	    	Artist row = items[position];
	
	    	long artist = row.id;
	    	// Same id check as the round and circle layouts, here keyed on itemKey and request.
	    	if (artist != holder.itemKey) {
	    		ArtworkTask task = holder.request;
	    		 if (task != null) {
                    task.cancel();
                    holder.request = null;
                }
	    		holder.itemKey = artist;
	    		task = imageLoader.display(row, holder.art, true, null);
				holder.request = task;
	    		if (showLabels) {	
	    			String name = row.title;
		    		holder.title.setText(name);
	    		}
	    	}
	    	return view; 
		}
	}
}
