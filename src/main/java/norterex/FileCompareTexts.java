package norterex;

/**
 * User-visible strings for the file compare.
 */
public final class FileCompareTexts {
    public static String getCompareTitle() {
        return "File Compare";
    }

    public static String getSave() {
        return Messages.translate("Save");
    }
}
