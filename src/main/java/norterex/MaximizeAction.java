/*
 * Toggles the window between maximized and restored and keeps the menu label in step: Restore
 * while maximized off macOS, otherwise the platform label from AppWindow.
 */
package norterex;

class MaximizeAction extends WindowStateAction
{
  final AppWindow window;

  MaximizeAction(AppWindow window)
  {
    this.window = window;

    setToggleMode(ToggleMode.off);
  }

  /**
   * Disabled in full screen.
   */
  @Override
  protected boolean isEnabled() {
    return !this.window.shell.getFullScreen();
  }

  @Override
  public void update() {
    updateEnabled();

    // Calls super.setLabel because this class's own setLabel ignores every call. Each label is
    // looked up under the command id plus a Restore or Maximize suffix, with the given default
    // text.
    super.setLabel(
      !UiPlatform.isMacOS() && (this.window.shell.getMaximized()) ? 
      ActionLabels.getLabel(AppWindow.maximizeCommand.getId() + "Restore", "Restore", false, LabelKind.menuItem, this.window.shell) : 
      ActionLabels.getLabel(new StringBuilder().append(AppWindow.maximizeCommand.getId()).append("Maximize").toString(), AppWindow.maximizeLabel, false, LabelKind.menuItem, this.window.shell));
  }

  // the label is managed by update()
  @Override
  public void setLabel(String label)
  {
  }

  @Override
  protected void execute() {
    // Saves before and after the toggle, so both the normal rectangle and the new mode are
    // recorded.
    this.window.saveCurrentBounds();

    this.window.shell.setMaximized(!this.window.shell.getMaximized());

    this.window.saveCurrentBounds();
  }
}
