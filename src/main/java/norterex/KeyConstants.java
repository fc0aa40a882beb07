/*
 * Platform-dependent key constants for building keyboard bindings.
 */
package norterex;

import org.eclipse.swt.SWT;

public class KeyConstants
{
  public static final int modifierMask = SWT.MODIFIER_MASK;

  /**
   * Ctrl off macOS; on macOS it is Command unless the accelerators.enforceCtrl setting is true.
   */
  public static final int fullScreenModifiers = (!UiPlatform.isMacOS()) || (Settings.getBoolean("accelerators.enforceCtrl", false)) ? SWT.CTRL : SWT.COMMAND;

  public static final int alternateModifier = UiPlatform.isMacOS() ? SWT.BS : SWT.DEL;
}
