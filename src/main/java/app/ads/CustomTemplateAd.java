package app.ads;

/**
 * Marks an ad that is backed by a custom template.
 */
public interface CustomTemplateAd {

    /** Returns the id of the custom template. */
    String getCustomTemplateId();
}
