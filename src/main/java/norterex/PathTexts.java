package norterex;

/**
 * User-visible labels of the subtree actions of the branch menu.
 */
public final class PathTexts {

    private PathTexts() {
    }

    public static String getCherryPickLabel() {
        return Messages.toActionLabel("Cherry-Pick");
    }

    public static String getResetLabel() {
        return Messages.toActionLabel("Reset");
    }
}
