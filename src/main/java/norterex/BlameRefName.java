package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The name of a ref shown in the blame graph.
 */
public interface BlameRefName {

    /** The full name, e.g. "refs/heads/main". */
    @NotNull
    String getName();

    /** The kind of the ref, null when it is not known. */
    @Nullable
    BlameRefType getType();

    /** Whether the ref is the current HEAD. */
    boolean isHead();
}
