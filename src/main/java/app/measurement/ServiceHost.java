/*
 * Lists the shared services a component reads from its host: context, logger, clock, settings and
 * event bus.
 */
package app.measurement;

import android.content.Context;

import common.Clock;

public interface ServiceHost {
    public Context getContext();

    public AnalyticsLogger getLogger();

    public Clock getClock();

    public ColorItem getSettings();

    public MediaQueryUtils getEventBus();
}
