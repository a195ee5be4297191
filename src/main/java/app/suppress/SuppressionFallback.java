/*
 * Attaches one throwable to another as suppressed, after rejecting null arguments. It chooses
 * between the adapter's base implementation and Throwable.addSuppressed according to a stored API
 * level.
 */
package app.suppress;

import util.checks.NullChecks;
import util.suppression.SuppressionAdapter;

public class SuppressionFallback extends SuppressionAdapter {

    @Override
    public final void addSuppressed(Throwable cause, Throwable exception) {
        // Both arguments must be non-null, and a null ArtworkDatabase.apiLevel is treated as level
        // 19 or later.
        NullChecks.checkParameter(cause, "cause");
        NullChecks.checkParameter(exception, "exception");
        // below API level 19 the base implementation is used instead
        if (ArtworkDatabase.apiLevel != null && ArtworkDatabase.apiLevel < 19)
            super.addSuppressed(cause, exception);
        else
            cause.addSuppressed(exception);
    }
}
