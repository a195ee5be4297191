package app.strings;

/**
 * Declares nothing of its own and only extends c3.a_2.
 */
public abstract class AbstractTextBase extends c3.a_2 {
}
