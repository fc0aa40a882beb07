/*
 * Supplies the fixed English texts for the SSH client choice. All methods are static and build a
 * fresh string on each call.
 */
package norterex;

public final class SshClientTexts {
    public SshClientTexts() {
    }

    public static String getSystemClientTitle() {
        return "SSH Client";
    }

    public static String getSshClientDescription() {
        return "If you are using SSH to connect to other Git repositories, select what SSH client to use.";
    }

    public static String getSshClientDescriptionWithHint() {
        // Built from getSshClientDescription, so editing the base sentence also changes this
        // variant.
        return getSshClientDescription() + " You can change it later in the Preferences.";
    }

    public static String getSystemClientLabel() {
        return "Use system SSH client";
    }

    public static String getBundledClientLabel() {
        // Asks RepositoryLabels for the label on every call, so the text follows whatever that
        // method returns at that moment.
        return "Use " + RepositoryLabels.getLabelB() + " as SSH client";
    }

    public static String getBundledClientBenefits() {
        return "easy to set up and use, supports public key and password authentication";
    }

    public static String getBundledClientDrawbacks() {
        return "may be harder to configure and use for new users, but is more flexible";
    }
}
