/*
 * Backs a list of mixed MediaItem2 entries and picks a layout by item type. Type 5 is a menu entry
 * with a selection marker, types 1 and 8 a track or playlist row with art, type 4 a divider
 * heading, and type 6 a logo row. Items start empty and are replaced through the public items
 * field. Track art comes through an ArtLoader built with default track art; a recycled row cancels
 * its earlier request before asking for the new album's art.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.controls.Palette2;
import app.ui5.ResourceTrackItem;
import app.drawable.FilteredBitmapDrawable;
import app.library.LibraryHelper;
import app.media.MediaItem2;
import app.media.Playlist;
import app.media.Track;
import app.theme.Theme;
import app.ui2.AccentColorUtils;
import app.ui2.DefaultArtCache;
import app.ui4.MainActivityBase;
import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;
import util.checksum.ArtLoader;

import java.util.Collections;
import java.util.List;

public final class MainListAdapter extends BaseAdapter {
	public final int accentColor;
	
	public final boolean darkTheme;
	public final FilteredBitmapDrawable defaultArt;
	/**
	 * When false, no menu entry is ever drawn as selected.
	 */
	public final boolean highlightSelected;
	public List items;
	public final ArtLoader artLoader;
	public final LayoutInflater inflater;
	public final Typeface lightTypeface;
	/**
	 * Used here only to tint the accent color behind the selected menu entry's marker.
	 */
	public final Theme clickListener;
	public final Typeface boldTypeface;
	

	public MainListAdapter(final Context context, Theme clickListener, boolean highlightSelected, boolean darkTheme) {
        this.lightTypeface = LibraryHelper.getLightTypeface(context);
        this.boldTypeface = LibraryHelper.getBoldTypeface(context);
		this.clickListener = clickListener;
		this.highlightSelected = highlightSelected;
		this.darkTheme = darkTheme;
		this.artLoader = new ArtLoader(context, DefaultArtCache.loadTrackArt(context, darkTheme));
		// Starts empty, so getCount is 0 until items is assigned.
		this.items = Collections.emptyList();
		this.defaultArt = DefaultArtCache.loadPlaylistArt(context, darkTheme);
		this.inflater = LayoutInflater.from(context);
		this.accentColor = AccentColorUtils.getCurrentAccentColor(context);
	}
	
	@Override
	public final MediaItem2 getItem(int position) {
		return (MediaItem2) this.items.get(position);
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final long getItemId(int position) {		
		return 0;
	}

	/**
	 * Null items and types other than 1, 4, 5, 6 and 8 fall through and return convertView
	 * unchanged.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final MediaItem2 item = getItem(position);
		
		if (item != null) {
			if (item.getType() == 5) {
				final SongArtHolder holder2;
				// A view is reused only if its tag is a SongArtHolder. Track rows carry a
				// SongRowHolder and divider and logo rows are tagged null, so all of them force a
				// fresh inflate.
				if (convertView != null && convertView.getTag() != null
						&& convertView.getTag() instanceof SongArtHolder) {
					holder2 = (SongArtHolder) convertView.getTag();
				} else {
					convertView = this.inflater.inflate(R.layout.listitem_slidingmenuitem, null);
					holder2 = new SongArtHolder();
					holder2.titleView = (TextView) convertView.findViewById(R.id.tv_slidingmenu_itemtext);
					holder2.titleView.setTypeface(lightTypeface);
					holder2.artView = (ImageView) convertView.findViewById(R.id.img_slidingmenu_selected);
					convertView.setTag(holder2);
				}
				
				// Type-5 items must be ResourceTrackItem instances, or this cast throws
				// ClassCastException.
				final ResourceTrackItem menuItem = (ResourceTrackItem) getItem(position);
				if (menuItem == null) {
					return convertView;
				}
				
				// An entry counts as selected when its id equals the static
				// MainActivityBase.currentPage.
				if (highlightSelected && menuItem.id == MainActivityBase.currentPage) {
					holder2.artView.setBackgroundColor(clickListener.applyTint(this.accentColor));
					if (holder2.artView.getVisibility() != View.VISIBLE) {
						holder2.artView.setVisibility(View.VISIBLE);
					}
					// The selected entry swaps to a contrasting text color and background
					// drawable, chosen by darkTheme.
					if (this.darkTheme) {
						holder2.titleView.setTextColor(0xFF000000);
					} else {
						holder2.titleView.setTextColor(0xFFFFFFFF);
					}
					if (this.darkTheme) {
						convertView.setBackgroundResource(R.drawable.shape_slidingmenu_itembackground_light);
					} else {
				        convertView.setBackgroundResource(R.drawable.shape_slidingmenu_itembackground);
					}
					
				} else {
					// Unselected entries hide the marker but keep its space (INVISIBLE), use
					// partly transparent text, and drop the background, so a recycled selected
					// view is reset.
					if (holder2.artView.getVisibility() != View.INVISIBLE) {
						holder2.artView.setVisibility(View.INVISIBLE);
					}
					if (this.darkTheme) {
						holder2.titleView.setTextColor(0x8F000000);
					} else {
						holder2.titleView.setTextColor(0x8FFFFFFF);
					}
					convertView.setBackgroundDrawable(null);
				}
				holder2.titleView.setText(menuItem.title);
				
			} else if (item.getType() == 1
					||item.getType() == 8) {
				// Types 1 and 8 share the small song layout and its SongRowHolder.
				final SongRowHolder holder;
				final MediaItem2 album = getItem(position);
				if (convertView != null && convertView.getTag() != null
						&& convertView.getTag() instanceof SongRowHolder) {
					holder = (SongRowHolder) convertView.getTag();
				} else {
					convertView = this.inflater.inflate(R.layout.listitem_song_small, null);
					holder = new SongRowHolder();
					holder.titleView = (SongTextView) convertView.findViewById(R.id.tv_singlesong_title);
					holder.titleView.setTypefaces(lightTypeface, lightTypeface);
					holder.titleView.setTextSizes(14, 11);
					// Colors are overridden only when darkTheme is set; otherwise the layout's own
					// colors stay.
					if (darkTheme) {
						holder.titleView.setColors(0xFF060606, 0xFF707070);
					}
					holder.artView = (ImageView) convertView.findViewById(R.id.img_songlist_art);
					convertView.setTag(holder);
				}
				
				if (album.getType() == 1) {
					final Track albumItem = (Track) getItem(position);
					holder.titleView.setTexts(albumItem.title, albumItem.artist);
					if (holder.albumArtLoader != null) holder.albumArtLoader.cancel();
					holder.albumArtLoader = artLoader.loadCachedImage(holder.artView, albumItem.albumId);	
				} else if (album.getType() == 8) {
					Playlist playlist = (Playlist) album;
					holder.titleView.setTexts(playlist.title, null);
					// Playlists use the fixed default playlist art, so any pending track-art
					// request is cancelled and its reference dropped before that drawable is set.
					if (holder.albumArtLoader != null) { holder.albumArtLoader.cancel(); holder.albumArtLoader = null; }
					holder.artView.setImageDrawable(this.defaultArt);
				}
			} else if (item.getType() == 4) {
				// Dividers are inflated fresh on every call and tagged null, so they are never
				// recycled as menu or track rows; the logo row below is handled the same way.
				convertView = this.inflater.inflate(R.layout.listitem_songdivider_small_dark, null);
				((TextView) convertView.findViewById(R.id.tv_singlesong_title)).setTextColor(accentColor);
				convertView.setTag(null);
				final TextView textView = (TextView) convertView.findViewById(R.id.tv_singlesong_title);
				textView.setTypeface(boldTypeface);
				textView.setText(item.title);
			} else if (item.getType() == 6) {
				convertView = this.inflater.inflate(R.layout.listitem_logotype2, null);
				if (this.darkTheme) {
					((TextView) convertView.findViewById(R.id.tv_listitem_logotext)).setTextColor(0xFF000000);
					
					((ImageView) convertView.findViewById(R.id.img_logotype)).setColorFilter(Palette2.darkFilter);
				}
				boolean sdkCheck = BPUtils.sdkAtLeast22;
				((TextView) convertView.findViewById(R.id.tv_listitem_subtitle))
					.setText("   F   R   E   E");
				convertView.setTag(null);
			}
		}
		return convertView;
	}
}
