/*
 * Finds Throwable's public addSuppressed(Throwable) once at class load and publishes it in
 * addSuppressedMethod, which stays null when no such method exists; SuppressionAdapter reads it to
 * add suppressed exceptions.
 */
package util.suppression;

import checks.NullChecks;

import java.lang.reflect.Method;

public abstract class ThrowableMethods {
    public static final Method addSuppressedMethod;

    static {
        Method[] methods = Throwable.class.getMethods();
        NullChecks.checkExpressionNotNull(methods, "throwableMethods");
        int length = methods.length;
        Method method = null;
        for (int i = 0; i < length; i++) {
            Method candidate = methods[i];
            if (NullChecks.areEqual(candidate.getName(), "addSuppressed")) {
                Class<?>[] parameterTypes = candidate.getParameterTypes();
                NullChecks.checkExpressionNotNull(parameterTypes, "it.parameterTypes");
                // Only a one-parameter overload counts; any other yields null and fails the
                // Throwable comparison.
                Class<?> clsOrNull = parameterTypes.length == 1 ? parameterTypes[0] : null;
                if (NullChecks.areEqual(clsOrNull, Throwable.class)) {
                    method = candidate;
                    // The first match wins, and the loop stops there.
                    break;
                }
            }
        }
        addSuppressedMethod = method;
        // Looks up getSuppressed; the result is not kept.
        for (Method candidate : methods) {
            if (NullChecks.areEqual(candidate.getName(), "getSuppressed")) {
                break;
            }
        }
    }
}
