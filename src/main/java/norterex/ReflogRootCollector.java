/*
 * Gathers every commit id recorded in a repository's reflogs. It walks the logs directory with a
 * FileStampVisitor that fills reflogsByRef with a FileStamp per ref name. It then reads the reflog
 * of each ref whose stamp has no tags yet and stores the ids on that stamp, so later calls on the
 * same instance reuse them.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

import java.io.IOException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ReflogRootCollector {
  private static final JdkLogger log = LoggerFactory.getLogger("git.nodecache.reflogroots");

  /**
   * Read once when the class loads; false stops the walk from following symlinks.
   */
  private static final boolean followSymlinks = new @QPropDescB(key = "nodecache.reflogRoots.followSymlinks", def = true, desc = "Specifies whether to follow symlinks in .git/logs directory when collecting reflogs for the nodecache (you should change this property only if requested by our support).") BooleanProperty() {}.getValue();

  final Map reflogsByRef = new HashMap();

  @NotNull
  public Set collectReflogRoots(@NotNull GitRepository repo) throws IOException {
    Path reflogsDir = repo.getDirectoryPath().resolve("logs");
    // Without a logs directory there are no reflogs, so no walk is done.
    if (!Files.isDirectory(reflogsDir)) {
      return Collections.emptySet();
    }

    Set fileVisitOptions;
    if (followSymlinks) {
      // A filesystem that cannot tell files apart cannot detect symlink loops, so links are not
      // followed there.
      if (isFileIdUnsupported(reflogsDir)) {
        log.warn("Disabling following of symlinks due to bad file system (File ID is not supported).");

        fileVisitOptions = EnumSet.noneOf(FileVisitOption.class);
      } else {
        fileVisitOptions = Collections.singleton(FileVisitOption.FOLLOW_LINKS);
      }
    } else {
      fileVisitOptions = EnumSet.noneOf(FileVisitOption.class);
    }

    try {
      // Unlimited depth reaches refs nested in subdirectories.
      Files.walkFileTree(reflogsDir, fileVisitOptions, Integer.MAX_VALUE, new FileStampVisitor(this, reflogsDir));
    } catch (FileSystemLoopException e) {
      throw new DetailedIOException("File system loop encountered", "Try to set Low-Level Property 'nodecache.reflogRoots.followSymlinks' to 'false'.", e);
    }

    Set tags = new HashSet();
    Set<String> sortedLists = reflogsByRef.keySet();

    for (String refName : sortedLists) {
      FileStamp stamp = (FileStamp) reflogsByRef.get(refName);
      // Null tags mean the ref has not been read yet.
      if (stamp.tags == null) {
        stamp.tags = readReflog(repo, refName);
      }

      tags.addAll(stamp.tags);
    }

    return tags;
  }

  /**
   * Only on Windows can this return true: the logs directory matching its own parent, or a failed
   * comparison, counts as no file id support.
   */
  private static boolean isFileIdUnsupported(@NotNull Path reflogsDir) {
    if (!UiPlatform.isWindows()) {
      return false;
    } else {
      Path parent = reflogsDir.getParent();
      if (parent == null) {
        return false;
      } else {
        try {
          return Files.isSameFile(reflogsDir, parent);
        } catch (IOException e) {
          log.error(e.getMessage());
          return true;
        }
      }
    }
  }

  @NotNull
  private static Set readReflog(@NotNull GitRepository repo, @NotNull String refName) {
    try {
      // A reflog whose ref is gone, or whose lookup fails, gives no ids.
      if (repo.findRef(refName) == null) {
        log.warn("Reading reflog for " + refName + "failed (ref not present)");
        return Collections.emptySet();
      }
    } catch (IOException e) {
      log.warn("Reading reflog for " + refName + "failed (other reasons)", e);
      return Collections.emptySet();
    }

    log.debug("Reading reflog for " + refName);
    Set ids = new HashSet();

    // Both ids of each entry are kept and nulls skipped; for example, entries (A,B) and (B,C) give
    // {A,B,C}.
    for (ReflogEntry entry : (List<ReflogEntry>) GitRepository.readReflog(refName, repo)) {
      CommitId id = entry.getFirst();
      if (id != null) {
        ids.add(id);
      }

      id = entry.getSecond();
      if (id != null) {
        ids.add(id);
      }
    }

    return ids;
  }
}
