package norterex;

/**
 * Actions whose state follows the shell. AppWindow calls update() after resize events.
 */
abstract class WindowStateAction extends ActionBase
{
  protected abstract void update();

  // Sets the enabled flag from isEnabled(), which the subclasses derive from the shell.
  protected void updateEnabled() {
    setEnabled(isEnabled());
  }
}
