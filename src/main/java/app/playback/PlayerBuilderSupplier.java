/*
 * Supplier that, on every get(), calls one of four ExoPlayer.Builder factory methods with the
 * stored context. The method is chosen by the flag fixed at construction.
 */
package app.playback;

import android.content.Context;

import androidx.media3.exoplayer.ExoPlayer;

import common.Supplier;

public final class PlayerBuilderSupplier implements Supplier {
    
    public final int availabilityFlag;
    public final Context context;
    
    public PlayerBuilderSupplier(Context context, int availabilityFlag) {
        this.availabilityFlag = availabilityFlag;
        this.context = context;
    }
    
    @Override
    public Object get() {
        // 0, 1 and 2 pick a, b and d; any other value, negative included, falls through to c.
        switch (availabilityFlag) {
            case 0:
                return ExoPlayer.Builder.a(context);
            case 1:
                return ExoPlayer.Builder.b(context);
            case 2:
                return ExoPlayer.Builder.d(context);
            default:
                return ExoPlayer.Builder.c(context);
        }
    }
}
