/*
 * Supplies the fixed English texts for the reset feature: titles, prompts, warnings and one
 * description per reset mode (mixed, soft, hard, merge, keep) with a note on what each keeps or
 * loses. Every method here is static and returns a fixed string.
 */
package norterex;

public class ResetMessages extends MessageBase {

  public static String getResetTitle() {
    return "Reset";
  }

  public static String getMixedDescription() {
    // The escaped single quotes are plain apostrophes, and the quoted word is the matching git
    // reset option name.
    return "Reset the Index but not the working tree - \'mixed\'";
  }

  public static String getStagedChangesWarning() {
    return "Current staged changes will be lost!";
  }

  public static String getSoftDescription() {
    return "Don\'t touch the Index nor the working tree - \'soft\'";
  }

  public static String getIndexChangesDescription() {
    return "The Index will show all changes between the previous HEAD and the selected commit.";
  }

  public static String getHardDescription() {
    return "Reset the Index and the working tree - \'hard\'";
  }

  public static String getLocalLossWarning() {
    return "Current staged and local changes will be lost!";
  }

  public static String getMergeDescription() {
    // The merge and keep texts each come as a short label plus a longer explanation that compares
    // the mode with hard.
    return "Reset the Index and the working tree, skipping working tree modified files - \'merge\'";
  }

  public static String getHardMergeDescription() {
    return "Similar to \'hard\'. If a file to be replaced has working tree changes, the reset is aborted.";
  }

  public static String getKeepDescription() {
    return "Reset the Index and the working tree, skipping modified files - \'keep\'";
  }

  public static String getKeepHardDescription() {
    return "Similar to \'hard\'. If a file to be replaced has working tree or Index changes, the reset is aborted.";
  }

  public static String getCommitTitle() {
    return "Reset to a commit";
  }

  public static String getCommitPrompt() {
    return "Select a commit to reset the working tree and Index to.";
  }

  public static String getLineEndingsDescription() {
    return "Thoroughly fix line endings according to .gitattributes";
  }

  // The reset title under the names the dialogs and actions use for their title, help context
  // and task.

  public static String getHelpKey() {
    // Changing getResetTitle also changes the help key, task name and window title, since all
    // three return it.
    return getResetTitle();
  }

  public static String getTaskName() {
    return getResetTitle();
  }

  public static String getWindowTitle() {
    return getResetTitle();
  }
}
