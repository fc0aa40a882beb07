package norterex;

/**
 * The command that opens the file compare.
 */
public final class FileCompareActions {
    public static final Action COMPARE = Action.create("fileCompare");

    private FileCompareActions() {
    }
}
