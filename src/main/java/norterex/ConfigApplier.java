/*
 * Callback given a repository, tag grouping config and description; may return a Result.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConfigApplier {
  @Nullable
  Result run(@NotNull GitRepository repository, @NotNull TagGroupConfig config, @NotNull String description);
}
