/*
 * Returns fixed English texts for the check-out action and the dialog that picks the commit to
 * check out.
 */
package norterex;

/**
 * User-visible strings for checking out a commit.
 */
public final class CheckoutTexts {

    private CheckoutTexts() {
    }

    /**
     * Derived from the title through Messages.toActionLabel, so changing the title changes the
     * label too.
     */
    public static String getCheckoutLabel() {
        return Messages.toActionLabel(getCheckoutTitle());
    }

    public static String getCheckoutTitle() {
        return "Check Out";
    }

    public static String getCheckoutDescription() {
        return "Check out a commit, branch or tag.";
    }

    public static String getTitle() {
        return "Check Out Commit";
    }

    public static String getDescription() {
        return "Select the commit to check out.";
    }

    public static String getHeaderText() {
        return "Check out a commit";
    }

    /**
     * Same text as getCheckoutTitle but not derived from it, so changing one leaves the other as
     * it is.
     */
    public static String getButtonText() {
        return "Check Out";
    }
}
