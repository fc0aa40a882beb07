/*
 * Holds fixed English texts for the add command: labels, titles, a tool tip, descriptions and
 * messages for when nothing can be added. Each getter returns a constant.
 */
package norterex;

public class AddStrings {
	/**
	 * The label, menu text, title, tool tip and action label all return the same word, but each
	 * has its own getter so one can change without the others.
	 */
	public static String getAddLabel() { return "Add"; }

	public static String getAddMenuText() { return "Add"; }

	public static String getTrackUnversionedTitle() { return "Track unversioned files"; }

	public static String getAddTitle() { return "Add"; }

	public static String getAddToolTip() { return "Add"; }

	public static String getNoFilesFoundMessage() { return "No files found which could be added."; }

	public static String getNoUnversionedFilesMessage() { return "No unversioned files could be found."; }

	public static String getAddOnCommitDescription() { return "Add the specified files on the next commit"; }

	public static String getSelectFilesDescription() { return "Select which files should be added."; }

	public static String getAddActionLabel() { return "Add"; }
}
