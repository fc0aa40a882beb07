package norterex;

/**
 * Told which of the two ways to modify a commit the user chose: keep it whole or split it.
 */
public abstract class SplitChoiceHandler implements DialogResultHandler {
    /** The first button: modify the commit as a whole. */
    public static final int UNSPLIT = ConfirmDialog.OK;
    /** The second button: split the commit. */
    public static final int SPLIT = ConfirmDialog.SECOND;

    protected SplitChoiceHandler() {
    }

    protected abstract void runUnsplit();

    protected abstract void runSplit();

    @Override
    public void handleOption(int option) {
        if (option == UNSPLIT) {
            runUnsplit();
        } else if (option == SPLIT) {
            runSplit();
        }
    }
}
