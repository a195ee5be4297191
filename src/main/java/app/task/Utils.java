package app.task;

import android.os.Parcel;
import android.os.RemoteException;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.binder.RemoteInterface;
import app.binder.RemoteInterfaceStub;

import app.ui2.DelayedViewAction;

import com.google.android.gms.internal.ads.zzbzo;
import com.google.android.gms.internal.ads.zzep;
import com.google.android.gms.internal.ads.zzgrk;
import com.google.android.gms.internal.measurement.zzbl;
import com.google.android.gms.internal.measurement.zzh;
import com.google.android.gms.internal.measurement.zzki;
import com.google.android.material.datepicker.j;

import java.util.Iterator;
import java.util.List;

/**
 * Static helpers for string building, small integer sums and one-off calls; the class is abstract
 * and has no instances.
 */
public abstract class Utils {
   
   
    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }
    
    /**
     * Multiplies before dividing so the integer division truncates only once; for example 7, 3, 2,
     * 1 gives 21 / 2 + 1 = 11. The product can overflow int before the division.
     */
    public static int scaleAndAdd(int a, int d1, int d2, int c) {
        return a * d1 / d2 + c;
    }
    
    /**
     * With no views it returns at once, so view 0 is only read when the array is non-empty. All
     * views share one focus listener.
     */
    public static void focusFirstAndWatch(EditText... views) {
        if (views.length == 0) {
            return;
        }
        final j listener = new j(views, 0);
        for (EditText v : views) {
            v.setOnFocusChangeListener(listener);
        }
        EditText first = views[0];
        first.requestFocus();
        // Posted after requestFocus so the follow-up action runs on a later pass of the view's
        // message queue.
        first.post(new DelayedViewAction(1, first));
    }
    
    // Accepts only the codes 1 to 4; any other value throws.
    public static int normalizeCode(int code) {
        return switch (code) {
            case 1 -> 1;
            case 2 -> 2;
            case 3 -> 3;
            case 4 -> 4;
            // Throwing null raises a NullPointerException, so callers see that rather than an
            // IllegalArgumentException.
            default -> throw null;
        };
    }
    
    /**
     * The first value passes through zzgrk.zzA before the other two are added unchanged.
     */
    public static int sum3(int n, int a, int b) {
        int base = zzgrk.zzA(n);
        return base + a + b;
    }
    
    public static int sum4(int n, int a, int b, int c) {
        int base = zzgrk.zzA(n);
        return base + a + b + c;
    }
    
    /**
     * Returns the exception rather than throwing it, so the caller writes "throw". The message and
     * cause go only to zzbzo.zzh; the RemoteException itself carries neither.
     */
    public static RemoteException remoteExceptionWithCause(String message, Throwable cause) {
        zzbzo.zzh(message, cause);
        return new RemoteException();
    }
    
    public static RemoteInterface readBinderInterface(Parcel parcel) {
        RemoteInterface binder = RemoteInterfaceStub.asInterface(parcel.readStrongBinder());
        // The parcel is recycled here, so the caller must not read it again after this call.
        parcel.recycle();
        return binder;
    }
    
    public static ClassCastException nextAsClassCast(Iterator iterator) {
        Object elem = iterator.next();
        // getClass is called only for its side effect: a null element throws NullPointerException
        // here.
        elem.getClass();
        return new ClassCastException();
    }
    
    /**
     * The args list is handed to zzh.zzh first and then read at index, which must be in range.
     */
    public static Object invokeAndGet(zzbl operator, int code, List args, int index) {
        zzh.zzh(operator.name(), code, args);
        return args.get(index);
    }
    
    public static String concatIntString(int number, String suffix) {
        // The suffix goes first and the number after it, so "x" with 5 gives "x5".
        return new StringBuilder(suffix).append(number).toString();
    }
    
    public static String concatIntStrings(int number, String a, String b) {
        return new StringBuilder(a).append(number).append(b).toString();
    }
    
    /**
     * The builder passed in is changed as well as turned into a string.
     */
    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder sb) {
        sb.append(recyclerView.exceptionLabel());
        return sb.toString();
    }
    
    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return new StringBuilder(prefix).append(fragment).append(suffix).toString();
    }
    
    public static String concatStrings(String a, String b) {
        return a + b;
    }
    
    public static String concat3Strings(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }
    
    public static String concat4Strings(String a, String b, String c, String d) {
        return new StringBuilder(a).append(b).append(c).append(d).toString();
    }
    
    public static String concat5Strings(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e).toString();
    }
    
    /**
     * Appends to the caller's builder, so the same builder keeps the added text afterwards.
     */
    public static String appendIntAndString(StringBuilder sb, int i, String s) {
        sb.append(i);
        sb.append(s);
        return sb.toString();
    }
    
    public static String appendLongAndString(StringBuilder sb, long lng, String message) {
        sb.append(lng);
        sb.append(message);
        return sb.toString();
    }
    
    public static String appendTwoStrings(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }
    
    public static StringBuilder newBuilder(String s) {
        return new StringBuilder().append(s);
    }
    
    public static StringBuilder newBuilderWith(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }
    
    public static StringBuilder newBuilderWithLong(String a, String b, long lng) {
        return new StringBuilder(a).append(lng).append(b);
    }
    
    public static void logCodeMessage(int code, String tag, String msg) {
        // Tag and code are joined to form the second argument, and msg goes first.
        zzep.zze(msg, new StringBuilder(tag).append(code).toString());
    }
    
    public static boolean isNotNull(Object o) {
        return o != null;
    }
    
    /**
     * Same as sum3 except that the base value comes from zzki.zzx.
     */
    public static int sum3Zzki(int n, int a, int b) {
        int base = zzki.zzx(n);
        return base + a + b;
    }
    
    public static int sum4Zzki(int n, int a, int b, int c) {
        int base = zzki.zzx(n);
        return base + a + b + c;
    }
    
    public static String concatToBuilder(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }
}
