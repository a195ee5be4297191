package app.library;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.collection.LongSparseArray;
import androidx.core.graphics.ColorUtils;
import androidx.documentfile.provider.DocumentFile;
import androidx.palette.graphics.Palette;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.drawable.FilteredBitmapDrawable;

import fm.last.api.WSError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.data.AlbumArtworkCache;
import app.data.LibraryDatabase;

import app.media.Album;
import app.media.Track;

import app.artwork.AlbumArtInfo;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.DocumentAudioIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import app.ui2.AccentColorUtils;

import app.ui4.CoverCallback;
import app.ui4.TagEditorFragment;

/**
 *
 * Helper for loading album art and determining colors.
 *
 */
public abstract class AlbumArtHelper {
    /**
     * Small-cover memory cache holding FilteredBitmapDrawable values keyed by album ID. It stays
     * null until the first getSmallCover call, which creates it under the class lock with a size
     * of memoryClass × 1048576 / 70.
     */
    public static ArtworkCache thumbnailCache;
    /**
     * Large-cover memory cache holding RecyclableBitmapDrawable values keyed by album ID. It is
     * created on the first getLargeCoverDrawable call, sized memoryClass × 1048576 / 18, and
     * getSmallCover reads it to build thumbnails without touching disk.
     */
    public static ArtworkCache albumArtCache;

    /**
     * A single options object shared by loadBitmap and loadAlbumArt, so any field a caller changes
     * on it carries over to every later decode that uses it.
     */
    public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * MediaStore album-art table; per-album URIs are built by appending the album ID with
     * ContentUris, and rows are inserted into or deleted from this base URI.
     */
    public static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * One shared instance returned by saveCover and setCoverFromFile when their inputs are missing
     * or unusable, so callers can receive the same object from unrelated calls.
     */
    public static final CoverSaveResult emptyResult = new CoverSaveResult(false, false);

    /** Bitmaps that can be reused for decoding. */
    public static final Set reusableBitmaps;

    static {
        // RGB_565 stores two bytes per pixel and has no alpha channel, half the memory of
        // ARGB_8888, which suits opaque cover art.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inDither = false;
        // Mutable output is required for a bitmap to serve later as options.inBitmap in
        // reuseBitmap.
        decodeOptions.inMutable = true;

        // The synchronized wrapper only covers single calls; reuseBitmap also holds the set's own
        // monitor while iterating, as iteration over such a wrapper requires. Elements are read as
        // SoftReference<Bitmap>, so anything else added would fail there with a
        // ClassCastException.
        reusableBitmaps = Collections.synchronizedSet(new HashSet());
    }

    /** Albums for which the default cover was used. */
    public static final LongSparseArray coverFlags = new LongSparseArray(10);

    /** Album ID -> dark vibrant color. */
    public static final LongSparseArray vibrantColors;
    /** Album ID -> muted color. */
    public static final LongSparseArray mutedColors;
    /** Album ID -> dominant color. */
    public static final LongSparseArray dominantColors;

    public static final SparseIntArray paletteIndex;

    /**
     * Passed as the only filter to each Palette built in this class; clearFilters runs first so
     * the Palette's default filter is not applied alongside it.
     */
    public static final PaletteFilter paletteFilter;

    static {
        // Values are boxed color ints keyed by album ID; the getters read them with -1 as the
        // default, and -1 is the same int as opaque white 0xFFFFFFFF.
        vibrantColors  = new LongSparseArray();
        mutedColors    = new LongSparseArray();
        dominantColors = new LongSparseArray();
        paletteIndex = new SparseIntArray();
        paletteFilter = new PaletteFilter();
    }

    /**
     * Each array is locked only while it is cleared, so the three clears do not happen as one
     * atomic step. dominantColors and coverFlags are left untouched here.
     */
    public static final void clearCaches() {
        synchronized (vibrantColors) {
            vibrantColors.clear();
        }
        synchronized (mutedColors) {
            mutedColors.clear();
        }
        synchronized (paletteIndex) {
            paletteIndex.clear();
        }
    }

    /**
     * Clears the cached colors of the album with the given album id,
     * so they get computed again the next time they are requested.
     * */
    public static final void clearColors(final long albumId) {
        // -1 is the no-album ID throughout this class; the compute methods return early for it, so
        // nothing is ever stored under it.
        if (albumId != -1) {
            synchronized (vibrantColors) {
                vibrantColors.remove(albumId);
            }
            synchronized (mutedColors) {
                mutedColors.remove(albumId);
            }
            synchronized (dominantColors) {
                dominantColors.remove(albumId);
            }
        }
    }

    /**
     * Returns a suitable text color to be used with the given color.
     * Can either return a color that is darker or brighter than the given color.
     *
     * @param backgroundColor A color.
     * @param albumId The ID of the album or -1 if no album ID is available. Used to get the album's cached colors.
     * @return Darker or brighter than the given background color.
     */
    public static int getContrastingColor(final int backgroundColor, long albumId) {
        try {
            // Picks the direction of every later adjustment: when true the candidate color is
            // brightened, otherwise darkened.
            final boolean isLight = AccentColorUtils.needsLightText(backgroundColor);

            // Check using the album's vibrant color first
            int color = getVibrantColor(albumId);
            double contrast;
            if (color != -1) {
                contrast = ColorUtils.calculateContrast(color, backgroundColor);
                // calculateContrast gives a ratio from 1 to 21. Above 2.656 the vibrant color only
                // gets a light touch (brighten ×1.3 or darken to 0.85) and is returned without
                // checking the contrast again.
                if (contrast > 2.656) {
                    if (isLight) {
                        final int brighterColor = AccentColorUtils.brightenColor(color, 1.3f);
                        return AccentColorUtils.addColors(brighterColor, 0xFF1B1B1B);
                    } else {
                        color = AccentColorUtils.darkenColor(color, 0.85f);
                        return color;
                    }
                } else if (contrast > 1.95) {
                    if (isLight) {
                        color = AccentColorUtils.brightenColor(color, 1.45f);
                        color = AccentColorUtils.addColors(color, 0xFF1B1B1B);
                    } else {
                        color = AccentColorUtils.darkenColor(color, 0.7f);
                    }
                    final double contrast2 = ColorUtils.calculateContrast(color, backgroundColor);
                    if (contrast2 > 2.656) {
                        return color;
                    }
                }
            }
            // Muted color as cached by one of the compute methods, or -1 when none is cached.
            color = getMutedColor(albumId);

            // Example: a muted 0xFF000000 becomes plain white. Any other value is combined with
            // 0xFF606060 through addColors and then brightened, which multiplies each channel by
            // 1.4 and caps it at 255.
            if (color == 0xFF000000) {
                color = 0xFFFFFFFF;
            } else {
                color = AccentColorUtils.addColors(color, 0xFF606060);
                color = brighten(color);
            }

            if (color != -1) {
                contrast = ColorUtils.calculateContrast(color, backgroundColor);
                // Unlike the vibrant path, a light-text background with a low ratio returns the
                // brightened muted color at once; only the darkening path rechecks the contrast
                // before returning.
                if (contrast > 2.656) {
                    if (isLight) {
                        final int brighterColor = AccentColorUtils.brightenColor(color, 1.3f);
                        return AccentColorUtils.addColors(brighterColor, 0xFF121212);
                    } else {
                        color = AccentColorUtils.darkenColor(color, 0.85f);
                        return color;
                    }
                } else {
                    if (isLight) {
                        color = AccentColorUtils.brightenColor(color, 1.45f);
                        return AccentColorUtils.addColors(color, 0xFF101010);
                    }
                    color = AccentColorUtils.darkenColor(color, 0.7f);
                    final double contrast2 = ColorUtils.calculateContrast(color, backgroundColor);
                    if (contrast2 > 2.656) {
                        return color;
                    }
                }
            }

            // calculateMinimumAlpha returns the smallest alpha at which white over the background
            // reaches a 6.0 ratio, or -1 when even opaque white cannot. Adding 22 leaves margin;
            // for example 240 + 22 = 262 exceeds 255, so opaque white is returned.
            final int value1 = ColorUtils.calculateMinimumAlpha(0xFFFFFFFF, backgroundColor, 6.0f);
            if (value1 != -1) {
                final int newAlpha = value1 + 22;
                if (newAlpha > 0xFF) {
                    return 0xFFFFFFFF;
                }
                return ColorUtils.setAlphaComponent(0xFFFFFFFF, newAlpha);
            }

            // Same search with black text, used only when white cannot reach the 6.0 ratio at any
            // alpha.
            final int value2 = ColorUtils.calculateMinimumAlpha(0xFF000000, backgroundColor, 6.0f);
            if (value2 != -1) {
                final int newAlpha = value2 + 22;
                if (newAlpha > 0xFF) {
                    return 0xFF000000;
                }
                return ColorUtils.setAlphaComponent(0xFF000000, newAlpha);
            }

            // Only reached when value2 is -1; setAlphaComponent rejects alpha outside 0..255 with
            // an IllegalArgumentException, which the catch below turns into plain white or black.
            return ColorUtils.setAlphaComponent(0xFF000000, value2);
        } catch(IllegalArgumentException e) {
            // ColorUtils throws IllegalArgumentException for a translucent background color, so
            // this fallback picks white or black directly from needsLightText.
            return AccentColorUtils.needsLightText(backgroundColor) ? 0xFFFFFFFF : 0xFF000000;
        }
    }

    /**
     * Builds RGB_565 options whose inSampleSize depends on the image width read by a bounds-only
     * decode of the URI. The URI is opened here once just for the bounds, so the caller opens it
     * again for the real decode. If the stream cannot be opened or read, width stays -1 and no
     * sample size is set, leaving the decode at full size.
     */
    public static BitmapFactory.Options createDecodeOptions(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inMutable = true;
        BitmapFactory.Options addInfo = new BitmapFactory.Options();
        addInfo.inJustDecodeBounds = true;
        int width = -1;
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, addInfo);
            width = addInfo.outWidth;
        } catch (FileNotFoundException | SQLiteException | SecurityException e) {
        } catch (Throwable e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        // Example: a 2400-pixel-wide image gets inSampleSize 4 (decoded at 600 wide), a 1600-wide
        // image gets 2, and a 1000-wide image keeps the default full size.
        if (width > 2150) {
            options.inSampleSize = 4;
        } else if (width > 1150) {
            options.inSampleSize = 2;
        }
        return options;
    }

    /**
     * Decodes the cover of the given album with the given options.
     *
     * @param context
     * @param albumId
     * @param options
     * @return A bitmap or null if no cover could be read.
     */
    public static Bitmap decodeAlbumArt(Context context, long albumId, BitmapFactory.Options options) {
        // Negative IDs and a null context yield null. With the library database the cover path
        // comes from getCoverPath with small=true, so an embedded cover whose file is unreadable
        // resolves to the first track's path.
        if (context != null && albumId >= 0) {

            if (LibraryDatabase.usesLibraryDatabase(context)) {
                String path = getCoverPath(context, albumId, true);
                if (path != null) {
                    try {
                        // In SAF mode the stored path is a content URI string. If
                        // openFileDescriptor fails, is stays null and decodeStream returns null
                        // for a null stream.
                        if (Prefs.useSaf(context)) {
                            InputStream is = null;
                            try {
                                Uri fileUri = Uri.parse(path);
                                if (fileUri != null) {
                                    try {
                                        ParcelFileDescriptor       parcelFileDescriptor = context.getContentResolver().openFileDescriptor(fileUri, "r");
                                        is = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                                    } catch (FileNotFoundException e) {
                                    }
                                }
                                return BitmapFactory.decodeStream(is, null, options);
                            } finally {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        } else {
                            // Read from file.
                            int imageWidth = BPUtils.getImageWidth(path);
                            // Only this file branch overwrites the caller's inSampleSize; the SAF
                            // and MediaStore branches decode with the options exactly as passed.
                            // Example: a 2000-wide file gets 2, a 4000-wide file gets 4.
                            if (imageWidth > 3150) {
                                options.inSampleSize = 4;
                            } else if (imageWidth > 1800) {
                                options.inSampleSize = 2;
                            } else {
                                options.inSampleSize = 1;
                            }
                            InputStream is = null;
                            try {
                                is = new FileInputStream(path);
                                return BitmapFactory.decodeStream(is, null, options);
                            } catch (FileNotFoundException ea) {
                                return null;
                            } finally {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException ex) {
                                    }
                                }
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        // Rethrowing lets a caller react to bad options, for instance
                        // BitmapFactory throws this when options.inBitmap cannot be reused for the
                        // image; every other failure becomes null.
                        throw e;
                    } catch (Throwable e) {
                        return null;
                    }
                }
            } else {
                // Without the library database the cover is read from the MediaStore album-art
                // provider by album ID.
                ContentResolver res = context.getContentResolver();
                Uri uri = ContentUris.withAppendedId(albumArtUri, albumId);
                if (uri != null) {
                    InputStream in = null;
                    try {
                        in = res.openInputStream(uri);
                        return BitmapFactory.decodeStream(in, null, options);
                    } catch (FileNotFoundException | SQLException | SecurityException e) {
                        return null;
                    } catch (OutOfMemoryError ex) {
                        return null;
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException | OutOfMemoryError e) {
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Loads the cover of the album with the shared decode options.
     *
     * @param context The context.
     * @param albumId A valid album ID.
     * @return null if no cover could be read.
     */
    public static Bitmap loadBitmap(Context context, long albumId) {
        // Decodes the cover with the shared decodeOptions and no down-sampling. In
        // library-database mode the stored path is decoded as a filesystem path, with no SAF
        // handling.
        if (context == null) {
            return null;
        }
        if (albumId < 0) {
            return null;
        }

        if (LibraryDatabase.usesLibraryDatabase(context)) {
            String path = getCoverPath(context, albumId, true);
            if (path != null) {
                Bitmap bm = null;
                try {
                    // Only OutOfMemoryError is caught here; decodeFile itself returns null for a
                    // missing or undecodable file.
                    bm = BitmapFactory.decodeFile(path, decodeOptions);
                } catch (OutOfMemoryError e) {
                    BPUtils.reportError(e);
                }
                return bm;
            }
            return null;
        } else {
            ContentResolver res = context.getContentResolver();
            Uri uri = ContentUris.withAppendedId(albumArtUri, albumId);
            if (uri == null) {
                return null;
            }

            InputStream in = null;

            Bitmap bm = null;
            try {
                in = res.openInputStream(uri);
                bm = BitmapFactory.decodeStream(in, null, decodeOptions);
            } catch (FileNotFoundException ex) {
                return null;
            } catch (OutOfMemoryError ex) {
                return null;
            } catch (Throwable ex) {
                return null;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ex) {
                }
            }
            return bm;
        }
    }

    /**
     * Loads the album art for the given album ID.
     *
     * @param context The context to read the image.
     * @param albumId The album ID; a negative ID returns the default art.
     * @return The album art, the default art or null if it could not be read.
     */
    public static Bitmap loadAlbumArt(final Context context, final long albumId) {
        // Unlike loadBitmap, a negative ID or a missing cover path returns the bundled default
        // art, while a decode that fails returns null.
        if (context != null) {
            if (albumId < 0) {
                return getDefaultArt(context);
            }
            if (LibraryDatabase.usesLibraryDatabase(context)) {
                String path = getCoverPath(context, albumId, true);
                if (path != null) {
                    try {
                        if (Prefs.useSaf(context)) {
                            InputStream is = null;
                            try {
                                Uri fileUri = Uri.parse(path);
                                if (fileUri != null) {
                                    try {
                                        ParcelFileDescriptor       parcelFileDescriptor = context.getContentResolver().openFileDescriptor(fileUri, "r");
                                        is = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                                    } catch (FileNotFoundException e) {
                                    }
                                }
                                return BitmapFactory.decodeStream(is, null, decodeOptions);
                            } finally {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }
                        // The SAF branch above always returns, so this line is only reached for
                        // plain file paths.
                        return BitmapFactory.decodeFile(path, decodeOptions);
                    } catch (OutOfMemoryError e) {
                        BPUtils.reportError(e);
                        return null;
                    }
                }
                return getDefaultArt(context);
            }
            // MediaStore path: a missing row or denied access returns the default art, while a
            // null resolver or URI returns null.
            try {
                ContentResolver res = context.getContentResolver();
                if (res == null) {
                    return null;
                }
                Uri uri = ContentUris.withAppendedId(albumArtUri, albumId);
                if (uri != null) {
                    InputStream in = null;
                    try {
                        in = res.openInputStream(uri);
                        return BitmapFactory.decodeStream(in, null, decodeOptions);
                    } catch (FileNotFoundException | SQLiteException | SecurityException e) {
                        return getDefaultArt(context);
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException ea) {
                        }
                    }
                }
                return null;
            } catch (OutOfMemoryError ex) {
                try {
                    Toast t = Toast.makeText(context,
                            "Error Loading Album Cover, not enough memory", Toast.LENGTH_SHORT);
                    t.show();
                } catch (Exception ea) {
                }
                BPUtils.clearCaches();
                return null;
            } catch (NullPointerException ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Loads the full size album art, scaled down when it is very large.
     *
     * @param context
     * @param albumId
     * @return the album art, the default art or null if it could not be read.
     */
    public static Bitmap loadFullArt(final Context context, final long albumId) {
        // Full-size variant: negative IDs get the default art, and getCoverPath is called with
        // small=false, so the raw cover_filepath column is used without the embedded-cover
        // fallback to a track path.
        if (albumId < 0) {
            return getDefaultArt(context);
        }
        if (LibraryDatabase.usesLibraryDatabase(context)) {
            String path = getCoverPath(context, albumId, false);
            if (path != null) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inDither = false;
                    options.inMutable = true;

                    // Example: a 2400-wide cover is decoded at quarter size, a 1500-wide one at
                    // half size, and anything 1100 wide or less at full size.
                    int imageWidth = BPUtils.getImageWidth(path);
                    if (imageWidth > 2150) {
                        options.inSampleSize = 4;
                    } else if (imageWidth > 1100) {
                        options.inSampleSize = 2;
                    }
                    // decodeFile is used even when the path came from SAF settings; only the
                    // MediaStore branch below goes through a content resolver.
                    return BitmapFactory.decodeFile(path, options);
                } catch (OutOfMemoryError e) {
                    BPUtils.reportError(e);
                    return null;
                }
            }
            return getDefaultArt(context);
        }
        try {
            ContentResolver res = context.getContentResolver();
            if (res == null) {
                return null;
            }
            Uri uri = ContentUris.withAppendedId(albumArtUri, albumId);
            if (uri == null) {
                return null;
            }
            InputStream in = null;
            try {
                in = res.openInputStream(uri);
                // createDecodeOptions opens the same URI separately for a bounds-only pass before
                // this stream is decoded.
                return BitmapFactory.decodeStream(in, null, createDecodeOptions(context, uri));
            } catch (FileNotFoundException | SQLiteException | SecurityException ea) {
                return getDefaultArt(context);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ea) {
                }
            }
        } catch (OutOfMemoryError ex) {
            try {
                Toast t = Toast.makeText(context,
                        "Error Loading Album Cover, not enough memory", Toast.LENGTH_SHORT);
                t.show();
            } catch (Exception ea) {
            }
            BPUtils.clearCaches();
            return null;
        } catch (NullPointerException ex) {
            return null;
        }
    }

    /**
     * Loads the album art scaled to the given size and stores it in the given disk cache.
     *
     * @param small True to store it as small artwork, false to store it as grid artwork.
     */
    public static Bitmap loadScaledArt(final Context context, final long albumID,
                                       final int width, final int height,
                                       final AlbumArtworkCache diskCache,
                                       final boolean small
    ) {
        // Decodes the cover sampled down by a power of two, scales it to exactly width × height
        // and stores it in the disk cache. Unlike the other loaders, album ID 0 is rejected as
        // well. Exceptions return null without caching anything, while errors such as
        // OutOfMemoryError propagate to the caller.
        if (context == null
                || albumID < 1) {
            return null;
        }
        Bitmap bitmap = null;
        BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
        bfoOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bfoOptions.inDither = true;
        bfoOptions.inMutable = true;

        if (LibraryDatabase.usesLibraryDatabase(context)) {
            InputStream fis = null;
            InputStream fis2 = null;
            try {
                String path = getCoverPath(context, albumID, true);
                if (path == null) {
                    return null;
                }

                // Decode image size only
                bfoOptions.inJustDecodeBounds = true;
                if (Prefs.useSaf(context)) {
                    Uri fileUri = Uri.parse(path);
                    if (fileUri != null) {
                        try {
                            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(fileUri, "r");
                            fis = new FileInputStream(pfd.getFileDescriptor());
                        } catch (FileNotFoundException e) {
                        }
                    }
                    BitmapFactory.decodeStream(fis, null, bfoOptions);
                } else {
                    BitmapFactory.decodeFile(path, bfoOptions);
                }

                // The sample size doubles while both halved dimensions still exceed the target.
                // Example: 1200×1200 to 300×300 starts at 600, 600 > 300 gives scale 2 and 300,
                // and 300 > 300 fails, so the image decodes at 600×600.
                int scale = 1;
                int targetWidth = bfoOptions.outWidth >> 1;
                int targetHeight = bfoOptions.outHeight >> 1;
                while (targetWidth > width && targetHeight > height) {
                    scale <<= 1;
                    targetWidth >>= 1;
                    targetHeight >>= 1;
                }
                // inJustDecodeBounds must be reset before the second decode, or no bitmap would be
                // produced.
                bfoOptions.inSampleSize = scale;
                bfoOptions.inJustDecodeBounds = false;
                if (Prefs.useSaf(context)) {
                    Uri fileUri = Uri.parse(path);
                    if (fileUri != null) {
                        try {
                            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(fileUri, "r");
                            fis2 = new FileInputStream(pfd.getFileDescriptor());
                        } catch (FileNotFoundException e) {
                        }
                    }
                    bitmap = BitmapFactory.decodeStream(fis2, null, bfoOptions);
                } else {
                    bitmap = BitmapFactory.decodeFile(path, bfoOptions);
                }

                if (bitmap != null && !bitmap.isRecycled()) {
                    // After a real decode outWidth and outHeight hold the decoded size, so this
                    // compares the sampled bitmap with the target; the final bitmap is always
                    // exactly width × height, whatever the source aspect ratio.
                    if (bfoOptions.outWidth != width || bfoOptions.outHeight != height) {
                        Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        // The sampled bitmap is recycled right after scaling because only the
                        // scaled copy is returned and cached.
                        bitmap.recycle();
                        bitmap = bitmap2;
                    }

                    // The small flag picks which disk cache slot receives the bitmap: small
                    // artwork for thumbnails, grid artwork for large covers.
                    if (diskCache != null) {
                        if (small) {
                            diskCache.storeSmallArtwork(albumID, bitmap);
                        } else {
                            diskCache.storeGridArtwork(albumID, bitmap);
                        }
                    }
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
                if (fis2 != null) {
                    try {
                        fis2.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            // The MediaStore branch opens one descriptor and decodes it twice;
            // decodeFileDescriptor leaves the descriptor's position unchanged, so the same
            // descriptor can be read again for the real decode.
            final ContentResolver res = context.getApplicationContext().getContentResolver();
            final Uri uri = ContentUris.withAppendedId(albumArtUri, (long) albumID);
            if (uri != null) {
                ParcelFileDescriptor fd = null;
                try {
                    // A null descriptor from the provider surfaces as a NullPointerException at
                    // the first decode and is caught below, giving null.
                    fd = res.openFileDescriptor(uri, "r");

                    // Decode image size only
                    bfoOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(),
                            null, bfoOptions);

                    // Same power-of-two sample-size search as the library-database branch above.
                    int scale = 1;
                    int targetWidth = bfoOptions.outWidth >> 1;
                    int targetHeight = bfoOptions.outHeight >> 1;
                    while (targetWidth > width && targetHeight > height) {
                        scale <<= 1;
                        targetWidth >>= 1;
                        targetHeight >>= 1;
                    }

                    bfoOptions.inSampleSize = scale;
                    bfoOptions.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFileDescriptor(fd
                            .getFileDescriptor(), null, bfoOptions);

                    if (bitmap != null && !bitmap.isRecycled()) {
                        if (bfoOptions.outWidth != width || bfoOptions.outHeight != height) {
                            Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, true);
                            bitmap.recycle();
                            bitmap = bitmap2;
                        }

                        if (diskCache != null) {
                            if (small) {
                                diskCache.storeSmallArtwork(albumID, bitmap);
                            } else {
                                diskCache.storeGridArtwork(albumID, bitmap);
                            }
                        }
                    }
                } catch (Exception e) {
                    return null;
                } finally {
                    if (fd != null) {
                        try {
                            fd.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Reads the _data column of the first row for the URI, which for the album-art provider is the
     * image file path. An empty result returns null, and any exception, including a null cursor,
     * also returns null.
     */
    public static String getDataPath(Context context, Uri uri) {
        try {
            final String[] projections = new String[]{"_data"};
            Cursor musicCursor = context.getContentResolver().query(uri,
                    projections, null, null, null);

            if (musicCursor.getCount() == 0) {
                musicCursor.close();
                return null;
            }

            musicCursor.moveToFirst();
            final String imagePath = musicCursor.getString(musicCursor
                    .getColumnIndexOrThrow(projections[0]));
            musicCursor.close();
            return imagePath;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Decodes the bundled default album image as RGB_565 on every call; nothing is cached, so each
     * call returns a new bitmap, and a null context throws.
     */
    public static Bitmap getDefaultArt(final Context context) {
        Bitmap b = null;
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        b = BitmapFactory.decodeStream(
                context.getResources().openRawResource(
                        R.drawable.default_album_grid), null, opts);
        return b;
    }

    /**
     * Returns the cached dark vibrant color of the album or -1 if none is cached.
     *
     * @param albumId  The ID of the album.
     */
    public static int getVibrantColor(long albumId) {
        if (albumId == -1) {
            return -1;
        } else {
            synchronized (vibrantColors) {
                // Stored values must be Integer: the (int) cast unboxes the Object returned by the
                // raw array and would throw for any other type.
                return (int) vibrantColors.get(albumId, -1);
            }
        }
    }

    /**
     * Returns the dark vibrant color of the album: the vibrant color darkened to 0.6,
     * or the palette's dark vibrant color if there is no vibrant color.
     * Computes and caches all colors of the album if needed.
     *
     * @param albumId
     * @param drawable
     */
    public static int computeDarkVibrantColor(final long albumId, final Drawable drawable) {
        // Returns the cached vibrant entry if present; otherwise builds one 16-color Palette and
        // fills all three color arrays from it. Example: a vibrant color of (200,100,50) is
        // darkened to 0.6 and stored as (120,60,30). When the Palette finds no vibrant color its
        // dark vibrant color is used, and black is stored if that is missing too.
        if (albumId == -1 || drawable == null) {
            return 0xFF000000;
        }
        int color;
        synchronized (vibrantColors) {
            // The cache read and the later put use separate locks, so two threads can both compute
            // the same album; the later put wins, which for the same drawable gives the same
            // values.
            color = (int) vibrantColors.get(albumId, -1);
        }
        if (color != -1) {
            return color;
        }
        try {
            Bitmap   b       = BPUtils.getBitmapFromDrawable(drawable);
            Palette  palette = new Palette.Builder(b).maximumColorCount(16).clearFilters().addFilter(paletteFilter).generate();
            int      dark    = palette.getVibrantColor(0xFF000000);

            if (dark != 0xFF000000) {
                dark = darken(dark, 0.6f);
            } else {
                dark = palette.getDarkVibrantColor(0xFF000000);
            }
            synchronized (vibrantColors) {
                vibrantColors.put(albumId, dark);
            }
            // The dominant and muted colors come from the same Palette so that later
            // getDominantColor and getMutedColor calls find them without another Palette pass.
            int value = palette.getDominantColor(0xFF000000);
            synchronized (dominantColors) {
                dominantColors.put(albumId, value);
            }
            value = palette.getMutedColor(0xFF000000);
            synchronized (mutedColors) {
                mutedColors.put(albumId, value);
            }
            return dark;
        } catch (Throwable e) {
            BPUtils.reportError(e);
        }
        // Reached only after a failure while building the Palette; black is returned but nothing
        // is cached, so the next call tries again.
        return 0xFF000000;
    }

    /**
     * Cached muted color or -1; unlike computeMutedColor this never builds a Palette.
     */
    public static int getMutedColor(final long albumId) {
        if (albumId == -1) {
            return -1;
        } else {
            synchronized (mutedColors) {
                return (int) mutedColors.get(albumId, -1);
            }
        }
    }

    /**
     * Returns the muted color of the album.
     * Computes and caches all colors of the album if needed.
     * @param albumId
     * @param drawable
     * @return
     */
    public static int computeMutedColor(final long albumId, final Drawable drawable) {
        // Shares the cache-filling logic of computeDarkVibrantColor: on a miss it stores vibrant,
        // dominant and muted colors together and returns the muted one, or black when the Palette
        // has no muted swatch.
        if (albumId == -1 || drawable == null) {
            return 0xFF000000;
        }
        int color;
        synchronized (mutedColors) {
            color = (int) mutedColors.get(albumId, -1);
        }
        if (color != -1) {
            return color;
        }
        try {
            Bitmap  b       = BPUtils.getBitmapFromDrawable(drawable);
            Palette palette = new Palette.Builder(b).maximumColorCount(16).clearFilters().addFilter(paletteFilter).generate();

            // The vibrant entry is derived exactly as in computeDarkVibrantColor so both methods
            // leave the caches in the same state whichever runs first.
            color = palette.getVibrantColor(0xFF000000);
            if (color != 0xFF000000) {
                color = darken(color, 0.6f);
            } else {
                color = palette.getDarkVibrantColor(0xFF000000);
            }
            synchronized (vibrantColors) {
                vibrantColors.put(albumId, color);
            }
            int value = palette.getDominantColor(0xFF000000);
            synchronized (dominantColors) {
                dominantColors.put(albumId, value);
            }
            value = palette.getMutedColor(0xFF000000);
            synchronized (mutedColors) {
                mutedColors.put(albumId, value);
            }
            return value;
        } catch (Throwable e) {
            BPUtils.reportError(e);
        }
        return 0xFF000000;
    }

    /**
     * Returns the cached dominant color of the album or -1 if none is cached.
     *
     * @param albumId  The ID of the album.
     */
    public static int getDominantColor(long albumId) {
        // Cached dominant color or -1; clearCaches does not empty this array, only clearColors and
        // evictAlbumArt remove entries.
        if (albumId == -1) {
            return -1;
        } else {
            synchronized (dominantColors) {
                return (int) dominantColors.get(albumId, -1);
            }
        }
    }

    /**
     * Returns the dominant color of the album, or black if the album uses the default cover.
     *
     * @param albumId  The ID of the album.
     * @param drawable The drawable to use if it needs to be calculated.
     */
    public static int computeDominantColor(final long albumId, final Drawable drawable) {
        // The cover flag is checked after the cache read and before returning it, so a flagged
        // album returns black even when a dominant color is cached.
        if (albumId == -1 || drawable == null) {
            return 0xFF000000;
        }
        int result;
        synchronized (dominantColors) {
            result = (int) dominantColors.get(albumId, -1);
        }

        if (hasCoverFlag(albumId)) {
            return 0xFF000000;
        }

        if(result != -1) {
            return result;
        }
        try {
            Bitmap         b           = BPUtils.getBitmapFromDrawable(drawable);
            Palette        palette     = new Palette.Builder(b).maximumColorCount(16).clearFilters().addFilter(paletteFilter).generate();
            int            dark        = palette.getVibrantColor(0xFF000000);

            // Same derivation as computeDarkVibrantColor, so a miss here also fills the vibrant
            // and muted arrays.
            if (dark != 0xFF000000) {
                dark = darken(dark, 0.6f);
            } else {
                dark = palette.getDarkVibrantColor(0xFF000000);
            }
            synchronized (vibrantColors) {
                vibrantColors.put(albumId, dark);
            }
            int value = palette.getDominantColor(0xFF000000);
            synchronized (dominantColors) {
                dominantColors.put(albumId, value);
            }
            // The dominant value is saved in result before value is reused for the muted color.
            result = value;

            value = palette.getMutedColor(0xFF000000);
            synchronized (mutedColors) {
                mutedColors.put(albumId, value);
            }
            return result;
        } catch (Throwable e) {
            BPUtils.reportError(e);
        }
        return 0xFF000000;
    }

    /**
     * Brightens the given color and returns the new color.
     *
     * @param c
     * @return
     */
    public static int brighten(int c) {
        // Each channel is multiplied by 1.4 and capped at 255, and the alpha is dropped so the
        // result is opaque. Example: (100,200,50) becomes (140,255,70).
        int red = (int) ((Color.red(c)) * 1.4f);
        int green = (int) ((Color.green(c)) * 1.4f);
        int blue = (int) ((Color.blue(c)) * 1.4f);
        return Color.rgb(Math.min(red, 255), Math.min(green, 255),
                Math.min(blue, 255));
    }

    /**
     * Darkens the given color to the given percentage:
     * 1 = keep the current color brightness
     * 0 = black
     *
     * @param c
     * @param percentage A percentage value between 0 and 1.
     * @return A new color int-value.
     */
    public static int darken(int c, final float percentage) {
        // Channels are scaled by the given factor with only a lower bound at 0, so percentage is
        // expected in 0..1; alpha is dropped. Example: 0.6 turns (200,100,50) into (120,60,30).
        final int red = (int) ((Color.red(c)) * percentage);
        final int green = (int) ((Color.green(c)) * percentage);
        final int blue = (int) ((Color.blue(c)) * percentage);
        return Color.rgb(Math.max(red, 0), Math.max(green, 0),
                Math.max(blue, 0));
    }

    /**
     * Marks the given album as showing the default cover, so
     * {@link #computeDominantColor(long, Drawable)} returns black for it.
     *
     * @param albumId The ID of the album.
     */
    public static void setCoverFlag(final long albumId) {
        // The array is used without a lock; an ArrayIndexOutOfBoundsException from it is reported
        // and the flag is not set.
        try {
            coverFlags.put(albumId, Boolean.TRUE);
        } catch (ArrayIndexOutOfBoundsException e) {
            BPUtils.reportError(e);
        }
    }

    /**
     * Returns true only when a Boolean.TRUE flag is stored; a missing entry or an exception from
     * the array gives false.
     */
    public static boolean hasCoverFlag(final long albumId) {
        try {
            final Boolean flag = (Boolean) coverFlags.get(albumId);
            return flag != null && flag.booleanValue();
        } catch (ArrayIndexOutOfBoundsException e) {
            BPUtils.reportError(e);
            return false;
        }
    }

    /**
     * Gathers up to maxBitmaps cover bitmaps for distinct album IDs, using large covers when
     * createThumbs is true and small covers otherwise. An album that resolves to the default
     * drawable contributes the default bitmap and is flagged through setCoverFlag. The returned
     * list is never empty when defaultDrawable is set, because the default bitmap is added as a
     * fallback.
     */
    public static ArrayList<Bitmap> collectAlbumBitmaps(final Context context,
                                                        final FilteredBitmapDrawable defaultDrawable,
                                                        boolean createThumbs, final int maxBitmaps,
                                                        final long[] albumIds) {

        if(albumIds != null && defaultDrawable != null) {
            final ArrayList<Bitmap> bitmaps = new ArrayList(albumIds.length + 1);
            long[] foundIds                 = new long[albumIds.length + 1];
            int    numFound                 = 0;

            final Bitmap defaultBitmap = defaultDrawable.bitmap;

            for(final long albumId : albumIds) {
                // The limit counts collected bitmaps, not albums; with maxBitmaps of 0 or less the
                // loop exits at once and only the default bitmap is returned.
                if(bitmaps.size() >= maxBitmaps) {
                    break;
                }

                // Avoid showing duplicate art
                int finalFoundIndex = numFound;
                boolean foundTrack = false;
                while (finalFoundIndex-- > 0) {
                    if (foundIds[finalFoundIndex] == albumId) {
                        foundTrack = true;
                        break;
                    }
                }
                if (foundTrack) {
                    continue;
                }

                numFound++;
                if(numFound > foundIds.length) {
                    long[] oldFoundIds = foundIds;
                    foundIds = new long[Math.max((foundIds.length<<1), numFound)];
                    System.arraycopy(oldFoundIds, 0, foundIds, 0, oldFoundIds.length);
                }
                foundIds[numFound-1] = albumId;

                Drawable drawable = null;
                if(createThumbs) {
                    drawable = getLargeCoverDrawable(context, albumId, defaultDrawable);
                } else {
                    drawable = getSmallCover(context, albumId, defaultDrawable);
                }

                if(drawable != null) {
                    // Identity comparison works because both cover getters hand back the very
                    // defaultDrawable passed in when they find nothing.
                    if(drawable == defaultDrawable) {
                        bitmaps.add(defaultBitmap);
                        setCoverFlag(albumId); // The album shows the default cover.
                    } else {
                        if(drawable instanceof FilteredBitmapDrawable) {
                            final Bitmap bitmap = ((FilteredBitmapDrawable) drawable).bitmap;
                            if(bitmap != null) {
                                bitmaps.add(bitmap);
                            }
                        } else if(drawable instanceof RecyclableBitmapDrawable) {
                            RecyclableBitmapDrawable recyclable = (RecyclableBitmapDrawable) drawable;
                            // acquire() is called before the bitmap is handed out and is not
                            // released in this method.
                            recyclable.acquire();
                            final Bitmap bitmap = recyclable.bitmap;
                            if(bitmap != null) {
                                bitmaps.add(bitmap);
                            }
                        }
                    }
                }
            }

            // Empty happens when every album had no drawable or a null bitmap, or maxBitmaps was 0
            // or less.
            if(bitmaps.isEmpty()) {
                bitmaps.add(defaultBitmap);
            }
            return bitmaps;
        }
        // With no IDs or no default drawable, the list holds only the default bitmap, or is empty
        // when defaultDrawable is null.
        final ArrayList<Bitmap> results = new ArrayList(1);
        if(defaultDrawable != null) {
            results.add(defaultDrawable.bitmap);
        }
        return results;
    }

    public static Drawable getLargeCoverDrawable(Context context, long albumId,
                                                 FilteredBitmapDrawable defaultDrawable) {
        // Lookup order: memory cache, the disk cache's grid file, embedded art when preferred,
        // then a sampled decode of the source. Any failure along the way returns defaultDrawable,
        // which is never put in the cache, so the next call tries again.
        if (context != null && albumId >= 0) {
            if (albumArtCache == null) { // Create cache
                // Double-checked creation under the class lock; saveCover, setCoverFromFile and
                // moveAlbumArt hold the same lock, so a first call here can wait for them.
                synchronized (AlbumArtHelper.class) {
                    if (albumArtCache == null) {
                        final ActivityManager activityManager = (ActivityManager) context
                                .getSystemService(Context.ACTIVITY_SERVICE);
                        final int memoryClass = activityManager
                                .getMemoryClass();
                        // Example: a memory class of 256 gives 256 × 1048576 / 18 = 14913080 as
                        // the size passed to ArtworkCache.
                        final int cacheSize = memoryClass * 1048576 / 18;
                        albumArtCache = new ArtworkCache(cacheSize, 2);
                    }
                }
            }
            // The cast holds because every put into albumArtCache in this class stores a
            // RecyclableBitmapDrawable.
            RecyclableBitmapDrawable recyclableBitmapDrawable = (RecyclableBitmapDrawable) albumArtCache.get(albumId);
            if (recyclableBitmapDrawable != null) {
                final Bitmap cachedBitmap = recyclableBitmapDrawable.bitmap;
                if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                    // The cached drawable is handed back only when its bitmap is still live and
                    // the drawable's isRecycled() reports false; in every other case the lookup
                    // falls through to the disk cache and a fresh load.
                    if (!recyclableBitmapDrawable.isRecycled()) {
                        return recyclableBitmapDrawable;
                    }
                }
            }

            // Disk cache
            AlbumArtworkCache diskCache = AlbumArtworkCache.getInstance(context);
            Bitmap bitmap = null;
            if (diskCache != null) {
                Bitmap diskBitmap;
                try {
                    // A grid file on disk means the cover was already scaled and stored; decoding
                    // it with the disk cache's mutable options skips reading the source again.
                    String path = diskCache.getGridPath(albumId);
                    if (path != null) {
                        diskBitmap = BitmapFactory.decodeFile(path, AlbumArtworkCache.mutableDecodeOptions);
                    } else {
                        diskBitmap = null;
                    }
                } catch (Exception | OutOfMemoryError e) {
                    diskBitmap = null;
                }

                if (diskBitmap != null) {
                    recyclableBitmapDrawable = new RecyclableBitmapDrawable(diskBitmap);
                    // A disk hit is promoted to the memory cache so the next request avoids the
                    // file read.
                    albumArtCache.put(albumId, recyclableBitmapDrawable);
                    return recyclableBitmapDrawable;
                }
            }

            // defaultDrawable and its bitmap must be non-null from here on; these lines are
            // outside the try, so a null throws to the caller. The default cover's size is the
            // target size for every loaded cover.
            final Bitmap defaultCover = defaultDrawable.bitmap;
            final int width = defaultCover.getWidth();
            final int height = defaultCover.getHeight();

            try {
                // Embedded art is stored as grid artwork here, whereas loadScaledArt below does
                // its own disk-cache write with small set to false.
                if (prefersEmbeddedArt(context)) {
                    bitmap = loadArtFromTracks(width, height, albumId, context);
                    if (bitmap != null && diskCache != null) {
                        diskCache.storeGridArtwork(albumId, bitmap);
                    }
                }
                if (bitmap == null) {
                    bitmap = loadScaledArt(context, albumId, width, height, diskCache, false);
                }
                if (bitmap != null) {
                    Drawable drawable = new RecyclableBitmapDrawable(bitmap);
                    albumArtCache.put(albumId, drawable);
                    return drawable;
                }
                return defaultDrawable;
            } catch (OutOfMemoryError e) {
                try {
                    if (BPUtils.isMainThread()) {
                        Toast toast = Toast.makeText(context, "Error Loading Album Cover. Not enough memory.", Toast.LENGTH_LONG);
                        toast.show();
                    }
                } catch (Exception exc) {
                }
            } catch (Throwable e) {
            }
        }
        return defaultDrawable;
    }

    /**
     * Returns the small cover bitmap.
     */
    public static FilteredBitmapDrawable getSmallCover(Context context, long albumId,
                                                       FilteredBitmapDrawable defaultDrawable) {
        // Small-cover counterpart of getLargeCoverDrawable: memory cache, then a shrunken copy of
        // a cached large cover, then the disk cache's small file, then embedded art when
        // preferred, then a sampled decode. A null context or negative ID returns defaultDrawable
        // unchanged, and only a null defaultDrawable makes later steps return null.
        if (context == null
                || albumId < 0) {
            return defaultDrawable;
        }

        if (thumbnailCache == null) { // Create cache
            synchronized (AlbumArtHelper.class) {
                if (thumbnailCache == null) {
                    final ActivityManager activityManager = (ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    final int memoryClass = activityManager
                            .getMemoryClass();
                    // Example: a memory class of 256 gives 256 × 1048576 / 70 = 3834792, about a
                    // quarter of the large cache's size.
                    final int cacheSize = memoryClass * 1048576 / 70;
                    thumbnailCache = new ArtworkCache(cacheSize, 1);
                }
            }
        }

        // Check if the bitmap is currently in the cache and return it
        FilteredBitmapDrawable thumbnail = (FilteredBitmapDrawable) thumbnailCache.get(albumId);
        if (thumbnail != null) {
            return thumbnail;
        }

        // If a large artwork is already loaded, use it to create a thumbnail instead of reading it again.
        if (albumArtCache != null) {
            RecyclableBitmapDrawable largeCover = (RecyclableBitmapDrawable) albumArtCache.get(albumId);
            if (largeCover != null) {
                final Bitmap largeCoverBitmap = largeCover.bitmap;
                if (largeCoverBitmap != null && !largeCoverBitmap.isRecycled()
                        && defaultDrawable != null && defaultDrawable.bitmap != null) {
                    // The scale is bracketed by acquire and release on the large drawable. The
                    // thumbnail takes the default bitmap's size and ignores the large cover's
                    // aspect ratio.
                    largeCover.acquire();
                    Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(largeCoverBitmap, defaultDrawable.bitmap.getWidth(), defaultDrawable.bitmap.getHeight(), true);
                    largeCover.release();
                    thumbnail = new FilteredBitmapDrawable(thumbnailBitmap);
                    thumbnailCache.put(albumId, thumbnail);
                    return thumbnail;
                }
            }
        }

        // Load cover from file caches or by reading it from disk.
        if (defaultDrawable == null) {
            return null;
        }
        final Bitmap defaultCover = defaultDrawable.bitmap;
        final int width = defaultCover.getWidth();
        final int height = defaultCover.getHeight();

        // Looked up again because no lock is held; another thread may have filled the entry since
        // the first check.
        thumbnail = (FilteredBitmapDrawable) thumbnailCache.get(albumId);
        if (thumbnail != null) {
            return thumbnail;
        }

        // Disk cache
        AlbumArtworkCache diskCache = AlbumArtworkCache.getInstance(context);
        if (diskCache != null) {
            Bitmap bitmap = null;
            try {
                // Reads the disk cache's own table directly by album ID. moveToFirst on an empty
                // cursor returns false, and the getCount test then closes it without reading a
                // row.
                Cursor cursor = diskCache.getReadableDatabase().query("artworkimages", new String[]{
                                "smallpath"},
                        "mediastorealbumId=?",
                        new String[]{String.valueOf(albumId)}, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (cursor.getCount() == 0) {
                        cursor.close();
                    } else {
                        final String path = cursor.getString(0);
                        cursor.close();
                        if (path != null) {
                            bitmap = BitmapFactory.decodeFile(path, AlbumArtworkCache.decodeOptions);
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                BPUtils.reportError(e);
                bitmap = null;
            } catch (final Throwable e1) {
                bitmap = null;
            }

            if (bitmap != null) {
                thumbnail = new FilteredBitmapDrawable(bitmap);
                thumbnailCache.put(albumId, thumbnail);
                return thumbnail;
            }
        }

        try {
            Bitmap bitmap = null;

            // Embedded art found here is stored as small artwork; loadScaledArt below stores its
            // own result with small set to true.
            if (prefersEmbeddedArt(context)) {
                bitmap = loadArtFromTracks(width, height, albumId, context);
                if (bitmap != null && diskCache != null) {
                    diskCache.storeSmallArtwork(albumId, bitmap);
                }
            }

            if (bitmap == null) {
                bitmap = loadScaledArt(context, albumId, width, height, diskCache, true);
            }

            if (bitmap != null) {
                thumbnail = new FilteredBitmapDrawable(bitmap);
                thumbnailCache.put(albumId, thumbnail);
                return thumbnail;
            }

        } catch (OutOfMemoryError e) {
            try {
                if (BPUtils.isMainThread()) {
                    Toast toast = Toast.makeText(context,
                            "Error Loading Album Cover. Not enough memory.", Toast.LENGTH_LONG);
                    toast.show();
                }
            } catch (Exception exc) {
            }
        } catch (Throwable e) {
            return defaultDrawable;
        }
        return defaultDrawable;
    }

    /**
     * Attempts to load embedded album art from the tracks of the album.
     *
     * @param albumW    The album width to scale art to.
     * @param albumH    The album height to scale art to
     * @param albumId   The ID of the album to load covers for from the embedded tracks
     * @param context   The context.
     * @return The scaled art, or null if no art could be found.
     */
    public static Bitmap loadArtFromTracks(int albumW, int albumH, long albumId, Context context) {
        // Scans the album's tracks in order and returns the first embedded cover scaled to albumW
        // × albumH, without keeping the aspect ratio. The tries counter is checked before it is
        // decremented, so at most 22 tracks (indices 0 to 21) are read before giving up; with 20
        // tries left at index 0, the check first fails at index 21.
        if (context == null
                || albumId == -1) {
            return null;
        }
        final ArrayList<Track> tracks = LibraryQueries.getSongsForAlbum(context, albumId);
        if (tracks == null || tracks.isEmpty()) {
            return null;
        }

        int tries = 20;
        Bitmap tempBmp = null;
        final int numTracks = tracks.size();
        for (int trackIndex = 0; trackIndex < numTracks; trackIndex++) {
            Track track = tracks.get(trackIndex);

            tempBmp = getEmbeddedArt(track);
            if (tempBmp != null) {
                // The full-size embedded bitmap is replaced by the scaled copy, which is the only
                // one returned.
                tempBmp = Bitmap.createScaledBitmap(tempBmp, albumW, albumH, true);
                return tempBmp;
            }
            if (tries < 0) {
                return null;
            }
            tries--;
        }
        return null;
    }

    /**
     * @param track
     * @return The embedded art of the track or null.
     */
    public static Bitmap getEmbeddedArt(Track track) {
        // Reads the track's embedded art through readFileArt by its path, with no Tag supplied so
        // the file is parsed here.
        if (track == null) {
            return null;
        }
        Bitmap bm = null;
        try {
            bm = readFileArt(track.path, null);
        } catch (OutOfMemoryError e) {
            BPUtils.reportError(e);
        }
        return bm;
    }

    /**
     * Reads embedded album art from file and returns it as a Bitmap or null if not found or readable.
     * The largest artwork of the tag is used.
     *
     * @param embeddedArtPath Path to the media file.
     * @param tag Optional Tag instance or null if not set.
     *
     * @return A Bitmap or null if no embedded art could be found or read.
     */
    public static Bitmap readFileArt(final String embeddedArtPath, final Tag tag) {
        // Parses the file's tag unless one is passed, then picks the artwork with the largest
        // width + height; the first entry wins ties. Example: entries of 300×300 (600) and 500×500
        // (1000) select the second. The image is decoded at full size as ARGB_8888, and any error,
        // including out-of-memory, gives null.
        if(embeddedArtPath == null) {
            return null;
        }
        try {
            Tag actualTag = tag;
            if(actualTag == null) {
                actualTag = AudioFileIO.read(new File(embeddedArtPath)).getTag();
            }
            if(actualTag != null) {
                List<Artwork> artworkList = actualTag.getArtworkList();
                if(artworkList != null && !artworkList.isEmpty()) {
                    // remove(0) takes the first entry as the starting candidate so the loop
                    // compares it only against the rest of the list.
                    Artwork artwork = artworkList.remove(0);
                    if(artwork == null) {
                        return null;
                    }
                    int pixels = artwork.getHeight() + artwork.getWidth();
                    for(Artwork art : artworkList) {
                        if(art != null) {
                            final int pHeight = art.getWidth() + art.getHeight();
                            if(pHeight > pixels) {
                                pixels = pHeight;
                                artwork = art;
                            }
                        }
                    }
                    final byte[] bytes = artwork.getBinaryData();
                    if (bytes != null) {
                        final BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        opts.inDither = false;
                        opts.inMutable = true;
                        Bitmap         bm    = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                        if(bm != null) {
                            return bm;
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Reads embedded album art from a document and returns it as a Bitmap or null if not found or readable.
     * The largest artwork of the tag is used.
     *
     * @param embeddedArtPath The document media file.
     * @param tag Optional Tag instance or null if not set.
     *
     * @return A Bitmap or null if no embedded art could be found or read.
     */
    public static Bitmap readDocumentArt(final Context context, final DocumentFile embeddedArtPath, final Tag tag) {
        // Same largest-artwork selection as readFileArt, but the audio is read from a document URI
        // through DocumentAudioIO. The AudioFile is released right after its tag is taken, and the
        // artwork is read from the tag afterwards.
        if(embeddedArtPath == null) {
            return null;
        }
        try {
            Tag actualTag = tag;
            if(actualTag == null) {
                AudioFile audioFile = DocumentAudioIO.read(context, embeddedArtPath.getUri());
                actualTag = audioFile.getTag();
                DocumentAudioIO.release(audioFile);
            }
            if(actualTag != null) {
                List<Artwork> artworkList = actualTag.getArtworkList();
                if(artworkList != null && !artworkList.isEmpty()) {
                    Artwork artwork = artworkList.remove(0);
                    if(artwork != null) {
                        int pixels = artwork.getHeight() + artwork.getWidth();
                        for(Artwork art : artworkList) {
                            if(art != null) {
                                final int pHeight = art.getWidth() + art.getHeight();
                                if(pHeight > pixels) {
                                    pixels = pHeight;
                                    artwork = art;
                                }
                            }
                        }
                        byte[] bytes = artwork.getBinaryData();
                        if(bytes != null) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            opts.inDither = false;
                            opts.inMutable = true;
                            Bitmap         bm    = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                            if(bm != null) {
                                return bm;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /** Front cover artwork holding the bitmap as JPEG. */
    public static Artwork createArtworkFromBitmap(Bitmap bitmap) throws IOException {
        // Encodes at JPEG quality 95; a failed compress throws IOException so no artwork with
        // empty data is created. Width and height are the bitmap's own, which readFileArt later
        // uses to rank artworks.
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
            throw new IOException("Cannot encode cover");
        }
        Artwork artwork = ArtworkFactory.getNew();
        artwork.setBinaryData(out.toByteArray());
        artwork.setMimeType("image/jpeg");
        artwork.setPictureType(3);
        artwork.setWidth(bitmap.getWidth());
        artwork.setHeight(bitmap.getHeight());
        return artwork;
    }

    /**
     * Embeds the given bitmap into the tracks of the album.
     * With SAF only the first track is written.
     *
     * @param context
     * @param album
     * @return True if the tracks were processed, false otherwise.
     */
    public static boolean embedArtworkInTracks(Album album, Context context,
                                               Bitmap bitmap,
                                               ArtworkProgress progressCallback) {
        // Writes the bitmap as cover art into the album's tracks. In library-database SAF mode
        // only the first track is written, and true is returned whether or not that write worked.
        // Otherwise every track is written, and true means the loop ran, not that each tag write
        // succeeded, since writeArtworkTag reports no failure.
        if (album == null || context == null || bitmap == null) {
            return false;
        }
        final ArrayList<Track> tracks = LibraryQueries.getTracksForItem(album, context);

        if (tracks == null || tracks.isEmpty()) {
            return false;
        }

        Artwork artwork;
        try {
            // An encoding failure leaves artwork null; the file branch then returns false, while
            // the SAF branch still attempts the write.
            artwork = createArtworkFromBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            artwork = null;
        }

        // Reports "1/N" once, with N the track count, even though only the first track's document
        // is rewritten.
        if (LibraryDatabase.usesLibraryDatabase(context) && Prefs.useSaf(context)) {
            final Track track = tracks.get(0);
            if (progressCallback != null) {
                String trackStatus = "1/" + tracks.size();
                progressCallback.reportProgress(2, trackStatus);
            }
            DocumentFile documentFile = track.getDocumentFile(context);
            if (documentFile != null) {
                try {
                    AudioFile audioFile = DocumentAudioIO.read(context, documentFile.getUri());
                    if (audioFile != null) {
                        Tag tag = audioFile.getTagOrCreateDefault();
                        try {
                            if (tag.hasField(FieldKey.COVER_ART)) {
                                tag.deleteArtworkField();
                            }
                            tag.setField(artwork);
                            DocumentAudioIO.write(audioFile, context);
                        } catch (FieldDataInvalidException e) {
                        }
                    }
                } catch (Throwable e) {
                }
            }
        } else {
            if (artwork == null) {
                return false;
            }

            // num drives the "k/N" progress text, for example "3/12" while the third of twelve
            // tracks is written.
            int       num       = 1;

            for (Track track : tracks) {

                if (progressCallback != null) {
                    String trackStatus = num + "/" + tracks.size();
                    progressCallback.reportProgress(2, trackStatus);
                }

                // With SD-card access the track document is copied to a temporary cache file, the
                // tag is written there and the file is copied back. If the temp file, the document
                // or the copy is missing, the tag is written to the track file directly.
                if (TagEditorFragment.hasSdCardAccess(context)) {
                    File file = TagEditorFragment.createTempCacheFile(context, track.getFile());
                    if (file == null) {
                        writeArtworkTag(context, track.getFile(), artwork);
                    } else {
                        file.length();
                        DocumentFile documentFile = TagEditorFragment.findDocumentFile(context, track.getFile(), false);
                        if (documentFile == null) {
                            writeArtworkTag(context, track.getFile(), artwork);
                        } else if (!TagEditorFragment.copyDocumentToFile(context, documentFile, file, track.getFile())) {
                            writeArtworkTag(context, track.getFile(), artwork);
                        } else {
                            file.length();
                            writeArtworkTag(context, file, artwork);
                            TagEditorFragment.copyFileToDocument(context, file, documentFile, null);
                        }
                    }
                } else {
                    writeArtworkTag(context, track.getFile(), artwork);
                }

                num++;
            }
        }

        return true;
    }

    /**
     *
     * @param context Context required to get the metadata.
     * @param album Valid album to filter track by.
     * @param progressCallback Callback to update the progress of the tracks where the artwork is written too.
     * @return True if succeeded, false otherwise.
     */
    public static boolean embedArtworkFromFile(Album album, Context context,
                                               String coverPath,
                                               ArtworkProgress progressCallback) {
        // Same per-track write as the file branch of embedArtworkInTracks, but the artwork is read
        // from an image file. coverPath must be a readable filesystem path; a content URI string
        // fails the canRead test and returns false.
        if (album == null
                || context == null
                || coverPath == null) {
            return false;
        }

        final File file = new File(coverPath);
        if (!file.canRead()) {
            return false;
        }

        file.length();

        final ArrayList<Track> tracks = LibraryQueries.getTracksForItem(album, context);
        if (tracks == null || tracks.isEmpty()) {
            return false;
        }

        Artwork artwork = null;

        try {
            // If the image cannot be read into an Artwork, no track is touched and false is
            // returned.
            artwork = ArtworkFactory.createArtworkFromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (artwork == null) {
            return false;
        }

        int num = 1;
        for (Track track : tracks) {

            if (progressCallback != null) {
                String trackStatus = num + "/" + tracks.size();
                progressCallback.reportProgress(2, trackStatus);
            }

            if (TagEditorFragment.hasSdCardAccess(context)) {
                File trackFile = TagEditorFragment.createTempCacheFile(context, track.getFile());
                if (trackFile == null) {
                    writeArtworkTag(context, track.getFile(), artwork);
                } else {
                    trackFile.length();
                    DocumentFile documentFile = TagEditorFragment.findDocumentFile(context, track.getFile(), false);
                    if (documentFile == null) {
                        writeArtworkTag(context, track.getFile(), artwork);
                    } else if (!TagEditorFragment.copyDocumentToFile(context, documentFile, trackFile, track.getFile())) {
                        writeArtworkTag(context, track.getFile(), artwork);
                    } else {
                        trackFile.length();
                        writeArtworkTag(context, trackFile, artwork);
                        TagEditorFragment.copyFileToDocument(context, trackFile, documentFile, null);
                    }
                }
            } else {
                writeArtworkTag(context, track.getFile(), artwork);
            }
            num++;
        }
        return true;
    }

    /**
     * Returns true if it is preferred reading album art from embedded files rather than cover files,
     * or returns false otherwise.
     *
     * @param context The context to read preferences.
     * @return True or false.
     */
    public static boolean prefersEmbeddedArt(Context context) {
        // Reads the prefer_embedded setting from default shared preferences; it is false when
        // unset or when context is null.
        if (context == null) {
            return false;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefer_embedded", false);
    }

    /**
     * Saves the given bitmap as the cover of the album, scaled down to the screen width.
     *
     * @param original_bitmap  The bitmap to save.
     * @param album            The album that this cover belongs too.
     * @param context          Used to access storage.
     * @param writeToDisk      If true, the cover is written into the album folder.
     * @param embedInTrack     If true, the cover is embedded into all the album tracks (if supported by the audio codec).
     * @param progressCallback A progress callback for when the cover is written to all tracks or null.
     * @return The result of the saving.
     */
    public static synchronized CoverSaveResult saveCover(Bitmap original_bitmap,
                                                                                  Album album,
                                                                                  Context context,
                                                                                  boolean writeToDisk, final boolean embedInTrack,
                                                                                  CoverCallback progressCallback
    ) {
        // Synchronized on AlbumArtHelper.class. The bitmap is scaled down to the screen width,
        // then saved through SAF, the album folder or a fallback file, optionally embedded in
        // tracks, and recorded with updateCoverState. A null or recycled bitmap, a null album or a
        // null context returns the shared emptyResult.
        Bitmap bitmap = original_bitmap;
        if (bitmap == null || album == null || context == null) {
            return emptyResult;
        }
        if (bitmap.isRecycled()) {
            return emptyResult;
        }

        // Scale the bitmap to the current screen size.
        WindowManager     wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display   display    = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        final int   screenWidth = size.x;

        final CoverSaveResult result = new CoverSaveResult(writeToDisk, embedInTrack);

        final long albumId = album.id;

        // Clear cached colors since the cover has changed.
        AlbumArtHelper.clearColors(albumId);

        try {
            // Only images wider than the screen are scaled. Example: on a 1080-wide screen a
            // 3000×2000 image becomes 1080×720 and a 3000×3000 one becomes 1080×1080. The height
            // guard keeps a positive height for extreme aspect ratios, and an out-of-memory error
            // keeps the original bitmap.
            if (screenWidth < bitmap.getWidth()) {
                if (bitmap.getWidth() == bitmap.getHeight()) {
                    // Scale square item with width
                    bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenWidth, true);
                } else {
                    // Keep the aspect ratio at the screen width.
                    int height = (int) ((((float) bitmap.getHeight()) / (float) bitmap.getWidth()) * screenWidth);
                    if (height <= 0) {
                        height = screenWidth;
                    }
                    bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, height, true);
                }
            }
        } catch (OutOfMemoryError e) {
            BPUtils.reportError(e);
        }

        String coverPath = null;

        // Write the cover into the album folder through SAF.
        if (BPUtils.sdkAtLeast29 && LibraryDatabase.usesLibraryDatabase(context)) {
            if (writeToDisk && progressCallback != null) {
                progressCallback.reportProgress(1, null);
            }

            final DocumentFile documentFile = album.getDocumentDirectory(context);
            if (documentFile != null) {
                DocumentFile coverFile = documentFile.findFile("cover.jpg");
                if (coverFile != null && !coverFile.isDirectory()) {
                    coverFile.delete();
                }

                coverFile = documentFile.createFile("image/jpeg", "cover.jpg");
                if (coverFile != null) {
                    if (writeBitmapToDocument(context, bitmap, coverFile)) {
                        coverPath = coverFile.getUri().toString();
                        result.b = 2;
                    } else {
                        if(!coverFile.isDirectory()) {
                            coverFile.delete();
                        }
                    }
                }
            }
            // Track embedding in this branch only runs when the SAF cover write succeeded.
            if (result.b == 2 && embedInTrack) {
                if (progressCallback != null) {
                    progressCallback.reportProgress(2, null);
                }
                boolean embedded = embedArtworkInTracks(album, context, bitmap, progressCallback);
                if (embedded) {
                    result.a = 2;
                }
            }
            // This block does not return, so when writeToDisk is also set the file-path block
            // below runs as well and resets coverPath.
            if (coverPath != null) {
                if (progressCallback != null) {
                    progressCallback.reportProgress(3, null);
                }

                result.c = updateCoverState(context, album, coverPath);
            }
        }

        // The JPEG is written to a temp file in the app cache first and then copied over cover.jpg
        // in the album directory. Only a successful copy returns early; otherwise it falls through
        // to the external-storage path.
        if (writeToDisk) {

            if (progressCallback != null) {
                progressCallback.reportProgress(1, null);
            }

            // Write the cover to a temporary file first.
            final File cacheDir = context.getCacheDir();
            coverPath = null;
            try {
                coverPath = File.createTempFile("cover", ".jpg", cacheDir).getAbsolutePath();
            } catch (IOException ignored) {
            }

            boolean saved = false;

            final String directory = album.getDirectory(context);
            if (directory != null && coverPath != null) {
                File newCoverFile = new File(directory, "cover.jpg");
                File cacheFile = new File(coverPath);
                OutputStream os = null;
                try {
                    try {
                        os = new FileOutputStream(cacheFile);
                        Bitmap bm = bitmap;
                        // getConfig returns null for configs outside the public set; copying to
                        // RGB_565 gives compress a bitmap it can encode.
                        if (bm.getConfig() == null) {
                            bm = bm.copy(Bitmap.Config.RGB_565, false);
                        }
                        if (bm != null) {
                            bm.compress(Bitmap.CompressFormat.JPEG, 82, os);
                        }
                    } catch (FileNotFoundException e) {
                        BPUtils.reportError(e);
                    }
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                        }
                    }
                }
                if (newCoverFile.exists() && newCoverFile.isFile()) {
                    newCoverFile.delete();
                }

                if (BPUtils.copyFile(context, coverPath, newCoverFile.getAbsolutePath(), true)) {
                    coverPath = newCoverFile.getAbsolutePath();
                    saved = true;
                    result.b = 2;
                }
            }

            // Tracks are embedded from the copied cover.jpg, so every track receives the same JPEG
            // bytes as the folder image.
            if (saved) {
                if (embedInTrack) {

                    if (progressCallback != null) {
                        progressCallback.reportProgress(2, null);
                    }

                    if (embedArtworkFromFile(album, context, coverPath, progressCallback)) {
                        result.a = 2;
                    }
                }

                result.c = updateCoverState(context, album, coverPath);
                return result;
            }

            // Fallback location under external storage named by the current time in milliseconds;
            // the same path is used when writeToDisk is false.
            coverPath = Environment.getExternalStorageDirectory()
                    + "/albumthumbs/" + System.currentTimeMillis();
        } else {
            coverPath = Environment.getExternalStorageDirectory()
                    + "/albumthumbs/" + System.currentTimeMillis();
        }

        final File f = new File(coverPath);

        boolean success = true;
        // The file is created only when the first path segment exists. Example: for
        // "/storage/emulated/0/albumthumbs/123", indexOf('/', 1) finds the slash after "storage",
        // so "/storage" is tested before mkdirs and createNewFile.
        if (!f.exists()) {
            success = false;
            final int slashPos = coverPath.indexOf('/', 1);
            if (slashPos >= 1) {
                String prefix = coverPath.substring(0, slashPos);
                File testDir = new File(prefix);
                if (testDir.exists()) {
                    f.getParentFile().mkdirs();
                    try {
                        success = f.createNewFile();
                    } catch (IOException ex) {
                        success = false;
                    }
                }
            }
        }
        if (!success) {
            return result;
        }

        OutputStream os = null;
        try {
            os = new FileOutputStream(coverPath);
            Bitmap bm = bitmap;
            if (bm.getConfig() == null) {
                bm = bm.copy(Bitmap.Config.RGB_565, false);
                if (bm == null) {
                    return result;
                }
            }
            success = bm.compress(Bitmap.CompressFormat.JPEG, 82, os);
            os.close();
            if (success) {

                if (embedInTrack) {
                    embedArtworkFromFile(album, context, coverPath, progressCallback);
                }

                result.c = updateCoverState(context, album, coverPath);

                // Merged albums are pointed at the same cover file, but their returned states are
                // not kept in the result.
                final List<Album> children = album.mergedAlbums;

                if (children != null && !children.isEmpty()) {
                    for (Album aalbum : children) {
                        updateCoverState(context, aalbum, coverPath);
                    }
                }
            }
            // A failed compress deletes the partial file; success clears the album's default-cover
            // flag so dominant colors are computed again.
            if (!success) {
                new File(coverPath).delete();
            } else {
                coverFlags.delete(albumId);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (OutOfMemoryError e) {
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ignored) {
            }
        }
        return result;
    }

    /**
     * Looks up album art information by artist and title and downloads the cover; a null artist is
     * searched as an empty string. Lookup and download exceptions yield false silently, while an
     * out-of-memory error shows a toast.
     */
    public static boolean downloadAlbumArt(final Album album, final Context context) {
        if(context == null) {
            return false;
        }
        boolean succeeded = false;
        if ((album != null)) {
            try {
                final String artist     = album.artist != null ? album.artist : "";
                final AlbumArtInfo artInfo  = LibraryQueries.getDefaultCache().getAlbumInfo(artist, album.title);
                succeeded = downloadCover(artInfo, album, context);
            } catch (WSError | Exception e) {
            } catch (OutOfMemoryError error) {
                BPUtils.showToast(context, "Not enough memory to download image, try again later", Toast.LENGTH_SHORT);
            }
        } else {
            BPUtils.showToast(context, "Album not found", Toast.LENGTH_SHORT);
        }
        return succeeded;
    }

    /**
     * Downloads the cover for the given album object and returns true if it was set.
     *
     * @param artInfo The album art information to use to load the image.
     * @param album   The album to download the cover for.
     * @param context The context required to write the stream to storage.
     */
    public static boolean downloadCover(AlbumArtInfo artInfo, final Album album, final Context context) {
        // Picks the image variant for the screen density, decodes it straight from the network
        // stream and saves it with saveCover. Returns true only when saveCover recorded the cover,
        // that is when its c field equals 2, the value updateCoverState returns on success.
        if (context == null) {
            return false;
        }

        if (album == null
                || artInfo == null) {
            BPUtils.showShortToast(context, R.string.Album_not_found);
            return false;
        }

        if (artInfo.hasVariants()) {
            final int displayDPI = context.getResources().getDisplayMetrics().densityDpi;

            URL url = null;
            try {
                final String imageURL = artInfo.pickUrlForDensity(displayDPI);
                if (imageURL != null) {
                    url = new URL(imageURL);
                }
            } catch (Throwable e) {
                url = null;
            }
            if (url != null) {
                Bitmap bm = null;
                // The default-cover flag is cleared before downloading, so the flag is gone even
                // when the download then fails.
                coverFlags.delete(album.id);

                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inDither = true;
                    options.inPreferQualityOverSpeed = true;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;

                    bm = BitmapFactory.decodeStream(url.openConnection()
                            .getInputStream(), null, options);

                    final boolean saveEmbedded;

                    if (LibraryDatabase.usesLibraryDatabase(context)) {
                        // The write-mode check decides the value passed as saveCover's writeToDisk
                        // argument; embedInTrack is always false here, and without the library
                        // database it is false too.
                        final int mode = LibraryDatabase.getWriteMode(context, album.getDirectory(context));

                        saveEmbedded = mode == 1 || mode == 2;
                    } else {
                        saveEmbedded = false;
                    }

                    final CoverSaveResult result;

                    // saveCover already locks AlbumArtHelper.class; Java monitors are reentrant,
                    // so taking the lock here as well is allowed.
                    synchronized (AlbumArtHelper.class) {
                        result = saveCover(bm, album, context, saveEmbedded, false, null);
                    }

                    return result.c == 2;

                } catch (final MalformedURLException ex) {
                } catch (final IOException ex) {
                } catch (OutOfMemoryError e) {
                } finally {
                    // The downloaded bitmap is recycled after saveCover has finished writing it,
                    // whether or not saving succeeded.
                    if (bm != null) {
                        bm.recycle();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Writes the given art to the tag of the file.
     *
     * @param context The context to read the settings
     * @param file    The file to write to
     * @param art     The artwork to write.
     */
    public static void writeArtworkTag(final Context context, final File file, final Artwork art) {
        // Replaces the cover art in the file's tag, creating a default tag when none exists, and
        // writes it back through DocumentAudioIO with the context. Every failure is swallowed and
        // nothing is returned, so callers cannot tell whether the write succeeded.
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            if (audioFile != null) {
                Tag tag = audioFile.getTagOrCreateDefault();
                try {
                    if (tag.hasField(FieldKey.COVER_ART)) {
                        tag.deleteArtworkField();
                    }
                    tag.setField(art);
                    DocumentAudioIO.write(audioFile, context);
                } catch (FieldDataInvalidException e) {
                }
            }
        } catch (final Throwable ea) {
        }
    }

    /**
     * Sets the cover of the given album from the given image file.
     *
     * @param filePath Valid file path pointing to a valid image element.
     * @param album    The album to set the cover for.
     * @param context  The context use to write storage.
     */
    public static synchronized CoverSaveResult setCoverFromFile(String filePath, Album album,
                                                                                       Context context, boolean writeToDisk,
                                                                                       boolean embedInTrack, CoverCallback progressCallback) {

        // Synchronized on AlbumArtHelper.class. Uses an existing image file as the new cover:
        // optionally copies it into the album folder, optionally embeds it into the tracks, and
        // records it with updateCoverState. A null path or album, or album ID -1, returns
        // emptyResult.
        if (filePath == null
                || album == null) {
            return emptyResult;
        }

        final long albumId = album.id;
        if (albumId == -1) {
            return emptyResult;
        }

        final CoverSaveResult result = new CoverSaveResult(writeToDisk, embedInTrack);

        try {
            // Clear cached colors since the cover has changed.
            clearColors(albumId);

            // Remove old cover.
            if (!LibraryDatabase.usesLibraryDatabase(context)) {
                final ContentResolver res = context.getContentResolver();
                Uri localeUri = ContentUris.withAppendedId(albumArtUri, (long) album.id);
                try {
                    res.delete(localeUri, null, null);
                } catch (Exception ea) {
                }
            }

            String coverPath = filePath;

            // Step 1 is writing to the album's directory.
            if (writeToDisk) {
                if (progressCallback != null) {
                    progressCallback.reportProgress(1, null);
                }

                final String dirName = album.getDirectory(context);
                if (dirName != null) {
                    // The copy keeps the source file name and is skipped when a file with that
                    // name already exists; coverPath then stays the original filePath.
                    final File coverFile = new File(dirName, new File(coverPath).getName());
                    if (!coverFile.exists() && BPUtils.copyFile(context, coverPath, coverFile.getAbsolutePath(), false)) {
                        coverPath = coverFile.getAbsolutePath();
                        result.b = 2;
                    }
                }
            }

            if (embedInTrack) {
                if (progressCallback != null) {
                    progressCallback.reportProgress(2, null);
                }

                // Tracks are embedded from whichever path coverPath now holds, the copied file or
                // the original.
                boolean saved = embedArtworkFromFile(album, context, coverPath, progressCallback);
                if (saved) {
                    result.a = 2;
                } else {
                    result.a = 1;
                }
            }

            if (progressCallback != null) {
                progressCallback.reportProgress(3, null);
            }

            // Runs even when the folder copy was skipped, so the cover is always recorded at some
            // path unless an exception occurs first.
            result.c = updateCoverState(context, album, coverPath);

            return result;

        } catch (SQLException ex) {
            return result;
        } catch (Throwable ex) {
            BPUtils.reportError(ex);
            return result;
        }
    }

    /**
     * Evicts every cached copy of the album's art, then inserts a MediaStore album-art row linking
     * album_id to the image path. Returns the new row's URI, or null when the insert fails or
     * throws.
     */
    public static Uri insertAlbumArt(Context context, Album album, String path) {
        try {
            final long albumId = album.id;
            evictAlbumArt(context, albumId);
            ContentValues values = new ContentValues();
            final ContentResolver res = context.getContentResolver();
            if (BPUtils.sdkAtLeast29) {
                values.put("album_id", album.id);
                values.put("_data", path);
                return res.insert(albumArtUri, values);
            } else {
                values.put("album_id", albumId);
                values.put("_data", path);
                return res.insert(albumArtUri, values);
            }
        } catch (IllegalArgumentException ex) {
            BPUtils.reportError(new Exception("Error Inserting image " + path));
            BPUtils.reportError(ex);
        } catch (Throwable e) {
            BPUtils.reportError(e);
        }
        return null;
    }

    /**
     * Removes the album's cover: strips cover art from every track tag, deletes the cover file
     * unless it is one of the tracks, removes the MediaStore row when the library database is not
     * used, evicts caches, and repeats for merged albums. Returns false without evicting anything
     * when no cover path is known.
     */
    public static boolean deleteAlbumArt(Album album, Context context) {
        try {
            final long albumId = album.id;
            final ContentResolver res = context.getContentResolver();
            final Uri uri = ContentUris.withAppendedId(albumArtUri, (long) album.id);

            final String coverPath;

            // With the library database the raw cover_filepath is used; otherwise the MediaStore
            // row's _data path.
            if (LibraryDatabase.usesLibraryDatabase(context)) {
                coverPath = getCoverPath(context, album.id, false);
            } else {
                coverPath = getDataPath(context, uri);
            }

            clearColors(albumId);

            if (coverPath == null) {
                return false;
            }

            File file = new File(coverPath);
            boolean embedded = false;

            ArrayList<Track> tracks = LibraryQueries.getSongsForAlbum(context, album.id);
            if (tracks != null && !tracks.isEmpty()) {
                for (Track track : tracks) {
                    // An embedded cover's path is the track itself, which is kept.
                    embedded |= file.equals(track.getFile());
                    try {
                        // Each track is rewritten with audioFile.commit; a track that cannot be
                        // read or written is skipped silently.
                        final AudioFile audioFile = AudioFileIO.read(track.getFile());
                        if (audioFile != null) {
                            final Tag tag = audioFile.getTag();
                            if (tag != null) {
                                tag.deleteArtworkField();
                                audioFile.commit();
                            }
                        }
                    } catch (final Throwable e) {
                    }
                }
            }
            if (!embedded) {
                file.delete();
            }

            if (!LibraryDatabase.usesLibraryDatabase(context)) {
                res.delete(uri, null, null);
            }

            // Evict from cache
            coverFlags.remove(albumId);

            // Memory caches and the disk cache tree are cleared so no old bitmap survives the
            // deletion.
            if (albumArtCache != null) {
                albumArtCache.remove(albumId);
            }
            if (thumbnailCache != null) {
                thumbnailCache.remove(albumId);
            }
            AlbumArtworkCache diskCache = AlbumArtworkCache.getInstance(context);
            if (diskCache != null) {
                diskCache.deleteAlbumArtworkTree(album);
            }

            final List<Album> lAlbums = album.mergedAlbums;
            if (lAlbums != null) {
                // Each merged album is deleted through this same method, including its own tracks
                // and cache entries.
                for (Album lalbum : lAlbums) {
                    deleteAlbumArt(lalbum, context);
                }
            }

            return true;
        } catch (Throwable e) {
            BPUtils.reportError(e);
            return false;
        }
    }

    /**
     * Gets the cover path of the given album from the library database.
     *
     * @param context The context to access the database.
     * @param albumId The valid album's ID.
     * @param small   If true, also reads the cover type; an embedded cover whose file
     *                cannot be read falls back to the path of the album's first track.
     * @return Null if no cover path is available, otherwise the path.
     */
    public static String getCoverPath(final Context context, final long albumId,
                                      final boolean small) {
        // Reads the album's row from the library database by album ID, which is a long
        // concatenated into the selection. Returns null when there is no helper, no row or no
        // path.
        String result = null;

        if (small) {
            SQLiteOpenHelper handler = LibraryDatabase.getHelper(context);
            if (handler == null) {
                return null;
            }
            Cursor allSongs = null;
            try {
                allSongs = handler.getReadableDatabase().query("albums", new String[]{
                                "cover_filepath",
                                "cover_type"}, "album_id = " + albumId, null, null,
                        null, null);
                if (allSongs == null || allSongs.getCount() == 0) {
                } else {
                    allSongs.moveToFirst();
                    // cover_type 1 with a readable file returns that file; with an unreadable file
                    // the first album track's path is returned instead, so callers can read
                    // embedded art from it. Any other type returns cover_filepath as stored.
                    final int type = allSongs.getInt(1);
                    final String coverFilepath = allSongs.getString(0);
                    if (type != 1) {
                        result = coverFilepath;
                    } else {

                        if (coverFilepath == null) {
                            return null;
                        }
                        final File cover = new File(coverFilepath);

                        if (!cover.canRead()) {
                            if (context != null
                                    && albumId != -1) {
                                final ArrayList<Track> tracks = LibraryDatabase.getAlbumTracks(context, albumId);
                                if (!BPUtils.isEmpty(tracks)) {
                                    String path = LibraryDatabase.getTrackPath(context, tracks.get(0));
                                    result = path;
                                }
                            }
                        } else {
                            result = coverFilepath;
                        }
                    }

                }
            } catch (final SQLiteException ea) {
                BPUtils.reportError(ea);
                // If the two-column query fails with an SQLite error, the path is read again with
                // the single-column query of the non-small branch.
                result = getCoverPath(context, albumId, false);
            } catch (final Throwable e1) {
                BPUtils.reportError(e1);
            } finally {
                if (allSongs != null) {
                    allSongs.close();
                }
            }
        } else {
            SQLiteOpenHelper handler = LibraryDatabase.getHelper(context);
            if (handler == null) {
                return null;
            }
            Cursor allSongs = null;
            try {
                allSongs = handler.getReadableDatabase().query("albums",
                        new String[]{"cover_filepath"},
                        "album_id = " + albumId, null, null,
                        null, null);
                if (allSongs == null || allSongs.getCount() == 0) {
                } else {
                    allSongs.moveToFirst();
                    result = allSongs.getString(0);
                }
            } catch (final Throwable e1) {
                BPUtils.reportError(e1);
            } finally {
                if (allSongs != null) {
                    allSongs.close();
                }
            }
        }

        return result;
    }

    /**
     * Updates the cover state of the given album.
     *
     * @param context   The context to access DB and storage.
     * @param album     Album to set the cover for.
     * @param coverPath Either null if cover is embedded into the tracks,
     *                  otherwise the storage path of the album cover.
     * @return 2 if cover was set to the album, otherwise 1 if no cover
     * could be set.
     */
    public static int updateCoverState(final Context context, final Album album,
                                       final String coverPath) {
        // With the library database, evicts cached art and updates the albums row: cover_type 0
        // for a null path, 2 otherwise. Returns 2 when at least one row changed. Without the
        // library database, inserts a MediaStore row; if that fails and deleting the existing row
        // removes at least one, the insert is retried once. Every other outcome, including any
        // exception, returns 1.
        try {
            if (LibraryDatabase.usesLibraryDatabase(context)) {
                SQLiteOpenHelper helper = LibraryDatabase.getHelper(context);
                if (helper == null) {
                    return 1;
                }
                evictAlbumArt(context, album.id);

                ContentValues cv = new ContentValues(1);
                if (coverPath == null) {
                    cv.put("cover_type", Integer.valueOf(0));
                } else {
                    cv.put("cover_type", Integer.valueOf(2));
                }
                cv.put("cover_filepath", coverPath);

                int result = helper.getWritableDatabase().update("albums", cv, "album_id = " + album.id, null);
                if (result > 0) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                // insertAlbumArt already evicts cached art for the album, so this branch needs no
                // separate eviction.
                Uri uri = insertAlbumArt(context, album, coverPath);
                // If inserting failed, delete the existing media store entry and try again.
                if (uri == null) {
                    Uri localeUri = ContentUris.withAppendedId(albumArtUri, (long) album.id);
                    final ContentResolver res = context.getContentResolver();
                    int result = res.delete(localeUri, null, null);

                    if (result >= 1) {
                        uri = insertAlbumArt(context, album, coverPath);
                        if (uri != null) {
                            return 2;
                        }
                    }
                } else {
                    return 2;
                }
            }
        } catch (Throwable e) {
            BPUtils.reportError(e);
        }
        return 1;
    }

    /**
     * Tries to write the source bitmap into the given DocumentFile.
     *
     * @param context      The context used to communicate with SAF.
     * @param source       The source bitmap.
     * @param documentFile The file to write to.
     * @return True if the file could be written successfully, false otherwise.
     */
    public static boolean writeBitmapToDocument(Context context, Bitmap source,
                                                DocumentFile documentFile) {
        // Writes a JPEG at quality 85 through the content resolver. true is returned once the
        // stream is flushed, without checking compress's own result; an IOException gives false,
        // and the stream is closed in either case.
        if (context == null || source == null || !documentFile.canWrite()) {
            return false;
        }
        OutputStream outputStream = null;
        try {
            outputStream = context.getContentResolver().openOutputStream(documentFile.getUri());
            source.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
            outputStream.flush();
            return true;
        } catch (IOException e) {
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Drops every cached form of the album's art: the disk cache entry, the default-cover flag,
     * both memory caches and the computed colors. insertAlbumArt and updateCoverState call it
     * before recording a new cover.
     */
    public static final void evictAlbumArt(Context context, long albumId) {
        if (context == null) {
            return;
        }
        AlbumArtworkCache cache = AlbumArtworkCache.getInstance(context);
        if (cache != null) {
            cache.deleteAlbumArtwork(albumId);
        }

        coverFlags.delete(albumId);

        if (albumArtCache != null) {
            albumArtCache.remove(albumId);
        }
        if (thumbnailCache != null) {
            thumbnailCache.remove(albumId);
        }

        clearColors(albumId);
    }

    /**
     * Synchronized on AlbumArtHelper.class. Moves a MediaStore cover from one album ID to another:
     * reads the old row's path, deletes that row, evicts the old album's cache, then inserts rows
     * for the new album and each of its merged albums. It stops silently when the path is missing,
     * the delete removes nothing or the first insert fails.
     */
    public static synchronized void moveAlbumArt(Album oldAlbum, Album newAlbum, Context context) {
        if (oldAlbum == null
                || context == null
                || oldAlbum.id == -1
                || newAlbum.id == -1) {
            return;
        }
        try {
            final ContentResolver res = context.getContentResolver();

            final Uri oldUri = ContentUris.withAppendedId(albumArtUri, (long) oldAlbum.id);
            String path = getDataPath(context, oldUri);
            if (path == null) {
                return;
            }

            // Delete old album art.
            int result = res.delete(oldUri, null, null);
            // The old row must actually be deleted before inserting, otherwise the method returns
            // without evicting anything.
            if (result < 1) {
                return;
            }

            evictAlbumArt(context, oldAlbum.id);

            ContentValues values = new ContentValues();
            values.put("album_id", newAlbum.id);
            values.put("_data", path);
            Uri uri = res.insert(albumArtUri, values);

            if (uri == null) {
                return;
            }

            final List<Album> lAlbums = newAlbum.mergedAlbums;
            if (lAlbums != null) {

                for (Album lAlbum : lAlbums) {
                    if (lAlbum == null) {
                        continue;
                    }

                    // Each merged album's cached art is evicted before its row is inserted, so it
                    // picks up the moved cover.
                    evictAlbumArt(context, lAlbum.id);

                    values = new ContentValues();
                    values.put("album_id", lAlbum.id);
                    values.put("_data", path);
                    res.insert(albumArtUri, values);
                }
            }
            final List<Album> oldAlbums = oldAlbum.mergedAlbums;
            if (oldAlbums != null) {
                oldAlbums.size();
            }
            final List<Album> newAlbums = newAlbum.mergedAlbums;
            if (newAlbums != null) {
                newAlbums.size();
            }
        } catch (SQLException e) {
        } catch (Exception e) {
            BPUtils.reportError(e);
        }
    }

    /**
     * Sets options.inBitmap to the first pooled bitmap large enough for the sampled image, or
     * clears it. outWidth, outHeight from a prior bounds decode and inSampleSize of at least 1
     * must already be set; the default 0 would divide by zero. Example: 1000×800 at inSampleSize 2
     * is 500×400 = 200000 pixels, so an RGB_565 candidate needs an allocation of at least 400000
     * bytes.
     */
    public static void reuseBitmap(BitmapFactory.Options options) {
        options.inMutable = true;
        Bitmap bm = null;
        synchronized (reusableBitmaps) {
            Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();
            if (!reusableBitmaps.isEmpty()) {
                REUSE_LOOP:
                {
                    while (iterator.hasNext()) {
                        final Bitmap item = iterator.next().get();
                        // Cleared references and immutable bitmaps are removed from the pool while
                        // scanning, since neither can be passed as inBitmap.
                        if (null != item && item.isMutable()) {
                            int width = options.outWidth / options.inSampleSize;
                            int height = options.outHeight / options.inSampleSize;
                            int byteCount = width * height;
                            // Bytes per pixel come from the candidate's own config, not from
                            // options.inPreferredConfig.
                            Bitmap.Config config = item.getConfig();
                            int bytesPerPixel;
                            if (config == Bitmap.Config.ARGB_8888) {
                                bytesPerPixel = 4;
                            } else if (config == Bitmap.Config.RGB_565
                                    || config == Bitmap.Config.ARGB_4444
                            ) {
                                bytesPerPixel = 2;
                            } else {
                                bytesPerPixel = 1;
                            }
                            if (byteCount * bytesPerPixel <= item.getAllocationByteCount()) {
                                bm = item;
                                // The chosen bitmap leaves the pool so no other decode can be
                                // given it at the same time.
                                iterator.remove();
                                break REUSE_LOOP;
                            }
                        } else {
                            iterator.remove();
                        }
                    }
                }
            }
        }

        if (bm != null) {
            options.inBitmap = bm;
        } else {
            // Cleared explicitly so an inBitmap left from an earlier call on the same options is
            // not reused by mistake.
            options.inBitmap = null;
        }
    }
}
