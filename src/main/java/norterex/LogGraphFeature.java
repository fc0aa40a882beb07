package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The tag grouping feature of the log graph.
 */
public final class LogGraphFeature {

    private LogGraphFeature() {
    }

    @NotNull
    public static String displayName() {
        return "Tag Grouping";
    }

    @NotNull
    public static String helpId() {
        return "log.taggrouping";
    }
}
