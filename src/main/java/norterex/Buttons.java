package norterex;

/**
 * Which button of a message dialog is the default one.
 */
public enum Buttons {
    /** The button the dialog itself makes the default. */
    DEFAULT
}
