package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Labels of the choice which part of a Subversion source is used.
 */
public final class SourceKinds {

    private SourceKinds() {
    }

    /** The option that takes only the trunk instead of the whole repository. */
    @NotNull
    public static String all() {
        return "Trunk only (instead of all branches and tags)";
    }
}
