package norterex;

/**
 * Fixed English texts of the index editor.
 */
public final class IndexEditorTexts {

    private IndexEditorTexts() {
    }

    public static String saveFailedTitle() {
        return "Save Index";
    }
}
