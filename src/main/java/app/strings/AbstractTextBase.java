package app.strings;

/**
 * Declares nothing of its own; the base of this abstract chain.
 */
public abstract class AbstractTextBase {
}
