/*
 * Static getters return fixed English labels. getPullHeading and getPullLabel give the same text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Labels of the repository settings dialog.
 */
public final class SettingsLabels {

    /**
     * The private constructor means the class cannot be instantiated.
     */
    private SettingsLabels() {
    }

    @NotNull
    public static String getPullHeading() {
        return "Pull";
    }

    @NotNull
    public static String getPullLabel() {
        return "Pull";
    }

    @NotNull
    public static String getMergeLabel() {
        return "Merge";
    }

    @NotNull
    public static String getRebaseLabel() {
        return "Rebase";
    }

    @NotNull
    public static String getForceLabel() {
        return "Force";
    }
}
