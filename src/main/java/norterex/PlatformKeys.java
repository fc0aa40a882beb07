package norterex;

/**
 * Platform-dependent keys of the default key bindings.
 */
public final class PlatformKeys {
    /**
     * Ctrl, or Command on macOS (unless the settings enforce Ctrl there too).
     */
    public static final int PRIMARY_MODIFIER = KeyConstants.fullScreenModifiers;

    /**
     * The key that deletes: Backspace on macOS (whose keyboards have no forward delete), else Del.
     */
    public static final int DELETE_KEY = KeyConstants.alternateModifier;

    private PlatformKeys() {
    }
}
