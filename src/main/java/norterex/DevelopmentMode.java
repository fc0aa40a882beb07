package norterex;

/**
 * Whether this is a development build. Release builds are built with it off, so no setting can turn
 * it on and shorten waiting times such as the expiry countdown.
 */
public final class DevelopmentMode {

    public static final boolean enabled = false;

    private DevelopmentMode() {
    }
}
