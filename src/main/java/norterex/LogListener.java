package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Told about the entries of a new log with the details it was run with; answers whether it takes
 * them.
 */
public interface LogListener {
    boolean onLog(@NotNull List entries, @Nullable LogDetails details);
}
