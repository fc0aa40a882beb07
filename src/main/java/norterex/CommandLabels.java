package norterex;

/**
 * User-visible labels of the Mercurial cherry-pick (graft) and backout commands.
 */
public class CommandLabels {
    public static String getTitle() {
        return "Cherry-pick";
    }

    public static String getConfirmButton() {
        return getTitle();
    }

    public static String getBackoutLabel() {
        return BackoutTexts.getTitle();
    }
}
