package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Describes the result of an operation for the set of items it worked on.
 */
public interface ResultFactory {
    @NotNull
    OperationResult createResult(@NotNull SetDescriptor descriptor);
}
