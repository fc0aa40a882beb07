/*
 * Finds the chain of repositories that contain a given repository as a submodule. Starting from
 * the working tree of gitDir, it climbs one parent directory at a time and finds the enclosing
 * working tree. It keeps that tree only if a scan of it reports the child's relative path.
 * Anything that fails ends the climb, and the result lists the outermost repository first.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SubmoduleParents {
  private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.repository.utils");

  @NotNull
  public static List<Path> findParentRepositories(@NotNull Path gitDir, @NotNull FileFilters fileFilters, @NotNull ClientEnvironmentFactory clientEnvironmentFactory) {
    Path dir = LocalGitRepository.findWorkingTree(gitDir, fileFilters);
    if (dir == null) {
      // A gitDir with no working tree has no parents to report.
      return Collections.emptyList();
    }

    List<Path> result = new ArrayList<>();

    while (true) {
      Path parentDir = dir.getParent();
      if (parentDir == null) {
        break;
      }

      // Guards the loop against a parent that normalizes to the same directory, which would never
      // advance.
      Assert.assertTrue(!parentDir.normalize().equals(dir.normalize()));

      Path parentGitDir = LocalGitRepository.findWorkingTree(parentDir, fileFilters);
      if (parentGitDir == null) {
        break;
      }

      // The child's path relative to the parent tree is both what the scan looks for and what is
      // logged on failure.
      RepoPath subModulePath = PathFormatter.relativize(parentGitDir, dir);
      if (subModulePath == null) {
        LOG.warn("Failed to determine relative path between '" + dir + "' and '" + parentGitDir + "'");
        break;
      }

      // The environment is closed at the end of each pass through try-with-resources.
      try (RepositoryClientEnvironment context = clientEnvironmentFactory.createClientEnvironment(new ClientConfig(parentGitDir))) {
        ScanListener workingTree = context.createWorkingTreeAccess();
        ScanResult scan = ScanResult.create(PathSpec.of(
          Collections.singleton(
            new PathChange(subModulePath, ChangeKind.DEFAULT))),
          workingTree);
        scan.scan(scan.getRoot(), StatusListener.NO_OP);
        // Stops when the parent's scan does not list the child's path, so only confirmed
        // containers are returned.
        if (!scan.getChangedPaths().contains(subModulePath)) {
          LOG.warn("Parent repository '" + parentGitDir + "' does not know about submodule '" + subModulePath + "', hence stopping now.");
          break;
        }
      } catch (OperationFailedException e) {
        // The failure is logged and the climb ends, keeping the parents found so far.
        LOG.warn(e.getMessage());
        break;
      }

      dir = parentGitDir;

      // Inserting at the front orders outermost first, e.g. climbing from a/b/c through a/b to a
      // yields [a, a/b].
      result.add(0, parentGitDir);
    }

    return result;
  }
}
