/*
 * Holds fixed English texts for the show-changes action. The title reuses the label, so the two
 * always match.
 */
package norterex;

public class ShowChangesText {
	public static String getShowChangesLabel() { return "Show Changes"; }

	public static String getShowChangesTitle() { return getShowChangesLabel(); }

	public static String getChangesLabel() { return "Changes"; }

	public static String getShowChangesDescription() { return "Open the file compare for the selected file."; }
}
