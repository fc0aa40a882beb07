package norterex;

import org.eclipse.swt.SWT;

public class KeyConstants
{
  public static final int modifierMask = SWT.MODIFIER_MASK;

  /**
   * Evaluated once at class load. A later change to the setting is not picked up.
   */
  public static final int fullScreenModifiers = (!Platform2.isMacOS()) || (Settings.getBoolean("accelerators.enforceCtrl", false)) ? 262144 : 4194304;

  public static final int alternateModifier = Platform2.isMacOS() ? 8 : 127;
}
