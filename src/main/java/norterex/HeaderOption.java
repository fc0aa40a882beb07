package norterex;

/**
 * What a dialog's header shows besides its texts.
 */
public enum HeaderOption {
    /** The header shows no image. */
    remove
}
