/*
 * Each method returns one fixed English literal: button labels, a title, a description and a
 * tooltip. Callers get the same text without creating an instance.
 */
package norterex;

/**
 * User-visible strings of the commit dialog, the commit chooser and the status bar.
 */
public final class UiTexts {

    /**
     * The private constructor blocks instantiation, so the class is reached only through its
     * static methods.
     */
    private UiTexts() {
    }

    public static String commitDialogOk() {
        return "Commit";
    }

    public static String commitDialogCancel() {
        return "Cancel";
    }

    public static String chooserTitle() {
        return "Select from Log";
    }

    public static String chooserDescription() {
        return "Select the commit whose message should be used.";
    }

    public static String chooserOk() {
        return "Use Message";
    }

    public static String chooserCancel() {
        return "Cancel";
    }

    public static String getProgressTooltip() {
        return "Shows the progress of a running clone.";
    }
}
