/*
 * Builds the English labels, questions and warnings used by the delete confirmation dialogs. These
 * include counted and named forms of the question, and a note that depends on the platform when no
 * trash is available.
 */
package norterex;

import java.util.Collection;

public final class DeleteTexts {
    public static String getDeleteLabel() {
        return Messages.toActionLabel(getDeleteTitle());
    }

    public static String getDeleteTitle() {
        return getDeleteAction();
    }

    public static String getDeleteDescription() {
        return "Delete the selected local files or directory.";
    }

    public static String getDeleteAction() {
        return "Delete";
    }

    public static String getTrashLabel() {
        return "Move to Trash";
    }

    public static String getDeleteButtonLabel() {
        return "Delete";
    }

    /**
     * More than one item gives a count, so three items yield "Do you want to delete the 3 selected
     * files?". Otherwise the first element must be a DataSource and its display name is quoted. An
     * empty collection makes iterator().next() throw NoSuchElementException.
     */
    public static String describeDeletion(Collection items) {
        final StringBuilder sb = new StringBuilder();
        sb.append("Do you want to delete ");
        if (items.size() > 1) {
            sb.append("the ").append(items.size()).append(" selected files");
        } else {
            sb.append("'");
            sb.append(((DataSource)items.iterator().next()).getDisplayName());
            sb.append("'");
        }
        sb.append("?");
        return sb.toString();
    }

    public static String getRecoveryWarning() {
        return "If you click " + getDeleteButtonLabel() + " you may require file recovery tools to restore the deleted files!";
    }

    public static String describeRecursiveDelete(String name) {
        return "Do you want to delete '" + name + "' recursively?";
    }

    public static String getTrashSupportNote() {
        final StringBuilder sb = new StringBuilder();
        sb.append("You will need to use file recovery tools to restore their content!");
        if (UiPlatform.isLinux()) {
            sb.append("\n\nTo get support for deleting to trash, `");
            // Each slash gets a backslash in front of it and the hyphen is swapped for the
            // non-breaking hyphen U+2011 before the path goes into the message.
            sb.append("/usr/bin/trash-put".replace("/", "\\/").replace('-', '\u2011'));
            sb.append("` is required (download from [https://github.com/andreafrancia/trash-cli.git github.com/andreafrancia/trash-cli.git]).");
        }
        return sb.toString();
    }

    public static String getRecoveryNote() {
        return getRecoveryWarning();
    }

    /**
     * Also serves as the task name in FileDeleteAction.runDelete.
     */
    public static String getTrashOrDeleteLabel(boolean moveToTrash) {
        return moveToTrash ? "Move to Trash" : "Delete";
    }
}
