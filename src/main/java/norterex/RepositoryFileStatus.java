/*
 * Immutable snapshot of one file's working-tree status entry in a repository, with the size,
 * modification time and executable flag supplied alongside it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RepositoryFileStatus {
  private final RepoPath file;
  private final RepoPath repositoryPath;
  private final FileStatusEntry wtStatus;
  private final long size;
  private final long modifiedTime;
  private final boolean executable;

  /**
   * Parameter order differs from field order: executable comes before size and modifiedTime, and
   * the two longs must stay in size-then-time order.
   */
  public RepositoryFileStatus(@NotNull RepoPath file, @NotNull RepoPath repositoryPath, FileStatusEntry wtStatus, boolean executable, long size, long modifiedTime) {
    this.file = file;
    this.repositoryPath = repositoryPath;
    this.wtStatus = wtStatus;
    this.executable = executable;
    this.size = size;
    this.modifiedTime = modifiedTime;
  }

  @Override
  public String toString() {
    // Dereferences wtStatus, so it needs a non-null status; only the status type is printed.
    return this.file + "(repositoryPath=" + this.repositoryPath + ";wtStatus=" + this.wtStatus.getType() + ")";
  }

  public RepoPath getFile() {
    return this.file;
  }

  public RepoPath getRepositoryPath() {
    return this.repositoryPath;
  }

  public FileStatusEntry getWtStatus() {
    return this.wtStatus;
  }

  public long getSize() {
    return this.size;
  }

  public long getModifiedTime() {
    return this.modifiedTime;
  }

  public boolean isExecutable() {
    return this.executable;
  }
}
