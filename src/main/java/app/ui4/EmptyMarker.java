package app.ui4;

/**
 * Declares no members; implementing it adds only a type, no behavior.
 */
public interface EmptyMarker {
}
