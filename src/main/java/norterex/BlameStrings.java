/*
 * Supplies fixed English texts for the blame view. These cover its title and description, labels
 * for moving between commits, and labels for related actions and line-wise investigation. Every
 * getter returns a literal except getBlameForLabel, which builds its text from the name it is
 * given.
 */
package norterex;

public final class BlameStrings {

	public static String getBlameLabel() { return "Blame"; }

	public static String getBlameTitle() { return "Blame"; }

	public static String getBlameDescription() { return "Show a blame (annotated) view of the selected file."; }

	/**
	 * Plain concatenation with no null check: "main" gives "Blame for main", and null gives "Blame
	 * for null".
	 */
	public static String getBlameForLabel(
			final String aBranch) {
		return "Blame for " + aBranch;
	}

	public static String getCommitLabel() { return "Commit"; }

	public static String getGoToLabel() { return "Go To"; }

	public static String getGoToNextCommitLabel() { return "Go to Next Commit"; }

	public static String getGoToPreviousCommitLabel() { return "Go to Previous Commit"; }

	public static String getGoToPrecedingCommitLabel() { return "Go to Preceding Commit"; }

	public static String getGoToFirstCommitLabel() { return "Go to First Commit"; }

	public static String getGoToLastCommitLabel() { return "Go to Last Commit"; }

	public static String getOpenLogLabel() { return "Open Log"; }

	public static String getViewCommitLabel() { return "View Commit"; }

	public static String getDocumentLabel() { return "Document"; }

	public static String getCurrentLineHistoryLabel() { return "History of current line"; }

	public static String getShowChangesLabel() { return "Show Changes"; }

	public static String getUndoGoToLabel() { return "Undo Go To"; }

	public static String getInvestigateLabel() { return "Investigate"; }

	public static String getInvestigateTitle() { return "Investigate"; }

	public static String getInvestigateDescription() { return "Investigate history line-wise with DeepGit."; }
}
