/*
 * Name and action-label form of the garbage collection command.
 */
package norterex;

public final class GcTexts {
    public static String getRunGcLabel() {
        return Messages.toActionLabel(getRunGcName());
    }

    public static String getRunGcName() {
        return "Run Garbage Collector";
    }
}
