/*
 * Immutable record of one license source; loadFromSources passes its name, url, cacheable and
 * secure flags to readLicense.
 */
package norterex;

public final class LicenseSource {
    final String name;
    final String url;
    final boolean cacheable;
    final boolean secure;

    public LicenseSource(String name, String url, boolean cacheable, boolean secure) {
        this.name = name;
        this.url = url;
        this.cacheable = cacheable;
        this.secure = secure;
    }
}
