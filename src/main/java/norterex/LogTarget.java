/*
 * Immutable value describing one log target: a revision path, head and base commits, optional
 * target and extra commit holders, the repository path and a file log. The commit getters unwrap
 * the holders and yield null for an absent holder.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogTarget {
  private final RepoPath revision;
  private final CommitId head;
  private final CommitId base;
  private final TargetHolder targetCommit;
  private final TargetHolder extraCommit;
  private final RepoPath repository;
  private final FileLog context;

  public LogTarget(@NotNull RepoPath revision, @NotNull CommitId head, @NotNull CommitId base, @Nullable TargetHolder targetCommit, @Nullable TargetHolder extraCommit, @NotNull RepoPath repository, @NotNull FileLog context) {
    this.base = base;
    this.targetCommit = targetCommit;
    this.extraCommit = extraCommit;
    this.repository = repository;
    this.revision = revision;
    this.head = head;
    this.context = context;
    // An extra commit may only be given together with a target commit; both null, or only the
    // target set, pass the check.
    Check.assertTrue(targetCommit != null || extraCommit == null);
  }

  @Override
  public String toString() {
    // The text form is just the revision's path.
    return revision.getPath();
  }

  @NotNull
  public RepoPath getRevision() {
    return revision;
  }

  @NotNull
  public CommitId getHead() {
    return head;
  }

  @NotNull
  public CommitId getBase() {
    return base;
  }

  @Nullable
  public CommitId getTargetCommit() {
    return targetCommit != null ? targetCommit.getCommitId() : null;
  }

  /**
   * Null when no extra commit holder was given.
   */
  @Nullable
  public CommitId getExtraCommit() {
    return extraCommit != null ? extraCommit.getCommitId() : null;
  }

  @NotNull
  public RepoPath getRepository() {
    return repository;
  }
}
