/*
 * Extends the song list adapter so that rows whose item type is 9 are drawn as folders, while
 * every other row goes to the parent's getView. Folder rows use a folder layout with separate
 * title, count and info views in select mode, and otherwise a playlist-style row with an optional
 * overflow button. A row whose holder already shows the same folder path returns at once.
 * Otherwise the row rebinds text, flags the holder's previous artwork task and cancels its
 * fade-in, clears the art, and starts a new ArtworkLoadTask on the shared background executor.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.media.FolderItem;
import app.media.MediaItem2;
import app.ui2.AlbumFadeInTask;
import app.ui2.ArtworkLoadTask;
import app.ui2.CalendarItemStyle;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.util.BPUtils;
import com.ixvivio.bpcommon.view.PlaylistDrawableView;
import com.musicplayer.blackplayerfree.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class ArtistListAdapter extends SongListAdapter2 {

	/**
	 * One styler shared by every ArtworkLoadTask this adapter starts.
	 */
	public final CalendarItemStyle imageLoader;
	
	public ArtistListAdapter(FragmentActivity context, List items, boolean showSubText) {
		super(context, items, showSubText, false);
		imageLoader = new CalendarItemStyle(context);
	}

	@Override
	public final void setSelectMode(boolean select) {
	    super.selectMode = select;
	    // Entering select mode sets the styler's spanCount to 1; leaving it does not change
	    // spanCount back.
	    if (select) imageLoader.spanCount = 1;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // type 9 rows are folders; everything else is handled by the song list adapter
        if (((MediaItem2) items.get(position)).getType() == 9) {    
	    	final boolean select = selectMode;
	    	final String trackSuffix = tracksSuffix;
	    	final CalendarItemStyle styler = imageLoader;
	    	final boolean showSolve = showSubtitle;
	    	View view;
	    	FolderItem item;
	    	if (select) {
	    		PlaylistViewHolder holder;  
	    		// Only a view tagged with a PlaylistViewHolder is reused here; any other view is
	    		// replaced by a newly inflated folder row.
	    		if (convertView != null && convertView.getTag() != null &&
	    				(convertView.getTag() == null || convertView.getTag() instanceof PlaylistViewHolder)) {
		    		view = convertView;  
		    		holder = (PlaylistViewHolder)view.getTag();
		        } else {
		        	view = inflater.inflate(R.layout.listitem_folder, null);
		        	holder = new PlaylistViewHolder();
		        	holder.name = (TextView) view.findViewById(R.id.tv_singlesong_title);
		        	holder.count = (TextView) view.findViewById(R.id.tv_singlesong_artist);
		        	holder.info = (TextView) view.findViewById(R.id.tv_singlesong_duration);
		        	holder.art = (PlaylistDrawableView) view.findViewById(R.id.img_songlist_art);
		        	holder.art.setCenterCrop(true);
		        	holder.name.setTypeface(normalTypeface);
		        	holder.count.setTypeface(artistTypeface);
					holder.info.setTypeface(artistTypeface);
		        	holder.name.setTextColor(textColor);
					holder.count.setTextColor(subtextColor);
					holder.info.setTextColor(subtextColor);
		        	ImageView artView = (ImageView) view.findViewById(R.id.img_folder);
					artView.setImageDrawable(defaultArt);
		        	view.setTag(holder);
		        }
	    		
	    		item = (FolderItem) items.get(position);
	    		String id = holder.id;
	    		// Matching the folder path rather than the position lets a recycled row showing
	    		// the same folder skip all rebinding and keep its running artwork load.
	    		if (id != null && id.equals(item.path)) {
		    		return view;
		    	} else {
		    		holder.id = item.path;
		    	}
		    	
		    	final String name = item.title;
		        if (showSolve) {  
		        	holder.name.setText(name);
		        	// For example, a trackCount of 5 gives "5" followed by tracksSuffix.
		        	holder.count.setText(String.valueOf(item.trackCount + trackSuffix));
		        	holder.info.setText(item.getInfo());
		        } else {
		        	holder.name.setText(name, null);
		        }
		        
		        // cancel the artwork load still running for this recycled row
		        ArtworkLoadTask task = holder.playlistTask;
		        if (task != null) {
		        	task.flag = true;
		        	WeakReference<AlbumFadeInTask> weakRef = (WeakReference<AlbumFadeInTask>) task.extra;
			    	if (weakRef != null) {
			    		AlbumFadeInTask albumFadeTask = weakRef.get();
			    		if (albumFadeTask != null) albumFadeTask.cancelled = true;
			    		weakRef.clear();
			    	}
		        }
		        
		        PlaylistDrawableView artView = holder.art;
		        // Clearing the albums first keeps a recycled row from showing the previous
		        // folder's art while the new load runs.
		        artView.setAlbums(null);
		        ArtworkLoadTask artTask = new ArtworkLoadTask(styler, item, artView);
			    BPUtils.backgroundExecutor.execute(artTask);
			    holder.playlistTask = artTask;
		        
		        return view;
	    	} else {
	    		PlaylistItemHolder cellObj = null;  
				if (convertView != null &&
						(convertView.getTag() == null || convertView.getTag() instanceof PlaylistItemHolder)) {
		    		view = convertView;  
		    		cellObj = (PlaylistItemHolder)view.getTag();
		        } else {
		        	view = inflater.inflate(R.layout.listitem_playlist, null);
		        	cellObj = new PlaylistItemHolder();
		        	
		        	cellObj.title = (SongTextView) view.findViewById(R.id.tv_singlesong_title);
		        	cellObj.art = (PlaylistDrawableView) view.findViewById(R.id.img_songlist_art);
		        	cellObj.art.setCenterCrop(true);
		        	cellObj.title.setTypefaces(normalTypeface, artistTypeface);
		        	cellObj.title.setColors(textColor, subtextColor);
		        	// The overflow button and its ClickHandler are set up only when the row is
		        	// inflated; each later bind just points the handler at the current folder.
		        	if (showOverflow) {
		        		ImageView overflow = view.findViewById(R.id.img_songlist_overflow);
			    		ClickHandler row = new ClickHandler();
			    		cellObj.row = row;
			    		row.target = activity;
			    		overflow.setOnClickListener(row);
						overflow.setImageDrawable(overflowIcon);
			    		overflow.setVisibility(View.VISIBLE);  
						// Below API 23 the overflow icon is forced to full opacity.
						if (!BPUtils.sdkAtLeast23) overflow.setAlpha(1);
			    	}
		        	view.setTag(cellObj);
		        }
				item = (FolderItem) items.get(position);
				String id = cellObj.id;
		    	if (id != null && id.equals(item.path)) {
		    		return view;
		    	} else {
		    		cellObj.id = item.path;
		    	}
				ClickHandler row = cellObj.row;
				// Keeps the overflow click acting on the folder now shown, not the one the
				// recycled row showed before.
				if (row != null) row.item = item;
				// cancel the artwork load still running for this recycled row
				ArtworkLoadTask oldTask = cellObj.itemTask;	
	    		if (oldTask != null) {
		    		oldTask.flag = true;
		    		WeakReference<AlbumFadeInTask> fadeTask = (WeakReference<AlbumFadeInTask>) oldTask.extra;
			    	if (fadeTask != null) {
			    		AlbumFadeInTask albumFade = fadeTask.get();
			    		if (albumFade != null) albumFade.cancelled = true;
			    		fadeTask.clear();
			    	}
			    	// The reference is dropped here and replaced below by the new task.
			    	cellObj.itemTask = null;
		    	}
	    		if (showSolve) {
	    			cellObj.title.setTexts(item.title, item.trackCount + trackSuffix);
				} else {
		        	cellObj.title.setTexts(item.title, null);
				}
	    		PlaylistDrawableView art = cellObj.art;
				art.setAlbums(null);
				ArtworkLoadTask artTask =
						new ArtworkLoadTask(styler, item, art);
				BPUtils.backgroundExecutor.execute(artTask);
				cellObj.itemTask = artTask;
	    	}
	    	return view;
    	} else {
    		// Every non-folder row keeps the song list adapter's layout and binding.
    		return super.getView(position, convertView, parent);
    	}
    }

}
