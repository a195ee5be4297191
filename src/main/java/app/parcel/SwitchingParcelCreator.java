/*
 * Rebuilds parcelled objects of twenty-one classes through one Parcelable.Creator. The int given
 * to the constructor chooses which class both createFromParcel and newArray produce. Selector 0
 * reads a fixed sequence of values with no field headers. Selectors 1 to 19, and every other
 * value, walk a block of tagged fields: each field starts with a header int whose low 16 bits name
 * it, BaseSettingOption helpers read each value, and the collected values go to the target class's
 * constructor. A few branches also build a map from a list, index columns and window offsets, or
 * copy a nested byte range into its own Parcel.
 */
package app.parcel;

import android.accounts.Account;
import android.app.PendingIntent;
import android.database.CursorWindow;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.PublisherAdViewOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.server.FavaDiagnosticsEntity;
import com.google.android.gms.common.server.converter.StringToIntConverter;
import com.google.android.gms.common.server.converter.zaa;
import com.google.android.gms.common.server.converter.zac;
import com.google.android.gms.common.server.response.FastJsonResponse$Field;
import com.google.android.gms.common.server.response.SafeParcelResponse;
import com.google.android.gms.common.server.response.zal;
import com.google.android.gms.common.server.response.zam;
import com.google.android.gms.common.server.response.zan;
import com.google.android.gms.common.zzo;
import com.google.android.gms.common.zzq;
import com.google.android.gms.common.zzs;
import com.google.android.material.badge.BadgeState$State;

import app.ads.banner.BaseSettingOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * A raw Parcelable.Creator whose results are typed as Object, so callers cast the returned object
 * and array to the class the selector picked. For each selector value, createFromParcel and
 * newArray must name the same class, or an array from newArray could not hold the objects
 * createFromParcel returns.
 */
public final class SwitchingParcelCreator implements Parcelable.Creator {
    /**
     * The selector is final and is the only state, so one instance always yields one class. Values
     * 0 through 19 pick a specific class, and any other value, including a negative one, reaches
     * the SafeParcelResponse default branches in both methods.
     */
    public final int type;

    /**
     * Stores the selector unchecked; no value can be rejected here because the default branches
     * accept everything outside 0 to 19.
     */
    public SwitchingParcelCreator(int i) {
        this.type = i;
    }

    /**
     * Consumes one object's data starting at the parcel's current position, and the selector alone
     * decides which layout is expected. For example, type 5 expects a headered block and returns a
     * Feature, while type 0 expects a headerless run of values and returns a BadgeState$State.
     */
    @Override
    public final Object createFromParcel(android.os.Parcel parcel) {
        switch (type) {
            case 0: {
                // The badge state is read by position only, since there are no field ids. The
                // sequence of readInt, readString and readSerializable calls below must match the
                // order the writer used, one call per value. Swapping two lines would put values
                // into the wrong fields or make a cast fail.
                BadgeState$State state = new BadgeState$State(0);
                state.k = 255;
                state.l = -2;
                state.m = -2;
                state.s = Boolean.TRUE;
                state.c = parcel.readInt();
                // Each Integer here comes from readSerializable, so a null written by the sender
                // comes back as null rather than 0, and the cast needs the stored object to be an
                // Integer.
                state.d = (Integer) parcel.readSerializable();
                state.e = (Integer) parcel.readSerializable();
                state.f = (Integer) parcel.readSerializable();
                state.g = (Integer) parcel.readSerializable();
                state.h = (Integer) parcel.readSerializable();
                state.i = (Integer) parcel.readSerializable();
                state.j = (Integer) parcel.readSerializable();
                state.k = parcel.readInt();
                state.l = parcel.readInt();
                state.m = parcel.readInt();
                // readString returns null when the writer stored a null string, so o can be null
                // after this line.
                state.o = parcel.readString();
                state.p = parcel.readInt();
                state.r = (Integer) parcel.readSerializable();
                state.t = (Integer) parcel.readSerializable();
                state.u = (Integer) parcel.readSerializable();
                state.v = (Integer) parcel.readSerializable();
                state.w = (Integer) parcel.readSerializable();
                state.x = (Integer) parcel.readSerializable();
                state.y = (Integer) parcel.readSerializable();
                // s is read as a Boolean object through serialization, so whatever the sender
                // stored, including null, is what s ends up holding.
                state.s = (Boolean) parcel.readSerializable();
                // The Locale is the last value in the sequence and is deserialized through Java
                // serialization like the Integer values above.
                state.n = (Locale) parcel.readSerializable();
                return state;
            }
            case 1: {
                // readObjectHeader is called once, before any field, and its result is used as the
                // absolute parcel position where this object's fields stop. The loop below reads
                // headers only while the position is below that value.
                int end = BaseSettingOption.readObjectHeader(parcel);
                String stringField2 = null;
                String stringField3 = null;
                String stringField4 = null;
                String stringField5 = null;
                Uri uri = null;
                String stringField7 = null;
                String stringField9 = null;
                ArrayList scopes = null;
                String stringField11 = null;
                String stringField12 = null;
                // Fields missing from the block keep these starting values: null for every
                // reference, 0 for the long and the int, and the constructor receives them
                // unchanged.
                long longField8 = 0;
                int intField1 = 0;
                // Fields may arrive in any order and any subset may be present. Each pass reads
                // one header int, and the matching helper consumes that field's value so the next
                // pass lands on the next header.
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // The char cast keeps only the low 16 bits of the header as an unsigned field
                    // id, so a header of 0x00080002 selects case 2 whatever the upper bits hold.
                    // The literals '\b', '\t', '\n' and '\f' are ids 8, 9, 10 and 12.
                    switch ((char) header) {
                        case 1:
                            // Every helper receives the whole header, not just the id, in this and
                            // all later branches.
                            intField1 = BaseSettingOption.readInt(parcel, header);
                            break;
                        case 2:
                            stringField2 = BaseSettingOption.createString(parcel, header);
                            break;
                        case 3:
                            stringField3 = BaseSettingOption.createString(parcel, header);
                            break;
                        case 4:
                            stringField4 = BaseSettingOption.createString(parcel, header);
                            break;
                        case 5:
                            stringField5 = BaseSettingOption.createString(parcel, header);
                            break;
                        case 6:
                            // The Uri is rebuilt through Uri.CREATOR. The Account, PendingIntent,
                            // ParcelFileDescriptor and other nested parcelables below are read the
                            // same way, each through its own class's CREATOR.
                            uri = (Uri) BaseSettingOption.createParcelable(parcel, header, Uri.CREATOR);
                            break;
                        case 7:
                            stringField7 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\b':
                            longField8 = BaseSettingOption.readLong(parcel, header);
                            break;
                        case '\t':
                            stringField9 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\n':
                            // The scope list stays null if id 10 never appears, and the
                            // constructor then receives null instead of an empty list.
                            scopes = BaseSettingOption.createTypedList(parcel, header, Scope.CREATOR);
                            break;
                        case 11:
                            stringField11 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\f':
                            stringField12 = BaseSettingOption.createString(parcel, header);
                            break;
                        default:
                            // An id with no case here is handed to skipUnknownField, so that
                            // field's value is not misread as the next header. A block may
                            // therefore carry ids this reader has no use for.
                            BaseSettingOption.skipUnknownField(parcel, header);
                            break;
                    }
                }
                // ensureAtEnd receives the same end position that bounded the loop, once every
                // header up to it has been handled.
                BaseSettingOption.ensureAtEnd(parcel, end);
                // Constructor arguments follow field ids 1 to 12 in order, with the Uri from id 6,
                // the long from id 8 and the scope list from id 10 in their id slots.
                return new GoogleSignInAccount(intField1, stringField2, stringField3, stringField4, stringField5, uri, stringField7, longField8, stringField9, scopes, stringField11, stringField12);
            }
            case 2: {
                // Same headered layout as case 1, but the ids carry different values: 2 is a scope
                // list, 3 an Account, 4 to 6 booleans, 7, 8 and 10 strings, and 9 a list of
                // extension parcelables.
                int end = BaseSettingOption.readObjectHeader(parcel);
                int intField1 = 0;
                ArrayList extensions = null;
                Account account = null;
                String stringField7 = null;
                String stringField8 = null;
                String stringField10 = null;
                // The three booleans default to false when their ids are absent.
                boolean booleanField4 = false;
                boolean booleanField5 = false;
                boolean booleanField6 = false;
                ArrayList scopes = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            intField1 = BaseSettingOption.readInt(parcel, header);
                            break;
                        case 2:
                            scopes = BaseSettingOption.createTypedList(parcel, header, Scope.CREATOR);
                            break;
                        case 3:
                            account = (Account) BaseSettingOption.createParcelable(parcel, header, Account.CREATOR);
                            break;
                        case 4:
                            booleanField4 = BaseSettingOption.readBoolean(parcel, header);
                            break;
                        case 5:
                            booleanField5 = BaseSettingOption.readBoolean(parcel, header);
                            break;
                        case 6:
                            booleanField6 = BaseSettingOption.readBoolean(parcel, header);
                            break;
                        case 7:
                            stringField7 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\b':
                            stringField8 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\t':
                            extensions = BaseSettingOption.createTypedList(parcel, header, GoogleSignInOptionsExtensionParcelable.CREATOR);
                            break;
                        case '\n':
                            stringField10 = BaseSettingOption.createString(parcel, header);
                            break;
                        default:
                            BaseSettingOption.skipUnknownField(parcel, header);
                            break;
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, end);
                // The extension list becomes a map keyed by each extension's d value. The map is
                // created even when id 9 is absent, so the constructor always receives a non-null
                // map, empty in that case.
                HashMap extensionMap = new HashMap<>();
                if (extensions != null) {
                    int size = extensions.size();
                    int index = 0;
                    // Entries are put in list order, so when two extensions share a d value the
                    // later one replaces the earlier. For example, extensions with d values 1, 2,
                    // 1 give a two-entry map whose key 1 holds the third extension.
                    while (index < size) {
                        GoogleSignInOptionsExtensionParcelable extension = (GoogleSignInOptionsExtensionParcelable) extensions.get(index);
                        index++;
                        extensionMap.put(extension.d, extension);
                    }
                }
                // The extension map takes the place of the id-9 list between the id-8 and id-10
                // strings; the other arguments follow id order.
                return new GoogleSignInOptions(intField1, scopes, account, booleanField4, booleanField5, booleanField6, stringField7, stringField8, extensionMap, stringField10);
            }
            case 3: {
                // Three fields: ints at ids 1 and 2 and a Bundle at id 3. The constructor takes
                // the two ints first, then the bundle, which stays null if id 3 is absent.
                int end = BaseSettingOption.readObjectHeader(parcel);
                int intField1 = 0;
                Bundle bundle = null;
                int intField2 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    // The if-chain works like the switch in earlier cases. Listed ids are matched
                    // first, the `!= 3` test catches every unknown id, and so the final else only
                    // runs for id 3; later cases use the same shape.
                    if (fieldId == 1) {
                        intField1 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        intField2 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId != 3) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        bundle = BaseSettingOption.createBundle(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, end);
                return new GoogleSignInOptionsExtensionParcelable(intField1, intField2, bundle);
            }
            case 4: {
                // ConnectionResult receives its arguments in id order: the ints from ids 1 and 2,
                // the PendingIntent from id 3 and the string from id 4.
                int end = BaseSettingOption.readObjectHeader(parcel);
                int intField1 = 0;
                String stringField4 = null;
                PendingIntent pendingIntent = null;
                int intField2 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        intField1 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        intField2 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId == 3) {
                        pendingIntent = (PendingIntent) BaseSettingOption.createParcelable(parcel, header, PendingIntent.CREATOR);
                    } else if (fieldId != 4) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        stringField4 = BaseSettingOption.createString(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, end);
                return new ConnectionResult(intField1, intField2, pendingIntent, stringField4);
            }
            case 5: {
                // A string at id 1, an int at id 2 and a long at id 3, passed to Feature in id
                // order.
                int end = BaseSettingOption.readObjectHeader(parcel);
                int intField2 = 0;
                String stringField1 = null;
                // -1 is what the long holds when id 3 never appears. For example, a block holding
                // only ids 1 and 2 yields a Feature with the sent string and int and a long of -1.
                long longField3 = -1;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        stringField1 = BaseSettingOption.createString(parcel, header);
                    } else if (fieldId == 2) {
                        intField2 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId != 3) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        longField3 = BaseSettingOption.readLong(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, end);
                return new Feature(stringField1, intField2, longField3);
            }
            case 6: {
                // A string at id 1, booleans at ids 2, 3 and 5, and an IBinder at id 4, passed to
                // zzo in id order.
                int end = BaseSettingOption.readObjectHeader(parcel);
                String stringField1 = null;
                IBinder binder = null;
                boolean booleanField2 = false;
                boolean booleanField3 = false;
                boolean booleanField5 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        stringField1 = BaseSettingOption.createString(parcel, header);
                    } else if (fieldId == 2) {
                        booleanField2 = BaseSettingOption.readBoolean(parcel, header);
                    } else if (fieldId == 3) {
                        booleanField3 = BaseSettingOption.readBoolean(parcel, header);
                    } else if (fieldId == 4) {
                        binder = BaseSettingOption.readIBinder(parcel, header);
                    } else if (fieldId != 5) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        booleanField5 = BaseSettingOption.readBoolean(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, end);
                return new zzo(stringField1, booleanField2, booleanField3, binder, booleanField5);
            }
            case 7: {
                // zzq receives its arguments in a different order from the ids: the id-3 int, the
                // id-4 int, the id-2 string, then the id-1 boolean. Any change on either side has
                // to keep this mapping.
                int end = BaseSettingOption.readObjectHeader(parcel);
                boolean booleanField1 = false;
                String stringField2 = null;
                int intField3 = 0;
                int intField4 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        booleanField1 = BaseSettingOption.readBoolean(parcel, header);
                    } else if (fieldId == 2) {
                        stringField2 = BaseSettingOption.createString(parcel, header);
                    } else if (fieldId == 3) {
                        intField3 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId != 4) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        intField4 = BaseSettingOption.readInt(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, end);
                return new zzq(intField3, intField4, stringField2, booleanField1);
            }
            case 8: {
                // A string, an IBinder and two booleans at ids 1 to 4, passed to zzs in id order.
                int end = BaseSettingOption.readObjectHeader(parcel);
                String stringField1 = null;
                IBinder binder = null;
                boolean booleanField3 = false;
                boolean booleanField4 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        stringField1 = BaseSettingOption.createString(parcel, header);
                    } else if (fieldId == 2) {
                        binder = BaseSettingOption.readIBinder(parcel, header);
                    } else if (fieldId == 3) {
                        booleanField3 = BaseSettingOption.readBoolean(parcel, header);
                    } else if (fieldId != 4) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        booleanField4 = BaseSettingOption.readBoolean(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, end);
                return new zzs(stringField1, binder, booleanField3, booleanField4);
            }
            case 9: {
                // An int at id 1, a ParcelFileDescriptor at id 2 and an int at id 3, passed to
                // BitmapTeleporter in id order; the descriptor stays null if id 2 is absent.
                int end = BaseSettingOption.readObjectHeader(parcel);
                int intField1 = 0;
                ParcelFileDescriptor parcelFileDescriptor = null;
                int intField3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        intField1 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        parcelFileDescriptor = (ParcelFileDescriptor) BaseSettingOption.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                    } else if (fieldId != 3) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        intField3 = BaseSettingOption.readInt(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, end);
                return new BitmapTeleporter(intField1, parcelFileDescriptor, intField3);
            }
            case 10: {
                // Field ids are 1 to 4 plus 1000. The id-1000 int is matched by the `!= 1000` test
                // and goes first to the DataHolder constructor, ahead of the string array, the
                // window array, the id-3 int and the bundle.
                int end = BaseSettingOption.readObjectHeader(parcel);
                String[] columns = null;
                CursorWindow[] windows = null;
                Bundle bundle = null;
                int intField3 = 0;
                int intField1000 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        columns = BaseSettingOption.createStringArray(parcel, header);
                    } else if (fieldId == 2) {
                        // The window array is built element by element through
                        // CursorWindow.CREATOR.
                        windows = (CursorWindow[]) BaseSettingOption.createTypedArray(parcel, header, CursorWindow.CREATOR);
                    } else if (fieldId == 3) {
                        intField3 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId == 4) {
                        bundle = BaseSettingOption.createBundle(parcel, header);
                    } else if (fieldId != 1000) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        intField1000 = BaseSettingOption.readInt(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, end);
                DataHolder dataHolder = new DataHolder(intField1000, columns, windows, intField3, bundle);
                // Map each column name to its index.
                dataHolder.e = new Bundle();
                // Each string in d is stored in e under its position. If a name appears twice, the
                // later putInt replaces the earlier, so a lookup returns the last index. For
                // example, d of {"a","b","a"} leaves a at 2 and b at 1.
                int columnIndex = 0;
                while (true) {
                    String[] holderColumns = dataHolder.d;
                    if (columnIndex >= holderColumns.length) {
                        break;
                    }
                    dataHolder.e.putInt(holderColumns[columnIndex], columnIndex);
                    columnIndex++;
                }
                // Record the starting row offset of each window.
                CursorWindow[] holderWindows = dataHolder.f;
                // i gets exactly one entry per window in f, so an empty window array gives an
                // empty offset array and the loop below does nothing.
                dataHolder.i = new int[holderWindows.length];
                int rowOffset = 0;
                for (int windowIndex = 0; windowIndex < holderWindows.length; windowIndex++) {
                    dataHolder.i[windowIndex] = rowOffset;
                    // The compound assignment cancels out: rowOffset + start + (rows - rowOffset)
                    // equals start + rows. After the first entry, which is always 0, each entry
                    // holds the previous window's start position plus its row count. For example,
                    // windows starting at 0 with 10 rows and at 10 with 5 rows give offsets 0 and
                    // 10.
                    rowOffset += holderWindows[windowIndex].getStartPosition() + (holderWindows[windowIndex].getNumRows() - rowOffset);
                }
                // Returned only after both derived tables, the name-to-index bundle in e and the
                // offsets in i, have been filled.
                return dataHolder;
            }
            case 11: {
                // A boolean at id 1 and an IBinder at id 2, passed to AdManagerAdViewOptions in id
                // order.
                int end = BaseSettingOption.readObjectHeader(parcel);
                IBinder binder = null;
                boolean booleanField1 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        booleanField1 = BaseSettingOption.readBoolean(parcel, header);
                    } else if (fieldId != 2) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        binder = BaseSettingOption.readIBinder(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, end);
                return new AdManagerAdViewOptions(booleanField1, binder);
            }
            case 12: {
                // A boolean at id 1 and IBinders at ids 2 and 3. Each binder variable is named by
                // its id so the two are not swapped when passed on in id order.
                int end = BaseSettingOption.readObjectHeader(parcel);
                IBinder binderField3 = null;
                boolean booleanField1 = false;
                IBinder binderField2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        booleanField1 = BaseSettingOption.readBoolean(parcel, header);
                    } else if (fieldId == 2) {
                        binderField2 = BaseSettingOption.readIBinder(parcel, header);
                    } else if (fieldId != 3) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        binderField3 = BaseSettingOption.readIBinder(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, end);
                return new PublisherAdViewOptions(booleanField1, binderField2, binderField3);
            }
            case 13: {
                // FavaDiagnosticsEntity receives the id-1 int, then the id-3 int, then the id-2
                // string, so its argument order differs from id order.
                int end = BaseSettingOption.readObjectHeader(parcel);
                int intField1 = 0;
                String stringField2 = null;
                int intField3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        intField1 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        stringField2 = BaseSettingOption.createString(parcel, header);
                    } else if (fieldId != 3) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        intField3 = BaseSettingOption.readInt(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, end);
                return new FavaDiagnosticsEntity(intField1, intField3, stringField2);
            }
            case 14: {
                // An int at id 1 and a StringToIntConverter at id 2 read through
                // StringToIntConverter.CREATOR. zaa receives the int first and the converter
                // second.
                int end = BaseSettingOption.readObjectHeader(parcel);
                int intField1 = 0;
                StringToIntConverter stringToIntConverter = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        intField1 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId != 2) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        stringToIntConverter = (StringToIntConverter) BaseSettingOption.createParcelable(parcel, header, StringToIntConverter.CREATOR);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, end);
                return new zaa(intField1, stringToIntConverter);
            }
            case 15: {
                // StringToIntConverter is built from the list of zac entries at id 2, passed
                // before the id-1 int; the list stays null if id 2 is absent.
                int end = BaseSettingOption.readObjectHeader(parcel);
                int intField1 = 0;
                ArrayList entries = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        intField1 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId != 2) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        entries = BaseSettingOption.createTypedList(parcel, header, zac.CREATOR);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, end);
                return new StringToIntConverter(entries, intField1);
            }
            case 16: {
                // zac receives the id-1 int, the id-3 int and then the id-2 string, so the
                // constructor order differs from id order.
                int end = BaseSettingOption.readObjectHeader(parcel);
                int intField1 = 0;
                String stringField2 = null;
                int intField3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        intField1 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        stringField2 = BaseSettingOption.createString(parcel, header);
                    } else if (fieldId != 3) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        intField3 = BaseSettingOption.readInt(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, end);
                return new zac(intField1, intField3, stringField2);
            }
            case 17: {
                // zam receives an int, a string and a FastJsonResponse$Field in id order, the
                // field read through its own CREATOR.
                int end = BaseSettingOption.readObjectHeader(parcel);
                int intField1 = 0;
                String stringField2 = null;
                FastJsonResponse$Field field = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        intField1 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        stringField2 = BaseSettingOption.createString(parcel, header);
                    } else if (fieldId != 3) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        field = (FastJsonResponse$Field) BaseSettingOption.createParcelable(parcel, header, FastJsonResponse$Field.CREATOR);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, end);
                return new zam(intField1, stringField2, field);
            }
            case 18: {
                // zan receives the id-1 int, then the id-3 string, and last the list of zal
                // entries from id 2, each element read through zal.CREATOR.
                int end = BaseSettingOption.readObjectHeader(parcel);
                int intField1 = 0;
                ArrayList entries = null;
                String stringField3 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        intField1 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        entries = BaseSettingOption.createTypedList(parcel, header, zal.CREATOR);
                    } else if (fieldId != 3) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        stringField3 = BaseSettingOption.createString(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, end);
                return new zan(intField1, stringField3, entries);
            }
            case 19: {
                // zal receives an int, a string and a list of zam entries in id order. zan, zal
                // and zam are read here as nested lists of one another.
                int end = BaseSettingOption.readObjectHeader(parcel);
                int intField1 = 0;
                String stringField2 = null;
                ArrayList entries = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        intField1 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        stringField2 = BaseSettingOption.createString(parcel, header);
                    } else if (fieldId != 3) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        entries = BaseSettingOption.createTypedList(parcel, header, zam.CREATOR);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, end);
                return new zal(intField1, stringField2, entries);
            }
            // Any selector outside 0 to 19 lands here and builds a SafeParcelResponse from an int
            // at id 1, a nested byte range at id 2 and a zan at id 3 read through zan.CREATOR.
            default: {
                int end = BaseSettingOption.readObjectHeader(parcel);
                Parcel nestedParcel = null;
                int intField1 = 0;
                zan fieldMappings = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        intField1 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        // Copy the nested parcel bytes into a separate Parcel.
                        int size = BaseSettingOption.readSize(parcel, header);
                        // dataPosition is taken after readSize, so it marks the first byte of the
                        // nested data, and size is that data's length in bytes.
                        int dataPosition = parcel.dataPosition();
                        // A zero size leaves nestedParcel null and the position where it is, since
                        // there are no bytes to step over.
                        if (size == 0) {
                            nestedParcel = null;
                        } else {
                            // Parcel.obtain supplies a Parcel from the platform pool, and
                            // appendFrom copies size bytes starting at dataPosition from the outer
                            // parcel into it.
                            nestedParcel = Parcel.obtain();
                            nestedParcel.appendFrom(parcel, dataPosition, size);
                            // The outer position is set past the copied bytes here so the next
                            // header read starts after them. For example, data at position 40 with
                            // size 24 makes the next header read at 64.
                            parcel.setDataPosition(dataPosition + size);
                        }
                    } else if (fieldId != 3) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        fieldMappings = (zan) BaseSettingOption.createParcelable(parcel, header, zan.CREATOR);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, end);
                // The constructor receives the separately obtained Parcel, or null when id 2 was
                // absent or empty, along with the int and the zan.
                return new SafeParcelResponse(intField1, nestedParcel, fieldMappings);
            }
        }
    }

    /**
     * Returns an array of length i typed to the class createFromParcel builds for the same
     * selector, with every slot null. i is used as given, so a negative i throws
     * NegativeArraySizeException.
     */
    @Override
    public final Object[] newArray(int i) {
        switch (type) {
            case 0:
                return new BadgeState$State[i];
            case 1:
                return new GoogleSignInAccount[i];
            case 2:
                return new GoogleSignInOptions[i];
            case 3:
                return new GoogleSignInOptionsExtensionParcelable[i];
            case 4:
                return new ConnectionResult[i];
            case 5:
                return new Feature[i];
            case 6:
                return new zzo[i];
            case 7:
                return new zzq[i];
            case 8:
                return new zzs[i];
            case 9:
                return new BitmapTeleporter[i];
            case 10:
                return new DataHolder[i];
            case 11:
                return new AdManagerAdViewOptions[i];
            case 12:
                return new PublisherAdViewOptions[i];
            case 13:
                return new FavaDiagnosticsEntity[i];
            case 14:
                return new zaa[i];
            case 15:
                return new StringToIntConverter[i];
            case 16:
                return new zac[i];
            case 17:
                return new zam[i];
            case 18:
                return new zan[i];
            case 19:
                return new zal[i];
            // Matches the default branch of createFromParcel, so any selector outside 0 to 19 gets
            // a SafeParcelResponse array.
            default:
                return new SafeParcelResponse[i];
        }
    }
}
