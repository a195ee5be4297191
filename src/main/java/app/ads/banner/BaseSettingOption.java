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
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.ads.zzbzo;
import com.google.android.gms.internal.ads.zzezc;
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
import app.ui.bitmap.MaterialControls;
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

public abstract class BaseSettingOption {
	
	public abstract void loadData(Context c, ListEntry o);


	public abstract Drawable getHeaderDrawable(Context c) ;

	public abstract Drawable getFooterDrawable(Context c);

	public abstract Drawable getBackgroundDrawable(Context c);

	public abstract ArrayList buildItems(Context c);

	public abstract String getTitle(Context c);

	public abstract ListEntry createListener(Context c);
	
	/**
	 * Decided only by the concrete subclass type.
	 */
	public boolean isListMode() {
		return (this instanceof BackgroundStyles);
	}
	
	/**
	 * The result depends only on the subclass type, not on the activity.
	 */
	public boolean isEnabledFor(FragmentActivity activity) {
		return (this instanceof MaterialControls);
	}
	
	public void showChooser(Activity c) {
		boolean isJelly = BPUtils.sdkAtLeast22;
		// Only the dialog uses the Material dialog theme wrapper, so its style does not follow the
		// activity theme. The adapter gets the plain activity.
		Context adapContext = new ContextThemeWrapper(c, android.R.style.Theme_Material_Dialog);
		ThemeOptionAdapter adap = new ThemeOptionAdapter(c, 
				buildItems(c), createListener(c), isListMode());
		new AlertDialog.Builder(adapContext).setTitle(getTitle(c))
				.setNeutralButton(android.R.string.cancel, 
						new DialogNoopListener(23))
				.setAdapter(adap, new DialogClickHandler(this, adap, c, 0))
				.setCancelable(true).create().show();
	}
	
	/**
	 * A null drawable leaves the current background in place.
	 */
	public void applyTopBackground(FragmentActivity c, ImageView imageHeader) {
		Drawable d = getHeaderDrawable(c);
		if(d != null) {
			imageHeader.setBackgroundDrawable(d);
		}
	}
	
	/**
	 * Uses getBackgroundDrawable, not getFooterDrawable. A null result leaves the current
	 * background in place.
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
	
	
	public static AdRequest adRequest;
	

	
	/**
	 * 34dp normally, 90dp when the display is taller than 720dp. Example: 1920 px at density 3.0
	 * is 640dp, giving 34dp, which is 102 px.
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
	
	/**
	 * size 1 and 2 select the two banner layouts, 4 the album/artist layout, and any other value
	 * the text layout. The click listener and ad load apply to every layout.
	 */
	public static View inflateAdView(Activity c, int size) {
		LayoutInflater adInf = LayoutInflater.from(c);
		int layout = size == 1 ? R.layout.ad_bannerview : size == 2 ? R.layout.ad_bannerview2
				: size == 4 ? R.layout.ad_bannerview_albumartist : R.layout.ad_bannerview_text;
		// Inflated with no parent, so layout params from the XML root are not kept; callers supply
		// their own when adding the view.
		View adLayout = adInf.inflate(layout, null);
		adLayout.setOnClickListener(new ItemClickListener(c, 2));
		
		AdView adview = (AdView) adLayout.findViewById(R.id.ad_view);
		try {
			
	    	// One AdRequest is created lazily and shared by all banners for the life of the
	    	// process.
	    	if(adRequest == null) {
                EventDispatcher listener = new EventDispatcher(9);
                adRequest = new AdRequest(listener);
	    	}
	    	adview.loadAd(adRequest);
			
		} catch(Throwable t) {
			BPUtils.reportError(t);
		}
		
		return adLayout;
	}
	
	public static void attachBannerToLayout(final BaseSlidingActivity c, RelativeLayout adWrapper, View contentLayout) {
		View adLayout = inflateAdView(c, 2);
				
		int adH = getBannerHeight(c);
		RelativeLayout.LayoutParams adlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, adH);
		adlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adWrapper.addView(adLayout, adlp);
			
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		// ALIGN_PARENT_BOTTOM is cleared on the content so it ends at the banner's top, not at the
		// parent's bottom.
		lp.addRule(RelativeLayout.ABOVE, adLayout.getId());
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		contentLayout.setLayoutParams(lp);
	}
	
	/**
	 * On a MainActivityBase, slots 1, 2, 4 and 5 each keep their banner in a weak reference on the
	 * activity. The same view is reused while it is reachable and inflated again only after it has
	 * been collected.
	 */
	public static void showAd(FragmentActivity activity, RelativeLayout adWrapper, View contentLayout, int size) {
		if(size == 1 && activity instanceof MainActivityBase) {
			MainActivityBase c = (MainActivityBase) activity;
			View adLayout = null;
			if(c.topAdRef != null) {
				adLayout = c.topAdRef.get();
			}
			if(adLayout == null) {
				adLayout = inflateAdView(c, 3);
				c.topAdRef = new WeakReference<View>(adLayout);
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
			if(c.middleAdRef != null) {
				adLayout = c.middleAdRef.get();
			}
			if(adLayout == null) {
				// Uses the first banner layout when BPUtils.sdkAtLeast23 is set, and the text
				// layout otherwise.
				adLayout = inflateAdView(c, BPUtils.sdkAtLeast23 ? 1 : 3);
				c.middleAdRef = new WeakReference<View>(adLayout);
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
			if(c.bottomAdRef != null) {
				adLayout = c.bottomAdRef.get();
			}
			if(adLayout == null) {
				adLayout = inflateAdView(c, 1);
				c.bottomAdRef = new WeakReference<View>(adLayout);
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
			if(c.albumArtistAdRef != null) {
				adLayout = c.albumArtistAdRef.get();
			}
			if(adLayout == null) {
				adLayout = inflateAdView(c, 4);
				c.albumArtistAdRef = new WeakReference<View>(adLayout);
			}
			
			try {
				BPUtils.addViewBelow(adWrapper, contentLayout, adLayout, getBannerHeight(activity));
			} catch (Throwable t) {
				BPUtils.reportError(t);
			}
			
			return;
		}
		
		// Other sizes, and activities that are not MainActivityBase, get a freshly inflated banner
		// on every call. Errors from adding it are not caught here.
		View adLayout = inflateAdView(activity, 1);
		BPUtils.addViewBelow(adWrapper, contentLayout, adLayout, getBannerHeight(activity));
	}

	/**
	 * Example: "320x50, FULL_WIDTH x AUTO_HEIGHT, BANNER" gives AdSize(320, 50), AdSize(-1, -2)
	 * and AdSize.BANNER, in input order. One unrecognised part fails the whole list.
	 */
	public static AdSize[] parseAdSizes(String value) {
		String[] parts = value.split("\\s*,\\s*");
		int length = parts.length;
		AdSize[] sizes = new AdSize[length];
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.matches("^(\\d+|FULL_WIDTH)\\s*[xX]\\s*(\\d+|AUTO_HEIGHT)$")) {
				String[] dimensions = part.split("[xX]");
				dimensions[0] = dimensions[0].trim();
				dimensions[1] = dimensions[1].trim();
				int width;
				int height;
				try {
					width = "FULL_WIDTH".equals(dimensions[0]) ? -1 : Integer.parseInt(dimensions[0]);
					height = "AUTO_HEIGHT".equals(dimensions[1]) ? -2 : Integer.parseInt(dimensions[1]);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("Could not parse XML attribute \"adSize\": " + part);
				}
				sizes[i] = new AdSize(width, height);
			} else if ("BANNER".equals(part)) {
				sizes[i] = AdSize.BANNER;
			} else if ("LARGE_BANNER".equals(part)) {
				sizes[i] = AdSize.LARGE_BANNER;
			} else if ("FULL_BANNER".equals(part)) {
				sizes[i] = AdSize.FULL_BANNER;
			} else if ("LEADERBOARD".equals(part)) {
				sizes[i] = AdSize.LEADERBOARD;
			} else if ("MEDIUM_RECTANGLE".equals(part)) {
				sizes[i] = AdSize.MEDIUM_RECTANGLE;
			} else if ("SMART_BANNER".equals(part)) {
				sizes[i] = AdSize.SMART_BANNER;
			} else if ("WIDE_SKYSCRAPER".equals(part)) {
				sizes[i] = AdSize.WIDE_SKYSCRAPER;
			} else if ("FLUID".equals(part)) {
				sizes[i] = AdSize.FLUID;
			} else if ("ICON".equals(part)) {
				sizes[i] = AdSize.zza;
			} else {
				throw new IllegalArgumentException("Could not parse XML attribute \"adSize\": " + part);
			}
		}
		// An empty value fails earlier as an unrecognised empty part. A value made only of commas
		// splits into no parts and fails here.
		if (length == 0) {
			throw new IllegalArgumentException("Could not parse XML attribute \"adSize\": " + value);
		}
		return sizes;
	}

	/**
	 * Primitive classes map to their boxed types, e.g. int to Integer and void to Void. Other
	 * classes are returned unchanged.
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
	 * A color of 0 clears the tint rather than applying fully transparent black. API 21 uses a
	 * SRC_IN color filter; later versions use the DrawableCompat tint.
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
	 * A null drawable gives null. With a tint list the drawable is wrapped and mutated, so later
	 * tinting does not change other drawables sharing its constant state. The tint mode is set
	 * only when one is given.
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
		// Below API 23 the drawable is mutated even without a tint list; the same instance is
		// returned.
		if (forceMutate) {
			drawable.mutate();
		}
		return drawable;
	}

	/**
	 * Family 1 gives cut corners; every other value gives rounded corners.
	 */
	public static CornerTreatment createCornerTreatment(int cornerFamily) {
		if (cornerFamily == 1) {
			return new CutCornerTreatment();
		}
		return new RoundedCornerTreatment();
	}

	/**
	 * Adds in long so overflow can be seen. Example: Integer.MAX_VALUE + 1 gives 2147483648, which
	 * does not survive the int cast and throws.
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

	public static CoroutineContext plusContext(CoroutineContext context, CoroutineContext context2) {
		Intrinsics.checkNotNullParameter(context2, "context");
		// Adding the empty context returns context without folding. Only context2 is null-checked.
		return context2 != EmptyCoroutineContext.INSTANCE ? (CoroutineContext)context2.fold(context, x7.b.e_2) : context;
	}

	/**
	 * Returns the intercepted continuation for a ContinuationImpl that supplies one; anything else
	 * is returned as given.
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
	 * A block that is a BaseContinuationImpl builds its own continuation. Any other block is
	 * wrapped, with the wrapper chosen by whether completion's context is empty.
	 */
	public static Continuation createCoroutine(Function2 block, Continuation receiver, Continuation completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        BaseContinuationImpl baseContinuation = block instanceof BaseContinuationImpl ? (BaseContinuationImpl) block : null;
        if (baseContinuation != null) {
            return baseContinuation.create(receiver, completion);
        } else {
            CoroutineContext context = completion.getContext();
            return (Continuation)(context == EmptyCoroutineContext.INSTANCE ? (Continuation)(new y7.b(block, completion, receiver)) : (Continuation)(new y7.c(completion, context, block, receiver)));
        }
    }

	/**
	 * Field readers share one pattern. A size of 0 means the field holds no value, so null is
	 * returned with the position already past the header. After reading, the position is set to
	 * start plus size, which skips any bytes the platform reader left unread and lines up the next
	 * header.
	 */
	public static int[] readIntArray(Parcel parcel, int parcelPosition) {
		int size = readSize(parcel, parcelPosition);
		int startPosition = parcel.dataPosition();
		if (size == 0) {
			return null;
		}
		int[] data = parcel.createIntArray();
		parcel.setDataPosition(startPosition + size);
		return data;
	}

	/**
	 * Returns index + 1 for 0 through 5, e.g. 2 gives 3. Any other index, including a negative
	 * one, gives 1.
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
	 * Throws instead of returning null when the theme lacks the attribute. The message names both
	 * the component and the attribute.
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

	public static boolean readBoolean(Parcel parcel, int parcelPosition) {
		readAndValidateSize(parcel, parcelPosition, 4);
		// Any nonzero int reads as true, not only 1.
		return parcel.readInt() != 0;
	}

	public static float readFloat(Parcel parcel, int parcelPosition) {
		readAndValidateSize(parcel, parcelPosition, 4);
		return parcel.readFloat();
	}

	/**
	 * With a size of 0 the position stays where the header ended.
	 */
	public static void skipField(Parcel parcel, int parcelPosition) {
		int size = readSize(parcel, parcelPosition);
		int startPosition = parcel.dataPosition();
		parcel.setDataPosition(startPosition + size);
	}

	public static IBinder readIBinder(Parcel parcel, int parcelPosition) {
		int size = readSize(parcel, parcelPosition);
		int startPosition = parcel.dataPosition();
		if (size == 0) {
			return null;
		}
		IBinder iBinder = parcel.readStrongBinder();
		parcel.setDataPosition(startPosition + size);
		return iBinder;
	}

	public static int readInt(Parcel parcel, int parcelPosition) {
		readAndValidateSize(parcel, parcelPosition, 4);
		return parcel.readInt();
	}

	public static String[] readStringArray(Parcel parcel, int parcelPosition) {
		int size = readSize(parcel, parcelPosition);
		int startPosition = parcel.dataPosition();
		if (size == 0) {
			return null;
		}
		String[] stringArray = parcel.createStringArray();
		parcel.setDataPosition(startPosition + size);
		return stringArray;
	}

	public static ArrayList readStringArrayList(Parcel parcel, int parcelPosition) {
		int size = readSize(parcel, parcelPosition);
		int startPosition = parcel.dataPosition();
		if (size == 0) {
			return null;
		}
		ArrayList<String> strings = parcel.createStringArrayList();
		parcel.setDataPosition(startPosition + size);
		return strings;
	}

	public static Parcelable readParcelable(Parcel parcel, int parcelPosition, Parcelable.Creator creator) {
		int size = readSize(parcel, parcelPosition);
		int startPosition = parcel.dataPosition();
		if (size == 0) {
			return null;
		}
		Parcelable parcelable = (Parcelable) creator.createFromParcel(parcel);
		parcel.setDataPosition(startPosition + size);
		return parcelable;
	}

	public static long readLong(Parcel parcel, int parcelPosition) {
		readAndValidateSize(parcel, parcelPosition, 8);
		return parcel.readLong();
	}

	public static TypedValue resolveThemeAttr(Context context, int attributeResId) {
        TypedValue typedValue = new TypedValue();
        // References are followed to the final value. Null means the theme does not define the
        // attribute.
        return context.getTheme().resolveAttribute(attributeResId, typedValue, true) ? typedValue : null;
    }

	public static boolean getThemeBoolean(Context context, int attributeResId, boolean defaultValue) {
        TypedValue typedValue = resolveThemeAttr(context, attributeResId);
        // 18 is TypedValue.TYPE_INT_BOOLEAN; values of any other type fall back to defaultValue.
        if (typedValue != null && typedValue.type == 18) {
            defaultValue = typedValue.data != 0;
        }

        return defaultValue;
    }

	/**
	 * Arbitrary paths need API 30. On 29 a non-convex path makes setConvexPath throw, and that
	 * exception is swallowed. Below 29 non-convex paths are never passed. In both cases the
	 * outline keeps its previous shape.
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

	public static void updateElevation(View view, MaterialShapeDrawable drawable) {
        ElevationOverlayProvider provider = drawable.drawableState.elevationOverlayProvider;
        if (provider != null && provider.elevationOverlayEnabled) {
            ViewParent parent = view.getParent();

            // Sum the elevation of all parent views
            float elevation;
            for(elevation = 0.0F; parent instanceof View; parent = parent.getParent()) {
                View parentView = (View)parent;
                elevation += ViewCompat.getElevation(parentView);
            }

            MaterialShapeDrawable.MaterialShapeDrawableState state = drawable.drawableState;
            // updateZ runs only when the summed ancestor elevation changed. Example: ancestors at
            // 2 and 4 store 6; calling again with the same hierarchy does nothing further.
            if (state.parentAbsoluteElevation != elevation) {
                state.parentAbsoluteElevation = elevation;
                drawable.updateZ();
            }
        }

    }

	/**
	 * Same check as readAndValidateSize, for a size the caller has already read.
	 */
	public static void validateSize(Parcel parcel, int size, int expected) {
		if (size != expected) {
			String actualHex = Integer.toHexString(size);
			StringBuilder errorMessage = new StringBuilder();
			errorMessage.append("Expected size ");
			errorMessage.append(expected);
			errorMessage.append(" got ");
			errorMessage.append(size);
			errorMessage.append(" (0x");
			errorMessage.append(actualHex);
			errorMessage.append(")");
			throw new SafeParcelReader.ParseException(errorMessage.toString(), parcel);
		}
	}

	/**
	 * Fixed-width fields must declare exactly their width: 4 bytes for int, float and boolean, 8
	 * for long. Any other size throws before the value is read.
	 */
	public static void readAndValidateSize(Parcel parcel, int parcelPosition, int expected) {
		int size = readSize(parcel, parcelPosition);
		if (size != expected) {
			String actualHex = Integer.toHexString(size);
			StringBuilder errorMessage = new StringBuilder();
			errorMessage.append("Expected size ");
			errorMessage.append(expected);
			errorMessage.append(" got ");
			errorMessage.append(size);
			errorMessage.append(" (0x");
			errorMessage.append(actualHex);
			errorMessage.append(")");
			throw new SafeParcelReader.ParseException(errorMessage.toString(), parcel);
		}
	}

    /**
     * A null list is replaced by a new one and a null array adds nothing, so the result is never
     * null. Items are appended after existing entries.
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

	public static String readString(Parcel parcel, int parcelPosition) {
		int size = readSize(parcel, parcelPosition);
		int startPosition = parcel.dataPosition();
		if (size == 0) {
			return null;
		}
		String string = parcel.readString();
		parcel.setDataPosition(startPosition + size);
		return string;
	}

	public static byte[] readByteArray(Parcel parcel, int parcelPosition) {
		int size = readSize(parcel, parcelPosition);
		int startPosition = parcel.dataPosition();
		if (size == 0) {
			return null;
		}
		byte[] data = parcel.createByteArray();
		parcel.setDataPosition(startPosition + size);
		return data;
	}

	public static Bundle readBundle(Parcel parcel, int parcelPosition) {
		int size = readSize(parcel, parcelPosition);
		int startPosition = parcel.dataPosition();
		if (size == 0) {
			return null;
		}
		Bundle bundle = parcel.readBundle();
		parcel.setDataPosition(startPosition + size);
		return bundle;
	}

	/**
	 * An empty array yields an empty list, not null.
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

	public static Object[] readTypedArray(Parcel parcel, int parcelPosition, Parcelable.Creator creator) {
		int size = readSize(parcel, parcelPosition);
		int startPosition = parcel.dataPosition();
		if (size == 0) {
			return null;
		}
		Object[] objects = parcel.createTypedArray(creator);
		parcel.setDataPosition(startPosition + size);
		return objects;
	}

	public static ArrayList readTypedArrayList(Parcel parcel, int parcelPosition, Parcelable.Creator creator) {
		int size = readSize(parcel, parcelPosition);
		int startPosition = parcel.dataPosition();
		if (size == 0) {
			return null;
		}
		ArrayList objects = parcel.createTypedArrayList(creator);
		parcel.setDataPosition(startPosition + size);
		return objects;
	}

	/**
	 * Builds nested objects and arrays recursively. Every number is read as a double, so 3 becomes
	 * 3.0. A JSON null or any other token throws IllegalStateException.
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

	public static BigDecimal readBigDecimal(Parcel parcel, int parcelPosition) {
		int size = readSize(parcel, parcelPosition);
		int startPosition = parcel.dataPosition();
		if (size == 0) {
			return null;
		}
		// The field holds the unscaled value as big-endian two's-complement bytes followed by an
		// int scale. Example: bytes 0x04 0xD2 (1234) with scale 2 give 12.34.
		byte[] unscaledValue = parcel.createByteArray();
		int scale = parcel.readInt();
		parcel.setDataPosition(startPosition + size);
		return new BigDecimal(new BigInteger(unscaledValue), scale);
	}

	/**
	 * Map entries with non-String keys are skipped. Values of unlisted types are written as JSON
	 * null rather than failing.
	 */
	public static void writeValue(JsonWriter writer, Object value) throws IOException {
		if (value == null) {
			writer.nullValue();
		} else if (value instanceof Number) {
			writer.value((Number) value);
		} else if (value instanceof Boolean) {
			writer.value((Boolean) value);
		} else if (value instanceof String) {
			writer.value((String) value);
		} else if (value instanceof zzezc) {
			writeJsonObject(writer, ((zzezc) value).zzd);
		} else if (value instanceof Map) {
			writer.beginObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				Object key = entry.getKey();
				if (key instanceof String) {
					writeValue(writer.name((String) key), entry.getValue());
				}
			}
			writer.endObject();
		} else if (value instanceof List) {
			writer.beginArray();
			for (Object item : (List) value) {
				writeValue(writer, item);
			}
			writer.endArray();
		} else {
			writer.nullValue();
		}
	}

	// The upper 16 bits hold the field size, unless they are all set; then the size follows as a separate int.
	public static int readSize(Parcel parcel, int header) {
        // Example: header 0x00080003 gives a size of 8 and reads nothing more. Header 0xFFFF0003
        // reads the size from the next int, so the position moves forward by 4 before the field
        // data.
        return (header & -65536) != -65536 ? header >> 16 & '\uffff' : parcel.readInt();
    }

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
	 * Reads the object's header int and checks its low 16 bits against the fixed object marker.
	 * Returns the absolute position where the object ends; callers read fields up to it and then
	 * pass it to enforceEnd.
	 */
	public static int readObjectHeader(Parcel parcel) {
		int header = parcel.readInt();
		int objSize = readSize(parcel, header);
		int objStart = parcel.dataPosition();
		// The char cast keeps only the low 16 bits, so the size half of the header does not affect
		// this check.
		if (((char) header) != 20293) {
			String hexHeader = Integer.toHexString(header);
			StringBuilder sb = new StringBuilder();
			sb.append("Expected object header. Got 0x");
			sb.append(hexHeader);
			throw new SafeParcelReader.ParseException(sb.toString(), parcel);
		}
		int objEnd = objStart + objSize;
		// objEnd is below objStart only when the addition overflowed int. An end past dataSize
		// would let field reads run beyond the parcel.
		if (objEnd >= objStart) {
			if (objEnd <= parcel.dataSize()) {
				return objEnd;
			}
		}
		StringBuilder sb2 = new StringBuilder();
		sb2.append("Size read is invalid start=");
		sb2.append(objStart);
		sb2.append(" end=");
		sb2.append(objEnd);
		throw new SafeParcelReader.ParseException(sb2.toString(), parcel);
	}

	/**
	 * Every byte up to the end must be consumed exactly, so stopping short fails as well as
	 * reading past it.
	 */
	public static void enforceEnd(Parcel parcel, int endPosition) {
		if (parcel.dataPosition() != endPosition) {
			StringBuilder sb = new StringBuilder();
			sb.append("Overread allowed size end=");
			sb.append(endPosition);
			throw new SafeParcelReader.ParseException(sb.toString(), parcel);
		}
	}

	/**
	 * Walks every name except the last and returns the object that should hold it. Example: names
	 * {"a", "b", "c"} return data.a.b, or null if a link is missing or is not an object. With one
	 * name or none, jsonObject itself is returned.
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

	/**
	 * Any value other than a string, number, boolean, object or array fails, including
	 * JSONObject.NULL. The JSONException is rethrown as IOException, possibly with the writer
	 * part-way through.
	 */
	public static void writeJsonObject(JsonWriter writer, JSONObject json) throws IOException {
		try {
			writer.beginObject();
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
	 * Returns null for a null body, or when writing fails; the failure is logged, not thrown.
	 */
	public static String toJsonString(zzezc body) {
		if (body == null) {
			return null;
		}
		StringWriter writer = new StringWriter();
		try {
			JsonWriter jsonWriter = new JsonWriter(writer);
			writeValue(jsonWriter, body);
			jsonWriter.close();
			return writer.toString();
		} catch (IOException e) {
			zzbzo.zzh("Error when writing JSON.", e);
			return null;
		}
	}

	/**
	 * A missing key, or a value that is not an object, is replaced by a new empty object stored
	 * under key.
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

	/**
	 * Null input gives null. Values of unsupported types, including JSONObject.NULL, are logged
	 * and left out rather than failing the whole conversion.
	 */
	public static Bundle toBundle(JSONObject data) {
		if (data == null) {
			return null;
		}
		Iterator<String> i = data.keys();
        Bundle b = new Bundle();
        String key;
        while(i.hasNext()) {
        	key = i.next();
        	Object value = data.opt(key);
            if (value != null) {
                if (value instanceof Boolean) {
                	b.putBoolean(key, ((Boolean) value).booleanValue());
                    continue;
                }

                if (value instanceof Double) {
                	b.putDouble(key, ((Double)value).doubleValue());
                    continue;
                }

                if (value instanceof Integer) {
                	b.putInt(key, ((Integer)value).intValue());
                    continue;
                }

                if (value instanceof Long) {
                	b.putLong(key, ((Long)value).longValue());
                    continue;
                }

                if (value instanceof String) {
                	b.putString(key, (String)value);
                    continue;
                }

                if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray)value;
                    // Empty arrays are dropped without a log, since no element can decide the
                    // array type.
                    if (array.length() == 0) {
                        continue;
                    }

                    int length = array.length();
                    Object firstElement = null;

                    // The first non-null element decides the array type
                    for(int index = 0; firstElement == null && index < length; ++index) {
                        if (!array.isNull(index)) {
                            firstElement = array.opt(index);
                        } else {
                            firstElement = null;
                        }
                    }

                    // Arrays whose elements are all null are logged and dropped.
                    if (firstElement == null) {
                        zzbzo.zzj("Expected JSONArray with at least 1 non-null element for key:" + key);
                    } else {
                        int j;
                        if (firstElement instanceof JSONObject) {
                            // Null entries stay null. Entries that are not objects also become
                            // null, because optJSONObject gives null for them and toBundle(null)
                            // returns null.
                            Bundle[] bundles = new Bundle[length];

                            for(j = 0; j < length; ++j) {
                                bundles[j] = array.isNull(j) ? null : toBundle(array.optJSONObject(j));
                            }

                        	b.putParcelableArray(key, bundles);
                            continue;
                        }

                        if (firstElement instanceof Number) {
                            // optDouble turns entries it cannot read as numbers into NaN, e.g. [1,
                            // null, "x"] gives {1.0, NaN, NaN}.
                            double[] doubles = new double[array.length()];

                            for(j = 0; j < length; ++j) {
                                doubles[j] = array.optDouble(j);
                            }

                        	b.putDoubleArray(key, doubles);
                            continue;
                        }

                        if (firstElement instanceof CharSequence) {
                            String[] strings = new String[length];

                            // Null entries stay null; other non-string entries are stored in their
                            // string form.
                            for(j = 0; j < length; ++j) {
                                strings[j] = array.isNull(j) ? null : array.optString(j);
                            }

                        	b.putStringArray(key, strings);
                            continue;
                        }

                        if (firstElement instanceof Boolean) {
                            boolean[] booleans = new boolean[length];

                            for(j = 0; j < length; ++j) {
                                // Null entries become false.
                                booleans[j] = array.optBoolean(j);
                            }

                        	b.putBooleanArray(key, booleans);
                            continue;
                        }

                        String typeName = firstElement.getClass().getCanonicalName();
                        zzbzo.zzj("JSONArray with unsupported type " + typeName + " for key:" + key);
                    }
                } else if (value instanceof JSONObject) {
                	b.putBundle(key, toBundle((JSONObject)value));
                } else {
                    zzbzo.zzj("Unsupported type for key:" + key);
                }
            }
        }

        return b;
	}

	/**
	 * Two nulls are equal; a null and a non-null never are.
	 */
	public static boolean objectsEqual(Object a, Object b) {
		return a == b || a != null && a.equals(b);
	}
}
