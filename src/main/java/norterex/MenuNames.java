/*
 * Supplies the titles of the main menus and a few item labels, such as the Window title that
 * MainMenuBuilder uses.
 */
package norterex;

/**
 * Fixed English menu labels; only the help label changes, depending on UiPlatform.isLocalized().
 */
public class MenuNames {
    /**
     * Example: true gives "Exit" through getExitLabel and false gives "Close", so only the main
     * window's label follows getExitLabel.
     */
    public static String getExitOrCloseLabel(boolean isMainWindow) {
        return isMainWindow ? getExitLabel() : "Close";
    }

    /**
     * Also used by getExitOrCloseLabel, so changing it renames the main window's exit item as
     * well.
     */
    public static String getExitLabel() {
        return "Exit";
    }

    /** The menu of the investigate window. */
    public static String investigate() {
        return "Investigate";
    }

    public static String getRepositoryLabel() {
        return "Repository";
    }

    public static String getToolsLabel() {
        return "Tools";
    }

    public static String getWindowLabel() {
        return "Window";
    }

    public static String getRemoteLabel() {
        return "Remote";
    }

    public static String getLocalLabel() {
        return "Local";
    }

    public static String getViewLabel() {
        return "View";
    }

    public static String getEditLabel() {
        return "Edit";
    }

    public static String getQueryLabel() {
        return "Query";
    }

    public static String getGoToLabel() {
        return "Go To";
    }

    public static String getFileLabel() {
        return "File";
    }

    public static String getBranchLabel() {
        return "Branch";
    }

    /**
     * Returns a different string when UiPlatform reports a localized platform, so callers must not
     * compare the result with "Help".
     */
    public static String getHelpLabel() {
        return UiPlatform.isLocalized() ? "\u041delp" : "Help";
    }

    public static String getOutputLabel() {
        return "Output";
    }

    /**
     * Same text as CommitMenuNames.getCommitLabel, but the two are separate literals, so changing
     * one leaves the other unchanged.
     */
    public static String getCommitLabel() {
        return "Commit";
    }

    public static String getModifiedFilesLabel() {
        return "Modified files or subdirectories";
    }

    public static String getSubmoduleLabel() {
        return "Submodule";
    }

    public static String getReviewLabel() {
        return "Review";
    }

    public static String getDebugLabel() {
        return "Debug";
    }

    public static String getPrivacyLabel() {
        return "Privacy";
    }
}
