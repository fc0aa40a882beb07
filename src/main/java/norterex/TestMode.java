/*
 * Keeps one process-wide test-mode flag; select returns the test string while the flag is on, and
 * setEnabled checks that the flag is still off before writing it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class TestMode {
  private static boolean enabled;

  public static boolean isEnabled() {
    return enabled;
  }

  public static void setEnabled(boolean value) {
    AssertUtil.check(!enabled);
    enabled = value;
  }

  @NotNull
  public static String select(@NotNull String normal, @NotNull String test) {
    return enabled ? test : normal;
  }
}
