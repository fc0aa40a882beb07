package norterex;

/**
 * Result handler of a dialog that only acts when it is confirmed with its first button.
 */
public abstract class DialogListener implements DialogResultHandler {
    public static final int OK = 0;

    @Override
    public void handleOption(int option) {
        if (option == OK) {
            onOk();
        }
    }

    protected abstract void onOk();
}
