package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Something that names a revision: a ref or a commit.
 */
public interface GitRevision {
    @NotNull
    String getFullName();

    @NotNull
    String getShortName();

    /**
     * The revision as named in messages.
     */
    @NotNull
    default String describe() {
        return getShortName();
    }
}
