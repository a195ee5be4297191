package app.ui;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.ads.internal.overlay.zzc;
import com.google.android.gms.ads.internal.zzj;
import com.google.android.gms.appset.zza;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.common.internal.BinderWrapper;
import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.zat;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.common.internal.zax;
import com.google.android.gms.common.internal.zzaj;
import com.google.android.gms.common.stats.WakeLockEvent;
import com.google.android.gms.internal.ads.zzbzu;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zai;
import com.google.android.gms.signin.internal.zak;
import com.google.android.material.internal.ParcelableSparseBooleanArray;
import com.google.android.material.internal.ParcelableSparseIntArray;

import fm.last.api.Session;
import fm.last.api.SessionInfo;
import fm.last.api.WSError;

import app.ads.banner.BaseSettingOption;
import util.AnalyticsTracker;

import java.util.ArrayList;

/**
 * Shared Parcelable.Creator; the type chosen at construction selects which class is read from a parcel.
 */
public final class ParcelCreators implements Parcelable.Creator {
    public final int type;

    public ParcelCreators(int type) {
        this.type = type;
    }

    public static void writeGetServiceRequest(GetServiceRequest getServiceRequest, Parcel parcel, int flags) {
        int start = AnalyticsTracker.beginObjectHeader(parcel, 20293);
        int field1 = getServiceRequest.c;
        AnalyticsTracker.writeHeader(parcel, 1, 4);
        parcel.writeInt(field1);
        int field2 = getServiceRequest.d;
        AnalyticsTracker.writeHeader(parcel, 2, 4);
        parcel.writeInt(field2);
        int field3 = getServiceRequest.e;
        AnalyticsTracker.writeHeader(parcel, 3, 4);
        parcel.writeInt(field3);
        AnalyticsTracker.writeString(parcel, 4, getServiceRequest.f);
        AnalyticsTracker.writeIBinder(parcel, 5, getServiceRequest.g);
        AnalyticsTracker.writeTypedArray(parcel, 6, getServiceRequest.h, flags);
        AnalyticsTracker.writeBundle(parcel, 7, getServiceRequest.i_2);
        AnalyticsTracker.writeParcelable(parcel, 8, getServiceRequest.j, flags);
        AnalyticsTracker.writeTypedArray(parcel, 10, getServiceRequest.k, flags);
        AnalyticsTracker.writeTypedArray(parcel, 11, getServiceRequest.l, flags);
        boolean field12 = getServiceRequest.m;
        AnalyticsTracker.writeHeader(parcel, 12, 4);
        parcel.writeInt(field12 ? 1 : 0);
        int field13 = getServiceRequest.n;
        AnalyticsTracker.writeHeader(parcel, 13, 4);
        parcel.writeInt(field13);
        boolean field14 = getServiceRequest.o;
        AnalyticsTracker.writeHeader(parcel, 14, 4);
        parcel.writeInt(field14 ? 1 : 0);
        AnalyticsTracker.writeString(parcel, 15, getServiceRequest.p);
        AnalyticsTracker.finishObjectHeader(parcel, start);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int index = 0;
        switch (this.type) {
            case 0:
                int adConfigEnd = BaseSettingOption.validateObjectHeader(parcel);
                boolean adConfigFlag2 = false;
                boolean adConfigFlag3 = false;
                String adConfigString4 = null;
                boolean adConfigFlag5 = false;
                float adConfigFloat6 = 0.0f;
                int adConfigInt7 = 0;
                boolean adConfigFlag8 = false;
                boolean adConfigFlag9 = false;
                boolean adConfigFlag10 = false;
                while (parcel.dataPosition() < adConfigEnd) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0002':
                            adConfigFlag2 = BaseSettingOption.readBoolean(parcel, header);
                            break;
                        case '\u0003':
                            adConfigFlag3 = BaseSettingOption.readBoolean(parcel, header);
                            break;
                        case '\u0004':
                            adConfigString4 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\u0005':
                            adConfigFlag5 = BaseSettingOption.readBoolean(parcel, header);
                            break;
                        case '\u0006':
                            adConfigFloat6 = BaseSettingOption.readFloat(parcel, header);
                            break;
                        case '\u0007':
                            adConfigInt7 = BaseSettingOption.readInt(parcel, header);
                            break;
                        case '\b':
                            adConfigFlag8 = BaseSettingOption.readBoolean(parcel, header);
                            break;
                        case '\t':
                            adConfigFlag9 = BaseSettingOption.readBoolean(parcel, header);
                            break;
                        case '\n':
                            adConfigFlag10 = BaseSettingOption.readBoolean(parcel, header);
                            break;
                        default:
                            BaseSettingOption.skipUnknownField(parcel, header);
                            break;
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, adConfigEnd);
                return new zzj(adConfigFlag2, adConfigFlag3, adConfigString4, adConfigFlag5, adConfigFloat6, adConfigInt7, adConfigFlag8, adConfigFlag9, adConfigFlag10);
            case 1:
                int wakeLockEnd = BaseSettingOption.validateObjectHeader(parcel);
                int wakeLockInt1 = 0;
                long wakeLockLong2 = 0;
                int wakeLockInt5 = 0;
                long wakeLockLong8 = 0;
                String wakeLockString4 = null;
                int wakeLockInt11 = 0;
                ArrayList<String> wakeLockList6 = null;
                String wakeLockString10 = null;
                long wakeLockLong16 = 0;
                String wakeLockString12 = null;
                String wakeLockString13 = null;
                String wakeLockString17 = null;
                int wakeLockInt14 = 0;
                float wakeLockFloat15 = 0.0f;
                boolean wakeLockFlag18 = false;
                while (parcel.dataPosition() < wakeLockEnd) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            wakeLockInt1 = BaseSettingOption.readInt(parcel, header);
                            break;
                        case '\u0002':
                            wakeLockLong2 = BaseSettingOption.readLong(parcel, header);
                            break;
                        case '\u0004':
                            wakeLockString4 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\u0005':
                            wakeLockInt5 = BaseSettingOption.readInt(parcel, header);
                            break;
                        case '\u0006':
                            wakeLockList6 = BaseSettingOption.createStringList(parcel, header);
                            break;
                        case '\b':
                            wakeLockLong8 = BaseSettingOption.readLong(parcel, header);
                            break;
                        case '\n':
                            wakeLockString10 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\u000b':
                            wakeLockInt11 = BaseSettingOption.readInt(parcel, header);
                            break;
                        case '\f':
                            wakeLockString12 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\r':
                            wakeLockString13 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\u000e':
                            wakeLockInt14 = BaseSettingOption.readInt(parcel, header);
                            break;
                        case '\u000f':
                            wakeLockFloat15 = BaseSettingOption.readFloat(parcel, header);
                            break;
                        case '\u0010':
                            wakeLockLong16 = BaseSettingOption.readLong(parcel, header);
                            break;
                        case '\u0011':
                            wakeLockString17 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\u0012':
                            wakeLockFlag18 = BaseSettingOption.readBoolean(parcel, header);
                            break;
                        default:
                            BaseSettingOption.skipUnknownField(parcel, header);
                            break;
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, wakeLockEnd);
                return new WakeLockEvent(wakeLockInt1, wakeLockLong2, wakeLockInt11, wakeLockString4, wakeLockInt5, wakeLockList6, wakeLockString12, wakeLockLong8, wakeLockInt14, wakeLockString10, wakeLockString13, wakeLockFloat15, wakeLockLong16, wakeLockString17, wakeLockFlag18);
            case 2:
                int launchEnd = BaseSettingOption.validateObjectHeader(parcel);
                String launchString2 = null;
                String launchString3 = null;
                String launchString4 = null;
                String launchString5 = null;
                String launchString6 = null;
                String launchString7 = null;
                String launchString8 = null;
                Intent launchIntent = null;
                IBinder launchBinder = null;
                boolean launchFlag = false;
                while (parcel.dataPosition() < launchEnd) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0002':
                            launchString2 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\u0003':
                            launchString3 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\u0004':
                            launchString4 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\u0005':
                            launchString5 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\u0006':
                            launchString6 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\u0007':
                            launchString7 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\b':
                            launchString8 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\t':
                            launchIntent = (Intent) BaseSettingOption.createParcelable(parcel, header, Intent.CREATOR);
                            break;
                        case '\n':
                            launchBinder = BaseSettingOption.readIBinder(parcel, header);
                            break;
                        case '\u000b':
                            launchFlag = BaseSettingOption.readBoolean(parcel, header);
                            break;
                        default:
                            BaseSettingOption.skipUnknownField(parcel, header);
                            break;
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, launchEnd);
                return new zzc(launchString2, launchString3, launchString4, launchString5, launchString6, launchString7, launchString8, launchIntent, launchBinder, launchFlag);
            case 3:
                int overlayEnd = BaseSettingOption.validateObjectHeader(parcel);
                zzc overlayLaunchInfo = null;
                IBinder overlayBinder3 = null;
                IBinder overlayBinder4 = null;
                IBinder overlayBinder5 = null;
                IBinder overlayBinder6 = null;
                String overlayString7 = null;
                String overlayString9 = null;
                IBinder overlayBinder10 = null;
                String overlayString13 = null;
                zzbzu overlayParcel14 = null;
                String overlayString16 = null;
                zzj overlayAdConfig = null;
                IBinder overlayBinder18 = null;
                String overlayString19 = null;
                IBinder overlayBinder20 = null;
                IBinder overlayBinder21 = null;
                IBinder overlayBinder22 = null;
                IBinder overlayBinder23 = null;
                String overlayString24 = null;
                String overlayString25 = null;
                IBinder overlayBinder26 = null;
                IBinder overlayBinder27 = null;
                boolean overlayFlag8 = false;
                int overlayInt11 = 0;
                int overlayInt12 = 0;
                while (parcel.dataPosition() < overlayEnd) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0002':
                            overlayLaunchInfo = (zzc) BaseSettingOption.createParcelable(parcel, header, zzc.CREATOR);
                            break;
                        case '\u0003':
                            overlayBinder3 = BaseSettingOption.readIBinder(parcel, header);
                            break;
                        case '\u0004':
                            overlayBinder4 = BaseSettingOption.readIBinder(parcel, header);
                            break;
                        case '\u0005':
                            overlayBinder5 = BaseSettingOption.readIBinder(parcel, header);
                            break;
                        case '\u0006':
                            overlayBinder6 = BaseSettingOption.readIBinder(parcel, header);
                            break;
                        case '\u0007':
                            overlayString7 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\b':
                            overlayFlag8 = BaseSettingOption.readBoolean(parcel, header);
                            break;
                        case '\t':
                            overlayString9 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\n':
                            overlayBinder10 = BaseSettingOption.readIBinder(parcel, header);
                            break;
                        case '\u000b':
                            overlayInt11 = BaseSettingOption.readInt(parcel, header);
                            break;
                        case '\f':
                            overlayInt12 = BaseSettingOption.readInt(parcel, header);
                            break;
                        case '\r':
                            overlayString13 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\u000e':
                            overlayParcel14 = (zzbzu) BaseSettingOption.createParcelable(parcel, header, zzbzu.CREATOR);
                            break;
                        case '\u0010':
                            overlayString16 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\u0011':
                            overlayAdConfig = (zzj) BaseSettingOption.createParcelable(parcel, header, zzj.CREATOR);
                            break;
                        case '\u0012':
                            overlayBinder18 = BaseSettingOption.readIBinder(parcel, header);
                            break;
                        case '\u0013':
                            overlayString19 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\u0014':
                            overlayBinder20 = BaseSettingOption.readIBinder(parcel, header);
                            break;
                        case '\u0015':
                            overlayBinder21 = BaseSettingOption.readIBinder(parcel, header);
                            break;
                        case '\u0016':
                            overlayBinder22 = BaseSettingOption.readIBinder(parcel, header);
                            break;
                        case '\u0017':
                            overlayBinder23 = BaseSettingOption.readIBinder(parcel, header);
                            break;
                        case '\u0018':
                            overlayString24 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\u0019':
                            overlayString25 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\u001a':
                            overlayBinder26 = BaseSettingOption.readIBinder(parcel, header);
                            break;
                        case '\u001b':
                            overlayBinder27 = BaseSettingOption.readIBinder(parcel, header);
                            break;
                        default:
                            BaseSettingOption.skipUnknownField(parcel, header);
                            break;
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, overlayEnd);
                return new AdOverlayInfoParcel(overlayLaunchInfo, overlayBinder3, overlayBinder4, overlayBinder5, overlayBinder6, overlayString7, overlayFlag8, overlayString9, overlayBinder10, overlayInt11, overlayInt12, overlayString13, overlayParcel14, overlayString16, overlayAdConfig, overlayBinder18, overlayString19, overlayBinder20, overlayBinder21, overlayBinder22, overlayBinder23, overlayString24, overlayString25, overlayBinder26, overlayBinder27);
            case 4:
                int scopeEnd = BaseSettingOption.validateObjectHeader(parcel);
                String scopeString = null;
                int scopeInt = 0;
                while (parcel.dataPosition() < scopeEnd) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        scopeInt = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId != 2) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        scopeString = BaseSettingOption.createString(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, scopeEnd);
                return new Scope(scopeInt, scopeString);
            case 5:
                int statusEnd = BaseSettingOption.validateObjectHeader(parcel);
                int statusInt1 = 0;
                String statusString = null;
                PendingIntent statusPendingIntent = null;
                ConnectionResult statusResult = null;
                int statusInt1000 = 0;
                while (parcel.dataPosition() < statusEnd) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        statusInt1 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        statusString = BaseSettingOption.createString(parcel, header);
                    } else if (fieldId == 3) {
                        statusPendingIntent = (PendingIntent) BaseSettingOption.createParcelable(parcel, header, PendingIntent.CREATOR);
                    } else if (fieldId == 4) {
                        statusResult = (ConnectionResult) BaseSettingOption.createParcelable(parcel, header, ConnectionResult.CREATOR);
                    } else if (fieldId != 1000) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        statusInt1000 = BaseSettingOption.readInt(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, statusEnd);
                return new Status(statusInt1000, statusInt1, statusString, statusPendingIntent, statusResult);
            case 6:
                int imageEnd = BaseSettingOption.validateObjectHeader(parcel);
                int imageInt1 = 0;
                Uri imageUri = null;
                int imageInt3 = 0;
                int imageInt4 = 0;
                while (parcel.dataPosition() < imageEnd) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        imageInt1 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        imageUri = (Uri) BaseSettingOption.createParcelable(parcel, header, Uri.CREATOR);
                    } else if (fieldId == 3) {
                        imageInt3 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId != 4) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        imageInt4 = BaseSettingOption.readInt(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, imageEnd);
                return new WebImage(imageInt1, imageUri, imageInt3, imageInt4);
            case 7:
                int identityEnd = BaseSettingOption.validateObjectHeader(parcel);
                int identityInt = 0;
                String identityString = null;
                while (parcel.dataPosition() < identityEnd) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        identityInt = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId != 2) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        identityString = BaseSettingOption.createString(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, identityEnd);
                return new ClientIdentity(identityInt, identityString);
            case 8:
                int telemetryEnd = BaseSettingOption.validateObjectHeader(parcel);
                int telemetryInt = 0;
                ArrayList<MethodInvocation> telemetryInvocations = null;
                while (parcel.dataPosition() < telemetryEnd) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        telemetryInt = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId != 2) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        telemetryInvocations = BaseSettingOption.createTypedList(parcel, header, MethodInvocation.CREATOR);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, telemetryEnd);
                return new TelemetryData(telemetryInt, telemetryInvocations);
            case 9:
                int invocationEnd = BaseSettingOption.validateObjectHeader(parcel);
                int invocationInt9 = -1;
                int invocationInt1 = 0;
                int invocationInt2 = 0;
                int invocationInt3 = 0;
                int invocationInt8 = 0;
                long invocationLong4 = 0;
                long invocationLong5 = 0;
                String invocationString6 = null;
                String invocationString7 = null;
                while (parcel.dataPosition() < invocationEnd) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            invocationInt1 = BaseSettingOption.readInt(parcel, header);
                            break;
                        case '\u0002':
                            invocationInt2 = BaseSettingOption.readInt(parcel, header);
                            break;
                        case '\u0003':
                            invocationInt3 = BaseSettingOption.readInt(parcel, header);
                            break;
                        case '\u0004':
                            invocationLong4 = BaseSettingOption.readLong(parcel, header);
                            break;
                        case '\u0005':
                            invocationLong5 = BaseSettingOption.readLong(parcel, header);
                            break;
                        case '\u0006':
                            invocationString6 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\u0007':
                            invocationString7 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\b':
                            invocationInt8 = BaseSettingOption.readInt(parcel, header);
                            break;
                        case '\t':
                            invocationInt9 = BaseSettingOption.readInt(parcel, header);
                            break;
                        default:
                            BaseSettingOption.skipUnknownField(parcel, header);
                            break;
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, invocationEnd);
                return new MethodInvocation(invocationInt1, invocationInt2, invocationInt3, invocationLong4, invocationLong5, invocationString6, invocationString7, invocationInt8, invocationInt9);
            case 10:
                int accountInfoEnd = BaseSettingOption.validateObjectHeader(parcel);
                int accountInfoInt1 = 0;
                Account accountInfoAccount = null;
                GoogleSignInAccount accountInfoSignIn = null;
                int accountInfoInt3 = 0;
                while (parcel.dataPosition() < accountInfoEnd) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        accountInfoInt1 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        accountInfoAccount = (Account) BaseSettingOption.createParcelable(parcel, header, Account.CREATOR);
                    } else if (fieldId == 3) {
                        accountInfoInt3 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId != 4) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        accountInfoSignIn = (GoogleSignInAccount) BaseSettingOption.createParcelable(parcel, header, GoogleSignInAccount.CREATOR);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, accountInfoEnd);
                return new zat(accountInfoInt1, accountInfoAccount, accountInfoInt3, accountInfoSignIn);
            case 11:
                int binderResultEnd = BaseSettingOption.validateObjectHeader(parcel);
                int binderResultInt = 0;
                IBinder binderResultBinder = null;
                ConnectionResult binderResultConnection = null;
                boolean binderResultFlag4 = false;
                boolean binderResultFlag5 = false;
                while (parcel.dataPosition() < binderResultEnd) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        binderResultInt = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        binderResultBinder = BaseSettingOption.readIBinder(parcel, header);
                    } else if (fieldId == 3) {
                        binderResultConnection = (ConnectionResult) BaseSettingOption.createParcelable(parcel, header, ConnectionResult.CREATOR);
                    } else if (fieldId == 4) {
                        binderResultFlag4 = BaseSettingOption.readBoolean(parcel, header);
                    } else if (fieldId != 5) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        binderResultFlag5 = BaseSettingOption.readBoolean(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, binderResultEnd);
                return new zav(binderResultInt, binderResultBinder, binderResultConnection, binderResultFlag4, binderResultFlag5);
            case 12:
                int scopesEnd = BaseSettingOption.validateObjectHeader(parcel);
                int scopesInt1 = 0;
                Scope[] scopesArray = null;
                int scopesInt2 = 0;
                int scopesInt3 = 0;
                while (parcel.dataPosition() < scopesEnd) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        scopesInt1 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        scopesInt2 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId == 3) {
                        scopesInt3 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId != 4) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        scopesArray = (Scope[]) BaseSettingOption.createTypedArray(parcel, header, Scope.CREATOR);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, scopesEnd);
                return new zax(scopesInt1, scopesInt2, scopesInt3, scopesArray);
            case 13:
                int rootEnd = BaseSettingOption.validateObjectHeader(parcel);
                int rootInt1 = 0;
                int rootInt4 = 0;
                int rootInt5 = 0;
                boolean rootFlag2 = false;
                boolean rootFlag3 = false;
                while (parcel.dataPosition() < rootEnd) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        rootInt1 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        rootFlag2 = BaseSettingOption.readBoolean(parcel, header);
                    } else if (fieldId == 3) {
                        rootFlag3 = BaseSettingOption.readBoolean(parcel, header);
                    } else if (fieldId == 4) {
                        rootInt4 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId != 5) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        rootInt5 = BaseSettingOption.readInt(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, rootEnd);
                return new RootTelemetryConfiguration(rootInt1, rootInt4, rootInt5, rootFlag2, rootFlag3);
            case 14:
                int intHolderEnd = BaseSettingOption.validateObjectHeader(parcel);
                int intHolderValue = 0;
                while (parcel.dataPosition() < intHolderEnd) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        intHolderValue = BaseSettingOption.readInt(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, intHolderEnd);
                return new zzaj(intHolderValue);
            case 15:
                BinderWrapper binderWrapper = new BinderWrapper();
                binderWrapper.c = parcel.readStrongBinder();
                return binderWrapper;
            case 16:
                int connectionInfoEnd = BaseSettingOption.validateObjectHeader(parcel);
                Bundle connectionInfoBundle = null;
                Feature[] connectionInfoFeatures = null;
                ConnectionTelemetryConfiguration connectionInfoConfig = null;
                int connectionInfoInt = 0;
                while (parcel.dataPosition() < connectionInfoEnd) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        connectionInfoBundle = BaseSettingOption.createBundle(parcel, header);
                    } else if (fieldId == 2) {
                        connectionInfoFeatures = (Feature[]) BaseSettingOption.createTypedArray(parcel, header, Feature.CREATOR);
                    } else if (fieldId == 3) {
                        connectionInfoInt = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId != 4) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        connectionInfoConfig = (ConnectionTelemetryConfiguration) BaseSettingOption.createParcelable(parcel, header, ConnectionTelemetryConfiguration.CREATOR);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, connectionInfoEnd);
                com.google.android.gms.common.internal.zzj connectionInfo = new com.google.android.gms.common.internal.zzj();
                connectionInfo.c = connectionInfoBundle;
                connectionInfo.d = connectionInfoFeatures;
                connectionInfo.e = connectionInfoInt;
                connectionInfo.f = connectionInfoConfig;
                return connectionInfo;
            case 17:
                int connConfigEnd = BaseSettingOption.validateObjectHeader(parcel);
                RootTelemetryConfiguration connConfigRoot = null;
                int[] connConfigArray4 = null;
                int[] connConfigArray6 = null;
                boolean connConfigFlag2 = false;
                boolean connConfigFlag3 = false;
                int connConfigInt5 = 0;
                while (parcel.dataPosition() < connConfigEnd) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        connConfigRoot = (RootTelemetryConfiguration) BaseSettingOption.createParcelable(parcel, header, RootTelemetryConfiguration.CREATOR);
                    } else if (fieldId == 2) {
                        connConfigFlag2 = BaseSettingOption.readBoolean(parcel, header);
                    } else if (fieldId == 3) {
                        connConfigFlag3 = BaseSettingOption.readBoolean(parcel, header);
                    } else if (fieldId == 4) {
                        connConfigArray4 = BaseSettingOption.createIntArray(parcel, header);
                    } else if (fieldId == 5) {
                        connConfigInt5 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId != 6) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        connConfigArray6 = BaseSettingOption.createIntArray(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, connConfigEnd);
                return new ConnectionTelemetryConfiguration(connConfigRoot, connConfigFlag2, connConfigFlag3, connConfigArray4, connConfigInt5, connConfigArray6);
            case 18:
                int requestEnd = BaseSettingOption.validateObjectHeader(parcel);
                boolean requestFlag12 = false;
                boolean requestFlag14 = false;
                int requestInt1 = 0;
                int requestInt2 = 0;
                int requestInt3 = 0;
                int requestInt13 = 0;
                String requestString4 = null;
                IBinder requestBinder = null;
                Account requestAccount = null;
                Feature[] requestFeatures10 = GetServiceRequest.r;
                Feature[] requestFeatures11 = requestFeatures10;
                String requestString15 = null;
                Scope[] requestScopes = GetServiceRequest.q;
                Bundle requestBundle = new Bundle();
                while (parcel.dataPosition() < requestEnd) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case '\u0001':
                            requestInt1 = BaseSettingOption.readInt(parcel, header);
                            break;
                        case '\u0002':
                            requestInt2 = BaseSettingOption.readInt(parcel, header);
                            break;
                        case '\u0003':
                            requestInt3 = BaseSettingOption.readInt(parcel, header);
                            break;
                        case '\u0004':
                            requestString4 = BaseSettingOption.createString(parcel, header);
                            break;
                        case '\u0005':
                            requestBinder = BaseSettingOption.readIBinder(parcel, header);
                            break;
                        case '\u0006':
                            requestScopes = (Scope[]) BaseSettingOption.createTypedArray(parcel, header, Scope.CREATOR);
                            break;
                        case '\u0007':
                            requestBundle = BaseSettingOption.createBundle(parcel, header);
                            break;
                        case '\b':
                            requestAccount = (Account) BaseSettingOption.createParcelable(parcel, header, Account.CREATOR);
                            break;
                        case '\n':
                            requestFeatures10 = (Feature[]) BaseSettingOption.createTypedArray(parcel, header, Feature.CREATOR);
                            break;
                        case '\u000b':
                            requestFeatures11 = (Feature[]) BaseSettingOption.createTypedArray(parcel, header, Feature.CREATOR);
                            break;
                        case '\f':
                            requestFlag12 = BaseSettingOption.readBoolean(parcel, header);
                            break;
                        case '\r':
                            requestInt13 = BaseSettingOption.readInt(parcel, header);
                            break;
                        case '\u000e':
                            requestFlag14 = BaseSettingOption.readBoolean(parcel, header);
                            break;
                        case '\u000f':
                            requestString15 = BaseSettingOption.createString(parcel, header);
                            break;
                        default:
                            BaseSettingOption.skipUnknownField(parcel, header);
                            break;
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, requestEnd);
                return new GetServiceRequest(requestInt1, requestInt2, requestInt3, requestString4, requestBinder, requestScopes, requestBundle, requestAccount, requestFeatures10, requestFeatures11, requestFlag12, requestInt13, requestFlag14, requestString15);
            case 19:
                int booleanCount = parcel.readInt();
                ParcelableSparseBooleanArray parcelableSparseBooleanArray = new ParcelableSparseBooleanArray(booleanCount);
                int[] booleanKeys = new int[booleanCount];
                boolean[] booleanValues = new boolean[booleanCount];
                parcel.readIntArray(booleanKeys);
                parcel.readBooleanArray(booleanValues);
                while (index < booleanCount) {
                    parcelableSparseBooleanArray.put(booleanKeys[index], booleanValues[index]);
                    index++;
                }
                return parcelableSparseBooleanArray;
            case 20:
                int intCount = parcel.readInt();
                ParcelableSparseIntArray parcelableSparseIntArray = new ParcelableSparseIntArray(intCount);
                int[] intKeys = new int[intCount];
                int[] intValues = new int[intCount];
                parcel.readIntArray(intKeys);
                parcel.readIntArray(intValues);
                while (index < intCount) {
                    parcelableSparseIntArray.put(intKeys[index], intValues[index]);
                    index++;
                }
                return parcelableSparseIntArray;
            case 21:
                int signInResultEnd = BaseSettingOption.validateObjectHeader(parcel);
                int signInResultInt1 = 0;
                int signInResultInt2 = 0;
                Intent signInResultIntent = null;
                while (parcel.dataPosition() < signInResultEnd) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        signInResultInt1 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        signInResultInt2 = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId != 3) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        signInResultIntent = (Intent) BaseSettingOption.createParcelable(parcel, header, Intent.CREATOR);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, signInResultEnd);
                return new zaa(signInResultInt1, signInResultInt2, signInResultIntent);
            case 22:
                int stringListEnd = BaseSettingOption.validateObjectHeader(parcel);
                ArrayList stringListValues = null;
                String stringListString = null;
                while (parcel.dataPosition() < stringListEnd) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        stringListValues = BaseSettingOption.createStringList(parcel, header);
                    } else if (fieldId != 2) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        stringListString = BaseSettingOption.createString(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, stringListEnd);
                return new zag(stringListString, stringListValues);
            case 23:
                int signInRequestEnd = BaseSettingOption.validateObjectHeader(parcel);
                int signInRequestInt = 0;
                zat signInRequestAccount = null;
                while (parcel.dataPosition() < signInRequestEnd) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        signInRequestInt = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId != 2) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        signInRequestAccount = (zat) BaseSettingOption.createParcelable(parcel, header, zat.CREATOR);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, signInRequestEnd);
                return new zai(signInRequestInt, signInRequestAccount);
            case 24:
                int signInResponseEnd = BaseSettingOption.validateObjectHeader(parcel);
                int signInResponseInt = 0;
                ConnectionResult signInResponseResult = null;
                zav signInResponseBinderResult = null;
                while (parcel.dataPosition() < signInResponseEnd) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        signInResponseInt = BaseSettingOption.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        signInResponseResult = (ConnectionResult) BaseSettingOption.createParcelable(parcel, header, ConnectionResult.CREATOR);
                    } else if (fieldId != 3) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        signInResponseBinderResult = (zav) BaseSettingOption.createParcelable(parcel, header, zav.CREATOR);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, signInResponseEnd);
                return new zak(signInResponseInt, signInResponseResult, signInResponseBinderResult);
            case 25:
                Session session = new Session();
                session.c = parcel.readString();
                session.d = parcel.readString();
                session.e = 1 == parcel.readInt() ? "1" : "0";
                return session;
            case 26:
                SessionInfo sessionInfo = new SessionInfo();
                boolean[] sessionFlags = new boolean[3];
                parcel.readBooleanArray(sessionFlags);
                sessionInfo.c = sessionFlags[0];
                sessionInfo.d = sessionFlags[1];
                sessionInfo.e = sessionFlags[2];
                sessionInfo.f = parcel.readInt();
                sessionInfo.g = parcel.readInt();
                return sessionInfo;
            case 27:
                WSError error = new WSError();
                error.c = parcel.readString();
                error.d = parcel.readString();
                error.e = parcel.readInt();
                return error;
            case 28:
                int appSetInfoEnd = BaseSettingOption.validateObjectHeader(parcel);
                String appSetInfoString1 = null;
                String appSetInfoString2 = null;
                while (parcel.dataPosition() < appSetInfoEnd) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        appSetInfoString1 = BaseSettingOption.createString(parcel, header);
                    } else if (fieldId != 2) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        appSetInfoString2 = BaseSettingOption.createString(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, appSetInfoEnd);
                return new zza(appSetInfoString1, appSetInfoString2);
            default:
                int appSetResultEnd = BaseSettingOption.validateObjectHeader(parcel);
                int appSetResultInt = 0;
                String appSetResultString = null;
                while (parcel.dataPosition() < appSetResultEnd) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId == 1) {
                        appSetResultString = BaseSettingOption.createString(parcel, header);
                    } else if (fieldId != 2) {
                        BaseSettingOption.skipUnknownField(parcel, header);
                    } else {
                        appSetResultInt = BaseSettingOption.readInt(parcel, header);
                    }
                }
                BaseSettingOption.ensureAtEnd(parcel, appSetResultEnd);
                return new com.google.android.gms.appset.zzc(appSetResultString, appSetResultInt);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.type) {
            case 0:
                return new zzj[size];
            case 1:
                return new WakeLockEvent[size];
            case 2:
                return new zzc[size];
            case 3:
                return new AdOverlayInfoParcel[size];
            case 4:
                return new Scope[size];
            case 5:
                return new Status[size];
            case 6:
                return new WebImage[size];
            case 7:
                return new ClientIdentity[size];
            case 8:
                return new TelemetryData[size];
            case 9:
                return new MethodInvocation[size];
            case 10:
                return new zat[size];
            case 11:
                return new zav[size];
            case 12:
                return new zax[size];
            case 13:
                return new RootTelemetryConfiguration[size];
            case 14:
                return new zzaj[size];
            case 15:
                return new BinderWrapper[size];
            case 16:
                return new com.google.android.gms.common.internal.zzj[size];
            case 17:
                return new ConnectionTelemetryConfiguration[size];
            case 18:
                return new GetServiceRequest[size];
            case 19:
                return new ParcelableSparseBooleanArray[size];
            case 20:
                return new ParcelableSparseIntArray[size];
            case 21:
                return new zaa[size];
            case 22:
                return new zag[size];
            case 23:
                return new zai[size];
            case 24:
                return new zak[size];
            case 25:
                return new Session[size];
            case 26:
                return new SessionInfo[size];
            case 27:
                return new WSError[size];
            case 28:
                return new zza[size];
            default:
                return new com.google.android.gms.appset.zzc[size];
        }
    }
}
