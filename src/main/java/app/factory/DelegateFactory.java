/*
 * Picks a delegate by the stored API level. A known level below 34 gets the legacy delegate; an
 * unset (null) level, or 34 and up, gets the modern one.
 */
package app.factory;

import app.delegate.Delegate;
import app.delegate.LegacyDelegate;
import app.platform.ModernDelegate;
import app.suppress.SuppressionFallback;

public class DelegateFactory extends SuppressionFallback {
    @Override
    public final Delegate createDelegate() {
        Integer apiLevel = ArtworkDatabase.apiLevel;
        if (apiLevel != null && apiLevel < 34) {
            return new LegacyDelegate();
        }
        return new ModernDelegate();
    }
}
