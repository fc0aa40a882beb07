/*
 * Supplies the content of a working-tree file, either through a clean-filter reader or as the
 * plain file bytes. Filter information (EOL mode, filter name and filtered flag) is fetched once
 * per instance, on the first call of any of the three interface methods, and then cached. Without
 * a FilterInfoSource it defaults to no EOL mode, no filter and not filtered.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

class FileContentSource implements ContentSource {
  final Path file;
  final RepoPath entryPath;
  final CleanFilterFactory filterFactory;
  final FilterInfoSource filterInfoSource;

  /**
   * Cached triple: first is the EOL TriState, second the filter name String, third the Boolean
   * filtered flag. It stays null until loadFilterInfo runs.
   */
  private TargetSet filterInfo;
  /**
   * Set only by createReader, so toString shows null before a reader has been made.
   */
  private String filterName;

  FileContentSource(Path file, RepoPath entryPath, CleanFilterFactory filterFactory, FilterInfoSource filterInfoSource) {
    this.file = file;
    this.entryPath = entryPath;
    this.filterFactory = filterFactory;
    this.filterInfoSource = filterInfoSource;
  }

  @Override
  public ContentReader createReader(@Nullable JdkLogger logger) throws IOException, OperationFailedException {
    // A null path, or a path that is missing or not a regular file (for example a directory),
    // yields null before any filter lookup happens.
    if (this.file == null || !this.file.toFile().isFile()) {
      if (logger != null) {
        logger.trace(this.entryPath + ": createReader: no file");
      }
      return null;
    }

    TargetSet filterInfo = loadFilterInfo();

    filterName = (String) filterInfo.second;

    if (logger != null) {
      logger.trace(this.entryPath + ": createReader: filter=" + filterName);
    }

    // A non-null filter name routes the read through the filter factory; otherwise the raw file
    // bytes are read.
    if (filterName != null) {
      return filterFactory.createFilteredContentReader(entryPath, file, filterName, logger);
    } else {
      return new FileContentReader(file);
    }
  }

  @Override
  public TriState getEolMode() throws IOException, OperationFailedException {
    TargetSet filterInfo = loadFilterInfo();

    return (TriState) filterInfo.first;
  }

  @Override
  public boolean isFiltered() throws IOException, OperationFailedException {
    TargetSet filterInfo = loadFilterInfo();

    return (Boolean) filterInfo.third;
  }

  @Override
  public String toString() {
    return "path=" + entryPath + ";file=" + file + ";filter=" + filterName;
  }

  private TargetSet loadFilterInfo() throws IOException, OperationFailedException {
    if (filterInfo == null) {
      if (filterInfoSource == null) {
        filterInfo = new TargetSet(null, null, false);
      } else {
        filterInfo = filterInfoSource.getFilterInfo(entryPath);
      }
    }

    return filterInfo;
  }
}
