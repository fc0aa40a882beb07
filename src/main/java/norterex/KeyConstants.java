package norterex;

import org.eclipse.swt.SWT;

public class KeyConstants
{
  public static final int modifierMask = SWT.MODIFIER_MASK;

  /**
   * Evaluated once at class load. A later change to the setting is not picked up.
   */
  public static final int fullScreenModifiers = (!Platform2.isMacOS()) || (Settings.getBoolean("accelerators.enforceCtrl", false)) ? SWT.CTRL : SWT.COMMAND;

  public static final int alternateModifier = Platform2.isMacOS() ? SWT.BS : SWT.DEL;
}
