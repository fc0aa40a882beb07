/*
 * Immutable: all three fields are final and set only in the constructor, where both paths are
 * @NotNull and the tracking state may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Pairs a file with the repository path it belongs to and its FileTrackingState.
 */
public class RepositoryFile {
  private final RepoPath file;
  private final RepoPath repositoryPath;
  private final FileTrackingState type;

  public RepositoryFile(@NotNull RepoPath file, @NotNull RepoPath repositoryPath, FileTrackingState type) {
    this.file = file;
    this.repositoryPath = repositoryPath;
    this.type = type;
  }

  @Override
  public String toString() {
    // Prints the file first, then repositoryPath and type in parentheses, using each value's own
    // toString.
    return this.file + "(repositoryPath=" + this.repositoryPath + ";type=" + this.type + ")";
  }

  public RepoPath getFile() {
    return this.file;
  }

  public RepoPath getRepositoryPath() {
    return this.repositoryPath;
  }

  public FileTrackingState getType() {
    return this.type;
  }
}
