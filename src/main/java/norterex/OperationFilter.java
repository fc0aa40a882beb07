package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which refs of the source repository a clone takes along.
 */
@FunctionalInterface
public interface OperationFilter {

    boolean accepts(@NotNull RefName2 ref);
}
