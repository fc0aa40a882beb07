package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

/**
 * Where events of a repository context end up; they can be looked up by message.
 */
public interface EventSink {
    /** The events with the given message, or only those of the given type when it is not null. */
    @NotNull
    Set findAll(@NotNull String message, @Nullable Class resultType);
}
