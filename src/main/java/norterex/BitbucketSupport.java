package norterex;

/**
 * Render options of Bitbucket texts.
 */
public final class BitbucketSupport implements RenderOptions {
    public static final BitbucketSupport INSTANCE = new BitbucketSupport();

    private BitbucketSupport() {
    }
}
