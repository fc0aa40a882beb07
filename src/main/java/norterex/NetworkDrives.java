/*
 * Tells whether a path is on a fixed Windows drive or is a UNC path; on any other platform every
 * path passes.
 */
package norterex;

import com.sun.jna.platform.win32.Kernel32;
import com.miratra.util.io.PathUtils;

import java.nio.file.Path;

public class NetworkDrives {
  public static boolean isFixedDriveOrUncPath(Path path) {
    if (!UiPlatform.isWindows())
      return true;

    // 3 = fixed drive
    return isDriveType(path, 3);
  }

  private static boolean isDriveType(Path path, int type) {
    String root = PathUtils.toPathString(path);
    // Only the root up to and including ":\", such as "C:\", goes to GetDriveType; a path without
    // ":\" passes only when it starts with a backslash, as UNC paths do.
    int pos = root.indexOf(":\\");
    if (pos == -1)
      return root.startsWith("\\");

    return Kernel32.INSTANCE.GetDriveType(root.substring(0, pos + 2)) == type;
  }
}
