/*
 * English texts for the ignore action. Only getLocalizedIgnoreLabel passes the shared "Ignore"
 * title through Messages.toActionLabel; getIgnoreLabel returns it plain.
 */
package norterex;

public class IgnoreTexts {
    public static String getLocalizedIgnoreLabel() {
        return Messages.toActionLabel(getIgnoreTitle());
    }

    public static String getIgnoreDescription() {
        return "Mark unversioned local files/directories to be ignored.";
    }

    public static String getIgnoreLabel() {
        return getIgnoreTitle();
    }

    public static String getIgnoreTitle() {
        return "Ignore";
    }
}
