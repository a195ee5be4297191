package app.cursor;

/**
 * The listener a ChangeObserver is created with; the observer only requires it to be non-null.
 */
public interface CursorMapper {
}
