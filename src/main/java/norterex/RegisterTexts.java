/*
 * Static labels for registering: the title goes through Messages.get, and the others are fixed
 * English strings.
 */
package norterex;

public class RegisterTexts
{
  public static String getRegisterTitle()
  {
    return Messages.get("Register");
  }

  public static String getRegisterHint()
  {
    return "Enter registration data.";
  }

  public static String getRegisterLabel()
  {
    return "Register";
  }

  public static String getPurchaseLabel(final boolean purchaseUpdate)
  {
    // true gives "Purchase Update", false gives "Purchase".
    return purchaseUpdate
        ? "Purchase Update"
        : "Purchase";
  }

  public static String getLicenseFileLabel()
  {
    return "License File";
  }
}
