/*
 * Provides a base for setting options that fill a themed chooser dialog, along with shared static
 * helpers for banner ads, drawable tinting, Kotlin interop, theme attributes, outlines and JSON.
 * For the chooser, showChooser asks the subclass for its title, items, listener and list mode,
 * then hands item clicks to DialogClickHandler. For banners, showAd either reuses a view cached
 * weakly on MainActivityBase or calls inflateAdView, which loads every banner with one lazily
 * built static AdRequest, and then sizes it with getBannerHeight. readJsonObject and readJsonArray
 * call each other to turn a streaming JsonReader into org.json trees, and writeJsonObject and
 * writeJsonArray walk those trees back out to a JsonWriter.
 */
package app.ads.banner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.elevation.ElevationOverlayProvider;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.adapter.ThemeOptionAdapter;
import app.settings.EventDispatcher;
import app.tree.ItemClickListener;
import app.ui2.BackgroundStyles;
import app.ui2.DialogNoopListener;
import app.ui4.BaseSlidingActivity;
import app.ui4.MainActivityBase;
import app.ui5.DialogClickHandler;
import app.ui5.ListEntry;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the items, title and listener for the chooser; the drawable hooks default to
 * null, which the apply methods treat as leaving the target view unchanged.
 */
public abstract class BaseSettingOption {
	
	public abstract void loadData(Context c, ListEntry o);

	public Drawable getHeaderDrawable(Context c) {
		return null;
	}

	public Drawable getFooterDrawable(Context c) {
		return null;
	}

	public Drawable getBackgroundDrawable(Context c) {
		return null;
	}

	public abstract ArrayList buildItems(Context c);

	public abstract String getTitle(Context c);

	public abstract ListEntry createListener(Context c);
	
	/**
	 * Only BackgroundStyles subclasses report list mode, and the flag is passed straight into the
	 * ThemeOptionAdapter.
	 */
	public boolean isListMode() {
		return (this instanceof BackgroundStyles);
	}

	public void showChooser(Activity c) {
		boolean isJelly = BPUtils.sdkAtLeast22;
		// Only the dialog builder uses the Material dialog theme; the adapter is built with the
		// plain activity.
		Context adapContext = new ContextThemeWrapper(c, android.R.style.Theme_Material_Dialog);
		ThemeOptionAdapter adap = new ThemeOptionAdapter(c, 
				buildItems(c), createListener(c), isListMode());
		// The cancel button gets DialogNoopListener, while item taps go to DialogClickHandler,
		// which receives this option, the same adapter and the activity.
		new AlertDialog.Builder(adapContext).setTitle(getTitle(c))
				.setNeutralButton(android.R.string.cancel, 
						new DialogNoopListener(23))
				.setAdapter(adap, new DialogClickHandler(this, adap, c, 0))
				.setCancelable(true).create().show();
	}
	
	/**
	 * When getHeaderDrawable returns null, the image keeps whatever background it already had.
	 */
	public void applyTopBackground(FragmentActivity c, ImageView imageHeader) {
		Drawable d = getHeaderDrawable(c);
		if(d != null) {
			imageHeader.setBackgroundDrawable(d);
		}
	}
	
	/**
	 * This reads getBackgroundDrawable, not getFooterDrawable.
	 */
	public void applyBottomBackground(FragmentActivity c, ImageView background) {
		Drawable d = getBackgroundDrawable(c);
		if(d != null) {
			background.setBackgroundDrawable(d);
		}
	}

	public Drawable getFallbackDrawable(Context c, int b) {
		return null;
	}
	
	
	/**
	 * Built on the first inflateAdView call and then reused for every later banner load in the
	 * process.
	 */
	public static AdRequest adRequest;

	/**
	 * The banner is 34dp tall unless the screen is taller than 720dp, when it is 90dp. For
	 * example, 1920px at density 3 is 640dp, giving 34dp (102px); 2560px at density 3 is about
	 * 853dp, giving 90dp (270px).
	 */
	public static int getBannerHeight(Activity c) {
		DisplayMetrics dp = c.getResources().getDisplayMetrics();
		int adH = 34;
		float dpH = dp.heightPixels / dp.density;
		if(dpH > 720f) {
			adH = 90;
		}
		return BPUtils.dpToPixelsInt(c, adH);
	}
	
	public static View inflateAdView(Activity c, int size) {
		LayoutInflater adInf = LayoutInflater.from(c);
		// Size 1 maps to ad_bannerview, 2 to ad_bannerview2 and 4 to ad_bannerview_albumartist;
		// any other value, including 3, maps to ad_bannerview_text.
		int layout = size == 1 ? R.layout.ad_bannerview : size == 2 ? R.layout.ad_bannerview2
				: size == 4 ? R.layout.ad_bannerview_albumartist : R.layout.ad_bannerview_text;
		View adLayout = adInf.inflate(layout, null);
		adLayout.setOnClickListener(new ItemClickListener(c, 2));
		
		AdView adview = (AdView) adLayout.findViewById(R.id.ad_view);
		// A failure while building the request or loading the ad is reported and swallowed, so the
		// inflated layout is still returned to the caller.
		try {
			
	    	if(adRequest == null) {
                adRequest = new AdRequest.Builder().build();
	    	}
	    	adview.loadAd(adRequest);
			
		} catch(Throwable t) {
			BPUtils.reportError(t);
		}
		
		return adLayout;
	}
	
	/**
	 * The size-2 banner is pinned to the bottom of adWrapper at getBannerHeight, and the content
	 * is then re-anchored above it; contentLayout must already carry RelativeLayout.LayoutParams,
	 * or the cast fails.
	 */
	public static void attachBannerToLayout(final BaseSlidingActivity c, RelativeLayout adWrapper, View contentLayout) {
		View adLayout = inflateAdView(c, 2);
				
		int adH = getBannerHeight(c);
		RelativeLayout.LayoutParams adlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, adH);
		adlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adWrapper.addView(adLayout, adlp);
			
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		lp.addRule(RelativeLayout.ABOVE, adLayout.getId());
		// Passing 0 clears the bottom rule, so the content is no longer pinned to the parent
		// bottom underneath the banner.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		contentLayout.setLayoutParams(lp);
	}
	
	/**
	 * For a MainActivityBase, slots 1, 2, 4 and 5 each keep their own weakly cached view and
	 * inflate sizes 3, 1 or 3 depending on the SDK check, 1 and 4 respectively, with placement
	 * errors reported. Any other slot or activity inflates a fresh size-1 banner on every call,
	 * and its errors propagate.
	 */
	public static void showAd(FragmentActivity activity, RelativeLayout adWrapper, View contentLayout, int size) {
		if(size == 1 && activity instanceof MainActivityBase) {
			MainActivityBase c = (MainActivityBase) activity;
			View adLayout = null;
			// The weak reference may have been cleared by garbage collection, so get() can return
			// null, and a new banner is then inflated and cached.
			if(c.firstCachedRef != null) {
				adLayout = c.firstCachedRef.get();
			}
			if(adLayout == null) {
				adLayout = inflateAdView(c, 3);
				c.firstCachedRef = new WeakReference<View>(adLayout);
			}
			
			try {
				BPUtils.addViewBelow(adWrapper, contentLayout, adLayout, getBannerHeight(activity));
			} catch (Throwable t) {
				BPUtils.reportError(t);
			}
			
			return;
		}
		
		if(size == 2 && activity instanceof MainActivityBase) {
			MainActivityBase c = (MainActivityBase) activity;
			View adLayout = null;
			if(c.secondCachedRef != null) {
				adLayout = c.secondCachedRef.get();
			}
			if(adLayout == null) {
				// On BPUtils.sdkAtLeast23 this slot uses the ad_bannerview layout; otherwise it
				// uses the text layout.
				adLayout = inflateAdView(c, BPUtils.sdkAtLeast23 ? 1 : 3);
				c.secondCachedRef = new WeakReference<View>(adLayout);
			}
			
			try {
				BPUtils.addViewBelow(adWrapper, contentLayout, adLayout, getBannerHeight(activity));
			} catch (Throwable t) {
				BPUtils.reportError(t);
			}
			
			return;
		}
		
		if(size == 4 && activity instanceof MainActivityBase) {
			MainActivityBase c = (MainActivityBase) activity;
			View adLayout = null;
			if(c.thirdCachedRef != null) {
				adLayout = c.thirdCachedRef.get();
			}
			if(adLayout == null) {
				adLayout = inflateAdView(c, 1);
				c.thirdCachedRef = new WeakReference<View>(adLayout);
			}
			
			try {
				BPUtils.addViewBelow(adWrapper, contentLayout, adLayout, getBannerHeight(activity));
			} catch (Throwable t) {
				BPUtils.reportError(t);
			}
			
			return;
		}
		
		if(size == 5 && activity instanceof MainActivityBase) {
			MainActivityBase c = (MainActivityBase) activity;
			View adLayout = null;
			if(c.fourthCachedRef != null) {
				adLayout = c.fourthCachedRef.get();
			}
			if(adLayout == null) {
				adLayout = inflateAdView(c, 4);
				c.fourthCachedRef = new WeakReference<View>(adLayout);
			}
			
			try {
				BPUtils.addViewBelow(adWrapper, contentLayout, adLayout, getBannerHeight(activity));
			} catch (Throwable t) {
				BPUtils.reportError(t);
			}
			
			return;
		}
		
		// Unlike the cached branches, this path has no try/catch, so an exception from
		// addViewBelow reaches the caller.
		View adLayout = inflateAdView(activity, 1);
		BPUtils.addViewBelow(adWrapper, contentLayout, adLayout, getBannerHeight(activity));
	}

	/**
	 * Primitive classes are swapped for their boxed wrappers, so int gives Integer.class and void
	 * gives Void.class; other classes are returned unchanged. A KClass that is not a
	 * ClassBasedDeclarationContainer fails the cast.
	 */
	public static final Class toJavaClass(KClass<?> kClass) {
		Intrinsics.checkNotNullParameter(kClass, "<this>");
		Class<?> jClass = ((ClassBasedDeclarationContainer) kClass).getJClass();
		if (jClass.isPrimitive()) {
			String name = jClass.getName();
			switch (name) {
				case "boolean": {
					jClass = Boolean.class;
					break;
				}
				case "byte": {
					jClass = Byte.class;
					break;
				}
				case "short": {
					jClass = Short.class;
					break;
				}
				case "int": {
					jClass = Integer.class;
					break;
				}
				case "char": {
					jClass = Character.class;
					break;
				}
				case "long": {
					jClass = Long.class;
					break;
				}
				case "float": {
					jClass = Float.class;
					break;
				}
				case "double": {
					jClass = Double.class;
					break;
				}
				case "void": {
					jClass = Void.class;
				}
			}
		}

		return jClass;
	}

	/**
	 * A color of 0 means no tint, so the tint is cleared. On API 21 exactly the tint is applied as
	 * a SRC_IN color filter; on other levels it goes through DrawableCompat tinting.
	 */
	public static void applyTint(Drawable drawable, int color) {
		int colorAlpha = color != 0 ? 1 : 0;
		if (Build.VERSION.SDK_INT == 21) {
			if (colorAlpha != 0) {
				drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			} else {
				drawable.setColorFilter(null);
			}
		} else if (colorAlpha != 0) {
			DrawableCompat.setTint(drawable, color);
		} else {
			DrawableCompat.setTintList(drawable, null);
		}

	}

	/**
	 * A null drawable gives null. With a tint list, the drawable is wrapped and mutated so that
	 * later tint changes do not reach drawables sharing its state, and the mode is set only when
	 * one is given. Without a tint list, the original is mutated only below API 23.
	 */
	public static Drawable createTintableDrawable(Drawable drawable, ColorStateList tintList, PorterDuff.Mode tintMode) {
		boolean forceMutate = Build.VERSION.SDK_INT < 23;
		if (drawable == null) {
			return null;
		}
		if (tintList != null) {
			Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
			if (tintMode != null) {
				DrawableCompat.setTintMode(wrapped, tintMode);
			}
			return wrapped;
		}
		if (forceMutate) {
			drawable.mutate();
		}
		return drawable;
	}

	/**
	 * Corner family 1 gives a cut corner; every other value gives a rounded corner.
	 */
	public static CornerTreatment createCornerTreatment(int cornerFamily) {
		if (cornerFamily == 1) {
			return new CutCornerTreatment();
		}
		return new RoundedCornerTreatment();
	}

	/**
	 * The sum is computed in long and narrowed; if the narrowed value differs, it overflowed. For
	 * example, Integer.MAX_VALUE + 1 is 2147483648L, which narrows to -2147483648, so the method
	 * throws; 5 + 7 gives 12, which fits.
	 */
	public static int checkedAdd2(int a, int b) {
		long result = (long)a + (long)b;
		int checkedAdd = (int)result;
		boolean fits = (long)checkedAdd == result;
		if (fits) {
			return checkedAdd;
		} else {
			throw new ArithmeticException("overflow: checkedAdd(" + a + ", " + b + ')');
		}
	}

	/**
	 * Only a ContinuationImpl can be intercepted; its intercepted() result is returned unless that
	 * is null, and in every other case the original continuation is returned unchanged.
	 */
	public static Continuation intercepted(Continuation continuation) {
		Intrinsics.checkNotNullParameter(continuation, "<this>");
		ContinuationImpl continuationImpl;
		if (continuation instanceof ContinuationImpl) {
			continuationImpl = (ContinuationImpl)continuation;
		} else {
			continuationImpl = null;
		}
		if (continuationImpl != null) {
			Continuation interceptedContinuation = continuationImpl.intercepted();
			if (interceptedContinuation != null) {
				return interceptedContinuation;
			}
		}
		return continuation;
	}

	/**
	 * Each table value is matched against its zero-based position, so indices 0 to 5 return index
	 * + 1 (index 2 returns 3), and any other index falls through to 1.
	 */
	public static int mapIndex(int index) {
        int[] values = new int[]{1, 2, 3, 4, 5, 6};

        for(int i = 0; i < 6; ++i) {
            int value = values[i];
            int ordinal = value - 1;
            if (value == 0) {
                throw null;
            }

            if (ordinal == index) {
                return value;
            }
        }

        return 1;
    }

	/**
	 * When the current theme cannot resolve the attribute, the exception message names both the
	 * component and the attribute's resource name.
	 */
	public static TypedValue requireThemeAttr(Context context, String componentName, int attributeResId) {
        TypedValue typedValue = resolveThemeAttr(context, attributeResId);
        if (typedValue == null) {
            String message = String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).", componentName, context.getResources().getResourceName(attributeResId));
            throw new IllegalArgumentException(message);
        } else {
            return typedValue;
        }
    }

	public static TypedValue resolveThemeAttr(Context context, int attributeResId) {
        TypedValue typedValue = new TypedValue();
        // References are resolved, and null is returned when the theme does not define the
        // attribute.
        return context.getTheme().resolveAttribute(attributeResId, typedValue, true) ? typedValue : null;
    }

	public static boolean getThemeBoolean(Context context, int attributeResId, boolean defaultValue) {
        TypedValue typedValue = resolveThemeAttr(context, attributeResId);
        // Type 18 is TypedValue.TYPE_INT_BOOLEAN, so only a boolean attribute overrides the
        // default, with any non-zero data counting as true.
        if (typedValue != null && typedValue.type == 18) {
            defaultValue = typedValue.data != 0;
        }

        return defaultValue;
    }

	/**
	 * From API 30 any path is accepted. API 29 tries setConvexPath and ignores the
	 * IllegalArgumentException raised for a concave path. Older levels set the path only when it
	 * is convex, and otherwise leave the outline as it was.
	 */
	public static void setOutlinePath(Outline outline, Path path) {
        if (Build.VERSION.SDK_INT >= 30) {
            outline.setPath(path);
        } else if (Build.VERSION.SDK_INT >= 29) {
            try {
                outline.setConvexPath(path);
            } catch (IllegalArgumentException ignored) {
            }
        } else if (path.isConvex()) {
            outline.setConvexPath(path);
        }

    }

    /**
     * A null list is replaced by a new one, and a null array adds nothing, so the result is never
     * null; entries are appended in array order.
     */
    public static List appendStrings(JSONArray array, ArrayList list) throws JSONException {
        if (list == null) {
            list = new ArrayList();
        }

        if (array != null) {
            for(int i = 0; i < array.length(); ++i) {
                list.add(array.getString(i));
            }
        }

        return list;
    }

	/**
	 * The reader must be positioned at the start of an array, and the whole array is consumed;
	 * each element is read with nextString.
	 */
	public static ArrayList readStringList(JsonReader reader) throws IOException {
		ArrayList strings = new ArrayList();
		reader.beginArray();
		while (reader.hasNext()) {
			strings.add(reader.nextString());
		}
		reader.endArray();
		return strings;
	}

	/**
	 * Every number is read with nextDouble, so 3 comes back as 3.0. A JSON null, or any other
	 * token not listed, throws IllegalStateException partway through the object.
	 */
	public static JSONObject readJsonObject(JsonReader reader) throws IOException, JSONException {
		JSONObject json = new JSONObject();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			JsonToken token = reader.peek();
			if (JsonToken.BEGIN_ARRAY.equals(token)) {
				json.put(name, readJsonArray(reader));
			} else if (JsonToken.BEGIN_OBJECT.equals(token)) {
				json.put(name, readJsonObject(reader));
			} else if (JsonToken.BOOLEAN.equals(token)) {
				json.put(name, reader.nextBoolean());
			} else if (JsonToken.NUMBER.equals(token)) {
				json.put(name, reader.nextDouble());
			} else if (JsonToken.STRING.equals(token)) {
				json.put(name, reader.nextString());
			} else {
				throw new IllegalStateException("unexpected json token: " + token);
			}
		}
		reader.endObject();
		return json;
	}

	/**
	 * Values that are not strings, numbers, booleans, objects or arrays, such as JSONObject.NULL,
	 * raise a JSONException, which is rethrown as an IOException.
	 */
	public static void writeJsonArray(JsonWriter writer, JSONArray array) throws IOException {
		try {
			writer.beginArray();
			for (int i = 0; i < array.length(); i++) {
				Object entry = array.get(i);
				if (entry instanceof String) {
					writer.value((String) entry);
				} else if (entry instanceof Number) {
					writer.value((Number) entry);
				} else if (entry instanceof Boolean) {
					writer.value(((Boolean) entry).booleanValue());
				} else if (entry instanceof JSONObject) {
					writeJsonObject(writer, (JSONObject) entry);
				} else if (entry instanceof JSONArray) {
					writeJsonArray(writer, (JSONArray) entry);
				} else {
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append("unable to write field: ");
					stringBuilder.append(entry);
					throw new JSONException(stringBuilder.toString());
				}
			}
			writer.endArray();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The walk follows every name except the last. With {"a","b","c"} it returns json.a.b, and
	 * with one name or none it returns the input itself; a missing step gives null.
	 */
	public static JSONObject optNestedObject(JSONObject jsonObject, String[] names) {
		JSONObject current = jsonObject;
		for (int i = 0; i < names.length - 1; i++) {
			if (current == null) {
				return null;
			}
			current = current.optJSONObject(names[i]);
		}
		return current;
	}

	public static void writeJsonObject(JsonWriter writer, JSONObject json) throws IOException {
		try {
			writer.beginObject();
			// Keys are written in the order that JSONObject.keys() yields them.
			Iterator keys = json.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				Object value = json.get(key);
				if (value instanceof String) {
					writer.name(key).value((String) value);
				} else if (value instanceof Number) {
					writer.name(key).value((Number) value);
				} else if (value instanceof Boolean) {
					writer.name(key).value(((Boolean) value).booleanValue());
				} else if (value instanceof JSONObject) {
					// writer.name(key) returns the same writer, so the nested value is written
					// directly as this key's value.
					writeJsonObject(writer.name(key), (JSONObject) value);
				} else if (value instanceof JSONArray) {
					writeJsonArray(writer.name(key), (JSONArray) value);
				} else {
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append("unable to write field: ");
					stringBuilder.append(value);
					throw new JSONException(stringBuilder.toString());
				}
			}
			writer.endObject();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * This mirrors readJsonObject for arrays: numbers become doubles, and a null token throws
	 * IllegalStateException.
	 */
	public static JSONArray readJsonArray(JsonReader reader) throws IOException, JSONException {
		JSONArray array = new JSONArray();
		reader.beginArray();
		while (reader.hasNext()) {
			JsonToken token = reader.peek();
			if (JsonToken.BEGIN_ARRAY.equals(token)) {
				array.put(readJsonArray(reader));
			} else if (JsonToken.BEGIN_OBJECT.equals(token)) {
				array.put(readJsonObject(reader));
			} else if (JsonToken.BOOLEAN.equals(token)) {
				array.put(reader.nextBoolean());
			} else if (JsonToken.NUMBER.equals(token)) {
				array.put(reader.nextDouble());
			} else if (JsonToken.STRING.equals(token)) {
				array.put(reader.nextString());
			} else {
				throw new IllegalStateException("unexpected json token: " + token);
			}
		}
		reader.endArray();
		return array;
	}

	/**
	 * A key that is missing, or that holds a non-object value, is overwritten with a new empty
	 * object; for example, {"k":5} becomes {"k":{}}, and the new object is returned.
	 */
	public static JSONObject getOrCreateObject(JSONObject data, String key) throws JSONException {
		try {
			return data.getJSONObject(key);
		} catch (JSONException ignore) {
			JSONObject subObject = new JSONObject();
			data.put(key, subObject);
			return subObject;
		}
	}

	public static boolean objectsEqual(Object a, Object b) {
		// Two nulls, or the same reference, count as equal; otherwise a must be non-null, and its
		// equals decides.
		return a == b || a != null && a.equals(b);
	}
}
