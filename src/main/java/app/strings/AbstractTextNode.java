/*
 * Empty abstract class extending AbstractText; AbstractTextBlock builds on it.
 */
package app.strings;

public abstract class AbstractTextNode extends AbstractText {
}
