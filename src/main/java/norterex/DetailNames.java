package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Labels of the detail rows of tree nodes.
 */
public final class DetailNames {
    private DetailNames() {
    }

    @NotNull
    public static String getDateLabel() {
        return "Date";
    }
}
