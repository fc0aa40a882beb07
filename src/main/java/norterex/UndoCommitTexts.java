/*
 * Question and detail texts for undoing the last commit, with stronger wording when the commit was
 * already pushed.
 */
package norterex;

import java.text.DateFormat;
import java.util.Date;

public final class UndoCommitTexts {
    public static String getUndoLabel() {
        return Messages.toActionLabel(getUndoName());
    }

    public static String getUndoName() {
        return "Undo Last Commit";
    }

    public static String getCannotUndoMessage() {
        return "Can't undo the last commit.";
    }

    public static String getNoCommitToUndoMessage() {
        return "There is no commit to undo.";
    }

    public static String getUndoQuestion(boolean alreadyPushed) {
        if (alreadyPushed) {
            return "Do you want to undo the last, already pushed commit?";
        }
        return "Do you want to undo the last local commit?";
    }

    /**
     * Produces an optional warning paragraph, then the message, the author and the formatted
     * author date on separate lines, then a closing note. With alreadyPushed=false the text starts
     * directly with "Message: " followed by the title.
     */
    public static String describeUndoCommit(boolean alreadyPushed, String lastCommitTitle, String authorName, Date authorDate, DateFormat dateFormat) {
        final StringBuilder sb = new StringBuilder();
        if (alreadyPushed) {
            sb.append("Undoing an already pushed commit might cause serious problems!\n\n");
        }
        sb.append("Message: ").append(lastCommitTitle);
        sb.append("\nAuthor: ").append(authorName);
        // The caller's DateFormat decides how the date appears.
        sb.append("\nDate: ").append(dateFormat.format(authorDate));
        sb.append("\n\nThe committed files will be put back into the index.");
        return sb.toString();
    }

    public static String getUndoActionName() {
        return "Undo";
    }
}
