package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Change entry that also carries its file status, used for filtering and status matching.
 */
public final class CommitFileEntry extends ChangeEntry {
  private final FileStatus status;

  public CommitFileEntry(@NotNull RepoFile dataSource,
                         @NotNull FileStatus status) {
    super(dataSource, null);
    this.status = status;
  }

  @NotNull
  public FileStatus getStatus() {
    return status;
  }
}
