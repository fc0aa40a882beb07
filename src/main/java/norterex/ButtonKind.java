package norterex;

/**
 * The role of a button in a dialog's button bar, which decides where it is placed.
 */
public enum ButtonKind {
    /** Confirms the dialog. */
    AFFIRMATION,
    /** Confirms the dialog with an effect that cannot be undone; never the default button. */
    AFFIRMATION_DANGEROUS,
    /** Dismisses the dialog; bound to Escape. */
    CANCEL,
    /** Any other button; placed apart from the confirming ones. */
    OTHER
}
