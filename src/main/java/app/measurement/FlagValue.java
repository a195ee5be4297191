/*
 * Exposes thirty shared FlagValue constants, FLAG_0 through FLAG_29, each built in the static
 * block with its own kind from 0 to 29. getValue turns the kind into one call to a static getter
 * on zzoj or zzqc and boxes the result, either as a Boolean or as an Integer. An instance holds no
 * state beyond its final kind, so the same constant can be read again and again, and each read
 * fetches the value anew. resolve ignores its arguments and returns null.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.zzoj;
import com.google.android.gms.internal.measurement.zzqc;

import java.util.List;

/**
 * Only getValue carries behaviour. The constants below are the shared instances, but the public
 * constructor also lets callers create more with any kind.
 */
public final class FlagValue implements Resolver, ColorUtils2 {
    /**
     * Each constant's numeric suffix equals its kind, so FLAG_n selects case n of getValue. FLAG_0
     * and FLAG_29 both reach the default branch.
     */
    public static final FlagValue FLAG_0;
    public static final FlagValue FLAG_1;
    public static final FlagValue FLAG_2;
    public static final FlagValue FLAG_3;
    public static final FlagValue FLAG_4;
    public static final FlagValue FLAG_5;
    public static final FlagValue FLAG_6;
    public static final FlagValue FLAG_7;
    public static final FlagValue FLAG_8;
    public static final FlagValue FLAG_9;
    public static final FlagValue FLAG_10;
    public static final FlagValue FLAG_11;
    public static final FlagValue FLAG_12;
    public static final FlagValue FLAG_13;
    public static final FlagValue FLAG_14;
    public static final FlagValue FLAG_15;
    public static final FlagValue FLAG_16;
    public static final FlagValue FLAG_17;
    public static final FlagValue FLAG_18;
    public static final FlagValue FLAG_19;
    public static final FlagValue FLAG_20;
    public static final FlagValue FLAG_21;
    public static final FlagValue FLAG_22;
    public static final FlagValue FLAG_23;
    public static final FlagValue FLAG_24;
    public static final FlagValue FLAG_25;
    public static final FlagValue FLAG_26;
    public static final FlagValue FLAG_27;
    public static final FlagValue FLAG_28;
    public static final FlagValue FLAG_29;

    static {
        // The constants are created in ascending order during class initialization, so every field
        // is assigned before code outside this class can read it. Each call passes the index that
        // matches the field name, for example new FlagValue(13) for FLAG_13.
        FlagValue flagvalue = new FlagValue(0);
        FLAG_0 = flagvalue;
        FlagValue flagvalue2 = new FlagValue(1);
        FLAG_1 = flagvalue2;
        FlagValue flagvalue3 = new FlagValue(2);
        FLAG_2 = flagvalue3;
        FlagValue flagvalue4 = new FlagValue(3);
        FLAG_3 = flagvalue4;
        FlagValue flagvalue5 = new FlagValue(4);
        FLAG_4 = flagvalue5;
        FlagValue flagvalue6 = new FlagValue(5);
        FLAG_5 = flagvalue6;
        FlagValue flagvalue7 = new FlagValue(6);
        FLAG_6 = flagvalue7;
        FlagValue flagvalue8 = new FlagValue(7);
        FLAG_7 = flagvalue8;
        FlagValue flagvalue9 = new FlagValue(8);
        FLAG_8 = flagvalue9;
        FlagValue flagvalue10 = new FlagValue(9);
        FLAG_9 = flagvalue10;
        FlagValue flagvalue11 = new FlagValue(10);
        FLAG_10 = flagvalue11;
        FlagValue flagvalue12 = new FlagValue(11);
        FLAG_11 = flagvalue12;
        FlagValue flagvalue13 = new FlagValue(12);
        FLAG_12 = flagvalue13;
        FlagValue flagvalue14 = new FlagValue(13);
        FLAG_13 = flagvalue14;
        FlagValue flagvalue15 = new FlagValue(14);
        FLAG_14 = flagvalue15;
        FlagValue flagvalue16 = new FlagValue(15);
        FLAG_15 = flagvalue16;
        FlagValue flagvalue17 = new FlagValue(16);
        FLAG_16 = flagvalue17;
        FlagValue flagvalue18 = new FlagValue(17);
        FLAG_17 = flagvalue18;
        FlagValue flagvalue19 = new FlagValue(18);
        FLAG_18 = flagvalue19;
        FlagValue flagvalue20 = new FlagValue(19);
        FLAG_19 = flagvalue20;
        FlagValue flagvalue21 = new FlagValue(20);
        FLAG_20 = flagvalue21;
        FlagValue flagvalue22 = new FlagValue(21);
        FLAG_21 = flagvalue22;
        FlagValue flagvalue23 = new FlagValue(22);
        FLAG_22 = flagvalue23;
        FlagValue flagvalue24 = new FlagValue(23);
        FLAG_23 = flagvalue24;
        FlagValue flagvalue25 = new FlagValue(24);
        FLAG_24 = flagvalue25;
        FlagValue flagvalue26 = new FlagValue(25);
        FLAG_25 = flagvalue26;
        FlagValue flagvalue27 = new FlagValue(26);
        FLAG_26 = flagvalue27;
        FlagValue flagvalue28 = new FlagValue(27);
        FLAG_27 = flagvalue28;
        FlagValue flagvalue29 = new FlagValue(28);
        FLAG_28 = flagvalue29;
        FlagValue flagvalue30 = new FlagValue(29);
        FLAG_29 = flagvalue30;
    }

    /**
     * Set at construction and never changed. Its only role is to pick the getter inside getValue.
     */
    public final int kind;

    /**
     * Nothing checks the range: any int is stored, and values outside 1 to 28 later take the
     * default branch.
     */
    public FlagValue(int kind) {
        this.kind = kind;
    }

    @Override
    public String resolve(String first, String second) {
        // Ignores both arguments and returns null for every kind.
        return null;
    }

    @Override
    public Object getValue() {
        // reading the registry makes sure its class is initialized before any flag is read
        List flags = FlagRegistry.flags;
        // Each case calls one static getter and boxes its result. Kinds 13, 16, 17, 22, 23, 25, 26
        // and 28 give an Integer and every other kind gives a Boolean, so callers must check the
        // runtime type before unboxing.
        switch (this.kind) {
            case 1: {
                return Boolean.valueOf(zzoj.zzJ());
            }
            case 2: {
                return Boolean.valueOf(zzoj.zzw());
            }
            case 3: {
                return Boolean.valueOf(zzoj.zzc());
            }
            case 4: {
                return Boolean.valueOf(zzoj.zzo());
            }
            case 5: {
                return Boolean.valueOf(zzoj.zzf());
            }
            case 6: {
                return Boolean.valueOf(zzoj.zzm());
            }
            case 7: {
                return Boolean.valueOf(zzoj.zzl());
            }
            case 8: {
                return Boolean.valueOf(zzoj.zzr());
            }
            case 9: {
                return Boolean.valueOf(zzoj.zzp());
            }
            case 10: {
                return Boolean.valueOf(zzoj.zzv());
            }
            case 11: {
                return Boolean.valueOf(zzoj.zzb());
            }
            case 12: {
                return Boolean.valueOf(zzoj.zzI());
            }
            case 13: {
                // The getter's result is narrowed with an int cast before boxing, so callers
                // always see an Integer for these numeric kinds.
                return Integer.valueOf((int) zzoj.zzH());
            }
            case 14: {
                return Boolean.valueOf(zzoj.zzE());
            }
            case 15: {
                return Boolean.valueOf(zzoj.zzn());
            }
            case 16: {
                return Integer.valueOf((int) zzoj.zzg());
            }
            case 17: {
                return Integer.valueOf((int) zzoj.zzj());
            }
            case 18: {
                return Boolean.valueOf(zzoj.zzq());
            }
            case 19: {
                // Kinds 19, 20, 21, 23 and 24 read from zzqc; every other kind reads from zzoj.
                return Boolean.valueOf(zzqc.zzg());
            }
            case 20: {
                return Boolean.valueOf(zzqc.zzf());
            }
            case 21: {
                return Boolean.valueOf(zzqc.zzd());
            }
            case 22: {
                return Integer.valueOf((int) zzoj.zzC());
            }
            case 23: {
                return Integer.valueOf((int) zzqc.zzc());
            }
            case 24: {
                return Boolean.valueOf(zzqc.zzb());
            }
            case 25: {
                return Integer.valueOf((int) zzoj.zzi());
            }
            case 26: {
                return Integer.valueOf((int) zzoj.zzk());
            }
            case 27: {
                return Boolean.valueOf(zzoj.zze());
            }
            case 28: {
                return Integer.valueOf((int) zzoj.zzd());
            }
            default:
                // Reached for kind 0, kind 29 and any value outside 1 to 28, and all of these
                // return the same Boolean from zzs.
                return Boolean.valueOf(zzoj.zzs());
        }
    }
}
