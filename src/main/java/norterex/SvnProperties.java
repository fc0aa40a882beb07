package norterex;

import org.tmatesoft.svn.core.SVNProperty;

/**
 * Which SVN properties a fetch keeps.
 */
public final class SvnProperties {
    private SvnProperties() {
    }

    /**
     * Versioned properties are kept; the entry and working-copy properties the server sends along
     * are not.
     */
    public static boolean isSupported(String name) {
        return name != null && SVNProperty.isRegularProperty(name);
    }
}
