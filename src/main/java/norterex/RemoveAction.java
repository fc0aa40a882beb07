/*
 * Removes repository paths from version control through the client's rm command, after filtering
 * them against a fresh working-tree scan. removeItems builds a path spec from the paths and scans
 * the working tree for it. It then maps each path to its status and keeps only the removable
 * paths. The instance form, apply, runs that removal and then refreshes every requested path.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.miratra.util.io.PathUtils;
import org.jetbrains.annotations.Nullable;

public final class RemoveAction extends AbstractWorkingTreeOperation {
  private final boolean keepLocalFiles;

  public static boolean removeItems(List<RepoPath> paths, boolean keepLocalFile, RepositoryClientEnvironment client,
                                    Output statusSource, ProgressDisplay options, ProgressMonitor monitor) throws OperationFailedException {
    LOG.debug("Remove " + paths + " (keepLocalFiles=" + !keepLocalFile + ")");

    final PathSpec removed = PathSpec.fromPaths(paths);
    // The scan covers only the requested paths, and its result feeds the status map used for
    // filtering below.
    final ScanResult scanResult = ScanResult.scan(removed, client.createWorkingTreeAccess());
    final List<RepoPath> filteredPaths = new ArrayList<>();
    final PathStatusMap pathStatuses = PathStatusMap.of(scanResult, new HashSet<RepoPath>(paths));
    // Entries found directly are always removed. Other paths are removed only when they have an
    // entry kind other than NONE; paths with no status are skipped.
    for (final RepoPath path : pathStatuses.keys()) {
      final EntryStatus entryStatus = pathStatuses.findEntry(path);
      if (entryStatus != null) {
        filteredPaths.add(path);
        continue;
      }

      final PathStatus status = pathStatuses.get(path);

      final EntryStatus fse = status.getEntryStatus();

      // This check runs before the NONE skip below, so a path that would be skipped can still
      // abort the whole call. When it throws, no rm command has run for any path.
      if (keepLocalFile) {
        final Path filesystemPath = client.getRepository().toFilePath(path);
        if (Files.exists(filesystemPath) && !PathUtils.isDeletable(filesystemPath)) {
          throw new OperationFailedException("Could not delete file '" + filesystemPath + "'.");
        }
      }

      if (fse == null || fse.getNodeKind() == FileModeInfo.NONE) {
        continue;
      }

      filteredPaths.add(path);
    }

    // When every path was filtered out, no rm command runs and false is returned. For example, two
    // paths that both have kind NONE give false.
    if (filteredPaths.isEmpty()) {
      return false;
    }

    client.newRmCommand().removeFiles(filteredPaths, true, false, statusSource.getMode(), options);

    return true;
  }

  public RemoveAction(Collection<DataSource> files, boolean keepLocalFile) {
    super(files);
    this.keepLocalFiles = keepLocalFile;
  }

  @Nullable
  @Override
  protected Result apply(List<RepoPath> paths, RepositoryClientEnvironment client, Output statusSource, PathRefreshListener pathHandler, ProgressDisplay options, ProgressMonitor monitor) throws OperationFailedException {
    // The boolean result is ignored. All requested paths are refreshed, including those the filter
    // skipped.
    removeItems(paths, keepLocalFiles, client, statusSource, options, monitor);
    pathHandler.refreshPaths(paths, ChangeKind.ALL, false);
    return null;
  }
}
