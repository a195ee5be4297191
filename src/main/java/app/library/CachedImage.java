/*
 * Describes one artwork image and provides the static helpers that fetch, size, save and decode
 * it. loadBitmap reads a file or URL and uses computeSampleSize to shrink the image while
 * decoding. saveToCache, saveToExternalCache and saveToStorage write a bitmap as JPEG through
 * writeJpeg and record the path in filePath, externalPath or cachePath. The decode methods read
 * those same fields back, and deleteFiles removes the filePath and cachePath files. All three save
 * methods are static synchronized, so they share the class lock.
 */
package app.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;

import com.ixvivio.bpcommon.util.BPUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import app.artwork.ArtistInfo;

public final class CachedImage implements Serializable {
	/**
	 * Shared options used by decodeFileSafe: RGB_565 pixels with dithering, no density scaling and
	 * a mutable result; every caller sees this one static instance.
	 */
	public static final BitmapFactory.Options decodeOptions;
	static {
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inDither = true;
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inScaled = false;
		decodeOptions.inMutable = true;
	}
	/**
	 * Every save method requires a non-empty key; its hashCode names the second-choice file, and
	 * in the external-cache fallback the key itself names the first.
	 */
	public String key;
	/**
	 * Set by saveToCache; read by decodePrimary, decodeFilePath and deleteFiles.
	 */
	public String filePath;
	/**
	 * Set by saveToStorage and read by decodeCached.
	 */
	public String cachePath;
	public String sourceUri;
	public String sourceName;
	public String thumbUrl;
	/**
	 * Set by saveToExternalCache and read by decodeExternal.
	 */
	public String externalPath;

	public CachedImage() {
	}

	public CachedImage(String key, String filePath, String sourceUri, 
			String sourceName, String thumbUrl, String cachePath, String externalPath) {
		this.key = key;
		this.filePath = filePath;
		this.cachePath = cachePath;
		this.sourceUri = sourceUri;
		this.sourceName = sourceName;
		this.thumbUrl = thumbUrl;
		this.externalPath = externalPath;

	}

	// A limit of -1 means that limit is not applied
	public static int computeSampleSize(BitmapFactory.Options options, int maxWidth, int maxArea) {
		// sampleArea is the factor that brings width*height under maxArea; sampleWidth brings the
		// shorter side down to maxWidth. The width factor replaces the area factor only when
		// maxWidth is set and the width factor is at least as large. With no width limit, 128 only
		// feeds that comparison.
		double w = (double)options.outWidth;
		double h = (double)options.outHeight;
		int sampleArea;
		if (maxArea == -1) {
			sampleArea = 1;
		} else {
			sampleArea = (int)Math.ceil(Math.sqrt(w * h / (double)maxArea));
		}
		int sampleWidth;
		if (maxWidth == -1) {
			sampleWidth = 128;
		} else {
			sampleWidth = (int)Math.min(Math.floor(w / (double)maxWidth), Math.floor(h / (double)maxWidth));
		}
		int sampleSize = sampleArea;
		if (sampleWidth >= sampleArea) {
			if (maxArea == -1 && maxWidth == -1) {
				sampleSize = 1;
			} else if (maxWidth != -1) {
				sampleSize = sampleWidth;
			}
		}

		// Rounds up to a power of two up to 8, else to a multiple of 8, so the result is at least
		// 1. Example: 4000x3000, maxWidth 500, no area limit gives min(8, 6) = 6, rounded to 8; a
		// size of 10 becomes (10 + 7) / 8 * 8 = 16.
		if (sampleSize <= 8) {
			int roundedSize;
			for(roundedSize = 1; roundedSize < sampleSize; roundedSize <<= 1) {
				;
			}

			sampleSize = roundedSize;
		} else {
			sampleSize = (sampleSize + 7) / 8 * 8;
		}

		return sampleSize;
	}

	/**
	 * sourceUri and sourceName both get the URL from pickUrlForDensity(size); thumbUrl comes from
	 * meta.text when meta exists.
	 */
	public static CachedImage fromArtwork(ArtistInfo artwork, int size, String key) {
		if(artwork == null)
			return null;

		CachedImage image = new CachedImage();

		image.key = key;
		image.sourceUri = image.sourceName = artwork.pickUrlForDensity(size);
		if (artwork.meta != null)
			image.thumbUrl = artwork.meta.text;

		return image;
	}

	/**
	 * Decodes in two passes: bounds first, then pixels at the computed sample size. If that yields
	 * nothing, fallback decoders run. IOException and OutOfMemoryError end in null rather than
	 * being thrown.
	 */
	public static Bitmap loadBitmap(Context c, String sourceName, boolean isFile) {
		InputStream is = null;
		Bitmap b = null;

		// Example: width 500 px gives maxSize 501 and maxArea 500000; a 2000x1500 image gives
		// sampleArea ceil(sqrt(6)) = 3 and sampleWidth min(3, 2) = 2, so 3 is kept and rounded to
		// 4.
		int width = BPUtils.dpToPixelsInt(c, 250);
		int maxSize = (int)((float)width + 1.6F);
		int maxArea = width * width * 2;

		try {
			if(isFile) {
				is = new FileInputStream(sourceName);
			} else {
				is = (new URL(sourceName)).openConnection().getInputStream();
			}

			BitmapFactory.Options e = new BitmapFactory.Options();
			e.inSampleSize = 1;
			e.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, e);
			if(!e.mCancel && e.outWidth != -1 && e.outHeight != -1) {
				e.inSampleSize = computeSampleSize(e, maxSize, maxArea);
				e.inJustDecodeBounds = false;
				e.inDither = false;
				// Local files decode as ARGB_8888, network images as RGB_565.
				if(isFile) {
					e.inPreferredConfig = Bitmap.Config.ARGB_8888;
				} else {
					e.inPreferredConfig = Bitmap.Config.RGB_565;
				}

				e.inPreferQualityOverSpeed = true;

				// The bounds pass consumed the stream, so a fresh one is opened for the pixel
				// decode.
				is.close();
				if(!isFile) {
					is = (new URL(sourceName)).openConnection().getInputStream();
				} else {
					is = new FileInputStream(sourceName);
				}

				b = BitmapFactory.decodeStream(is, null, e);
			}
		} catch (IOException var21) {
			;
		} catch (OutOfMemoryError var22) {
			;
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException ignore) {
					;
				}
			}

		}

		// Files are retried at full size with default options; URLs use
		// ArtworkLoader.decodeOptions; non-URL strings are tried as a content URI, then as a file
		// path.
		if(b == null) {
			try {
				if(isFile) {
					return BitmapFactory.decodeFile(sourceName);
				}
				try {
					URL e1 = new URL(sourceName);
					try (InputStream input = e1.openConnection().getInputStream()) {
						return BitmapFactory.decodeStream(input, null, ArtworkLoader.decodeOptions);
					}
				} catch (MalformedURLException var18) {
					// Not a URL: try it as a content URI, then as a plain file path
					try {
						Uri t1 = Uri.parse(sourceName);
						is = c.getContentResolver().openInputStream(t1);
						b = BitmapFactory.decodeStream(is);
					} catch (Throwable var19) {
						try {
							b = BitmapFactory.decodeFile(sourceName, ArtworkLoader.decodeOptions);
						} catch (Throwable ignore) {
							;
						}
					}
					if(is != null) {
						is.close();
					}
				}
			} catch (IOException var20) {
				;
			} catch (OutOfMemoryError var23) {
				;
			} catch (Throwable var24) {
				BPUtils.reportError(var24);
			}
		}

		return b;
	}

	/**
	 * The first successful write sets image.filePath and returns true. A writable artists
	 * directory gets <timestamp>.jpeg, then <abs(key hash)>.jpeg; otherwise the external cache
	 * gets <key>.jpeg, then the hash name. Null image, empty key, or a null or recycled bitmap
	 * return false.
	 */
	public static synchronized boolean saveToCache(Bitmap bitmap, CachedImage image, Context context) {
		File cacheDir = null;

		if (image != null && image.key != null && image.key.length() != 0 && bitmap != null && !bitmap.isRecycled()) {
			try {
				cacheDir = BPUtils.getArtistsDirectory();
			} catch (Throwable var7) {
				BPUtils.reportError(var7);
			}

			if(cacheDir != null && cacheDir.canWrite()) {
				try {
					String e = cacheDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpeg";
					if(writeJpeg(e, bitmap)) {
						image.filePath = e;
						return true;
					}

					e = cacheDir.getAbsolutePath() + File.separator + Math.abs(image.key.hashCode()) + ".jpeg";
					if(writeJpeg(e, bitmap)) {
						image.filePath = e;
						return true;
					}

					return false;
				} catch (Exception var8) {
					return false;
				}
			} else {
				File fallbackDir = context.getExternalCacheDir();
				if(fallbackDir != null) {
					try {
						String e = fallbackDir.getAbsolutePath() + File.separator + image.key + ".jpeg";
						if(writeJpeg(e, bitmap)) {
							image.filePath = e;
							return true;
						}

						e = fallbackDir.getAbsolutePath() + File.separator + Math.abs(image.key.hashCode()) + ".jpeg";
						if(writeJpeg(e, bitmap)) {
							image.filePath = e;
							return true;
						}

						return false;
					} catch (Exception var9) {
						return false;
					}
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * Same directories and name order as saveToCache, but the timestamp name ends in G.jpeg and
	 * the path goes to externalPath. Image and bitmap are dereferenced unchecked, so both must be
	 * non-null.
	 */
	public static synchronized boolean saveToExternalCache(Bitmap bitmap, CachedImage image, Context context) {
		File cacheDir = null;
		if (image.key != null && image.key.length() != 0 && !bitmap.isRecycled()) {
			try {
				cacheDir = BPUtils.getArtistsDirectory();
			} catch (Throwable var7) {
				BPUtils.reportError(var7);
			}

			if(cacheDir != null && cacheDir.canWrite()) {
				try {
					String e = cacheDir.getAbsolutePath() + File.separator + String.valueOf(System.currentTimeMillis()) + "G.jpeg";
					if(writeJpeg(e, bitmap)) {
						image.externalPath = e;
						return true;
					}

					e = cacheDir.getAbsolutePath() + File.separator + Math.abs(image.key.hashCode()) + ".jpeg";
					if(writeJpeg(e, bitmap)) {
						image.externalPath = e;
						return true;
					}

					return false;
				} catch (Exception var8) {
					return false;
				}
			} else {
				File fallbackDir = context.getExternalCacheDir();
				if(fallbackDir != null) {
					try {
						String e = fallbackDir.getAbsolutePath() + File.separator + image.key + ".jpeg";
						if(writeJpeg(e, bitmap)) {
							image.externalPath = e;
							return true;
						}

						e = fallbackDir.getAbsolutePath() + File.separator + Math.abs(image.key.hashCode()) + ".jpeg";
						if(writeJpeg(e, bitmap)) {
							image.externalPath = e;
							return true;
						}

						return false;
					} catch (Exception var9) {
						return false;
					}
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * Writes into the thumbnails directory without a writability check, timestamp name first, then
	 * hash name, and records the path in cachePath; failures are silent.
	 */
	public static synchronized void saveToStorage(Bitmap bitmap, CachedImage image, Context context) {
		File cacheDir = null;
		if (image.key != null && image.key.length() != 0 && bitmap != null && !bitmap.isRecycled()) {
			try {
				cacheDir = BPUtils.getThumbnailsDirectory(context);
			} catch (Throwable var6) {
				BPUtils.reportError(var6);
			}

			if (cacheDir != null) {
				try {
					String e = cacheDir.getAbsolutePath() + File.separator + String.valueOf(System.currentTimeMillis()) + ".jpeg";
					if (!writeJpeg(e, bitmap)) {
						e = cacheDir.getAbsolutePath() + File.separator + Math.abs(image.key.hashCode()) + ".jpeg";
						if (writeJpeg(e, bitmap)) {
							image.cachePath = e;
							return;
						}

						return;
					}

					image.cachePath = e;
				} catch (Exception var7) {
					;
				}
			}

		}
	}

	/**
	 * Quality 90; true whenever opening, compressing and closing throw nothing.
	 */
	public static boolean writeJpeg(String filePath, Bitmap b) {
		try {
			FileOutputStream e = new FileOutputStream(filePath);
			b.compress(Bitmap.CompressFormat.JPEG, 90, e);
			e.close();
			return true;
		} catch (Exception var3) {
			return false;
		}
	}

	/**
	 * Keeps the aspect ratio. Example: 400x300 to width 200 gives a 200x150 result and pivot (100,
	 * 75); the source drawn at (-100, -75) and scaled by 0.5 about the pivot lands at (0, 0)–(200,
	 * 150).
	 */
	public static Bitmap scaleBitmap(Bitmap sourceBitmap, int resultWidth) {
		float factor = (float)sourceBitmap.getHeight() / (float)sourceBitmap.getWidth();
		float resultHeight = (float)resultWidth * factor;
		int config = (int)resultHeight;
		Bitmap result = Bitmap.createBitmap(resultWidth, config, sourceBitmap.getConfig());
		result.setHasAlpha(sourceBitmap.hasAlpha());
		float scaleX = (float)resultWidth / (float)sourceBitmap.getWidth();
		float scaleY = resultHeight / (float)sourceBitmap.getHeight();
		float pivotPointX = (float)resultWidth / 2.0F;
		float pivotPointY = resultHeight / 2.0F;
		Matrix matrix = new Matrix();
		matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);
		Canvas canvas = new Canvas(result);
		canvas.setMatrix(matrix);
		canvas.drawBitmap(sourceBitmap, pivotPointX - (float)(sourceBitmap.getWidth() / 2), pivotPointY - (float)(sourceBitmap.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	/**
	 * When sourceName equals filePath that file is kept and only cachePath is deleted; otherwise
	 * both files are removed if present. externalPath is never touched.
	 */
	public final void deleteFiles() {
		if (this.sourceName != null && this.filePath != null && this.sourceName.equals(this.filePath)) {
			try {
				if (this.cachePath != null) {
					File e = new File(this.cachePath);
					e.delete();
				}
			} catch (Exception ignore) {
				;
			}

			return;
		}

		try {
			if (this.filePath != null) {
				File e = new File(this.filePath);
				if (e.exists()) {
					e.delete();
				}
			}
		} catch (Exception var7) {
			;
		}

		try {
			if (this.cachePath != null) {
				File e = new File(this.cachePath);
				if (e.exists()) {
					e.delete();
				}
			}
		} catch (Exception var6) {
			;
		}

	}

	/**
	 * Paths containing NO_IMAGE return null without reading disk; an OutOfMemoryError clears
	 * caches before returning null.
	 */
	public static Bitmap decodeFileSafe(String filePath) {
		if(filePath.contains("NO_IMAGE"))
			return null;

		Bitmap bitmap = null;

		try {
			bitmap = BitmapFactory.decodeFile(filePath, decodeOptions);
		} catch (Exception ignore) {
		} catch (OutOfMemoryError var3) {
			BPUtils.clearCaches();
		}

		return bitmap;
	}

	/**
	 * The bounds pass fills outWidth and outHeight in e before AlbumArtHelper.reuseBitmap(e) sees
	 * it; the same options then drive the full-size decode. Null when filePath is null or decoding
	 * fails.
	 */
	public final Bitmap decodePrimary() {
		if (this.filePath != null) {
			try {
				BitmapFactory.Options e = new BitmapFactory.Options();
				e.inMutable = true;
				e.inPreferredConfig = Bitmap.Config.RGB_565;
				e.inSampleSize = 1;
				e.inJustDecodeBounds = true;
 				BitmapFactory.decodeFile(this.filePath, e);
				e.inJustDecodeBounds = false;
				e.inScaled = false;
				AlbumArtHelper.reuseBitmap(e);
				Bitmap c = BitmapFactory.decodeFile(this.filePath, e);
				if(c != null) {
					return c;
				}
			} catch (Exception var3) {
				;
			} catch (OutOfMemoryError var4) {
				BPUtils.clearCaches();
			}
		}

		return null;
	}

	/**
	 * Same two-pass decode as decodePrimary, reading externalPath.
	 */
	public final Bitmap decodeExternal() {
		if (this.externalPath != null) {
			try {
				BitmapFactory.Options e = new BitmapFactory.Options();
				e.inMutable = true;
				e.inPreferredConfig = Bitmap.Config.RGB_565;
				e.inSampleSize = 1;
				e.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(this.externalPath, e);
				e.inJustDecodeBounds = false;
				e.inScaled = false;
				AlbumArtHelper.reuseBitmap(e);
				Bitmap c = BitmapFactory.decodeFile(this.externalPath, e);
				if(c != null) {
					return c;
				}
			} catch (Exception var3) {
				;
			} catch (OutOfMemoryError var4) {
				BPUtils.clearCaches();
			}
		}

		return null;
	}

	/**
	 * Same two-pass decode as decodePrimary, reading cachePath.
	 */
	public final Bitmap decodeCached() {
		if (this.cachePath != null) {
			try {
				BitmapFactory.Options e = new BitmapFactory.Options();
				e.inMutable = true;
				e.inPreferredConfig = Bitmap.Config.RGB_565;
				e.inSampleSize = 1;
				e.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(this.cachePath, e);
				e.inJustDecodeBounds = false;
				e.inScaled = false;
				AlbumArtHelper.reuseBitmap(e);
				Bitmap c = BitmapFactory.decodeFile(this.cachePath, e);
				if(c != null) {
					return c;
				}
			} catch (Exception var3) {
				;
			} catch (OutOfMemoryError var4) {
				BPUtils.clearCaches();
			}
		}

		return null;
	}

	/**
	 * Uses the shared decodeOptions, with no bitmap reuse, unlike decodePrimary.
	 */
	public final Bitmap decodeFilePath() {
		return this.filePath != null?decodeFileSafe(this.filePath):null;
	}
}
