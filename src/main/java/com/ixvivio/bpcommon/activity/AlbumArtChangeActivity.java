/*
 * Shows an album's current cover with a text line saying where the cover is stored and its pixel
 * size, and offers four actions: web image search, reset, remove, or pick an image from the
 * gallery. onCreate reads the Album extra and calls refreshCover, which is also rerun after a
 * successful reset. A gallery pick comes back through onActivityResult, which passes the image uri
 * on to AlbumArtConfirmActivity under request code 15. When that request returns RESULT_OK with no
 * data uri, this screen finishes with RESULT_OK. The result starts as RESULT_CANCELED and becomes
 * RESULT_OK only after a cover changes.
 */
package com.ixvivio.bpcommon.activity;

import app.task.Utils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;

import app.ui2.DefaultArtCache;

import com.google.android.material.button.MaterialButton;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.ui4.BaseSlidingActivity;

import app.media.Album;
import app.media.MediaItem2;
import app.media.Track;

import app.data.LibraryDatabase;

import app.library.Prefs;
import app.library.TypefaceLoader;
import app.library.AlbumArtHelper;

public class AlbumArtChangeActivity extends BaseSlidingActivity implements View.OnClickListener{
	
	public Album album;
	public ImageView iv;
	
	public MaterialButton bws, reset, remove, gallery;

	@Override
	public final int getLayoutResId() {
		return R.layout.activity_changecover;
	}
	
	
	@Override
	public final void refreshState() {
	}
	
	
	/**
	 * Draws the cover bitmap, then builds the info text in two stages: first the stored cover
	 * location from the albums table, then the decoded dimensions appended below it.
	 */
	public final void refreshCover() {
		// Load Art
		Bitmap art = AlbumArtHelper.loadBitmap(this, album.id);
			// Falls back to the shared default grid art when no bitmap can be loaded for this
			// album id.
			if(art != null) 
				iv.setImageBitmap(art);
			else
				iv.setImageDrawable(DefaultArtCache.getAlbumGridArt(this));
			
			TextView tvInfo = (TextView) findViewById(R.id.tv_cover_current_details);
			// Look up the stored cover of the album
			if(LibraryDatabase.isEnabled(this)) {
				long id = album.id;
				Pair<String, Integer> coverInfo = null;
				SQLiteOpenHelper helper = LibraryDatabase.getInstance(this);
				if(helper != null) {
					Cursor cursor = null;
					try {
						// The album id is concatenated into the selection; only the first matching
						// row is read.
						cursor = helper.getReadableDatabase().query("albums", new String[]{"cover_filepath", "cover_type"},
								"album_id = " + id, null, null, null, null);
						if(cursor != null && cursor.getCount() != 0) {
							cursor.moveToFirst();
							coverInfo = new Pair<>(cursor.getString(0), cursor.getInt(1));
						}
					} catch(SQLiteException e) {
						BPUtils.reportError(e);
					} catch(Throwable e) {
						BPUtils.reportError(e);
					} finally {
						if(cursor != null)
							cursor.close();
					}
				}
					if(coverInfo != null) {
						// A cover_type of 1 shows the embedded-cover label above the path, 2 shows
						// the path alone, and any other type or a missing row shows no cover
						// found.
						if(coverInfo.second.equals(1))
							tvInfo.setText(getString(R.string.embedded_cover) + "\n" + coverInfo.first);
						else if(coverInfo.second.equals(2))
							tvInfo.setText(coverInfo.first);
						else
							tvInfo.setText(R.string.no_cover_found);
					}
					else
						tvInfo.setText(R.string.no_cover_found);
			}			
			// Get cover size
			String strinfo = tvInfo.getText().toString();
			Point size = null;
			long albumId = album.id;
			// Negative album ids skip the size lookup, so only the location text is shown.
			if(albumId >= 0) {
				// Only the image bounds are decoded
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With this flag set, decoding fills only outWidth and outHeight and allocates no
				// pixels.
				options.inJustDecodeBounds = true;
				if(LibraryDatabase.isEnabled(this)) {
					String path = AlbumArtHelper.getCoverPath(this, albumId, true);
					if(path != null) {
						FileInputStream stream = null;
						try {
							// Depending on the preference, the stored cover path is either a plain
							// file path or a content uri string opened through the resolver.
							if(!Prefs.usesContentUris(this)) {
								BitmapFactory.decodeFile(path, options);
							} else {
								Uri uri = Uri.parse(path);
								if(uri != null) {
									try {
										ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(uri, "r");
										stream = new FileInputStream(descriptor.getFileDescriptor());
									} catch(FileNotFoundException e) {
										stream = null;
									}
								}
								BitmapFactory.decodeStream(stream, null, options);
							}
							size = new Point(options.outWidth, options.outHeight);
						} catch(OutOfMemoryError e) {
							BPUtils.reportError(e);
						} finally {
							if(stream != null) {
								try {
									stream.close();
								} catch(IOException e) {
									// ignored
								}
							}
						}
					}
				} else {
					try {
						ContentResolver resolver = getContentResolver();
						if(resolver != null) {
							// Without the library database, the size is read from the album art
							// uri built from the album id.
							Uri uri = ContentUris.withAppendedId(AlbumArtHelper.albumArtUri, albumId);
							if(uri != null) {
								InputStream in = null;
								try {
									in = resolver.openInputStream(uri);
									BitmapFactory.decodeStream(in, null, options);
									size = new Point(options.outWidth, options.outHeight);
								} catch(FileNotFoundException | SQLiteException | SecurityException e) {
									// no readable cover
								} finally {
									if(in != null) {
										try {
											in.close();
										} catch(IOException e) {
											// ignored
										}
									}
								}
							}
						}
					} catch(OutOfMemoryError e) {
						try {
							Toast.makeText(this, "Error Loading Album Cover, not enough memory", Toast.LENGTH_SHORT).show();
						} catch(Exception e1) {
							// ignored
						}
						// After an out-of-memory error the toast is shown and memory is released;
						// size stays null, so no dimensions are appended.
						BPUtils.freeMemory();
					} catch(NullPointerException e) {
						// ignored
					}
				}
			}
				// A failed or skipped decode leaves size null or its width non-positive, so the
				// text is left unchanged. For example, a 1200 by 1200 image turns the embedded
				// label and path into that text followed by a new line and 1200 x 1200 px.
				if(size != null && size.x > 0) {
					StringBuilder sb = Utils.newBuilderWith(strinfo, "\n");
		            sb.append(size.x);
		            sb.append(" x ");
		            sb.append(size.y);
		            sb.append(" px");
		            strinfo = sb.toString();
					tvInfo.setText(strinfo); 
				}
	}
	
	
	/**
	 * Any result that carries a data uri is treated as a picked image, whatever its request or
	 * result code. Only other results reach the request-15 check.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(data != null && data.getData() != null) {
			Album al = album;
			Uri uri = data.getData();
			Intent intent = new Intent(this, AlbumArtConfirmActivity.class);
			intent.putExtra("album", al);
			intent.putExtra("uri", uri);
			startActivityForResult(intent, 15);
			return;
		} else if(resultCode == RESULT_OK && requestCode == 15) {
			setResult(RESULT_OK);
			finish();
		}
		// Reached only when the result is not forwarded to the confirm screen and does not finish
		// this one.
		super.onActivityResult(requestCode, resultCode, data);
	}
	  

	@Override
	public void onClick(View v) {
		if(v == bws && this.album != null) {
			// The search query is the album title and artist joined by a space.
			BPUtils.searchImages(this, album.title + " " + album.artist);
		} 
		else if(v == reset && this.album != null) {
			if(LibraryDatabase.isEnabled(this)) {
				MediaItem2 album = this.album;
				int row = 0;
					try {
						// Reset reads the cover info of the album's first track, evicts the cached
						// art, and rewrites cover_type and cover_filepath for the album row. The
						// type falls back to 0 and the path to null when no cover info is found.
						ArrayList<Track> songs = LibraryDatabase.getAlbumTracks(this, album.id);
						if(!BPUtils.isCollectionEmpty(songs)) {
							long albumId = album.id;
							SQLiteOpenHelper helper = LibraryDatabase.getInstance(this);
							Pair<String, Integer>  imageInfo = LibraryDatabase.getCoverInfo(this, songs.get(0).path, null);
							AlbumArtHelper.evictAlbumArt(this, albumId);
								
							ContentValues values = new ContentValues(1);
							values.put("cover_type", imageInfo != null && imageInfo.second != null ? imageInfo.second : 0);
							values.put("cover_filepath", imageInfo != null ? imageInfo.first : null);
								
							row = helper.getWritableDatabase().update("albums", values, "album_id = " + albumId, null);
						}
					}catch(Throwable e) {
						// reported as unknown error below
					}

					// An empty track list, an exception, or an update that touches no row all
					// leave row at 0 and show the unknown error.
					if(row > 0) {
						setResult(RESULT_OK);
						Toast.makeText(this, "Album cover reset", Toast.LENGTH_LONG).show();
						refreshCover();
						return;
					}
				BPUtils.showUnknownError(this);
	          }
		}
		else if(v == remove && this.album != null) {
				try {
					// Only a return value of 2 counts as a successful removal; this screen then
					// finishes with RESULT_OK.
					if(AlbumArtHelper.updateCoverState(this, album, null) == 2) {
						setResult(RESULT_OK);
						Toast.makeText(this, "Album cover removed", Toast.LENGTH_LONG).show();
						finish();
						return;
					}
				} catch(Throwable e) {
					// reported as unknown error below
				}
				BPUtils.showUnknownError(this);
		}
		else if(v == gallery) {
			Intent in = new Intent();
			in.setType("image/*");
			in.setAction(Intent.ACTION_GET_CONTENT);
			in.addCategory(Intent.CATEGORY_OPENABLE);	
			try {			
			// Request code 13 is never checked; the pick is handled by the data-uri branch of
			// onActivityResult.
			Intent i = new Intent(Intent.ACTION_PICK,
			android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, 13);
			}catch(ActivityNotFoundException e) {
				Crouton.showText(this, "No Gallery app found", Style.ALERT);
			}
		}
	}
	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that leaving without a change reports cancellation to the caller.
		setResult(RESULT_CANCELED);
		
		View v = findViewById(R.id.btn_playlistactivity_close);
		applyBackIcon(v);
		bindClickById(R.id.btn_playlistactivity_close);
		album = (Album) getIntent().getSerializableExtra("Album");
		iv = (ImageView) findViewById(R.id.img_cover_current);
		TextView tv = (TextView) findViewById(R.id.tv_album_title);
		// finish() does not return, so the buttons below are still bound even when no album was
		// passed.
		if(album == null) {
			BPUtils.showUnknownError(this);
			finish();
		}
		else {
			tv.setText(album.title);
			refreshCover();
		}
		bws = (MaterialButton) findViewById(R.id.btn_cover_websearch);
		bws.setOnClickListener(this);
		
		reset = (MaterialButton) findViewById(R.id.btn_cover_reset);
		reset.setOnClickListener(this);
		
		remove = (MaterialButton) findViewById(R.id.btn_cover_remove);
		remove.setOnClickListener(this);

		gallery = (MaterialButton) findViewById(R.id.btn_cover_gallery);
		gallery.setOnClickListener(this);
	
		TypefaceLoader.applyHeaderTypeface(tv, this);
		applyTextColors(tv);
	}

}
