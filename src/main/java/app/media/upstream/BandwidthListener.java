/*
 * Passes each network type change from the Media3 network type observer on to
 * DefaultBandwidthMeter's static a method, together with the meter given at construction.
 */
package app.media.upstream;

import androidx.media3.common.util.NetworkTypeObserver;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

public final class BandwidthListener implements NetworkTypeObserver.Listener {
    public final DefaultBandwidthMeter bandwidthMeter;

    public BandwidthListener(DefaultBandwidthMeter bandwidthMeter) {
        this.bandwidthMeter = bandwidthMeter;
    }

    public final void onNetworkTypeChanged(int networkType) {
        DefaultBandwidthMeter.a(this.bandwidthMeter, networkType);
    }
}
