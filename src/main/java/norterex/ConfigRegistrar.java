/*
 * Collects config runners and applies a new tag grouping config through an applier.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ConfigRegistrar {
  void addRunner(@NotNull ConfigRunner runner);
  void apply(@NotNull ConfigApplier applier, @NotNull String groupingDescription, @NotNull TagGroupConfig newConfig);
}
