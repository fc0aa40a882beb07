package norterex;

/**
 * Modifiers of the default key bindings of the compare views.
 */
public final class KeyCodes {

    /** The modifier of the shortcuts on the period key: Ctrl, or Command on macOS. */
    public static final int PERIOD = PlatformKeys.PRIMARY_MODIFIER;

    private KeyCodes() {
    }
}
