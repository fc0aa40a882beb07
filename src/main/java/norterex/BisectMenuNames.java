/*
 * Returns the fixed English labels for the bisect menu and its start, mark-good, mark-bad and
 * reset items, none of them translated.
 */
package norterex;

public class BisectMenuNames {
    public static String getBisectLabel() {
        return "Bisect";
    }

    public static String getStartLabel() {
        return "Start";
    }

    public static String getMarkGoodLabel() {
        return "Mark HEAD as Good";
    }

    public static String getMarkBadLabel() {
        return "Mark HEAD as Bad";
    }

    public static String getResetLabel() {
        return "Reset";
    }
}
