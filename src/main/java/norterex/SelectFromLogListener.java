package norterex;

/**
 * Takes the message chosen in the log dialog as the commit message.
 */
final class SelectFromLogListener extends Task {
    private final SelectFromLogItem item;
    private final SelectLogMessageDialog dialog;

    SelectFromLogListener(SelectFromLogItem item, SelectLogMessageDialog dialog) {
        super();
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    protected void run() {
        String message = dialog.getMessage();
        if (message != null) {
            item.owner.applyMessage(message);
        }
    }
}
