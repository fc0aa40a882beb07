package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A request for a new log: its filter and the commits it spans.
 */
public interface NewLogParameters extends LogRequest {

    @Nullable
    LogFilter getFilter();

    /** The first commit of the span, null for none. */
    @Nullable
    CommitId getFirst();

    /** The second commit of the span, null for none. */
    @Nullable
    CommitId getSecond();
}
