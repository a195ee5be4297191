/*
 * Marks one throwable as suppressed by another through the Throwable.addSuppressed method looked
 * up in ThrowableMethods, doing nothing when that lookup found no method, and hands out
 * DefaultDelegate instances.
 */
package util.suppression;

import checks.NullChecks;
import delegate.DefaultDelegate;
import delegate.Delegate;

import java.lang.reflect.Method;

public class SuppressionAdapter {
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            NullChecks.checkParameterNotNull(cause, "cause");
            NullChecks.checkParameterNotNull(exception, "exception");
            Method method = ThrowableMethods.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // Any failure from the checks or the reflective call is rethrown as it is, not
            // wrapped, even when it is checked.
            throw rethrow(thrown);
        }
    }

    public Delegate createDelegate() {return new DefaultDelegate();
    }

    // Rethrows any throwable without declaring checked exceptions.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown unchanged and this method never
        // returns normally.
        throw (T) thrown;
    }
}
