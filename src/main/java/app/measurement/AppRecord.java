/*
 * Holds one app's measurement record: identifiers, version and install data, timestamps, counters
 * and consent flags, tied to a fixed appId. The constructor and every getter and setter first call
 * MeasurementApp.checkInitialized on the app's scheduler and then its checkOnThread, before any
 * field is read or written. Each setter compares the new value with the stored one and ORs the
 * result into hasChanges. So the flag records whether any setter changed a value since it was last
 * false. Strings are compared with QuickNavClickListener.equal, and incrementBundleIndex wraps the
 * bundle counter back to 0 and logs a warning.
 */
package app.measurement;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class AppRecord {
    public final MeasurementApp app;
    /**
     * Fixed at construction and never reassigned, since no setter exists for it.
     */
    public final String appId;
    public long appInstallTime;
    public String appName;
    public String appVersion;
    /**
     * incrementBundleIndex resets this to 0 once it would pass Integer.MAX_VALUE. setBundleIndex
     * passes value >= 0 to its first check and sets no upper bound, so a stored value can exceed
     * that range.
     */
    public long bundleIndex;
    public String campaignName;
    public long creationTimestamp;
    public String deviceModel;
    public String firebaseInstanceId;
    public long firstOpenTimestamp;
    public Boolean firstOpenNeeded;
    public String gmpAppId;
    /**
     * Dirty flag that this class only ever raises, either directly or by ORing in whether a
     * setter's value differed; no code here sets it back to false.
     */
    public boolean hasChanges;
    public String installerPackage;
    public long lastActiveTimestamp;
    public long lastBackgroundTimestamp;
    public long lastCampaignTimestamp;
    public long lastEventTimestamp;
    public long lastLogTimestamp;
    public long lastOpenTimestamp;
    public long lastSessionTimestamp;
    public long lastUserPropertyTimestamp;
    public boolean measurementEnabled;
    public long sessionStart;
    /**
     * Raw list that setEventNames fills with its own copy or null, never with the caller's list
     * object.
     */
    public ArrayList eventNames;
    public long uptimeMillis;
    public long versionCode;
    public boolean consentGranted;
    public boolean dataCollectionEnabled;
    public long timeZoneOffset;
    public String adId;
    public long eventCount;
    public String userAgent;

    /**
     * Stores app and appId, then runs the same scheduler initialization and thread checks as the
     * accessors.
     */
    public AppRecord(MeasurementApp app, String appId) {
        com.google.android.gms.common.internal.v_2.g(app);
        com.google.android.gms.common.internal.v_2.d(appId);
        this.app = app;
        this.appId = appId;
        MediaQueryUtils scheduler = app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
    }

    public final void setEventNames(List list) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        // Equal lists leave both the field and hasChanges untouched. Otherwise the field gets a
        // fresh ArrayList copy, so later edits to the caller's list do not reach this record, and
        // a null list is stored as null.
        if (QuickNavClickListener.equal(this.eventNames, list)) {
            return;
        }
        this.hasChanges = true;
        this.eventNames = list != null ? new ArrayList(list) : null;
    }

    public final void setLastUserPropertyTimestamp(long value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        // The non-short-circuit OR keeps hasChanges sticky. With hasChanges false, a stored 5 and
        // value 5, it stays false; value 6 makes it true, and a later call with 6 leaves it true.
        this.hasChanges = (this.lastUserPropertyTimestamp != value) | this.hasChanges;
        this.lastUserPropertyTimestamp = value;
    }

    public final void setLastEventTimestamp(long value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (this.lastEventTimestamp != value) | this.hasChanges;
        this.lastEventTimestamp = value;
    }

    /**
     * Getters return the field as stored once the scheduler checks pass; none of them touches
     * hasChanges.
     */
    public final boolean getMeasurementEnabled() {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        return this.measurementEnabled;
    }

    public final boolean getDataCollectionEnabled() {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        return this.dataCollectionEnabled;
    }

    public final long getAppInstallTime() {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        return this.appInstallTime;
    }

    public final long getSessionStart() {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        return this.sessionStart;
    }

    public final String getCampaignName() {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        return this.campaignName;
    }

    public final String getGmpAppId() {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        return this.gmpAppId;
    }

    /**
     * appId is final, yet the same scheduler checks run here as in every other getter.
     */
    public final String getAppId() {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        return this.appId;
    }

    public final String getFirebaseInstanceId() {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        return this.firebaseInstanceId;
    }

    public final String getInstallerPackage() {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        return this.installerPackage;
    }

    public final String getAppName() {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        return this.appName;
    }

    public final String getAppVersion() {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        return this.appVersion;
    }

    /**
     * Starting from any non-negative index, the result lies between 0 and Integer.MAX_VALUE.
     */
    public final void incrementBundleIndex() {
        MeasurementApp app = this.app;
        MediaQueryUtils scheduler = app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        // Example: at 2147483647 the next value, 2147483648, exceeds the limit, so a warning
        // naming the formatted appId is logged and the index becomes 0.
        long nextIndex = this.bundleIndex + 1;
        // Wraps around once the index no longer fits in an int.
        if (nextIndex > 2147483647L) {
            PlaylistFileFilter log = app.log;
            MeasurementApp.checkInitialized(log);
            log.warn.logWithArg(PlaylistFileFilter.formatAppId(this.appId), "Bundle index overflow. appId");
            nextIndex = 0;
        }
        // The flag is set without a comparison because the stored index always differs afterwards.
        // It either grew by one or wrapped to 0 from a value of at least Integer.MAX_VALUE.
        this.hasChanges = true;
        this.bundleIndex = nextIndex;
    }

    public final void setCampaignName(String value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        // TextUtils.isEmpty is true for both null and "", so both are stored as null. Replacing a
        // null campaign name with "" therefore does not mark a change.
        if (true == TextUtils.isEmpty(value)) {
            value = null;
        }
        this.hasChanges = (!QuickNavClickListener.equal(this.campaignName, value)) | this.hasChanges;
        this.campaignName = value;
    }

    public final void setFirebaseInstanceId(String value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        // Unlike campaign name and app version, no empty-string rule applies here, so switching
        // between null and "" counts as a change. The same holds for setAdId, setInstallerPackage,
        // setAppName, setGmpAppId and setDeviceModel.
        this.hasChanges = (!QuickNavClickListener.equal(this.firebaseInstanceId, value)) | this.hasChanges;
        this.firebaseInstanceId = value;
    }

    public final void setAdId(String value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (!QuickNavClickListener.equal(this.adId, value)) | this.hasChanges;
        this.adId = value;
    }

    public final void setInstallerPackage(String value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (!QuickNavClickListener.equal(this.installerPackage, value)) | this.hasChanges;
        this.installerPackage = value;
    }

    public final void setAppInstallTime(long value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (this.appInstallTime != value) | this.hasChanges;
        this.appInstallTime = value;
    }

    public final void setLastLogTimestamp(long value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (this.lastLogTimestamp != value) | this.hasChanges;
        this.lastLogTimestamp = value;
    }

    public final void setFirstOpenTimestamp(long value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (this.firstOpenTimestamp != value) | this.hasChanges;
        this.firstOpenTimestamp = value;
    }

    public final void setLastOpenTimestamp(long value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (this.lastOpenTimestamp != value) | this.hasChanges;
        this.lastOpenTimestamp = value;
    }

    public final void setCreationTimestamp(long value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (this.creationTimestamp != value) | this.hasChanges;
        this.creationTimestamp = value;
    }

    public final void setLastSessionTimestamp(long value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (this.lastSessionTimestamp != value) | this.hasChanges;
        this.lastSessionTimestamp = value;
    }

    public final void setLastActiveTimestamp(long value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (this.lastActiveTimestamp != value) | this.hasChanges;
        this.lastActiveTimestamp = value;
    }

    public final void setLastCampaignTimestamp(long value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (this.lastCampaignTimestamp != value) | this.hasChanges;
        this.lastCampaignTimestamp = value;
    }

    public final void setTimeZoneOffset(long value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (this.timeZoneOffset != value) | this.hasChanges;
        this.timeZoneOffset = value;
    }

    public final void setSessionStart(long value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (this.sessionStart != value) | this.hasChanges;
        this.sessionStart = value;
    }

    public final void setLastBackgroundTimestamp(long value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (this.lastBackgroundTimestamp != value) | this.hasChanges;
        this.lastBackgroundTimestamp = value;
    }

    public final void setAppName(String value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (!QuickNavClickListener.equal(this.appName, value)) | this.hasChanges;
        this.appName = value;
    }

    public final void setAppVersion(String value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        // Same null-for-empty rule as setCampaignName. It is applied before the comparison, so
        // hasChanges reflects the normalized value.
        if (true == TextUtils.isEmpty(value)) {
            value = null;
        }
        this.hasChanges = (!QuickNavClickListener.equal(this.appVersion, value)) | this.hasChanges;
        this.appVersion = value;
    }

    public final void setUptimeMillis(long value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (this.uptimeMillis != value) | this.hasChanges;
        this.uptimeMillis = value;
    }

    public final void setGmpAppId(String value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (!QuickNavClickListener.equal(this.gmpAppId, value)) | this.hasChanges;
        this.gmpAppId = value;
    }

    public final void setVersionCode(long value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (this.versionCode != value) | this.hasChanges;
        this.versionCode = value;
    }

    public final void setBundleIndex(long value) {
        // The value >= 0 condition is evaluated before the scheduler checks run.
        com.google.android.gms.common.internal.v_2.a(value >= 0);
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (this.bundleIndex != value) | this.hasChanges;
        this.bundleIndex = value;
    }

    public final void setEventCount(long value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (this.eventCount != value) | this.hasChanges;
        this.eventCount = value;
    }

    public final void setConsentGranted(boolean value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        // Booleans are compared with != directly; granting consent when it is already granted
        // leaves hasChanges as it was.
        this.hasChanges = (this.consentGranted != value) | this.hasChanges;
        this.consentGranted = value;
    }

    public final void setDeviceModel(String value) {
        MediaQueryUtils scheduler = this.app.scheduler;
        MeasurementApp.checkInitialized(scheduler);
        scheduler.checkOnThread();
        this.hasChanges = (!QuickNavClickListener.equal(this.deviceModel, value)) | this.hasChanges;
        this.deviceModel = value;
    }
}
