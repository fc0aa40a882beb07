/*
 * Supplies the detect-moves state for a repository, which may be null, together with the shared
 * commit view options.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitStateProvider {

  @NotNull
  DetectMovesState getState(@Nullable RootedRepository repository);

  @NotNull
  CommitViewOptions getSettings();
}
