package norterex;

/**
 * How many items a selection may hold before an action asks whether to go on.
 */
public final class SelectionLimits {

    private SelectionLimits() {
    }

    public static int get() {
        return Settings.getInt("selection.confirmLimit", 1, Integer.MAX_VALUE, 100);
    }
}
