/*
 * Wraps an optional commit to load a log at; ALL holds null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class RevisionSpec {
  /**
   * Shared instance with no commit, used by LogView.
   */
  public static final RevisionSpec ALL = new RevisionSpec(null);

  private final CommitId revision;

  public RevisionSpec(@Nullable CommitId revision) {
    this.revision = revision;
  }

  @Nullable
  public CommitId getRevision() {
    return revision;
  }
}
