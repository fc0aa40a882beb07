/*
 * English labels for the discard action. getLocalizedDiscardLabel passes the "Discard" title
 * through Messages.toActionLabel, getDiscardLabel returns it unchanged, and getDiscardName has a
 * separate literal.
 */
package norterex;

public class DiscardTexts {
    public static String getLocalizedDiscardLabel() {
        return Messages.toActionLabel(getDiscardTitle());
    }

    public static String getDiscardDescription() {
        return "Discard local changes.";
    }

    public static String getDiscardLabel() {
        return getDiscardTitle();
    }

    public static String getDiscardTitle() {
        return "Discard";
    }

    public static String getDiscardName() {
        return "Discard";
    }
}
