/*
 * Supplies the fixed title and description of the revert command, and builds its action label from
 * that title.
 */
package norterex;

/**
 * User-visible strings for the revert command.
 */
public final class RevertTexts {
    public static String getRevertLabel() {
        return Messages.toActionLabel(getRevertTitle());
    }

    public static String getRevertTitle() {
        return "Revert";
    }

    public static String getRevertDescription() {
        return "Create a commit which reverts the changes of the selected commit.";
    }
}
