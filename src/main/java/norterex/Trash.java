/*
 * Moves files to a trash they can be restored from. On Linux it runs /usr/bin/trash-put when that
 * file exists. Otherwise it follows the freedesktop.org layout by hand, trying in turn the home
 * trash when the file is on the same file store, then a sticky <mount-point>/.Trash/$uid, then a
 * <mount-point>/.Trash-$uid owned by the current uid. Each entry reserves a name under files/,
 * writes a matching .trashinfo under info/, then moves the file in. On other platforms JNA's
 * FileUtils does the work.
 */
package norterex;

import com.sun.jna.LastErrorException;
import com.sun.jna.platform.FileUtils;
import com.miratra.util.io.IoUtils;
import com.miratra.q.io.ProcessException;
import com.miratra.q.io.ProcessRunner;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Trash {
  private static final JdkLogger log = LoggerFactory.getLogger("file.utils");

  /**
   * On Linux, support is reported when trash-put exists or the home trash already has files/.
   * Otherwise it needs the trash's parent to exist, and no regular file may sit where the trash,
   * files or info directories would later be created.
   */
  public static boolean isTrashSupported() {
    if (UiPlatform.isLinux()) {
      if (Files.isRegularFile(Paths.get("/usr/bin/trash-put"))) {
        return true;
      }

      Path trashDir = getTrashDir();
      if (Files.isDirectory(trashDir.resolve("files"))) {
        return true;
      }

      Path trashRootDir = trashDir.getParent();
      if (!Files.isDirectory(trashRootDir)) {
        return false;
      }
      if (Files.isRegularFile(trashDir) || Files.isRegularFile(trashDir.resolve("files")) || Files.isRegularFile(trashDir.resolve("info"))) {
        return false;
      }
      return true;
    } else {
      return FileUtils.getInstance().hasTrash();
    }
  }

  /**
   * With trash-put, all files go to one process run. Otherwise files are trashed one by one, and
   * the first failure throws, leaving earlier files already trashed. JNA errors on other platforms
   * are rewrapped as IOException.
   */
  @SneakyThrows
  public static void moveToTrash(File[] files, BackgroundContext executor) throws IOException {
    if (UiPlatform.isLinux()) {
      if (Files.isRegularFile(Paths.get("/usr/bin/trash-put"))) {
        final List<String> commandLine = new ArrayList<>();

        commandLine.add("/usr/bin/trash-put");
        for (final File file : files) {
          commandLine.add(file.getAbsolutePath());
        }

        try {
          final ByteArrayOutputStream err = new ByteArrayOutputStream();
          // A non-zero exit code or any output on the error stream counts as failure, and that
          // output, decoded as UTF-8, becomes the message.
          if (ProcessRunner.run(commandLine, null, null, null, err, null, false, null, null, executor) != 0 || err.size() > 0) {
            String message = err.toString(StandardCharsets.UTF_8);
            throw new IOException(message);
          }
        } catch (ProcessException e) {
          throw new IOException("Failed to trash files", e);
        }
        return;
      }

      Path trashDir = getTrashDir();
      Files.createDirectories(trashDir);

      // A null uid leaves only the home trash usable, because tryTrash then refuses files on other
      // file stores.
      Long uid = getUid();
      log.debug("Uid = " + uid);

      // One local timestamp without a zone is shared by every file of this call and written as its
      // DeletionDate.
      String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());

      for (File file : files) {
        if (!tryTrash(file.toPath(), uid, trashDir, date)) {
          throw new IOException("Could not move file " + file + " to the trash.");
        }
      }
    } else {
      try {
        FileUtils.getInstance().moveToTrash(files);
      } catch (LastErrorException | UnsatisfiedLinkError e) {
        throw new IOException(e);
      }
    }
  }

  /**
   * Returns false only when no trash could take the file. The home trash records the absolute path
   * (null root), while mount-point trashes record a path relative to the mount point.
   */
  private static boolean tryTrash(Path filepath, @Nullable Long uid, Path globalTrashDir, String date) throws IOException {
    if (IoUtils.isSameFileStore(globalTrashDir, filepath)) {
      writeTrashEntry(filepath, globalTrashDir, date, null);
      return true;
    }

    Path rootDir = IoUtils.getFileSystemRoot(filepath);
    log.debug("File system root for " + filepath + ": " + rootDir);
    if (uid == null || rootDir == null) {
      return false;
    }

    // Try the topdir trash, i.e. <mount-point>/.Trash/$uid (subfolder $uid: writable only for current user)
    if (tryTopdirTrash(filepath, uid, date, rootDir)) {
      return true;
    }

    // Fall back to <mount-point>/.Trash-$uid
    return tryUidTrash(filepath, uid, rootDir, date);
  }

  /**
   * Returns false, so that the caller falls back to .Trash-$uid, when .Trash is missing, is a
   * symlink, lacks the sticky bit, or would be trashed into itself.
   */
  private static boolean tryTopdirTrash(Path filepath, @NotNull Long uid, String date, Path root) throws IOException {
    Path topdirTrash = root.resolve(".Trash");
    if (!Files.isDirectory(topdirTrash)) {
      return false;
    }

    // isDirectory follows links, so a symlinked .Trash passes the check above and must be rejected
    // here.
    if (Files.isSymbolicLink(topdirTrash)) {
      log.warn("Can't use as trash because it is a symlink: " + topdirTrash);
      return false;
    }

    if (IoUtils.isAncestorOrEqual(filepath, topdirTrash)) {
      log.warn("Can't delete the trash: " + filepath);
      return false;
    }

    if (!hasStickyBit(topdirTrash)) {
      log.warn("Can't use as trash because stick bit is not set: " + topdirTrash);
      return false;
    }

    Path trashDir = topdirTrash.resolve(uid.toString());
    ensureTrashDirs(trashDir);
    writeTrashEntry(filepath, trashDir, date, root);
    return true;
  }

  /**
   * Unlike the topdir trash, this directory is created first and validated afterwards, so a fresh
   * one passes if it is a real directory owned by the current uid.
   */
  private static boolean tryUidTrash(Path filepath, @NotNull Long uid, Path rootDir, String date) throws IOException {
    Path uidTrashDir = rootDir.resolve(".Trash-" + uid);
    if (IoUtils.isAncestorOrEqual(filepath, uidTrashDir)) {
      log.warn("Can't delete the trash: " + filepath);
      return false;
    }
    ensureTrashDirs(uidTrashDir);

    if (!Files.isDirectory(uidTrashDir)) {
      return false;
    }

    if (Files.isSymbolicLink(uidTrashDir)) {
      log.warn("Can't use as trash because it is a symlink: " + uidTrashDir);
      return false;
    }

    // The trash directory's owner must match the current uid; int and long are compared by value.
    Object uid2Object = Files.getAttribute(uidTrashDir, "unix:uid", LinkOption.NOFOLLOW_LINKS);
    if (!(uid2Object instanceof Integer)) {
      log.warn("Can't use as trash because UID could not be detected: " + uidTrashDir);
      return false;
    }
    Integer uid2 = (Integer)uid2Object;

    // The int owner is widened to long, so a uid of 1000L matches an owner reported as 1000.
    if (uid.longValue() != uid2.intValue()) {
      log.warn("Can't use as trash because it is has a different UID: " + uidTrashDir);
      return false;
    }

    writeTrashEntry(filepath, uidTrashDir, date, rootDir);
    return true;
  }

  /**
   * Looks up UnixSystem by name at run time; any reflective failure is logged and yields null.
   */
  @Nullable
  private static Long getUid() {
    try {
      Class<?> unixSystem = Trash.class.getClassLoader().loadClass("com.sun.security.auth.module.UnixSystem");
      Constructor<?> unixSystemConstructor = unixSystem.getConstructor();
      Method uidMethod = unixSystem.getDeclaredMethod("getUid");
      Object uidObject = uidMethod.invoke(unixSystemConstructor.newInstance());
      return uidObject instanceof Long ? (Long)uidObject : null;
    } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
      log.error("Failed to get uid", e);
      return null;
    }
  }

  /**
   * Reads the mode of the directory itself, not of a link target. A non-Integer mode or a read
   * error counts as no sticky bit.
   */
  private static boolean hasStickyBit(Path trashDir) {
    try {
      Object modeObject = Files.getAttribute(trashDir, "unix:mode", LinkOption.NOFOLLOW_LINKS);
      if (!(modeObject instanceof Integer)) return false;

      int mode = (Integer)modeObject;
      // 01000 is octal for 512, the sticky bit; for example, mode 01777 gives 512, which is
      // greater than 0.
      return (mode & 01000) > 0;
    } catch (IOException e) {
      log.error("Failed to detect sticky bit for " + trashDir, e);
      return false;
    }
  }

  /**
   * Files.createDirectories gives the owner-only 0700 permissions to every directory it creates,
   * including a missing parent such as $uid or .Trash-$uid; existing directories keep their
   * permissions.
   */
  private static void ensureTrashDirs(Path trashDir) throws IOException {
    log.debug("Ensuring files and info dirs for " + trashDir);
    FileAttribute<Set<PosixFilePermission>> ownerOnly700 = PosixFilePermissions.asFileAttribute(EnumSet.of(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE,
        PosixFilePermission.OWNER_EXECUTE));
    Files.createDirectories(trashDir.resolve("files"), ownerOnly700);
    Files.createDirectories(trashDir.resolve("info"), ownerOnly700);
  }

  private static Path getTrashDir() {
    // The freedesktop.org trash of the user: $XDG_DATA_HOME/Trash, not a directory of the application.
    return Settings.getDataHome().resolve("Trash");
  }

  /**
   * createFile reserves a name atomically, so two entries never share a name in files/. On a
   * clash, a temp file takes the original name as prefix with the default .tmp suffix, so
   * report.txt becomes report.txt plus random digits plus .tmp. The .trashinfo is named after the
   * reserved name.
   */
  private static void writeTrashEntry(Path filepath, Path globalTrashDir, String date, @Nullable Path root) throws IOException {
    AssertUtil.check(filepath.isAbsolute());
    Path filesDir = globalTrashDir.resolve("files");
    Path infosDir = globalTrashDir.resolve("info");

    String filename = filepath.getFileName().toString();

    // For the home trash, files/ and info/ are first created here, with default permissions.
    Files.createDirectories(filesDir);
    Files.createDirectories(infosDir);

    Path trashedFile = filesDir.resolve(filename);
    try {
      Files.createFile(trashedFile);
    } catch (FileAlreadyExistsException e) {
      trashedFile = Files.createTempFile(filesDir, filename, null);
    }
    Path trashInfo = infosDir.resolve(trashedFile.getFileName() + ".trashinfo");
    try {
      Files.createFile(trashInfo);
    } catch (FileAlreadyExistsException e) {
      try {
        Files.deleteIfExists(trashedFile);
      } catch (IOException ignore) {
      }
      throw new IOException("Failed to move file " + filepath + " to the trash.", e);
    }

    // Write the common structure of a .trashinfo
    // [Trash Info]
    // Path=/media/disk/path/to/moved/file (or to any deleted file)
    // DeletionDate=yyyy-MM-ddTHH:mm:ss
    try (BufferedWriter writer = Files.newBufferedWriter(trashInfo)) {
      writer.write("[Trash Info]");
      writer.newLine();
      writer.write("Path=");
      // For a mount point /media/disk, the file /media/disk/a/b.txt is written as a/b.txt.
      if (root != null) {
        writer.write(root.relativize(filepath).toString());
      } else {
        writer.write(filepath.toString());
      }
      writer.newLine();
      writer.write("DeletionDate=" + date);
      writer.newLine();
    }

    // REPLACE_EXISTING is needed because the target is the empty placeholder created above;
    // without it the move fails with FileAlreadyExistsException.
    Files.move(filepath, trashedFile, StandardCopyOption.REPLACE_EXISTING);
  }
}
