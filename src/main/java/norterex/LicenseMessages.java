/*
 * Builds the fixed user-facing texts of the license dialogs; translated texts go through
 * TestMode.select with an English and a Chinese form, and the rest are plain English.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class LicenseMessages
{
  public static String getWelcomeMessage(@Nullable final LicenseCheckResult checkResult)
  {
    // Example: EXPIRED gives the welcome line, then "The registered license file has expired.",
    // then the request to register the purchased license, all joined by single spaces.
    final StringBuilder builder = new StringBuilder();
    builder.append(TestMode.select("Welcome to " + RepositoryLabels.getLabelB() + "!", "欢迎使用 " + RepositoryLabels.getLabelB() + "！"));
    builder.append(" ");
    if (checkResult == LicenseCheckResult.EXPIRED)
      builder.append(TestMode.select("The registered license file has expired.", "注册的许可证文件已过期。"));
    else if (checkResult == LicenseCheckResult.EVALUATION_EXPIRED)
      builder.append(TestMode.select("Your evaluation period expired.", "您的评估期已过。"));
    else if (checkResult == LicenseCheckResult.INVALID)
    {
      builder.append(TestMode.select("The registered license file is invalid.", "注册的许可证文件无效。"));
    }
    else
    {
      // Any other result, null included, asks only for confirmation and returns early, skipping
      // the register request.
      builder.append(TestMode.select("Confirm that you are accepting the license agreement and whether your usage will be commercial or not.", "无论您的使用是否属于商业用途，确认您接受许可协议。"));
      return builder.toString();
    }

    builder.append(" ");
    builder.append(TestMode.select("Please register the purchased license and accept the license agreement.", "请注册购买的许可证并接受许可协议"));
    return builder.toString();
  }

  public static String getAgreementText()
  {
    return TestMode.select("I understand and agree to all terms and conditions of the", "我理解并同意许可协议的所有条款和条件：");
  }

  public static String getAgreementLink()
  {
    // The href value is never followed: LicenseAgreementPage's listener opens helpUrl whatever the
    // link holds.
    return "<a href=\"dummy\">" + TestMode.select("license agreement", "许可协议") + "</a>";
  }

  public static String getExitLabel()
  {
    return "Exit";
  }

  public static String getLicenseFileTitle()
  {
    return "License File";
  }

  public static String getOpenBrowserLabel()
  {
    return "Open Browser";
  }

  public static String getSetupMode(final boolean evaluationExpired, final boolean register)
  {
    // register takes priority, so getSetupMode(true, true) returns "register"; only with register
    // false does evaluationExpired choose between the two setup modes.
    if (register)
      return "register";
    return evaluationExpired
        ? "evaluationExpiredSetup"
        : "setup";
  }

  public static String getLicenseTitle()
  {
    return RepositoryLabels.getLabelB() + " License";
  }

  public static String getNonCommercialLabel()
  {
    return TestMode.select("Non-Commercial License", "非商业许可证");
  }

  public static String getNonCommercialQuestion()
  {
    return TestMode.select("Is your use non-commercial?", "于非营利目的");
  }
}
