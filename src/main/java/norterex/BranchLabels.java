/*
 * Holds the fixed English texts of the branch and tag dialogs; titles and button texts pass
 * through Messages.translate, while labels, descriptions and messages are returned as they are.
 */
package norterex;

public final class BranchLabels {
	/**
	 * Translates the same text getAddBranchText returns, so the title and the action text change
	 * together.
	 */
	public static String getAddBranchTitle() {
		return Messages.translate(getAddBranchText());
	}

	public static String getBranchLabel() {
		return "Branch";
	}

	public static String getAddBranchDescription() {
		return "Add a new branch for the current commit.";
	}

	public static String getAddTagTitle() {
		return Messages.translate(getAddTagName());
	}

	/**
	 * Returned untranslated, unlike getAddTagTitle, which translates this value.
	 */
	public static String getAddTagName() {
		return getAddTagText();
	}

	public static String getAddTagDescription() {
		return "Add a new tag for the current commit.";
	}

	public static String getAddBranchText() {
		return "Add Branch";
	}

	public static String getRenameLabel() {
		return "Rename";
	}

	public static String getAddTagText() {
		return "Add Tag";
	}

	public static String getCheckOutLabel() {
		return "Check Out";
	}

	public static String getSetTrackedBranchTitle() {
		return Messages.translate(getSetTrackedBranchText());
	}

	public static String getSetTrackedBranchText() {
		return "Set Tracked Branch";
	}

	public static String getConfigureTrackingMessage(String branchName, String remoteBranchName) {
		// Note: the local branch comes first here and the remote name second.
		return "Do you want to configure \'" + branchName + "\' to track \'" + remoteBranchName + "\'?";
	}

	public static String getConfigFileNote() {
		return "The necessary configuration will be performed in the .git/config file.";
	}

	public static String getConfigureLabel() {
		return "Configure";
	}

	public static String getStopTrackingTitle() {
		return Messages.translate(getStopTrackingText());
	}

	public static String getStopTrackingText() {
		return "Stop Tracking";
	}

	/**
	 * The branch name comes first and the remote branch second, both inside single quotes.
	 */
	public static String getStopTrackingMessage(String branchName, String remoteBranchName) {
		return "Should branch \'" + branchName + "\' stop tracking \'" + remoteBranchName + "\'?";
	}

	/**
	 * Same text as getStopTrackingText but a separate literal, so editing one leaves the other
	 * unchanged.
	 */
	public static String getStopTrackingLabel() {
		return "Stop Tracking";
	}

	/**
	 * Returns exactly the text of getConfigFileNote.
	 */
	public static String getConfigNote() {
		return getConfigFileNote();
	}

	/**
	 * Button texts are translated here from literals rather than through a text getter.
	 */
	public static String getRenameButtonText() {
		return Messages.translate("Rename");
	}

	public static String getCloseButtonText() {
		return Messages.translate("Close");
	}

	public static String getDeleteButtonText() {
		return Messages.translate("Delete");
	}
}
