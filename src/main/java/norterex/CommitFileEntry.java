package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Change entry that also carries its file status, used for filtering and status matching.
 */
public final class CommitFileEntry extends ChangeEntry implements IconSource {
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

  /** The marker of the file's status; a change table shows it before the name. */
  @Override
  public EventHandler getIcon() {
    return FileStatusStyle.forStatus(status).getIcon();
  }
}
