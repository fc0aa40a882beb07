package norterex;

/**
 * Limits for translating Subversion properties into .gitattributes entries.
 */
public final class SvnGitAttributes {

    private static volatile int sizeThreshold = 128 * 1024;

    private SvnGitAttributes() {
    }

    /**
     * Files larger than this many bytes are not inspected for their attributes.
     */
    public static void setSizeThreshold(int bytes) {
        sizeThreshold = bytes;
    }

    public static int getSizeThreshold() {
        return sizeThreshold;
    }
}
