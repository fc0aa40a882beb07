/*
 * Toggles minimization of its window; it is disabled while the window is in full screen.
 */
package norterex;

class MinimizeAction extends WindowStateAction
{
  final AppWindow window;

  MinimizeAction(AppWindow window)
  {
    this.window = window;
  }

  @Override
  protected boolean isEnabled() {
    return !this.window.shell.getFullScreen();
  }

  @Override
  public void update() {
    updateEnabled();
  }

  @Override
  protected void execute() {
    this.window.setMinimized(!this.window.isMinimized());
  }
}
