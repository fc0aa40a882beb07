/*
 * Builds a CachedEditState of a directory and its immediate children. readTree first runs a
 * one-level Files.walkFileTree on the default file system, where a TreeEntryCollector writes the
 * root entry into a one-element array and the child entries into a list. If no root entry results,
 * readShallow lists the directory through IoUtils instead. createEntry turns a path and its
 * attributes into a FileTreeEntry.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.miratra.q.io.IoUtils;
import com.miratra.q.io.PathUtils;

class FileTreeReader {
  public static final FileTreeReader INSTANCE = new FileTreeReader();
  private final FileSystem fileSystem;

  private FileTreeReader() {
    this.fileSystem = FileSystems.getDefault();
  }

  public CachedEditState readTree(Path tree, RepoPath root, Boolean recursive) throws OperationFailedException {
    FileTreeEntry[] rootEntryBox = new FileTreeEntry[1];
    List children = new ArrayList();

    try {
      // Depth 1 visits the root and its direct children only. The path is rebuilt from its string
      // so it belongs to the default file system, whose getPath throws InvalidPathException when
      // the string does not parse there.
      Files.walkFileTree(this.fileSystem.getPath(tree.toString()), EnumSet.noneOf(FileVisitOption.class), 1,
          new TreeEntryCollector(this, rootEntryBox, root, recursive, children));
    } catch (IOException e) {
      throw new OperationFailedException(e);
    } catch (InvalidPathException e) {
      // Discards any partial root, so the shallow listing below takes over.
      rootEntryBox[0] = null;
    }

    return rootEntryBox[0] == null ? readShallow(tree, root, recursive) : new CachedEditState(rootEntryBox[0], children);
  }

  private CachedEditState readShallow(Path tree, RepoPath root, Boolean recursive) throws OperationFailedException {
    if (!Files.isDirectory(tree)) {
      return new CachedEditState(null, null);
    } else {
      RepoPath rootName = RepoPath.resolveName(root, PathUtils.getName(tree));
      FileTreeEntry rootEntry = new FileTreeEntry(rootName, tree, FileType.DIR, 0L, 0L, -1L, null, false);
      List children = new ArrayList();

      List paths;
      // A null Boolean is its own case, separate from false, and picks a third listing helper.
      if (recursive == null) {
        paths = IoUtils.listChildren(tree);
      } else if (recursive) {
        paths = IoUtils.listDirectory(tree);
      } else {
        paths = IoUtils.listDirectoryFiltered(tree);
      }

      for (Path path : (List<Path>)paths) {
        RepoPath name = RepoPath.resolveName(rootName, PathUtils.getName(path));
        FileTreeEntry entry = FileTreeEntry.fromPath(path, name);
        children.add(entry);
      }

      return new CachedEditState(rootEntry, children);
    }
  }

  private static FileTreeEntry createEntry(Path path, RepoPath repoPrefixedPath, BasicFileAttributes attrs) throws IOException {
    FileType type;
    long size;
    if (attrs.isRegularFile()) {
      type = FileType.FILE;
      size = attrs.size();
    } else if (attrs.isDirectory()) {
      type = FileType.DIR;
      size = 0L;
    } else if (attrs.isSymbolicLink()) {
      type = FileType.SYMLINK;
      size = attrs.size();
    } else {
      // Any entry not matched above must report itself as other; such entries get UNKNOWN and size
      // 0.
      Checks.check(attrs.isOther());
      type = FileType.UNKNOWN;
      size = 0L;
    }

    String target = attrs.isSymbolicLink() ? Files.readSymbolicLink(path).toString() : null;
    boolean executable;
    if (UiPlatform.isWindows()) {
      executable = false;
    } else {
      // Symlinks skip the permission lookup and so are never executable. Other entries count as
      // executable only when owner execute is set, and on Windows nothing is.
      Set permissions = type != FileType.SYMLINK ? Files.getPosixFilePermissions(path) : null;
      executable = permissions != null && permissions.contains(PosixFilePermission.OWNER_EXECUTE);
    }

    // The modification time is stored in nanoseconds; for example, 1.5 seconds becomes 1500000000.
    return new FileTreeEntry(repoPrefixedPath, path, type, size, attrs.lastModifiedTime().to(TimeUnit.NANOSECONDS), -1L, target, executable);
  }
}
