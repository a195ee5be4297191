/*
 * Track subclass that adds a rating field, which is 0 until set.
 */
package app.media;

/**
 * A track that carries its star rating (0-5), for the rating list rows.
 */
public final class RatedItem extends Track {

	public float rating;
}
