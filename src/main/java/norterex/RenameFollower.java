/*
 * Decides for each commit whether renames should be followed, exposes its options, and can create
 * a follow log builder for a local repository, which may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RenameFollower extends BuilderFactory {
  @Nullable
  static RefDescriptor optionsOf(@Nullable RenameFollower follower) {
    return follower != null ? follower.getOptions() : null;
  }

  @NotNull
  RefDescriptor getOptions();

  boolean shouldFollow(@NotNull LogCommit commit, @NotNull GitRepository repository, ProgressMonitor monitor);

  @Nullable
  FollowLogBuilder createFollower(LocalGitRepository repository);
}
