package norterex;

/**
 * User-visible strings for the changes preview.
 */
public final class PreviewTexts {
    public static String getUndoLabel() {
        return Messages.translate("Undo Last Change");
    }

    public static String getUndoDescription() {
        return "Undo the last change applied in the preview.";
    }
}
