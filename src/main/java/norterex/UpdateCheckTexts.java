package norterex;

/**
 * User-visible strings for the checks for newer versions.
 */
public final class UpdateCheckTexts {
    public static String getCheckForNewVersion() {
        return Messages.translate("Check for New Version");
    }

    public static String getCheckForLatestBuild() {
        return Messages.translate("Check for Latest Build");
    }
}
