package norterex;

/**
 * User-visible strings for the selection commands of the file list.
 */
public final class FileListTexts {
    public static String getSelectCommittableLabel() {
        return Messages.translate("Select Committable Files");
    }

    public static String getSelectDirectoryLabel() {
        return Messages.translate("Select Directory");
    }
}
