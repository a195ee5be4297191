package app.controls;

/**
 * Gradient play-button style: the now-playing screen redraws its background with
 * createBackground from the artwork colour. No theme here returns one.
 */
public abstract class Controls1 extends ButtonStyle {
}
