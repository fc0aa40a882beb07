/*
 * Supplies the fixed titles used by the subtree dialogs and actions; `defaultTitle` takes the
 * local-path label from SubmoduleTexts.
 */
package norterex;

public class SubtreeTitles {
    public static String subtreeMergeTitle() {
        return "Subtree Merge";
    }

    public static String mergeTitle() {
        return "Merge";
    }

    public static String subtreeSplitTitle() {
        return "Subtree Split";
    }

    public static String subtreeResetTitle() {
        return "Subtree Reset";
    }

    public static String resetTitle() {
        return "Reset";
    }

    public static String addSubtreeTitle() {
        return "Add Subtree";
    }

    /**
     * Used as the label of the add-subtree path field.
     */
    public static String defaultTitle() {
        return SubmoduleTexts.getLocalPathLabel();
    }
}
