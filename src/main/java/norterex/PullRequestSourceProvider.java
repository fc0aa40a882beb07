package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Implemented by classes able to provide pull-request information. */
public interface PullRequestSourceProvider {

  /** @return the pull-request information */
  @Nullable
  PullRequestSource getSource(@NotNull RootedRepository repositoryHandle, @NotNull AbstractPullRequestHosting uiContext);

  /**
   * Stores the pull-request model.
   *
   * @param repositoryHandle the repository handle
   * @param uiContext the pull requests UI
   * @param value the model
   */
  void setSource(@NotNull RootedRepository repositoryHandle, @NotNull AbstractPullRequestHosting uiContext, @Nullable PullRequestSource value);

}
