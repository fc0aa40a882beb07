/*
 * Texts for removing files from the repository and for the option that also deletes local files.
 * getRemoveLabel and getRemoveName both derive from getRemoveTitle, while getRemoveAction keeps
 * its own literal.
 */
package norterex;

public final class RemoveTexts {
    public static String getRemoveLabel() {
        return Messages.toActionLabel(getRemoveName());
    }

    /**
     * Quotes the path as given, so "build" yields "Do you really want to remove the untracked
     * directory 'build'?"
     */
    public static String describeUntrackedRemoval(String path) {
        return "Do you really want to remove the untracked directory '"
                + path + "'?";
    }

    public static String getRemoveName() {
        return getRemoveTitle();
    }

    public static String getRemoveDescription() {
        return "Remove selected files or directories from repository.";
    }

    public static String getDeleteLocalLabel() {
        return "Delete local files";
    }

    public static String getRemoveTitle() {
        return "Remove";
    }

    public static String getRemoveAction() {
        return "Remove";
    }

    public static String getDeleteWarning() {
        return "All local files will be deleted and this deletion can't be undone anymore.";
    }
}
