/*
 * The deepest empty abstract class in the chain, extending AbstractTextBlock.
 */
package app.strings;

public abstract class AbstractTextSpan extends AbstractTextBlock {
}
