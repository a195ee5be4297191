/*
 * Gates verbose ad logging: shouldLog needs zzm(2) and a boolean flag, and logLong also needs
 * non-null text longer than 4000 characters before it loops over the pieces from zza.zzd.
 */
package app.core;

import com.google.android.gms.internal.ads.zzbdc;
import com.google.android.gms.internal.ads.zzbzo;

public abstract class LogHelper extends zzbzo {
    public static void logLong(String info) {
        if (shouldLog() && info != null) {
            if (info.length() > 4000) {
                for (String fi : (Iterable<String>) zza.zzd(info)) {
                }
            }
        }
    }

    public static boolean shouldLog() {
        return zzm(2) && ((Boolean) zzbdc.zza.zze()).booleanValue();
    }
}
