/*
 * Supplies fixed English texts for the history views' actions, panes, columns and titles. Each
 * method returns a literal, except getCompareLabel, which converts another label, and
 * getChangesTitle, which assembles its text.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class HistoryLabels {

  public static String getWholeRepositoryHistoryText() {
    return "Show the history for the whole repository.";
  }

  public static String getSelectedFileHistoryText() {
    return "Show the history for selected file or directory.";
  }

  public static String getGraphLabel() {
    return "Graph";
  }

  public static String getCommitLabel() {
    return "Commit";
  }

  /** The title of the commit graph pane. */
  public static String getCommitsTitle() {
    return "Commits";
  }

  public static String getFilesLabel() {
    return "Files";
  }

  /**
   * Passes the working-tree text through Messages.toActionLabel, so it differs from
   * getCompareWithWorkingTreeText.
   */
  public static String getCompareLabel() {
    return Messages.toActionLabel(getCompareWithWorkingTreeText());
  }

  public static String getCompareWithWorkingTreeText() {
    return "Compare with Working Tree";
  }

  /**
   * Example: name src with revisions a1 and b2 gives "Changes of src (a1) - b2". Each null
   * revision drops its own part, so both null gives "Changes of src".
   */
  public static String getChangesTitle(String name, @Nullable String firstRevision, @Nullable String secondRevision) {
    StringBuilder sb = new StringBuilder();
    sb.append("Changes of ");
    sb.append(name);
    if (firstRevision != null) {
      sb.append(" (");
      sb.append(firstRevision);
      sb.append(")");
    }
    if (secondRevision != null) {
      sb.append(" - ");
      sb.append(secondRevision);
    }
    return sb.toString();
  }

  public static String getCommentsLabel() {
    return "Comments";
  }

  public static String getDebugLogLabel() {
    return "Debug Log";
  }
}
