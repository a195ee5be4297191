/*
 * Abstract subclass of f_2 whose only constructor hands its context, looper, two further objects
 * and int straight to the superclass constructor.
 */
package app.ui;

import android.content.Context;
import android.os.Looper;

public abstract class ConnectionClient extends com.google.android.gms.common.internal.f_2 {
    public ConnectionClient(Context context, Looper looper, com.google.android.gms.common.internal.b sent,
            com.google.android.gms.common.internal.c connected, int disconnected) {
        super(context, looper, sent, connected, disconnected);
    }
}
