package norterex;

/**
 * How a message dialog may be dismissed.
 */
public enum DialogBehavior {
    /** Escape and the window's close box dismiss the dialog like its cancel button. */
    normal,
    /** The dialog closes only through its buttons; Escape and the close box are ignored. */
    godMode
}
