/*
 * Checks once whether JNA classes can be loaded, and reads string values from HKEY_LOCAL_MACHINE
 * through it.
 */
package norterex;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wrapper around functions of registry reading from JNA.
 */
public class WinRegistry {
  private static boolean jnaAvailable;

  static {
    // Runs once at class load. A null class loader falls back to the system loader, and a missing
    // com.sun.jna.Library leaves the flag false.
    try {
      ClassLoader classLoader = WinRegistry.class.getClassLoader();
      if (classLoader == null)
        classLoader = ClassLoader.getSystemClassLoader();
      if (classLoader != null && classLoader.loadClass("com.sun.jna.Library") != null)
        jnaAvailable = true;
    } catch (ClassNotFoundException e) {
      jnaAvailable = false;
    }
  }

  public static boolean isJnaAvailable() {
    synchronized (WinRegistry.class) {
      return jnaAvailable;
    }
  }

  /**
   * Reads only under HKEY_LOCAL_MACHINE. Any RuntimeException from the JNA call, such as for a
   * missing key or value, yields null.
   */
  @Nullable
  public static String readRegistryString(@NotNull String rootKey, @NotNull String key) {
    try {
      return Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, rootKey, key);
    } catch (RuntimeException e) {
      return null;
    }
  }

}
