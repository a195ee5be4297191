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
	
	public static final Object lock = new Object();
	
	public static SoftReference lightCache;
	public static SoftReference boldCache;
	public static SoftReference regularCache;

	public static final String defaultTypefaceName = "Roboto Regular";
	
	public static final HashMap fontsByName;
	
	public static final ArrayList pickerFontNames;
	
	public static final TrackInfo fallbackFont;

	static {
		boolean isKitkat = BPUtils.kitKatOrHigher;
		TrackInfo roboto = new TrackInfo("fonts/roboto-light.ttf",
				"fonts/roboto-regular.ttf", 
				"fonts/roboto-thin.ttf",
				false);
		
		TrackInfo archivo = new TrackInfo("fonts/ArchivoNarrow-Regular.ttf", "fonts/ArchivoNarrow-Bold.ttf",
				"fonts/ArchivoNarrow-Regular.ttf", false);

		TrackInfo robotoOld = new TrackInfo("fonts/roboto-regular.ttf",
					"fonts/roboto-bold.ttf", "fonts/roboto-light.ttf",false);
		
		
		// Used whenever the stored typeface name is not known
		fallbackFont = new TrackInfo("fonts/roboto-condensed.ttf",
				"fonts/roboto-condensed-bold.ttf",
				"fonts/roboto-condensed.ttf",
				false);
		
		

		TrackInfo robotoCondensedLight = new TrackInfo("fonts/roboto-condensed-light-l.ttf",
				"fonts/roboto-condensed-regular-l.ttf",
				"fonts/roboto-condensed-light-l.ttf",
				false);

		TrackInfo robotoBlack = new TrackInfo("fonts/roboto-bold.ttf",
				"fonts/Roboto-Black.ttf",
				"fonts/roboto-regular.ttf",false);
		TrackInfo robotoSlab = new TrackInfo("fonts/RobotoSlab-Regular.ttf",
				"fonts/RobotoSlab-Bold.ttf",
				"fonts/RobotoSlab-Light.ttf",
				false);
		TrackInfo sansation = new TrackInfo("fonts/Sansation_Regular.ttf",
				"fonts/Sansation_Bold.ttf",
				"fonts/Sansation_Light.ttf",
				false);

		TrackInfo openSans = new TrackInfo("fonts/OpenSans-Regular.ttf",
				"fonts/OpenSans-Semibold.ttf",
				"fonts/OpenSans-Light.ttf",
				false);

		TrackInfo ubuntu = new TrackInfo("fonts/Ubuntu-Regular.ttf",
				"fonts/Ubuntu-Bold.ttf",
				"fonts/Ubuntu-Light.ttf",
				false);

		TrackInfo play = new TrackInfo("fonts/Play-Regular.ttf",
				"fonts/Play-Bold.ttf",
				"fonts/Play-Regular.ttf",
				false);

		TrackInfo sourceSans = new TrackInfo("fonts/SourceSansPro-Regular.ttf",
				"fonts/SourceSansPro-Bold.ttf",
				"fonts/SourceSansPro-Light.ttf",
				false);

		TrackInfo ptSans = new TrackInfo("fonts/PT_Sans-Web-Regular.ttf",
				"fonts/PT_Sans-Web-Bold.ttf",
				"fonts/PT_Sans-Web-Regular.ttf",
				false);


		TrackInfo quicksand = new TrackInfo("fonts/Quicksand-Medium.ttf",
				"fonts/Quicksand-Bold.ttf",
				"fonts/Quicksand-Light.ttf",
				false);

		TrackInfo cirular = new TrackInfo("fonts/CircularStd-regular.otf",
				"fonts/CircularStd-bold.otf",
				"fonts/CircularStd-regular.otf",
				false);
		
		// The paths stay empty because the systemFont flag makes the getters return platform
		// defaults before any asset is read.
		TrackInfo systemFont = new TrackInfo("", "", "", true);

		// This entry is detected by its customFont flag, and its files come from external storage
		// through findFontFile.
		TrackInfo customFont = new TrackInfo();
		
		// "Roboto Regular" is put twice, and several names map to the same TrackInfo. Lookups only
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
		File sdDir = Environment.getExternalStorageDirectory();
		
		File result = null;
		if(sdDir != null && sdDir.canRead()) {
			File fontDir = new File(Utils.appendTwoStrings(new StringBuilder().append(sdDir.getAbsolutePath()), File.separator, "BlackPlayer"));
			if(fontDir.canRead()) {
				result = fontDir;
			}
		}
		if (result != null) {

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
												File[] files = result.listFiles();
												if(files != null) {
													// listFiles() order is unspecified, so with several
													// font files the fallback choice can differ between
													// devices.
													for(File f : files) {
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
				TrackInfo info = (TrackInfo) fontsByName.get(getMainTypefaceName(c));
				
				if(info == null) {
					info = fallbackFont;
				} else if(info.systemFont) {
					return Typeface.DEFAULT_BOLD;
				} else if(info.customFont) {
					Typeface f = null;
					try {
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
					Typeface f = Typeface.createFromAsset(c.getApplicationContext().getAssets(), info.boldFile);

					boldCache = new SoftReference(f);
					return f;
				} catch(RuntimeException err) {
					return Typeface.DEFAULT_BOLD;
				}
				
			}
			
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
    	String pref = settings.getString("page_header_style", "Bold");
    	if(pref.equals("Bold"))
    		return getBoldTypeface(context);
    	else if(pref.equals("Regular"))
    		return getRegularTypeface(context);
    	else 
    		return getLightTypeface(context);
	}
	
	public static Typeface getLightTypeface(Context c) {
		
		
		if(lightCache != null && lightCache.get() != null) 
			return (Typeface) lightCache.get();
			
			
		synchronized (lock) {

			if(lightCache == null || lightCache.get() == null) {
				if(c == null)
					return Typeface.DEFAULT;
				TrackInfo info = (TrackInfo) fontsByName.get(getMainTypefaceName(c));
				
				if(info == null)
					info = fallbackFont;
				else if(info.systemFont) {
					return Typeface.DEFAULT;
				}
				
				else if(info.customFont) {
					Typeface f = null;
					try {
				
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
					lightCache = new SoftReference(f);
					
					return f;
				}

					try {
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
		String r = defaultTypefaceName;
		
		if(c != null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
	    	String pref = settings.getString("main_typeface", r);
	    	r = pref;
		}
		
		return r;
	}
	
	public static final void applyBoldTypeface(TextView v, Context c) {
		if(v != null && c != null)
			v.setTypeface(TypefaceLoader.getBoldTypeface(c));
	}

	public static Typeface getRegularTypeface(Context c) {
		
		if(regularCache != null && regularCache.get() != null) 
			return (Typeface) regularCache.get();
			
		synchronized (lock) {

			if(regularCache == null || regularCache.get() == null) {
				if(c == null)
					return Typeface.DEFAULT;
				
				TrackInfo info = (TrackInfo) fontsByName.get(getMainTypefaceName(c));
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
				f = Typeface.createFromFile(finalFile);
				if(f == null)
					f = Typeface.DEFAULT;
			}
		} catch(Throwable err) {
			f = Typeface.DEFAULT;
		}
		
		return f;
	}
	
	public static void applyHeaderTypefaceById(int id, BaseSlidingActivity c) {
		applyHeaderTypeface((TextView) c.findViewById(id), c);
	}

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
		ArrayList fontNames = new ArrayList(3);
		fontNames.add(c.getString(R.string.typeface_bold));
		fontNames.add(c.getString(R.string.typeface_regular));
		fontNames.add(c.getString(R.string.typeface_light));
    	
    	ArrayList typefaces = new ArrayList(fontNames.size());
		
		typefaces.add(getBoldTypeface(c));
		typefaces.add(getRegularTypeface(c));
		typefaces.add(getLightTypeface(c));
		
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(titleId);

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
	
}
