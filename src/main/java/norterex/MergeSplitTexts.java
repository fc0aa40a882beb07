/*
 * Action labels for add, merge, split and reset, each built by passing a fixed English word
 * through Messages.toActionLabel.
 */
package norterex;

public class MergeSplitTexts {
    public static String getAddLabel() {
        return Messages.toActionLabel("Add");
    }

    public static String getMergeLabel() {
        return Messages.toActionLabel("Merge");
    }

    public static String getSplitLabel() {
        return Messages.toActionLabel("Split");
    }

    public static String getResetLabel() {
        return Messages.toActionLabel("Reset");
    }
}
