/*
 * Maps repository paths to ContentSource objects for status checks under a fixed working-tree
 * root. lookup resolves the path, drops files over maxSize, and builds a FileContentSource. That
 * source gets filter lookups from the filter info source only when useFilterInfo is set; otherwise
 * it reports no filter. Failures yield null after logging, so callers must handle a null source.
 */
package norterex;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import com.miratra.common.io.PathUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StatusReaderFactory {
  private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.core.status");
  private final FilterInfoSource filterInfoSource;
  private final CleanFilterFactory filterFactory;
  private final Path root;
  private final long maxSize;
  private final boolean useFilterInfo;

  public static StatusReaderFactory create(
      @NotNull Path root,
      @NotNull RepositoryFilterInfoSource filterInfoSource,
      long maxSize,
      boolean useFilterInfo,
      CleanFilterFactory filterFactory) {
    return new StatusReaderFactory(filterInfoSource, filterFactory, root, maxSize, useFilterInfo);
  }

  /**
   * The root argument is used as the source's file as is. No factory instance is needed, and
   * filterInfoSource may be null.
   */
  @NotNull
  public static ContentSource forEntry(@NotNull RepoPath path, @Nullable Path root, @Nullable FilterInfoSource filterInfoSource,
                                       CleanFilterFactory filterFactory) {
    return new FileContentSource(root, path, filterFactory, filterInfoSource);
  }

  private StatusReaderFactory(FilterInfoSource filterInfoSource,
                              CleanFilterFactory filterFactory,
                              Path root,
                              long maxSize,
                              boolean useFilterInfo) {
    this.filterInfoSource = filterInfoSource;
    this.filterFactory = filterFactory;
    this.root = root;
    this.maxSize = maxSize;
    this.useFilterInfo = useFilterInfo;
  }

  @Nullable
  public ContentSource lookup(@NotNull RepoPath path) {
    // A path that cannot be resolved inside root gives null and is logged as an error.
    Path file = RepoPath.resolveInOrNull(this.root, path);
    if (file == null) {
      LOG.error("Invalid path '" + path + "'");
      return null;
    }

    // Files larger than maxSize get no source, so their content is never read.
    if (PathUtils.getFileSize(file) > this.maxSize) {
      return null;
    }

    try {
      // Passing null disables filter info, so FileContentSource falls back to no EOL mode and no
      // filter.
      return forEntry(path, file, this.useFilterInfo ? this.filterInfoSource : null, this.filterFactory);
    }
    catch (InvalidPathException e) {
      LOG.error(e.getMessage());
      return null;
    }
  }
}
