/*
 * Operation context that creates a BranchNameField for a given, possibly null, repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BranchNameFieldFactory extends OperationContext {
  @NotNull
  BranchNameField createBranchName(@Nullable RootedRepository repo);
}
