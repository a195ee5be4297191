/*
 * Builds album grid cells in two ways: card layouts for view types 2, 3 and 4, and a medium tile
 * for anything else. initialize reads preferences and fonts once, before any getView call. Each
 * cell keeps a holder tagged on its view that remembers the bound album id, so a recycled cell is
 * rebound only when the album changes, and its pending art load is cancelled at that point. Art
 * comes from the shared album art LruCache when it is there; otherwise the grid placeholder kept
 * in fastScroller is shown and the image binder starts a load. For material cards with colour UI,
 * the row background comes from the album's stored muted or vibrant colour, or falls back to
 * translucent grey.
 */
package app.adapter;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.fragment.app.FragmentActivity;

import com.ixvivio.blackplayer.util.view.CachedImageView;
import com.ixvivio.blackplayer.util.view.GridTextView;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;

import app.drawable.FilteredBitmapDrawable;
import app.library.AlbumArtHelper;
import app.library.Prefs;
import app.library.SparseArrayHolder;
import app.library.TypefaceLoader;
import app.media.Album;
import app.task.Utils;
import app.ui2.DefaultArtCache;
import app.ui2.ImageBinder;
import app.ui4.MainActivityBase;

public class GridAdapter extends SectionedListAdapter {
	
	/**
	 * Fallback background for material cards and for coloured rows whose album colour is not known
	 * yet; alpha 0x6A is about 42% opacity.
	 */
	public final int backgroundColor = 0x6A3A3A3A; // translucent dark grey
	public boolean showSubtitle, colorUi, highlightSubtitle, useNewLayout, largeText = false,
			showOverflow;
	/**
	 * Read from preferences in initialize: 2 is the material card, 3 the circle card and 4 the
	 * rounded card; any other value takes the medium tile branch of getView.
	 */
	public int viewType = 1;
	
	public FragmentActivity activity2;
	public ImageBinder imageLoader;
	
	public Drawable overflowIcon;
	
	public Typeface titleFont, subtitleFont;
	
	public final void initialize(FragmentActivity context, boolean largetext) {
		// The same placeholder is stored in the inherited fastScroller field and passed to the
		// image binder; getView shows it on every row whose art is not loaded yet.
		FilteredBitmapDrawable holderDrawable = DefaultArtCache.getAlbumGridArt(context);
		fastScroller = holderDrawable;
		imageLoader = new ImageBinder(context, holderDrawable);
		useNewLayout = true;
		viewType = Prefs.getAlbumListType(context);	
		titleFont = TypefaceLoader.getRegularTypeface(context);
		subtitleFont = TypefaceLoader.getRegularTypeface(context);
		// Circle cards highlight the subtitle only when the hosting activity reports translucent
		// mode; other hosts leave the flag false.
		if(viewType == 3) { // Circle cards
			if(context instanceof MainActivityBase) 
				highlightSubtitle = ((MainActivityBase) context).isTranslucentMode();
		} else if(viewType == 4) {
			titleFont = TypefaceLoader.getBoldTypeface(context);
		}
		
		// activity2 and overflowIcon are set only when the overflow preference is on, and getView
		// reads them only on that path.
		showOverflow = Prefs.showTrackOverflow(context);
		if(showOverflow) {
			activity2 = context;
			overflowIcon = context.getResources().getDrawable(R.drawable.ic_action_more);
		}
		
		this.largeText = largetext;
		// colorUi is read only for material cards and defaults to true there. For every other type
		// it stays false, so getView gives those rows fixed text colours, except rounded cards.
		if(viewType == 2) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			colorUi = prefs.getBoolean("album_grid_colorui", true);
			
			if(!colorUi && activity instanceof MainActivityBase) 
				this.highlightSubtitle = ((MainActivityBase) activity).isTranslucentMode();
		}
	}
	
	public GridAdapter(FragmentActivity context, boolean largetext) {
		this(context, new ArrayList(0), largetext);
	}
	
	public GridAdapter(FragmentActivity context, ArrayList albumlist, boolean largetext) {
		super(context, albumlist);
		
		initialize(context, largetext);
	}
	
	public GridAdapter(FragmentActivity context, SparseArrayHolder albumlist, boolean largetext) {
		super(context, albumlist);
		
		initialize(context, largetext);
	}


	public SparseBooleanArray getSelectedItems() {
		return null;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		int type = viewType;
		final LayoutInflater inflater = this.inflater;
		
		// initialize sets useNewLayout to true, so unless it is changed later only types 2 to 4
		// take this branch.
		if(useNewLayout && (type == 2 || type == 3 || type == 4)) {
			ItemViewHolder holder;
			if(row == null) {
				holder = new ItemViewHolder();
				// Sentinel id, so a freshly inflated row fails the album id comparison below and
				// gets fully bound.
				holder.albumId = -2;
				if(type == 3) { // Circle card
					row = inflater.inflate(R.layout.listitem_grid_circle, null);
				} else if (type == 4) {// Rounded card
					row = inflater.inflate(R.layout.listitem_grid_rounded2, null);
				} else if(showOverflow) {
					row = inflater.inflate(R.layout.listitem_grid_material_action, null);
					if(showOverflow) {
						holder.iconView = (ImageView) row.findViewById(R.id.img_songlist_overflow);
						holder.iconView.setImageDrawable(overflowIcon);
						holder.menuHolder = new ClickHandler();
						holder.menuHolder.target = activity2;
						holder.iconView.setOnClickListener(holder.menuHolder);
					}
				} else { // Material card					
					row = inflater.inflate(R.layout.listitem_grid_material, null);
				}
				holder.titleView = (TextView) row.findViewById(R.id.tv_grid_title);
				holder.artistView = (TextView) row.findViewById(R.id.tv_grid_subtitle);
				holder.artView = (ImageView) row.findViewById(R.id.img_grid_art);
				holder.titleView.setTypeface(titleFont);
				holder.artistView.setTypeface(subtitleFont);
				// Large text enlarges only the title: size 14 for rounded cards, which also dim
				// the subtitle to 70%, and 13 for the others.
				if(largeText) {
					if(viewType == 4) {
						holder.titleView.setTextSize(14);
						holder.artistView.setAlpha(0.7f);
					} else holder.titleView.setTextSize(13);
				}
				// Without colour UI the text gets a fixed light title and a grey subtitle, or a
				// translucent white subtitle in highlight mode; rounded cards keep their layout
				// colours.
				if(!colorUi && viewType != 4) {
					holder.titleView.setTextColor(0xFFEFEFEF);
					if(highlightSubtitle)
						holder.artistView.setTextColor(0x66FFFFFF);
					else holder.artistView.setTextColor(0xFF727272);
				}
				if(viewType == 2) {
					row.setBackgroundColor(backgroundColor);
				}
				row.setTag(holder);
			} else
				holder = (ItemViewHolder) row.getTag();
			Album album = (Album) items.get(position);
			
			final long albumId = album.id;
			
			// A recycled row that still shows the same album keeps its text, its art and any load
			// that is running.
			if (albumId != holder.albumId) {
				holder.albumId = albumId;
				// The old load is cancelled first so its result cannot land on a view that now
				// shows another album.
				if (holder.album != null) {
					holder.album.cancel();
					holder.album = null;
				}
				
				if(holder.menuHolder != null) {
					holder.menuHolder.item = album;
				}
				
				holder.titleView.setText(album.title);
				
				if(showSubtitle) {
					String artistName = album.artist;
					if(artistName != null) {
						String subtitle = Utils.newBuilderWith(artistName, " - ")
								.append(album.artist).toString();		
						holder.artistView.setText(subtitle);
					} else holder.artistView.setText(album.artist);
				} else holder.artistView.setText(album.artist);
				
				// When the helper flags this album id, no load is started: the row shows the
				// placeholder at full opacity and, with colour UI, the grey background.
				if (!AlbumArtHelper.hasCoverFlag(albumId)) {
					
					// The background is the stored muted colour, or the vibrant colour when muted
					// is black. White means no colour yet and is never applied directly, so muted
					// black with vibrant white leaves the background to the cached art or to the
					// grey fallback.
					int usecolor = AlbumArtHelper.getMutedColor(albumId);
					if(usecolor == Color.BLACK)
						usecolor = AlbumArtHelper.getVibrantColor(albumId);
					
					if(usecolor != Color.WHITE && colorUi)
						row.setBackgroundColor(usecolor);
					
					// The cache is keyed by the album id, boxed to Long. It may be null, and then
					// every row goes through the binder.
					LruCache thumbCache = AlbumArtHelper.albumArtCache;
					if(thumbCache != null) {
						Drawable cached = (Drawable) thumbCache.get(albumId);
						if (cached != null) {
							holder.artView.setImageDrawable(cached);
							holder.artView.setAlpha(1f);
							// When the art is cached but no colour is stored, the muted colour is
							// computed from the drawable right away.
							if(usecolor == Color.WHITE && colorUi)
								row.setBackgroundColor(AlbumArtHelper.computeMutedColor(albumId, cached));
						} else {
							holder.artView.setImageDrawable(fastScroller);
							// The row itself is passed to bind only when a colour still has to be
							// found; otherwise bind gets null in its place.
							if(usecolor == Color.WHITE && colorUi) {
								row.setBackgroundColor(backgroundColor);
								holder.album = imageLoader.bind(holder.artView, albumId, row, true);
							} else holder.album = imageLoader.bind(holder.artView, albumId, null, true);
						}
					} else {
						holder.artView.setImageDrawable(fastScroller);
						if(usecolor == Color.WHITE && colorUi) {
							row.setBackgroundColor(backgroundColor);
							holder.album = imageLoader.bind(holder.artView, albumId, row, true);
						} else holder.album = imageLoader.bind(holder.artView, albumId, null, true);
						// This runs after the colour was chosen above, so with colour UI and no
						// cache the row always ends on the grey background.
						if(colorUi)
							row.setBackgroundColor(backgroundColor);
					}
				} else {
					holder.artView.setAlpha(1f);
					holder.artView.setImageDrawable(fastScroller);
					if(colorUi)
						row.setBackgroundColor(backgroundColor);
				}
			}
		} else {
			// The no-title rounded layout is reached only when useNewLayout is false, and in that
			// case the title is never set below, so its holder needs no title view.
			GridItemHolder holder;
			if (row == null) {
				if(type == 4) {
					row = inflater.inflate(R.layout.listitem_grid_rounded2_notitle, null);
					holder = new GridItemHolder();
					holder.coverView =  (CachedImageView) row.findViewById(R.id.img_grid_art);
					row.setTag(holder);
				} else {
					row = inflater.inflate(R.layout.listitem_grid_medium, null);
					holder = new GridItemHolder();
					holder.titleView =  (GridTextView) row.findViewById(R.id.tv_grid_title);
					holder.coverView =  (CachedImageView) row.findViewById(R.id.img_grid_art);
					holder.titleView.setTypeface(titleFont);

					// The old layout puts a selector background on the title. The new one instead
					// shrinks large text to 12 on phones and keeps the default size on tablets.
					if(!useNewLayout)
						holder.titleView.setBackgroundResource(R.drawable.selector_gridbutton);
					else if(largeText && !Prefs.isTablet(activity))
						holder.titleView.setTextSize(12);
					row.setTag(holder);
				}
			} else
				holder = (GridItemHolder) row.getTag();


			Album album = (Album) items.get(position);
			
			final long albumId = album.id;

			if (albumId != holder.albumId) {
				holder.albumId = albumId;

				if (holder.album != null) {
					holder.album.cancel();
					holder.album = null;
				}

				if(useNewLayout)
					holder.titleView.setText(album.title);

				if (!AlbumArtHelper.hasCoverFlag(albumId)) {

					LruCache thumbCache = AlbumArtHelper.albumArtCache;
					if(thumbCache != null) {
						Drawable cached = (Drawable) thumbCache.get(albumId);
						if (cached != null) {
							holder.coverView.setImageDrawable(cached);
							holder.coverView.setAlpha(1f);
						} else {
							holder.coverView.setImageDrawable(fastScroller);
							holder.album = imageLoader.bind(holder.coverView, albumId, null, true);
						}
					} else {
						holder.coverView.setImageDrawable(fastScroller);
						holder.album = imageLoader.bind(holder.coverView, albumId, null, true);
					}
				} else {
					holder.coverView.setImageDrawable(fastScroller);
					holder.coverView.setAlpha(1f);
				}
			}
		}

		return row;
	}
}
