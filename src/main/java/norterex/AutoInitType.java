package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How new SVN submodules are initialized without asking: fully, as a snapshot of the head only, or
 * fully including the tags.
 */
public enum AutoInitType {
    completely("completely"),
    snapshot("snapshot"),
    completelyWithTags("completelyWithTags");

    /**
     * The value of the submoduleUpdate.svnAutoInit setting.
     */
    @NotNull
    public final String value;

    AutoInitType(@NotNull String value) {
        this.value = value;
    }
}
