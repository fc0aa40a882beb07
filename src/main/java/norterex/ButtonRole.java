package norterex;

/**
 * Where a dialog button goes and how it reacts to Enter and Escape.
 */
public enum ButtonRole {
    // Confirms the dialog; placed on the affirmative side.
    AFFIRMATION,
    // Dismisses the dialog; bound to Escape.
    CANCEL
}
