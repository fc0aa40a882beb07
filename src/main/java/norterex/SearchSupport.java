package norterex;

/**
 * Whether other processes may search in the open repositories through the command server; off
 * with the system property search.enabled=false.
 */
public final class SearchSupport {

    public static final boolean ENABLED = !"false".equalsIgnoreCase(System.getProperty("search.enabled"));

    private SearchSupport() {
    }
}
