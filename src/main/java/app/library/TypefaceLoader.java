/*
 * Resolves the app's bold, regular and light text faces from the font name stored under
 * "main_typeface" and caches each weight in its own SoftReference. Each getter looks the name up
 * in fontsByName and uses fallbackFont for an unknown name. The system entry gives platform
 * defaults, the custom entry reads files from a BlackPlayer folder on external storage, and every
 * other entry loads its asset path. All cache writes and clearCache run under one shared lock.
 * Many short wrappers map uses such as titles, times or medium text onto the three getters.
 */
package app.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.task.Utils;
import app.ui2.DialogClickListener2;
import app.ui4.BaseSettingsActivity;
import app.ui4.BaseSlidingActivity;
import app.ui5.DialogButtonListener;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Utility methods for setting up TypeFaces
 * */
public abstract class TypefaceLoader {
	
	/**
	 * Shared by all three getters and by clearCache, so a load and a clear never interleave.
	 */
	public static final Object lock = new Object();
	
	/**
	 * One cache per weight. Each is null before the first load, and a cleared or garbage-collected
	 * referent makes the getter load the face again.
	 */
	public static SoftReference lightCache;
	public static SoftReference boldCache;
	public static SoftReference regularCache;

	/**
	 * Returned by getMainTypefaceName for a null context or an unset preference. It is a key of
	 * fontsByName, so the default never takes the fallback path.
	 */
	public static final String defaultTypefaceName = "Roboto Regular";
	
	/**
	 * Display name to TypefaceEntry. A getter that finds no entry for the stored name uses
	 * fallbackFont.
	 */
	public static final HashMap fontsByName;
	
	public static final ArrayList pickerFontNames;
	
	public static final TypefaceEntry fallbackFont;

	// The same map under the name other code uses.
	public static final HashMap typefaces;

	public static final ArrayList typefaceNames;

	static {
		boolean isKitkat = BPUtils.kitKatOrHigher;
		// Arguments run regular, bold, light, so an entry can map a weight to another file. Under
		// "Roboto Thin" the regular weight is roboto-light.ttf and the light weight is
		// roboto-thin.ttf.
		TypefaceEntry roboto = new TypefaceEntry("fonts/roboto-light.ttf",
				"fonts/roboto-regular.ttf", 
				"fonts/roboto-thin.ttf",
				false);
		
		// A family with only two files reuses its regular file as the light weight, so those two
		// weights look alike. Play, PT Sans and Circular Std do the same.
		TypefaceEntry archivo = new TypefaceEntry("fonts/ArchivoNarrow-Regular.ttf", "fonts/ArchivoNarrow-Bold.ttf",
				"fonts/ArchivoNarrow-Regular.ttf", false);

		// This is the "Roboto Regular" entry, which the default name resolves to: regular, bold
		// and light each use the matching Roboto file.
		TypefaceEntry robotoOld = new TypefaceEntry("fonts/roboto-regular.ttf",
					"fonts/roboto-bold.ttf", "fonts/roboto-light.ttf",false);
		
		
		// Used whenever the stored typeface name is not known
		fallbackFont = new TypefaceEntry("fonts/roboto-condensed.ttf",
				"fonts/roboto-condensed-bold.ttf",
				"fonts/roboto-condensed.ttf",
				false);
		
		

		TypefaceEntry robotoCondensedLight = new TypefaceEntry("fonts/roboto-condensed-light-l.ttf",
				"fonts/roboto-condensed-regular-l.ttf",
				"fonts/roboto-condensed-light-l.ttf",
				false);

		// Under "Roboto Black" every weight moves up one step: regular reads roboto-bold.ttf, bold
		// reads Roboto-Black.ttf and light reads roboto-regular.ttf.
		TypefaceEntry robotoBlack = new TypefaceEntry("fonts/roboto-bold.ttf",
				"fonts/Roboto-Black.ttf",
				"fonts/roboto-regular.ttf",false);
		TypefaceEntry robotoSlab = new TypefaceEntry("fonts/RobotoSlab-Regular.ttf",
				"fonts/RobotoSlab-Bold.ttf",
				"fonts/RobotoSlab-Light.ttf",
				false);
		TypefaceEntry sansation = new TypefaceEntry("fonts/Sansation_Regular.ttf",
				"fonts/Sansation_Bold.ttf",
				"fonts/Sansation_Light.ttf",
				false);

		TypefaceEntry openSans = new TypefaceEntry("fonts/OpenSans-Regular.ttf",
				"fonts/OpenSans-Semibold.ttf",
				"fonts/OpenSans-Light.ttf",
				false);

		TypefaceEntry ubuntu = new TypefaceEntry("fonts/Ubuntu-Regular.ttf",
				"fonts/Ubuntu-Bold.ttf",
				"fonts/Ubuntu-Light.ttf",
				false);

		TypefaceEntry play = new TypefaceEntry("fonts/Play-Regular.ttf",
				"fonts/Play-Bold.ttf",
				"fonts/Play-Regular.ttf",
				false);

		TypefaceEntry sourceSans = new TypefaceEntry("fonts/SourceSansPro-Regular.ttf",
				"fonts/SourceSansPro-Bold.ttf",
				"fonts/SourceSansPro-Light.ttf",
				false);

		TypefaceEntry ptSans = new TypefaceEntry("fonts/PT_Sans-Web-Regular.ttf",
				"fonts/PT_Sans-Web-Bold.ttf",
				"fonts/PT_Sans-Web-Regular.ttf",
				false);


		TypefaceEntry quicksand = new TypefaceEntry("fonts/Quicksand-Medium.ttf",
				"fonts/Quicksand-Bold.ttf",
				"fonts/Quicksand-Light.ttf",
				false);

		TypefaceEntry cirular = new TypefaceEntry("fonts/CircularStd-regular.otf",
				"fonts/CircularStd-bold.otf",
				"fonts/CircularStd-regular.otf",
				false);
		
		// The paths stay empty because the systemFont flag makes the getters return platform
		// defaults before any asset is read.
		TypefaceEntry systemFont = new TypefaceEntry("", "", "", true);

		// This entry is detected by its customFont flag, and its files come from external storage
		// through findFontFile.
		TypefaceEntry customFont = new TypefaceEntry();
		
		// "Roboto Regular" is put twice, and several names map to the same TypefaceEntry. Lookups only
		// need the name to be present.
		fontsByName = new HashMap(13);
		fontsByName.put("Roboto Regular", robotoOld);
		fontsByName.put("Roboto Thin", roboto);
		fontsByName.put("Roboto Regular", robotoOld);
		fontsByName.put("Roboto Condensed Light", robotoCondensedLight);
		fontsByName.put("Roboto Light/Regular", robotoOld);
		fontsByName.put("Roboto Black", robotoBlack);
		fontsByName.put("Ubuntu", ubuntu);
		// fallbackFont is also the "Roboto Condensed" entry, so an unknown name looks the same as
		// choosing Roboto Condensed.
		fontsByName.put("Roboto Condensed", fallbackFont);
		fontsByName.put("Roboto Slab", robotoSlab);
		fontsByName.put("Sansation", sansation);
		fontsByName.put("PT Sans", ptSans);
		fontsByName.put("Source Sans", sourceSans);
		fontsByName.put("Open Sans", openSans);
		fontsByName.put("Play", play);
		fontsByName.put("Circular Std", cirular);
		fontsByName.put("Archivo Narrow", archivo);
		fontsByName.put("System Font", systemFont);
		fontsByName.put("Quicksand", quicksand);
		fontsByName.put("Custom", customFont);
		
		// A shorter list offered for picking. Every name in it must also be a key in fontsByName,
		// or the choice resolves to fallbackFont.
		pickerFontNames = new ArrayList(6);
		pickerFontNames.add("Roboto Regular");
		pickerFontNames.add("Roboto Black");
		pickerFontNames.add("Roboto Condensed");
		pickerFontNames.add("Sansation");
		pickerFontNames.add("Source Sans");
		pickerFontNames.add("PT Sans");

		// The same HashMap object, not a copy, so a put through either field is seen through both.
		typefaces = fontsByName;
		// Every name of fontsByName, in the order added; the settings picker offers these.
		typefaceNames = new ArrayList(18);
		// These 18 names match the 18 distinct keys of fontsByName one to one, so a new font needs
		// an entry in both.
		typefaceNames.add("Roboto Regular");
		typefaceNames.add("Roboto Thin");
		typefaceNames.add("Roboto Condensed Light");
		typefaceNames.add("Roboto Light/Regular");
		typefaceNames.add("Roboto Black");
		typefaceNames.add("Ubuntu");
		typefaceNames.add("Roboto Condensed");
		typefaceNames.add("Roboto Slab");
		typefaceNames.add("Sansation");
		typefaceNames.add("PT Sans");
		typefaceNames.add("Source Sans");
		typefaceNames.add("Open Sans");
		typefaceNames.add("Play");
		typefaceNames.add("Circular Std");
		typefaceNames.add("Archivo Narrow");
		typefaceNames.add("System Font");
		typefaceNames.add("Quicksand");
		typefaceNames.add("Custom");
	}
	
	/**
	 * Returns null when the path can't be read, including when File throws, so callers only need a
	 * null check.
	 */
	public static File fileIfReadable(String path) {
		try {
			File f = new File(path);
			if(f.canRead())
				return f;
		} catch(Throwable ignore) {
			
		}
		
		return null;
	}
	
	// Looks for a user supplied font file for the given weight in the BlackPlayer folder on external storage
	public static File findFontFile(String weight) {
		boolean isKitkat = BPUtils.kitKatOrHigher;
		// When the storage root or the BlackPlayer folder can't be read, result stays null and the
		// method returns null without trying any file name.
		File sdDir = Environment.getExternalStorageDirectory();
		
		File result = null;
		if(sdDir != null && sdDir.canRead()) {
			File fontDir = new File(Utils.appendTwoStrings(new StringBuilder().append(sdDir.getAbsolutePath()), File.separator, "BlackPlayer"));
			if(fontDir.canRead()) {
				result = fontDir;
			}
		}
		if (result != null) {

			// Eight names are tried in a fixed order: the weight as given with .ttf, .otf, .TTF
			// and .OTF, then the weight upper-cased with .TTF, .OTF, .ttf and .otf. For "bold"
			// that runs bold.ttf, bold.otf and so on to BOLD.otf, and the first readable file
			// wins.
			File test = fileIfReadable(result.getAbsolutePath() + File.separator + weight + ".ttf");
			
			if(test != null) 
				return test;
			else {
				test = fileIfReadable(result.getAbsolutePath() + File.separator + weight + ".otf");
				if(test != null)
					return test;
				else {
					test = fileIfReadable(result.getAbsolutePath() + File.separator + weight + ".TTF");
					if(test != null)
						return test;
					else {

						
						test = fileIfReadable(result.getAbsolutePath() + File.separator + weight + ".OTF");
						if(test != null)
							return test;
						else {
							test = fileIfReadable(result.getAbsolutePath() + File.separator + weight.toUpperCase() + ".TTF");
							if(test != null)
								return test;
							else {
								test = fileIfReadable(result.getAbsolutePath() + File.separator + weight.toUpperCase() + ".OTF");
								if(test != null)
									return test;
								else {
									test = fileIfReadable(result.getAbsolutePath() + File.separator + weight.toUpperCase() + ".ttf");
									if(test != null)
										return test;
									else {
										test = fileIfReadable(result.getAbsolutePath() + File.separator + weight.toUpperCase() + ".otf");
										if(test != null)
											return test;
										else {
											// Fall back to any font file in the folder
											try {
												// listFiles() can return null, for example when the
												// folder vanished after the earlier checks, and that
												// case ends in the final null.
												File[] files = result.listFiles();
												if(files != null) {
													// listFiles() order is unspecified, so with several
													// font files the fallback choice can differ between
													// devices.
													for(File f : files) {
														// The extension test ignores case, and any font in
														// the folder qualifies whatever weight its name
														// gives. A folder holding a single font therefore
														// serves bold, regular and light alike.
														String nm = f.getName().toLowerCase();
														if(nm.endsWith(".ttf") || nm.endsWith(".otf")) {
															test = fileIfReadable(f.getAbsolutePath());
															if(test != null) {
																return test;
															}
														}
													}
												}
											} catch(Throwable err) {
												
											}
										}
									}
								}
							}
						}
					}
				}
			}
			
		}
		
		return null;
	}

	/**
	 * Returns Typeface.DEFAULT_BOLD on every path that can't produce the chosen bold face.
	 */
	public static Typeface getBoldTypeface(Context c) {
		
			// Lock-free fast path. The SoftReference can be cleared between the two get() calls,
			// so this may still return null.
			if(boldCache != null && boldCache.get() != null) 
				return (Typeface) boldCache.get();
				
		
		
		synchronized (lock) {
	
			// Checked again under the lock so that two threads passing the unlocked check load the
			// font only once.
			if(boldCache == null || boldCache.get() == null) {
				
				// A null context is answered with the platform bold face and nothing is cached, so
				// a later call with a context still loads the chosen font.
				if(c == null)
					return Typeface.DEFAULT_BOLD;
				
				// An unknown stored name gives null here and falls through to fallbackFont; a name
				// present in the map never falls back.
				TypefaceEntry info = (TypefaceEntry) fontsByName.get(getMainTypefaceName(c));
				
				if(info == null) {
					info = fallbackFont;
				} else if(info.systemFont) {
					return Typeface.DEFAULT_BOLD;
				} else if(info.customFont) {
					Typeface f = null;
					try {
						// Looks for a file named after the "bold" weight and falls back to any
						// font in the folder.
						File finalFile = findFontFile("bold");
						
						if(finalFile == null) {
							f = Typeface.DEFAULT_BOLD;
						} else {
							f = Typeface.createFromFile(finalFile);
							if(f == null)
								f = Typeface.DEFAULT_BOLD;
						}
					} catch(Throwable err) {
						f = Typeface.DEFAULT_BOLD;
					}
					// Custom fonts cache whatever was resolved, including the default face, so a
					// font file added later is only picked up after clearCache().
					boldCache = new SoftReference(f);
					
					return f;
				}
				try {
					// A RuntimeException, such as a missing asset, returns the default bold face
					// without caching it, so the next call tries the asset again.
					Typeface f = Typeface.createFromAsset(c.getApplicationContext().getAssets(), info.boldFile);

					boldCache = new SoftReference(f);
					return f;
				} catch(RuntimeException err) {
					return Typeface.DEFAULT_BOLD;
				}
				
			}
			
			// Reached when another thread filled the cache while this one waited for the lock.
			return (Typeface) boldCache.get();
			
			
		}
		
	}

	/**
	 * A null context goes to the bold getter, which returns the platform bold face. Any stored
	 * value other than "Bold" or "Regular" gives the light face.
	 */
	public static Typeface getHeaderTypeface(Context context) {
		if(context == null)
			return getBoldTypeface(context);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	// The value defaults to "Bold". For example, "Light" or any unknown value selects the
    	// light face.
    	String pref = settings.getString("page_header_style", "Bold");
    	if(pref.equals("Bold"))
    		return getBoldTypeface(context);
    	else if(pref.equals("Regular"))
    		return getRegularTypeface(context);
    	else 
    		return getLightTypeface(context);
	}
	
	/**
	 * Mirrors getBoldTypeface for the light weight, with Typeface.DEFAULT standing in for every
	 * failure.
	 */
	public static Typeface getLightTypeface(Context c) {
		
		
		// Lock-free fast path. As in the bold getter, the referent can be collected between the
		// two get() calls.
		if(lightCache != null && lightCache.get() != null) 
			return (Typeface) lightCache.get();
			
			
		synchronized (lock) {

			// Checked again under the lock so that a font is loaded only once when threads race.
			if(lightCache == null || lightCache.get() == null) {
				if(c == null)
					return Typeface.DEFAULT;
				TypefaceEntry info = (TypefaceEntry) fontsByName.get(getMainTypefaceName(c));
				
				// An unknown name falls back to fallbackFont, whose light file is
				// roboto-condensed.ttf, the same file as its regular weight.
				if(info == null)
					info = fallbackFont;
				else if(info.systemFont) {
					return Typeface.DEFAULT;
				}
				
				else if(info.customFont) {
					Typeface f = null;
					try {
				
						// Without a light file in the folder, the any-font fallback may hand back
						// the same file that the regular or bold weight uses.
						File finalFile = findFontFile("light");
						
						if(finalFile == null) {
							f = Typeface.DEFAULT;
						} else {
							
							f = Typeface.createFromFile(finalFile);
							if(f == null)
								f = Typeface.DEFAULT;
						}
						
					} catch(Throwable err) {
						f = Typeface.DEFAULT;
					}
					// The resolved face is cached even when it is the default, so a light file
					// added later is only used after clearCache().
					lightCache = new SoftReference(f);
					
					return f;
				}

					try {
						// An asset failure returns the default face uncached, so the load is
						// retried on the next call.
						Typeface f = Typeface.createFromAsset(c.getApplicationContext().getAssets(), info.lightFile);
						lightCache = new SoftReference(f);
						return f;
					} catch(RuntimeException err) {
						return Typeface.DEFAULT;
					}
				
				
			}
			return (Typeface) lightCache.get();
			
			
		}
	}
	
	/**
	 * Returns the stored name unchecked. It may not be a key in fontsByName, and callers handle
	 * that by using fallbackFont.
	 */
	public static String getMainTypefaceName(Context c) {
		// With a null context the preferences are not read and the default name is returned.
		String r = defaultTypefaceName;
		
		if(c != null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
	    	String pref = settings.getString("main_typeface", r);
	    	r = pref;
		}
		
		return r;
	}
	
	/**
	 * Does nothing when either argument is null, so the view keeps its current face.
	 */
	public static final void applyBoldTypeface(TextView v, Context c) {
		if(v != null && c != null)
			v.setTypeface(TypefaceLoader.getBoldTypeface(c));
	}

	/**
	 * Regular-weight counterpart of the bold getter. The custom case goes through
	 * loadRegularFromStorage, which never returns null, so the cached value is never null.
	 */
	public static Typeface getRegularTypeface(Context c) {
		
		// Lock-free fast path with the same race as the other getters.
		if(regularCache != null && regularCache.get() != null) 
			return (Typeface) regularCache.get();
			
		synchronized (lock) {

			// The second check under the lock keeps the load to a single thread.
			if(regularCache == null || regularCache.get() == null) {
				if(c == null)
					return Typeface.DEFAULT;
				
				TypefaceEntry info = (TypefaceEntry) fontsByName.get(getMainTypefaceName(c));
				if(info == null) {
					info = fallbackFont;
				} else if(info.systemFont) {
					return Typeface.DEFAULT;
				} else if(info.customFont) {
					Typeface f = loadRegularFromStorage();
		
					regularCache = new SoftReference(f);
					return f;
				}
				try {
					// An asset failure is not cached, so the asset is tried again on the next
					// call.
					Typeface f = Typeface.createFromAsset(c.getApplicationContext().getAssets(), info.regularFile);
					regularCache = new SoftReference(f);
					return f;
				} catch(RuntimeException err) {
					return Typeface.DEFAULT;
				}
				
			}
			
			return (Typeface) regularCache.get();
			
		}
	}
	
	/**
	 * Never returns null. Failures and a missing file give Typeface.DEFAULT.
	 */
	public static Typeface loadRegularFromStorage() {
		Typeface f = null;
		try {
	
			File finalFile = findFontFile("regular");
			
			if(finalFile == null) {
				f = Typeface.DEFAULT;
			} else {
				// Typeface.createFromFile throws on a file it can't use, and the catch turns that
				// into the default face.
				f = Typeface.createFromFile(finalFile);
				if(f == null)
					f = Typeface.DEFAULT;
			}
		} catch(Throwable err) {
			f = Typeface.DEFAULT;
		}
		
		return f;
	}
	
	/**
	 * Searches the storage folder for the weight, exactly as findFontFile does.
	 */
	public static File getTypefaceFile(String weight) {
		return findFontFile(weight);
	}

	/**
	 * Ignores the stored preference and regularCache and always reads the storage folder, so every
	 * call looks up the file again.
	 */
	public static Typeface getRegularTypefaceSafe() {
		return loadRegularFromStorage();
	}

	public static Typeface getCustomTypeface() {
		return loadRegularFromStorage();
	}

	/**
	 * Alias that shares getRegularTypeface's cache, as do the other context-taking wrappers below
	 * with their weights.
	 */
	public static Typeface getRegular(Context c) {
		return getRegularTypeface(c);
	}

	public static Typeface getBold(Context c) {
		return getBoldTypeface(c);
	}

	public static Typeface getLight(Context c) {
		return getLightTypeface(c);
	}

	// The font sets have no medium weight; bold is the nearest.
	public static Typeface getMedium(Context c) {
		return getBoldTypeface(c);
	}

	public static Typeface getMediumTypeface(Context c) {
		return getBoldTypeface(c);
	}

	// Titles follow the page header style.
	public static Typeface getTitle(Context c) {
		return getHeaderTypeface(c);
	}

	public static Typeface getTitleTypeface(Context c) {
		return getHeaderTypeface(c);
	}

	// Plain text, times and labels use the regular weight.
	public static Typeface getTypeface(Context c) {
		return getRegularTypeface(c);
	}

	/**
	 * Times use the regular weight, so a change of main typeface also changes them.
	 */
	public static Typeface getTimeFont(Context c) {
		return getRegularTypeface(c);
	}

	public static Typeface getDisplayFont(Context c) {
		return getRegularTypeface(c);
	}

	public static Typeface getTextFont(Context c) {
		return getRegularTypeface(c);
	}

	/**
	 * The view with this id has to be a TextView for the cast. A missing view gives null, which
	 * applyHeaderTypeface ignores.
	 */
	public static void applyHeaderTypefaceById(int id, BaseSlidingActivity c) {
		applyHeaderTypeface((TextView) c.findViewById(id), c);
	}

	/**
	 * Nothing happens when either argument is null.
	 */
	public static final void applyHeaderTypeface(TextView v, FragmentActivity c) {
		if(v != null && c != null)
			v.setTypeface(TypefaceLoader.getHeaderTypeface(c));
	}
	
	public static final void applyRegularTypeface(TextView v, Context c) {
		if(v != null && c != null)
			v.setTypeface(TypefaceLoader.getRegularTypeface(c));
	}
	
	/**
	 * Clears the referents but keeps the references, so each getter reloads on its next call. Call
	 * this after the typeface preference changes.
	 */
	public static void clearCache() {
		// The same lock as the getters, so no load can store a face after clearing has begun.
		synchronized (lock) {
			if(lightCache != null) {
				lightCache.clear();
			}
			if(boldCache != null)
				boldCache.clear();
			if(regularCache != null)
				regularCache.clear();
		}
	}
	

	/**
	 * The three previews are built from the current main typeface, so they show its bold, regular
	 * and light weights, not a different font.
	 */
	public static void showTypefacePicker(final BaseSettingsActivity c, int titleId, final String oldTypeface, final String putToPrefsKey) {
		// Labels and faces are added in the same order, so row i shows label i in face i.
		ArrayList fontNames = new ArrayList(3);
		fontNames.add(c.getString(R.string.typeface_bold));
		fontNames.add(c.getString(R.string.typeface_regular));
		fontNames.add(c.getString(R.string.typeface_light));
    	
    	ArrayList typefaces = new ArrayList(fontNames.size());
		
		// Calling the getters here fills any empty caches as a side effect.
		typefaces.add(getBoldTypeface(c));
		typefaces.add(getRegularTypeface(c));
		typefaces.add(getLightTypeface(c));
		
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(titleId);

		// The adapter receives the old name, presumably to mark the current choice.
		TypefaceListAdapter adapter = new TypefaceListAdapter(c, fontNames, typefaces, oldTypeface, true);
		
		
		builder.setAdapter(adapter, new DialogClickListener2(
				17,
				c,
				putToPrefsKey,
				false));
		
		builder.setNegativeButton(android.R.string.cancel, new DialogButtonListener(22));
		builder.setCancelable(true);
		// show() can throw when the activity is finishing, and the dialog is then simply not
		// shown.
		try {
			builder.show();
		} catch(Exception err) {
			
		}
	}
	

	/**
	 * Asset paths of one font family in three weights. A systemFont entry uses the platform
	 * fonts; the no-argument entry (customFont) reads the user's font files from storage.
	 */
	public static final class TypefaceEntry {
		public final String regularFile;
		public final String boldFile;
		public final String lightFile;
		public final boolean systemFont;
		public final boolean customFont;

		/**
		 * The customFont flag is always false through this constructor, so only the no-argument
		 * constructor builds the custom entry.
		 */
		public TypefaceEntry(String regularFile, String boldFile, String lightFile, boolean systemFont) {
			this.regularFile = regularFile;
			this.boldFile = boldFile;
			this.lightFile = lightFile;
			this.systemFont = systemFont;
			this.customFont = false;
		}

		/**
		 * The paths are empty because every getter branches on customFont before reading any path.
		 */
		public TypefaceEntry() {
			this.regularFile = "";
			this.boldFile = "";
			this.lightFile = "";
			this.systemFont = false;
			this.customFont = true;
		}
	}
}
