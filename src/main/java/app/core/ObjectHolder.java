/*
 * Mutable box with one public field, so code can share or replace a value by reference.
 */
package app.core;

public final class ObjectHolder {

    public Object value;
}
