package norterex;

/**
 * Menu item that takes a message of the history as the commit message.
 */
final class SelectEntryItem extends ActionBase {
    // Longest label shown for a message; the menu shows its first line only.
    private static final int MAX_LABEL_LENGTH = 80;

    private final CommitView owner;
    private final String message;

    SelectEntryItem(CommitView owner, String message, boolean selectable) {
        super();
        this.owner = owner;
        this.message = message;
        setTitle(toLabel(message));
        setEnabled(selectable);
    }

    @Override
    protected void run() {
        owner.applyMessage(message);
    }

    private static String toLabel(String message) {
        String line = message.trim();
        int newline = line.indexOf('\n');
        if (newline >= 0) {
            line = line.substring(0, newline).trim() + " ...";
        }
        return line.length() > MAX_LABEL_LENGTH ? line.substring(0, MAX_LABEL_LENGTH) + "..." : line;
    }
}
