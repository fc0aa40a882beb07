/*
 * Immutable record of one changed path: old and new commit ids (either may be null), the path, its
 * mode info, a status kind and optional details. It is the value passed to
 * ChangeListener.onChange.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangeInfo {
  private final CommitId oldId;
  private final CommitId newId;
  private final RepoPath path;
  private final FileModeInfo status;
  private final StatusKind type;
  private final FileChange details;

  public ChangeInfo(@Nullable CommitId oldId, @Nullable CommitId newId, @NotNull RepoPath path, FileModeInfo status, @NotNull StatusKind type, @Nullable FileChange details) {
    this.oldId = oldId;
    this.newId = newId;
    this.path = path;
    this.status = status;
    this.type = type;
    this.details = details;
  }

  /**
   * Joins path, type, old id and new id, putting a space and an opening quote before each value
   * after the first, e.g. "a.txt 'T 'null 'abc" when the old id is null.
   */
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(path);
    builder.append(" '");
    builder.append(type);
    builder.append(" '");
    builder.append(oldId);
    builder.append(" '");
    builder.append(newId);
    return builder.toString();
  }
  
  public @NotNull StatusKind getType() {
    return this.type;
  }

  public @NotNull RepoPath getPath() {
    return this.path;
  }

  /**
   * Returns the mode info exactly as given to the constructor, which does not check it for null.
   */
  public @NotNull FileModeInfo getStatus() {
    return this.status;
  }

  public @Nullable CommitId getOldId() {
    return this.oldId;
  }

  public @Nullable CommitId getNewId() {
    return this.newId;
  }

  public @Nullable FileChange getDetails() {
    return details;
  }
}
