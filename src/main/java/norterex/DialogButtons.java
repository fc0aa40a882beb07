package norterex;

/**
 * The buttons a message dialog offers.
 */
public enum DialogButtons {
    /**
     * A single button that closes the dialog.
     */
    OK
}
