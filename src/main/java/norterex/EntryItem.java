/*
 * Pairs a repository key with a repository-relative path to act as a data source. Each accessor
 * derives the name, display text, file-system path or owning repository from those two fields,
 * which are set once at construction.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class EntryItem implements DataSource
{
  private final ModelRepositoryKey entry;
  private final RepoPath key;

  protected EntryItem(@NotNull ModelRepositoryKey entry, @NotNull RepoPath key) {
    this.entry = entry;
    this.key = key;
  }

  public final boolean equals(Object obj) {
    throw new WrappedException();
  }

  public final int hashCode() {
    throw new WrappedException();
  }

  public final String toString() {
    return "[" + entry + "] " + key;
  }

  @NotNull
  public final ModelRepositoryKey getEntry() {
    return entry;
  }

  @Override
  @NotNull
  public final String getName() {
    return key.getName();
  }

  @NotNull
  public final String getDisplayName() {
    return PathFormatter.formatPath(key);
  }

  @NotNull
  public final Path getFilePath() throws PathException {
    // Resolution is left to the entry key and can fail with PathException, for example when the
    // path cannot be mapped under its root.
    return entry.toFilePath(key);
  }

  @Override
  @NotNull
  public final RepoPath getPath() {
    return key;
  }

  @Override
  @NotNull
  public RootedRepository getRepository() {
    // Returns the same object as getEntry, typed as the RootedRepository it is used as.
    return getEntry();
  }
}
