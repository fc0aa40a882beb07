/*
 * Describes an item by its key, optional name, target key and rooted repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ItemDescriptor
{
  RepoPath getKey();

  @Nullable
  String getName();

  @NotNull
  RepoPath getTargetKey();

  @NotNull
  RootedRepository getItem();
}
