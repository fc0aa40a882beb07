/*
 * Holds the startup choices as boolean options in one settings node: reopening the last
 * repositories, showing the welcome dialog, and preferring the Log window. It exposes the
 * Log-window preference as the main window setting.
 */
package norterex;

public final class StartupPreferences implements StartupSettings, MainWindowContext {

  private final BooleanOption reopenLastUsedRepositories;
  private final BooleanOption showWelcomeDialog;
  private final BooleanOption preferLogWindow;
  private final BooleanOption preferLogWindowAuto;

  public StartupPreferences(final SettingsNode configNode) {
    // no stored reopen setting yet means a fresh configuration
    final boolean firstRun = !configNode.contains("reopenLastUsedRepositories");

    // firstRun has already been taken from the node before any option is built from it.
    reopenLastUsedRepositories = new BooleanOption("reopenLastUsedRepositories", true, configNode);
    showWelcomeDialog = new BooleanOption("showWelcomeDialog", true, configNode);
    // Preferring the Log window defaults to true only when no reopen setting was stored.
    preferLogWindow = new BooleanOption("preferLogWindow", firstRun, configNode);
    preferLogWindowAuto = new BooleanOption("preferLogWindow.auto", false, configNode);
  }

  @Override
  public boolean isPreferLogWindow() {
    return preferLogWindow.get();
  }

  @Override
  public void setPreferLogWindow(final boolean value) {
    preferLogWindow.set(value);
  }

  public boolean isReopenLastUsedRepositories() {
    return reopenLastUsedRepositories.get();
  }

  public void setReopenLastUsedRepositories(final boolean value) {
    reopenLastUsedRepositories.set(value);
  }

  public boolean isShowWelcomeDialog() {
    return showWelcomeDialog.get();
  }

  public void setShowWelcomeDialog(final boolean value) {
    showWelcomeDialog.set(value);
  }

  /** The Log window is the main window when the user prefers it at startup. */
  @Override
  public Setting getMainWindowSetting() {
    // A method reference rather than a captured value, so each read reflects the current
    // preference.
    return this::isPreferLogWindow;
  }

  public boolean isPreferLogWindowAuto() {
    return preferLogWindowAuto.get();
  }

  public void setPreferLogWindowAuto(final boolean value) {
    preferLogWindowAuto.set(value);
  }

}
