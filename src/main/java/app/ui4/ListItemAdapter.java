/*
 * Backs four kinds of list in one BaseAdapter, picked by mode. Mode 0 is a theme picker grid, 1 is
 * album rows with artwork, 2 is artist rows with artwork, and any other value is library-page rows
 * built from TrackInfo. mItems, mExtra and mArtSource change meaning with the mode, and
 * mSelectedPos and mAccentColor double as text colours in modes 1 and 2. Only the theme
 * constructor fills the fields; with the int constructor they must be assigned directly before the
 * list binds. Album and artist rows look up artwork in the ArtCacheState entries map. Otherwise
 * they show the placeholder in mExtra and queue an ArtworkLoadTask on the single-thread executor.
 */
package app.ui4;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.AlbumRowHolder;
import app.adapter.ArtCacheState;
import app.adapter.GridSongHolder;
import app.adapter.TextRowHolder;
import app.drawable.FilteredBitmapDrawable;
import app.artwork.AlbumArtInfo;
import app.artwork.ArtistInfo;
import app.theme.Theme;
import app.theme.ThemeProvider;
import app.library.TypefaceLoader;
import app.ui2.AccentColorUtils;
import app.ui2.ArtworkLoadTask;

import com.ixvivio.blackplayer.util.view.GridTextView;
import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.activity.LibraryPageActivity;
import com.ixvivio.bpcommon.activity.ThemeSelectActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;
import java.util.List;

public final class ListItemAdapter extends BaseAdapter {
	public final int mode;

	// Theme list, album infos, artist infos or page rows, depending on the mode
	public Object mItems;
	public Typeface mFont;
	/**
	 * In mode 0, this is the greyed-out theme position. In modes 1 and 2, it is the secondary text
	 * colour. In other modes, it is the row to animate on its next bind, reset to -1 once used.
	 */
	public int mSelectedPos;
	public LayoutInflater mInflater;
	// Current theme, placeholder drawable or owning activity, depending on the mode
	public Object mExtra;
	/**
	 * The current-theme background in mode 0, and the primary text colour in the other modes.
	 */
	public int mAccentColor;
	// Check drawable, artwork cache or row drawable, depending on the mode
	public Object mArtSource;

	public ListItemAdapter(int mode) {
		this.mode = mode;
	}

	/**
	 * Modes 0 to 2 have their own case; any other mode reads mItems as TrackInfo rows.
	 * Mode 0 expects a non-null list.
	 */
	@Override
	public final int getCount() {
		switch (mode) {
		case 0:
			return ((List) mItems).size();
		case 1: {
			AlbumArtInfo[] albumArtInfos = (AlbumArtInfo[]) mItems;
			return albumArtInfos == null ? 0 : albumArtInfos.length;
		}
		case 2: {
			ArtistInfo[] artistInfos = (ArtistInfo[]) mItems;
			return artistInfos == null ? 0 : artistInfos.length;
		}
		}
		// Other modes read a TrackInfo array, and a null array counts as 0 rows.
		TrackInfo[] labels = (TrackInfo[]) mItems;
		return labels == null ? 0 : labels.length;
	}
	
	@Override
	public final Object getItem(int position) {
		switch (mode) {
		case 0:
			// Unlike modes 1 and 2, which return null past the end, mode 0 has no bounds check.
			return ((List) mItems).get(position);
		case 1: {
			AlbumArtInfo[] albumArtInfos = (AlbumArtInfo[]) mItems;
			return albumArtInfos == null || position >= albumArtInfos.length ? null: albumArtInfos[position];
		}
		case 2: {
			ArtistInfo[] artistInfos = (ArtistInfo[]) mItems;
			return artistInfos == null || position >= artistInfos.length ? null
					: artistInfos[position];
		}
		}
		// No null or range check is done here.
		return ((TrackInfo[]) mItems)[position];
	}

	@Override
	public final long getItemId(int position) {
		switch (mode) {
		case 0:
			// Every theme item reports id 0.
			return 0;
		case 1:
			return position;
		case 2:
			return position;
		}
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		switch (mode) {
		case 0: {
			TrackRowHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_grid_theme,
						null, false);
				holder = new TrackRowHolder();
				holder.label = (GridTextView) convertView
						.findViewById(R.id.tv_grid_title);
				holder.label.setTextSize(12);
				holder.label.setTypeface(mFont);
				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.img_grid_art);
				convertView.setTag(holder);
			} else {
				holder = (TrackRowHolder) convertView.getTag();
			}
			Theme song = (Theme) ((List) mItems).get(position);

			// The current theme gets the accent background and the check drawable as a foreground.
			// View.setForeground exists only from API 23, hence the guard.
			if (song.equals((Theme) mExtra)) {
				convertView.setBackgroundColor(mAccentColor);
				if (Build.VERSION.SDK_INT >= 23) {
					convertView.setForeground((Drawable) mArtSource);
				}
			} else {
				// Other cells get a dark grey background and a cleared foreground, so a recycled
				// cell does not keep the check.
				convertView.setBackgroundColor(0xFF111111);
				if (Build.VERSION.SDK_INT >= 23) {
					convertView.setForeground(null);
				}
			}
			// An OutOfMemoryError while loading the preview leaves the cell empty and is reported,
			// instead of crashing the list.
			try {
				holder.thumbnail.setImageResource(song.getFullThemeDrawable());
			} catch (OutOfMemoryError e) {
				holder.thumbnail.setImageDrawable(null);
				BPUtils.reportError(e);
			}

			// There are three states. The selected position is greyscale at 60% view alpha.
			// Tint-capable themes are greyscale with image alpha 64 of 255 and a 60% label.
			// Everything else is reset to full, which is needed because recycled cells keep their
			// earlier filter and alpha.
			if (mSelectedPos == position) {
				ColorMatrix colorMatrix = new ColorMatrix();
				colorMatrix.setSaturation(0);
				final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
						colorMatrix);
				holder.thumbnail.setColorFilter(filter);
				holder.thumbnail.setAlpha(.6f);
			} else if (song.supportsColorTint()) {
				ColorMatrix colorMatrix = new ColorMatrix();
				colorMatrix.setSaturation(0);
				holder.thumbnail.setColorFilter(new ColorMatrixColorFilter(
						colorMatrix));
				holder.thumbnail.setAlpha(64);
				holder.label.setAlpha(.6f);
			} else {
				holder.thumbnail.setColorFilter(null);
				holder.thumbnail.setAlpha(1f);
				holder.thumbnail.setAlpha(255);
				holder.label.setAlpha(1f);
			}
			holder.label.setText(song.getName());
			return convertView;
		}
		case 1: {
			ArtCacheState cacheState = (ArtCacheState) mArtSource;

			Typeface font = mFont;
			AlbumRowHolder holder;
			if (convertView == null) {
				// Without an inflater, a null view is returned.
				if (mInflater == null) {
					return convertView;
				}
				convertView = mInflater.inflate(R.layout.listitem_song_big,
						null);
				holder = new AlbumRowHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_singlesong_title);
				holder.subtitleView = (TextView) convertView
						.findViewById(R.id.tv_singlesong_artist);
				holder.artView = (ImageView) convertView
						.findViewById(R.id.img_songlist_art);

				holder.titleView.setTypeface(font);
				holder.subtitleView.setTypeface(font);
				// The title takes mAccentColor and the subtitle takes mSelectedPos as its colour,
				// set only when the row is inflated.
				holder.titleView.setTextColor(mAccentColor);
				holder.subtitleView.setTextColor(mSelectedPos);

				convertView.setTag(holder);
			} else {
				holder = (AlbumRowHolder) convertView.getTag();
			}
			AlbumArtInfo info = ((AlbumArtInfo[]) mItems)[position];
			if (info != null) {
				String artist = info.artist;
				String album = info.title;
				holder.titleView.setText(album);
				holder.subtitleView.setText(artist);

				// The previous task's flag is cleared before the row is rebound to another album.
				ArtworkLoadTask imgTask = holder.artTask;
				if (imgTask != null) {
					imgTask.flag = false;
					holder.artTask = null;
				}

				// The cache key is the album title followed by the artist, with no separator. For
				// example, album "Blue" by "Ann" gives "BlueAnn".
				Drawable bmp = (Drawable) cacheState.entries.get(album + artist);
				if (bmp != null) {
					holder.artView.setImageDrawable(bmp);
				} else {
					holder.artView.setImageDrawable((FilteredBitmapDrawable) mExtra);

					// Only albums reporting variants get a load task; the others keep the
					// placeholder.
					if (info.hasVariants()) {
						imgTask = new ArtworkLoadTask(cacheState,
								cacheState.context, info, holder.artView, 5);
						BPUtils.singleThreadExecutor.execute(imgTask);
						holder.artTask = imgTask;
					}

				}
			}
			return convertView;
		}
		case 2: {
			ArtCacheState cacheState = (ArtCacheState) mArtSource;
			int textColor = mSelectedPos;

			Typeface font = mFont;
			GridSongHolder holder;
			if (convertView == null) {
				if (mInflater == null) {
					return convertView;
				}
				convertView = mInflater.inflate(R.layout.listitem_song_butter,
						null);
				holder = new GridSongHolder();
				holder.titleView = (SongTextView) convertView
						.findViewById(R.id.tv_singlesong_title);
				holder.artView = (ImageView) convertView
						.findViewById(R.id.img_songlist_art);

				holder.titleView.setTypefaces(font, font);
				holder.titleView.setColors(mAccentColor,
						textColor);

				convertView.setTag(holder);
			} else {
				holder = (GridSongHolder) convertView.getTag();
			}

			// Artist artwork is keyed by the artist name alone.
			ArtistInfo info = ((ArtistInfo[]) mItems)[position];
			if (info != null) {
				String artist = info.name;
				holder.titleView.setTexts(artist, null);

				ArtworkLoadTask imgTask = holder.artTask;
				if (imgTask != null) {
					imgTask.flag = false;
					holder.artTask = null;
				}

				Drawable bmp = (Drawable) cacheState.entries.get(artist);
				if (bmp != null) {
					holder.artView.setImageDrawable(bmp);
				} else {
					holder.artView.setImageDrawable((FilteredBitmapDrawable) mExtra);
					if (info.hasVariants()) {
						imgTask = new ArtworkLoadTask(cacheState,
								cacheState.context, info, holder.artView, 6);
						BPUtils.singleThreadExecutor.execute(imgTask);
						holder.artTask = imgTask;
					}

				}
			}
			return convertView;
		}
		}

		TextRowHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_library_page,
					null);
			holder = new TextRowHolder();
			// A new holder starts as selected, matching a freshly inflated row whose views are
			// unfaded.
			holder.selected = true;
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_singlesong_title);
			holder.titleView
					.setTextColor(mAccentColor);
			holder.artView = (ImageView) convertView
					.findViewById(R.id.img_songlist_art);
			DisplayMetrics displayMetrics = ((LibraryPageActivity) mExtra).getResources()
					.getDisplayMetrics();
			// Converts 60 dp to pixels as densityDpi / 160 × 60. For example, 480 dpi gives 180
			// px.
			int px = (int) (displayMetrics.densityDpi / 160f * 60);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, px);
			convertView.setLayoutParams(lp);

			Drawable drawable = (Drawable) mArtSource;
			holder.artView.setImageDrawable(drawable);
			holder.titleView.setTypeface(mFont);
			convertView.setTag(holder);
		} else {
			holder = (TextRowHolder) convertView.getTag();
		}

		TrackInfo row = ((TrackInfo[]) mItems)[position];
		holder.titleView.setText(row.count);
		// Only the row at mSelectedPos animates between its enabled and disabled looks.
		// mSelectedPos is then reset to -1, so later binds of that row snap instead of animating.
		if (position == mSelectedPos) {
			boolean selected = row.enabled;
			// Animation runs only when row.enabled differs from what this holder last showed, so
			// rebinding an unchanged row leaves its views alone.
			if (selected && !holder.selected) {
				holder.titleView.animate().alpha(1).setDuration(250).start();
				holder.artView.animate()
						.setInterpolator(new OvershootInterpolator())
						.rotation(0).scaleX(1f).scaleY(1f).alpha(1)
						.setDuration(360).start();
			} else if (!selected && holder.selected) {
				holder.titleView.animate().alpha(.3f).setDuration(250).start();
				holder.artView.animate()
						.setInterpolator(new AccelerateInterpolator())
						.rotation(120).scaleX(.3f).scaleY(.3f).alpha(0)
						.setDuration(200).start();
			}
			mSelectedPos = -1;
		} else {
			// Other rows jump straight to the end state that the animations would reach.
			boolean selected = row.enabled;
			if (selected && !holder.selected) {
				holder.titleView.setAlpha(1);
				holder.artView.setAlpha(1);
				holder.artView.setScaleX(1);
				holder.artView.setScaleY(1);
				holder.artView.setRotation(0);
			} else if (!selected && holder.selected) {
				holder.titleView.setAlpha(.3f);
				holder.artView.setAlpha(0);
				holder.artView.setScaleX(.3f);
				holder.artView.setScaleY(.3f);
				holder.artView.setRotation(120);
			}
		}
		// Stored so the next bind compares against what this holder now shows.
		holder.selected = row.enabled;
		return convertView;
	}
	
	public ListItemAdapter(ThemeSelectActivity activity,
			ArrayList<Theme> themes, int selectedPosition) {
		this.mode = 0;
		mItems = themes;
		mFont = TypefaceLoader.getRegularTypeface(activity);
		mSelectedPos = selectedPosition;
		mInflater = LayoutInflater.from(activity);
		mExtra = ThemeProvider.getTheme(activity);
		// The accent colour is darkened by 0.25 for the current theme's background.
		mAccentColor = AccentColorUtils.darkenColor(AccentColorUtils
				.getCurrentAccentColor(activity), 0.25f);
		// The check icon becomes the current theme cell's foreground in getView.
		mArtSource = activity.getResources().getDrawable(
				R.drawable.ic_action_check);
	}
}
