package norterex;

/**
 * Told which option closed a dialog: the index of the chosen button or choice, negative if the
 * dialog was cancelled.
 */
public interface DialogResultHandler {

    /** Does nothing with the result. */
    DialogResultHandler DEFAULT = option -> {
    };
    DialogResultHandler NONE = DEFAULT;
    DialogResultHandler IGNORE = DEFAULT;
    DialogResultHandler OK = DEFAULT;
    DialogResultHandler CALLBACK = DEFAULT;

    void handleOption(int option);
}
