package norterex;

/**
 * The save command of the file compare.
 */
public final class SaveActions {
    public static final Action SAVE = Action.create("fileCompareSave");

    private SaveActions() {
    }
}
