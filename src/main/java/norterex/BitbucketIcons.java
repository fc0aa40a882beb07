package norterex;

/**
 * Render options of Bitbucket Server texts.
 */
public final class BitbucketIcons implements RenderOptions {
    public static final BitbucketIcons LOGO = new BitbucketIcons();

    private BitbucketIcons() {
    }
}
