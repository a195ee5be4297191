/*
 * Two consent categories, each carrying its string key; ALL_TYPES lists them in declaration order,
 * AD_STORAGE first.
 */
package app.measurement;

public enum ConsentType {
    AD_STORAGE("ad_storage"),
    ANALYTICS_STORAGE("analytics_storage");

    public static final ConsentType[] ALL_TYPES;
    public final String key;

    static {
        ConsentType consentType = AD_STORAGE;
        ConsentType consentType2 = ANALYTICS_STORAGE;
        ALL_TYPES = new ConsentType[]{consentType, consentType2};
    }

    ConsentType(String key) {
        this.key = key;
    }
}
