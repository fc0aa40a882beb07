package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Receives status texts, e.g. of a running repository search, from any thread.
 */
public interface RepositoryStatusSink {

    void setText(@Nullable String text);
}
