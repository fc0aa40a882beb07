/*
 * Toggles full screen on the window and reflects the current state as a checked toggle.
 */
package norterex;

class FullScreenAction extends WindowStateAction
{
  final AppWindow window;

  FullScreenAction(AppWindow window)
  {
    this.window = window;
  }

  @Override
  protected void update() {
    setChecked(this.window.shell.getFullScreen());
  }

  @Override
  protected boolean isRadio() {
    return false;
  }

  @Override
  protected void execute() {
    // Saving before the toggle keeps the normal rectangle; saving after records the new mode.
    this.window.saveCurrentBounds();

    this.window.shell.setFullScreen(!this.window.shell.getFullScreen());

    this.window.saveCurrentBounds();

    update();
  }
}
