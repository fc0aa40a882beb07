package norterex;

/**
 * Fixed English labels and tooltips of the compare views' navigation and display actions.
 */
public final class ActionFactory {
    private ActionFactory() {
    }

    public static String previousChangeLabel() {
        return "Previous Change";
    }

    public static String previousChangeTooltip() {
        return "Go to the previous change";
    }

    public static String nextChangeLabel() {
        return "Next Change";
    }

    public static String nextChangeTooltip() {
        return "Go to the next change";
    }

    public static String compactDisplayLabel() {
        return "Compact Display";
    }

    public static String showCurrentLineLabel() {
        return "Show Current Line";
    }
}
