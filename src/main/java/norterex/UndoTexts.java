package norterex;

/**
 * Fixed English texts of undoing and rewriting commits.
 */
public final class UndoTexts {

    private UndoTexts() {
    }

    public static String getUndoName() {
        return "Undo Last Commit";
    }
}
