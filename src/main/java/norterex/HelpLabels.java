package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Labels of the help menu entries.
 */
public final class HelpLabels {

    private HelpLabels() {
    }

    @NotNull
    public static String onlineHelp() {
        return "Online Help";
    }
}
