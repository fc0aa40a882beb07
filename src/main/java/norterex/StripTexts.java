/*
 * Names for the strip command. getStripLabel is the action-label form of "Strip Commit", not of
 * "Strip".
 */
package norterex;

public class StripTexts {
    public static String getStripCommitName() {
        return "Strip Commit";
    }

    public static String getStripName() {
        return "Strip";
    }

    public static String getStripLabel() {
        return Messages.toActionLabel(getStripCommitName());
    }
}
