/*
 * Fixed English labels for resolving a conflict. getResolveLabel runs the shared "Resolve" name
 * through Messages.toActionLabel, while getResolveTitle keeps its own plain literal.
 */
package norterex;

public final class ConflictResolveTexts {
    public static String getLeaveAsIsLabel() {
        return "Leave as is";
    }

    public static String getSetToPrefix() {
        return "Set to ";
    }

    public static String getResolveName() {
        return "Resolve";
    }

    public static String getContentLabel() {
        return "Content";
    }

    public static String getResolveLabel() {
        return Messages.toActionLabel(getResolveName());
    }

    public static String getResolveTitle() {
        return "Resolve";
    }
}
