/*
 * Implements AnalyticsInterface by passing every call to one method of the wrapped zzef delegate,
 * with the arguments unchanged and in the same order, and returns that method's result as is. No
 * method validates, converts or caches anything, so null handling, threading and failures are
 * entirely the delegate's. The returned List and Map are raw types whose element types are set by
 * the delegate.
 */
package app.analytics;

import android.os.Bundle;

import app.measurement.AnalyticsInterface;

import com.google.android.gms.internal.measurement.zzef;

import java.util.List;
import java.util.Map;

public final class AnalyticsBridge implements AnalyticsInterface {
    /**
     * Fixed in the constructor and public. A null delegate makes each interface method throw
     * NullPointerException.
     */
    public final zzef delegate;
    
    public AnalyticsBridge(zzef delegate) {
        this.delegate = delegate;
    }
    
    @Override
    public List getConditionalUserProperties(String name, String prefix) {
        return delegate.zzq(name, prefix);
    }
    
    @Override
    public Map getUserProperties(String origin, String prefix, boolean includeInternal) {
        return delegate.zzr(origin, prefix, includeInternal);
    }
    
    @Override
    public void setDefaultEventParameters(Bundle bundle) {
        delegate.zzE(bundle);
    }
    
    @Override
    public void logEvent(String origin, String name, Bundle params) {
        delegate.zzz(origin, name, params);
    }
    
    @Override
    public void sendEvent(String origin, String name, Bundle params) {
        delegate.zzw(origin, name, params);
    }
    
    @Override
    public int getMaxUserProperties(String origin) {
        return delegate.zza(origin);
    }
    
    @Override
    public long generateEventId() {
        return delegate.zzb();
    }
    
    @Override
    public String getAppInstanceId() {
        return delegate.zzm();
    }
    
    @Override
    public String getCurrentScreenName() {
        return delegate.zzn();
    }
    
    @Override
    public String getCurrentScreenClass() {
        return delegate.zzo();
    }
    
    @Override
    public String getGmpAppId() {
        return delegate.zzp();
    }
    
    @Override
    public void setUserId(String userId) {
        delegate.zzv(userId);
    }
    
    @Override
    public void clearConditionalUserProperty(String name) {
        delegate.zzx(name);
    }
}
