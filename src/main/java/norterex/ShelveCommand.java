/*
 * Drives Mercurial shelving. shelve, unshelve and the continue and abort forms of unshelve each
 * build an argument list and call run without a progress monitor. listShelves and dropShelve work
 * directly on files under the repository's hg directory. listShelves merges two directories,
 * shelves and shelved, so the same name can appear twice.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.miratra.q.io.IoContext;
import com.miratra.q.io.IoUtils;
import com.miratra.q.io.PathUtils;

public final class ShelveCommand extends GitCommand {
  public ShelveCommand(RootedRepository repository, GitExecutor executor, IoContext logger) {
    super(repository, executor, logger);
  }

  public List listShelves() {
    List shelves = new ArrayList();
    // Every entry under shelves counts, named exactly as it is, with no suffix check.
    for (Path path : IoUtils.listDirectory(LocalHgRepository.hgDirOf(this.getRepoPath()).resolve("shelves"))) {
      shelves.add(new Shelf(PathUtils.getName(path), path, PathUtils.getModifiedTime(path)));
    }

    for (Path path : IoUtils.listDirectory(this.getShelvedDirectory())) {
      String pathName = PathUtils.getName(path);
      if (pathName.endsWith(".patch")) {
        // Only .patch files under shelved count, named without the suffix; for example, fix.patch
        // becomes fix.
        shelves.add(new Shelf(pathName.substring(0, pathName.length() - ".patch".length()), path, PathUtils.getModifiedTime(path)));
      }
    }

    return shelves;
  }

  public void shelve(@NotNull String name, boolean addRemove, @NotNull CommandListener listener) throws OperationFailedException {
    List<String> params = new ArrayList();
    if (addRemove) {
      params.add("--addremove");
    }

    params.add("--name");
    params.add(name);
    this.run("shelve", params, listener, ProgressMonitor.NONE);
  }

  public void unshelve(@NotNull String name, boolean keepShelved, @NotNull CommandListener listener) throws OperationFailedException {
    List<String> params = new ArrayList();
    // Forcing the internal merge tool keeps unshelve from opening an external merge program;
    // conflicts are left in the files for continue or abort.
    params.add("--config");
    params.add("ui.merge=internal:merge");
    if (keepShelved) {
      params.add("--keep");
    }

    params.add(name);
    this.run("unshelve", params, listener, ProgressMonitor.NONE);
  }

  public void continueUnshelve(@NotNull CommandListener listener) throws OperationFailedException {
    List<String> params = new ArrayList();
    params.add("--config");
    params.add("ui.merge=internal:merge");
    // --keep is passed here too, so the shelf is kept after a continued unshelve.
    params.add("--keep");
    params.add("--continue");
    this.run("unshelve", params, listener, ProgressMonitor.NONE);
  }

  public void abortUnshelve(@NotNull CommandListener listener) throws OperationFailedException {
    List<String> params = new ArrayList();
    params.add("--config");
    params.add("ui.merge=internal:merge");
    // Abort passes no shelf name; it acts on the unshelve in progress.
    params.add("--abort");
    this.run("unshelve", params, listener, ProgressMonitor.NONE);
  }

  /**
   * Deletes name.files, name.hg, name.patch and name.shelve under shelved when present; missing files are fine.
   * Files under shelves are not touched.
   */
  public void dropShelve(@NotNull String name) throws OperationFailedException {
    Path dir = this.getShelvedDirectory();
    // Failures are combined with &=, so every present file is still tried and a single failed
    // delete makes the whole drop fail.
    boolean wasDeleted = true;
    Path ext = dir.resolve(name + ".files");
    if (Files.isRegularFile(ext)) {
      wasDeleted &= PathUtils.delete(ext);
    }

    ext = dir.resolve(name + ".hg");
    if (Files.isRegularFile(ext)) {
      wasDeleted &= PathUtils.delete(ext);
    }

    ext = dir.resolve(name + ".patch");
    if (Files.isRegularFile(ext)) {
      wasDeleted &= PathUtils.delete(ext);
    }

    // The metadata Mercurial keeps beside them; left behind, it makes hg list a shelve without its patch.
    ext = dir.resolve(name + ".shelve");
    if (Files.isRegularFile(ext)) {
      wasDeleted &= PathUtils.delete(ext);
    }

    if (!wasDeleted) {
      throw new OperationFailedException("Could not drop shelve '" + name + "' entirely.", "At least one of the shelve-files in " + dir + " could not be dropped.");
    }
  }

  private Path getShelvedDirectory() {
    return LocalHgRepository.hgDirOf(this.getRepoPath()).resolve("shelved");
  }
}
