/*
 * Messages for editing the last commit's message. describeInvalidRepoState inserts the given state
 * name, so "merging" yields "The repository must not be in merging state."
 */
package norterex;

public final class EditLastCommitTexts {
    public static String getEditLastCommitName() {
        return "Edit Last Commit Message";
    }

    public static String describeInvalidRepoState(String state) {
        return "The repository must not be in " + state + " state.";
    }

    public static String getCannotEditMessage() {
        return "Can't edit the last commit's message.";
    }

    public static String getNoCommitToEdit() {
        return "There is no commit to edit.";
    }
}
