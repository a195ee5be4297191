/*
 * Binds folders, files and tracks to recycled rows, using art, typefaces and preferences resolved
 * once in the constructor. getView reinflates any row whose tag is not the holder kind its branch
 * expects, so one branch never binds another branch's row. For each item it fills the title and
 * subtitle. It switches between normal and playing styles by comparing the item id with
 * PlaybackController's current track id. For tracks it cancels the holder's previous art task
 * before starting a new one. setItems swaps the list and notifies observers, and getDisplayTitle
 * supplies every track title.
 */
package app.adapter;

import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import app.drawable.FilteredBitmapDrawable;
import app.library.PlaybackController;
import app.library.Prefs;
import app.library.TypefaceLoader;
import app.ui2.DefaultArtCache;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.media.FileEntry;
import app.media.FolderItem;
import app.media.MediaItem2;
import app.media.Track;
import util.checksum.ArtLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List adapter for folders, files and tracks, with three row layouts chosen by showOverflow, then
 * compactMode, otherwise the corner layout. Item type 9 is a folder, 10 a file and 1 a track.
 */
public class SongListAdapter2 extends DurationFormatter {
	/**
	 * Never null: a null argument becomes an empty list. The constructor's empty list is
	 * immutable, while setItems uses a new ArrayList. Null entries are skipped by getView.
	 */
	public List items;

	public final boolean showSubtitle;
	/**
	 * Shown on file rows (type 10). It is set only when darkFolderIcon is true and the context is
	 * non-null, otherwise file rows get a null drawable.
	 */
	public FilteredBitmapDrawable folderArt;

	/** Use file name as title instead of metadata title */
	public boolean useFileName = false;
	/**
	 * Built once with placeholderArt and shared by every row. Each track bind receives its own
	 * cancellable task from it.
	 */
	public final ArtLoader artLoader;
	public boolean selectMode;
	/**
	 * Shown on folder rows (type 9).
	 */
	public final FilteredBitmapDrawable defaultArt;
	/**
	 * Read once from Prefs.hideDuration. When showOverflow is off, it selects the second layout.
	 * It also drops the duration from track subtitles in the first branch.
	 */
	public final boolean compactMode;
	public static final int NO_SELECTION = 0;
	/**
	 * A space followed by the tracks_lowercase string, so a folder with trackCount 12 shows "12"
	 * followed by this suffix.
	 */
	public final String tracksSuffix;
	/**
	 * Requires a non-null context, because the lines after the folder art call its methods
	 * directly.
	 */
	public SongListAdapter2(FragmentActivity context, List items, boolean showSubtitle, boolean darkFolderIcon) {
		super(context);
		if (items == null) {
			this.items = Collections.EMPTY_LIST;
		} else {
			this.items = items;
		}
		this.showSubtitle = showSubtitle;
		if (darkFolderIcon) {
			this.folderArt = context == null ? null
					: new FilteredBitmapDrawable(BitmapFactory.decodeResource(context.getResources(),
							R.drawable.default_file_dark, DefaultArtCache.decodeOptions));
		}
		this.inflater = LayoutInflater.from(context);
		this.normalTypeface = TypefaceLoader.getRegularTypeface(context);
		this.playingTypeface = TypefaceLoader.getBoldTypeface(context);
		this.placeholderArt = DefaultArtCache.loadTrackArt(context, false);
		this.defaultArt = DefaultArtCache.getFolderIcon(context);
		compactMode = Prefs.hideDuration(context);
		
		context.getString(R.string.Track).toLowerCase();
		this.tracksSuffix = " " + context.getString(R.string.tracks_lowercase);
		
		// Screens at 320 dpi or more use the light typeface for subtitle text, and lower densities
		// reuse the regular typeface.
		if(context.getResources().getDisplayMetrics().densityDpi >= 320) {
			this.artistTypeface = TypefaceLoader.getLightTypeface(context);
		} else {
			this.artistTypeface = normalTypeface;
		}
		
		this.artLoader = new ArtLoader(context, placeholderArt);
		// Read only here, so a later change to the preference affects only adapters built after
		// it.
		useFileName = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("folder_view_use_filename", false);
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final long getItemId(int position) {
		// Ids follow the position, not the item, so they change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean showOverflow = this.showOverflow;
		ArtLoader artLoader = this.artLoader;
		FilteredBitmapDrawable folderArt = this.folderArt;
		FilteredBitmapDrawable defaultArt = this.defaultArt;
		String tracksSuffix = this.tracksSuffix;
		boolean showSubtitle = this.showSubtitle;
		int cornerRadius = this.cornerRadius;
		boolean roundedCorners = this.roundedCorners;
		boolean compactMode = this.compactMode;
		
		if(showOverflow) {
			SongRowHolder2 holder;

			// A row is reused only when its tag is a SongRowHolder2. Untagged rows and rows built
			// by the other branches are replaced.
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof SongRowHolder2)) {
				convertView = this.inflater.inflate(R.layout.listitem_song_butter, null);
				if (roundedCorners) {
					CardView cardView = (CardView) convertView.findViewById(R.id.layout_songlist_cardview);
					cardView.setRadius(cornerRadius);
				}

				holder = new SongRowHolder2();
				holder.titleView = (SongTextView) convertView.findViewById(R.id.tv_singlesong_title);
				holder.artView = (ImageView) convertView.findViewById(R.id.img_songlist_art);
				
				holder.titleView.setTypefaces(normalTypeface, this.artistTypeface);
				holder.titleView.setColors(textColor, subtextColor);

				// One handler per row is wired to the overflow icon. Each bind updates its item:
				// the folder, the track, or null for a file.
				holder.extra = new ClickHandler();
				holder.extra.target = activity;

				ImageView more = (ImageView) convertView.findViewById(R.id.img_songlist_overflow);
				more.setVisibility(View.VISIBLE);
				more.setImageDrawable(overflowIcon);
				more.setOnClickListener(holder.extra);
				// Below SDK 23 the overflow icon's alpha is forced to full opacity.
				if (!BPUtils.sdkAtLeast23) {
					more.setAlpha(1f);
				}

				convertView.setTag(holder);
			} else {
				holder = (SongRowHolder2) convertView.getTag();
			}
			final MediaItem2 o = (MediaItem2) this.items.get(position);
			if (o != null) {
				// In this branch an id of -1 turns any item type into the header, and this check
				// runs before the type test. The other two branches check only tracks.
				if (o.id == -1)
					return createHeaderView();

				// 9: folder
				if (o.getType() == 9) {
					FolderItem folder = (FolderItem) o;

					// selected means the row last carried the playing style, so a folder row bound
					// after the playing track is reset to normal.
					if (holder.selected) {
						holder.titleView.setTypefaces(normalTypeface, this.artistTypeface);
						holder.titleView.setColors(textColor, subtextColor);
						holder.selected = false;
					}
					holder.extra.item = folder;
					
					if (showSubtitle)
						holder.titleView.setTexts(o.title, folder.trackCount + tracksSuffix);
					else
						holder.titleView.setTexts(o.title, "");
					holder.artView.setImageDrawable(defaultArt);
					if (holder.artLoader != null) {
						holder.artLoader.cancel();
					}
					// With artId at -1, the next track bound here reloads its art unless its
					// albumId is also -1.
					holder.artId = -1;
				// 10: file
				} else if (o.getType() == 10) {
					FileEntry fileEntry = (FileEntry) o;
					if (holder.artLoader != null) {
						holder.artLoader.cancel();
						holder.artLoader = null;
					}
					
					// A null path makes the File constructor throw, and the catch leaves the
					// subtitle empty. A path to a missing file still gets a File, and length()
					// returns 0 for it.
					File file = null;
					try {
						file = new File(fileEntry.path);
					} catch (Throwable ex) {
						// size is left empty
					}
					if(file != null) {
						holder.titleView.setTexts(o.title, BPUtils.formatFileSize(file.length()));	
					} else{
						holder.titleView.setTexts(o.title, "");
					}
					holder.artView.setImageDrawable(folderArt);
					holder.artId = -1;

					if (holder.selected) {
						holder.titleView.setTypefaces(this.normalTypeface, this.artistTypeface);
						holder.titleView.setColors(textColor, this.subtextColor);
						holder.selected = false;
					}
					// A file row gives the overflow handler no item.
					holder.extra.item = null;
				} else {
					Track song = (Track) o;

					// selected changes only on a switch. If the playing id is 42, a holder showing
					// song 7 in normal style stays untouched on rebind, while binding song 42
					// switches it to the playing style.
					long playingId = PlaybackController.state.currentTrackId;
					if ((song.id == playingId) && !holder.selected) {
						holder.titleView.setTypefaces(this.playingTypeface, this.playingTypeface);
						holder.titleView.setColors(this.playingColor, this.playingTint);
						holder.selected = true;
					} else if ((song.id != playingId) && holder.selected) {
						holder.titleView.setTypefaces(this.normalTypeface, this.artistTypeface);
						holder.titleView.setColors(this.textColor, this.subtextColor);
						holder.selected = false;
					}

					holder.extra.item = song;
					
					// Without compact mode the subtitle is the formatted duration, a middle dot,
					// then the artist.
					if (compactMode) {
						holder.titleView.setTexts(getDisplayTitle(song), song.artist);
					} else {
						holder.titleView.setTexts(getDisplayTitle(song), 
		                            DurationFormatter.formatTime(song.duration) + " \u00b7 " + song.artist);
					}

					// Art loads only when the album changes. A holder with artId 5 bound to
					// another track of album 5 keeps its image, while album 6 cancels the old task
					// and starts a new one.
					if (holder.artId != song.albumId) {
						// Cancel previous load
						if (holder.artLoader != null) {
							holder.artLoader.cancel();
						}
						// Load art
						holder.artLoader = artLoader.loadCachedImage(holder.artView, song.albumId);
						holder.artId = song.albumId;
					}
				}
			}

			return convertView;
		}else if (compactMode) {
			ArtHolder holder;

			// Same layout as the overflow branch, but with no overflow icon or click handler.
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ArtHolder)) {
				convertView = this.inflater.inflate(R.layout.listitem_song_butter, null);
				if (roundedCorners) {
					CardView cardView = (CardView) convertView.findViewById(R.id.layout_songlist_cardview);
					cardView.setRadius(cornerRadius);
				}

				holder = new ArtHolder();
				holder.titleView = (SongTextView) convertView.findViewById(R.id.tv_singlesong_title);
				holder.artView = (ImageView) convertView.findViewById(R.id.img_songlist_art);
				
				holder.titleView.setTypefaces(normalTypeface, this.artistTypeface);
				holder.titleView.setColors(textColor, subtextColor);

				convertView.setTag(holder);
			} else {
				holder = (ArtHolder) convertView.getTag();
			}
			
			final MediaItem2 o = (MediaItem2) this.items.get(position);
			if(o != null) {
				if (o.getType() == 9) {
					FolderItem folder = (FolderItem) o;
					if (holder.artTask != null) {
						holder.artTask.cancel();
						holder.artTask = null;
					}
					
					if (showSubtitle)
						holder.titleView.setTexts(o.title, folder.trackCount + tracksSuffix);
					else
						holder.titleView.setTexts(o.title, null);

					// flagged means folder art is already on the row, so the art and the style
					// reset are applied only on the first folder bind after a file or track. Files
					// and tracks clear flagged.
					if (!holder.flagged) {
						holder.artView.setImageDrawable(defaultArt);
						holder.flagged = true;
						if (holder.selected) {
							holder.titleView.setTypefaces(normalTypeface, artistTypeface);
							holder.titleView.setColors(textColor, subtextColor);
							holder.selected = false;
						}
					}
				} else if(o.getType() == 10) {
					FileEntry fileEntry = (FileEntry) o;
					if (holder.artTask != null) {
						holder.artTask.cancel();
						holder.artTask = null;
					}
					
					File file = null;
					try {
						file = new File(fileEntry.path);
					} catch (Throwable ex) {
						// size is left empty
					}
					if(file != null) {
						holder.titleView.setTexts(o.title, BPUtils.formatFileSize(file.length()));	
					} else{
						holder.titleView.setTexts(o.title, "");
					}
					holder.artView.setImageDrawable(folderArt);
					holder.flagged = false;
					if (holder.selected) {
						holder.titleView.setTypefaces(normalTypeface, artistTypeface);
						holder.titleView.setColors(textColor, subtextColor);
						holder.selected = false;
					}
				// 1: track
				} else if(o.getType() == 1) {
					// Items whose type is not 9, 10 or 1 leave the recycled row as it was.
					final Track song = (Track) o;
					// Checking for a header
					if (song.id == -1)
						return createHeaderView();
				
					// Set the bold style if playing
					long playingId = PlaybackController.state.currentTrackId;
					if ((song.id == playingId) && !holder.selected) {
						holder.titleView.setTypefaces(this.playingTypeface, this.playingTypeface);
						holder.titleView.setColors(this.playingColor, this.playingTint);
						holder.selected = true;
					} else if ((song.id != playingId) && holder.selected) {
						holder.titleView.setTypefaces(this.normalTypeface, this.artistTypeface);
						holder.titleView.setColors(this.textColor, this.subtextColor);
						holder.selected = false;
					}

					// getDisplayTitle already applies useFileName, so both branches set the same
					// texts.
					if(useFileName) {
						holder.titleView.setTexts(getDisplayTitle(song), song.artist);
					} else {
						holder.titleView.setTexts(getDisplayTitle(song), song.artist);				
					}
				
					final long artId = song.albumId;

					// Cancel any previous art load
					if (holder.artTask != null) {
						holder.artTask.cancel();
					}

					// Unlike the overflow branch, this branch starts a new load on every bind,
					// even when the album is unchanged.
					holder.flagged = false;
					holder.artTask = artLoader.loadCachedImage(holder.artView, artId);
				}
			}
			return convertView;
		} else {
			AlbumRowHolder2 holder;
			// A null tag fails instanceof, so untagged rows are also reinflated.
			if (convertView == null || !(convertView.getTag() instanceof AlbumRowHolder2)) {
				convertView = this.inflater.inflate(R.layout.listitem_song_corner, null);
				if (roundedCorners) {
					CardView cardView = (CardView) convertView.findViewById(R.id.layout_songlist_cardview);
					cardView.setRadius(cornerRadius);
				}
				
				holder = new AlbumRowHolder2();
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_singlesong_title);
				holder.artistView = (TextView) convertView.findViewById(R.id.tv_singlesong_artist);
				holder.durationView = (TextView) convertView.findViewById(R.id.tv_singlesong_duration);
				// compactMode is always false in this branch, because true selects the previous
				// one. Every !compactMode test below therefore holds.
				holder.durationView.setVisibility(View.VISIBLE);
				holder.durationView.setTypeface(this.artistTypeface);
				holder.durationView.setTextColor(this.subtextColor);
				holder.titleView.setTextColor(this.textColor);
				holder.artistView.setTextColor(this.subtextColor);
				holder.artView = (ImageView) convertView.findViewById(R.id.img_songlist_art);
				holder.titleView.setTypeface(this.normalTypeface);
				holder.artistView.setTypeface(this.artistTypeface);

				convertView.setTag(holder);
			} else {
				holder = (AlbumRowHolder2) convertView.getTag();
			}

			final MediaItem2 o = (MediaItem2) this.items.get(position);
			if (o != null) {
				if (o.getType() == 9) {
					FolderItem folder = (FolderItem) o;
					if (holder.artLoader != null) {
						holder.artLoader.cancel();
						holder.artLoader = null;
					}
					holder.titleView.setText(o.title);
					
					if (showSubtitle)
						holder.artistView.setText(folder.trackCount + tracksSuffix);
					else
						holder.artistView.setText("");

					// checked marks the playing style, which is cleared here because a folder is
					// never the playing track.
					if (holder.checked) {
						holder.titleView.setTypeface(this.normalTypeface);
						holder.titleView.setTextColor(this.textColor);
						holder.artistView.setTypeface(this.artistTypeface);
						if (!compactMode) {
							holder.durationView.setTypeface(artistTypeface);
							holder.durationView.setTextColor(subtextColor);
						}
						holder.artistView.setTextColor(this.subtextColor);
						holder.checked = false;
					}

					// Clears any duration left by a track that used this row before.
					if (!compactMode)
						holder.durationView.setText("");	
					holder.artView.setImageDrawable(defaultArt);
				} else if(o.getType() == 1) {
					final Track song = (Track) o;
					// Checking for a header
					if (song.id == -1)
						return createHeaderView();

					// Set the bold style if playing
					long playingId = PlaybackController.state.currentTrackId;
					// Example: the playing id is 42. Song 42 gets the bold style and the playing
					// tint on title, artist and duration. Any other song on a checked row goes
					// back to the normal style.
					if ((song.id == playingId) && !holder.checked) {
						holder.titleView.setTypeface(playingTypeface);
						holder.artistView.setTypeface(playingTypeface);
						holder.titleView.setTextColor(playingColor);
						holder.durationView.setTypeface(playingTypeface);
						holder.durationView.setTextColor(playingTint);
						holder.artistView.setTextColor(playingTint);
						holder.checked = true;
					} else if ((song.id != playingId) && holder.checked) {
						holder.titleView.setTypeface(normalTypeface);
						holder.titleView.setTextColor(textColor);
						holder.artistView.setTypeface(artistTypeface);
						if (!compactMode) {
							holder.durationView.setTypeface(artistTypeface);
							holder.durationView.setTextColor(subtextColor);
						}
						holder.artistView.setTextColor(subtextColor);
						holder.checked = false;
					}

					holder.titleView.setText(getDisplayTitle(song));
					holder.artistView.setText(song.artist);
					if (!compactMode)
						holder.durationView.setText(DurationFormatter.formatTime(song.duration));

					// Cancel previous load
					if (holder.artLoader != null) {
						holder.artLoader.cancel();
					}
					final long artId = song.albumId;
					// Load art async
					holder.artLoader = artLoader.loadCachedImage(holder.artView, artId);
				} else if (o.getType() == 10) {
					FileEntry fileEntry = (FileEntry) o;
					
					// The pending art task is dropped so it no longer targets this row, which now
					// shows folderArt.
					if (holder.artLoader != null) {
						holder.artLoader.cancel();
						holder.artLoader = null;
					}
					
					holder.titleView.setText(o.title);
					File file = null;
					try {
						file = new File(fileEntry.path);
					} catch (Throwable ex) {
						// size is left empty
					}
					if(file != null) {
						holder.artistView.setText(BPUtils.formatFileSize(file.length()));	
					} else{
						holder.artistView.setText("");
					}
					holder.artView.setImageDrawable(folderArt);

					if (holder.checked) {
						holder.titleView.setTypeface(normalTypeface);
						holder.titleView.setTextColor(textColor);
						holder.artistView.setTypeface(artistTypeface);
						if (!compactMode) {
							holder.durationView.setTypeface(artistTypeface);
							holder.durationView.setTextColor(subtextColor);
						}
						holder.artistView.setTextColor(subtextColor);
						holder.checked = false;
					}
					// Clears the duration unconditionally, which is equivalent here because
					// compactMode is false.
					holder.durationView.setText("");
				}
			}

			return convertView;
		}
	}

	@Override
	public final MediaItem2 getItem(int position) {
		// A position at or past the end returns null instead of reaching List.get.
		if (position < this.items.size())
			return (MediaItem2) this.items.get(position);
		else
			return null;
	}

	public SparseBooleanArray getSelectedPositions() {
		return null;
	}

	public List getSelectedItems() {
		return null;
	}

	/**
	 * Example with useFileName on: "/music/a/song.mp3" gives "song" and "README" after a slash
	 * stays whole. A null path, a path with no separator, or a path whose only separator is at
	 * index 0 returns null. With useFileName off, the metadata title is returned.
	 */
	public final String getDisplayTitle(Track track) {
		if (this.useFileName) {
			String fileName = null;
			if (track.path != null) {
				int lastIndexOfSlash = track.path.lastIndexOf(File.separatorChar);
				if (lastIndexOfSlash > 0)
					fileName = track.path.substring(lastIndexOfSlash + 1);
			}
			if (fileName != null) {
				int index = fileName.lastIndexOf('.');
				if (index == -1)
					return fileName;
				else
					return fileName.substring(0, index);
			} else {
				return null;
			}
		} else {
			return track.title;
		}
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	public final void setItems(List items) {
		// A null list becomes a new empty ArrayList. notifyDataSetChanged then makes the list
		// rebind every visible row.
		if (items == null) {
			this.items = new ArrayList<MediaItem2>(0);
		} else {
			this.items = items;
		}
		this.notifyDataSetChanged();
	}
	
}
