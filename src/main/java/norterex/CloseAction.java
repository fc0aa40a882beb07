/*
 * Closes its window through shell.close(), which starts the Close event handling.
 */
package norterex;

class CloseAction extends ActionBase
{
  final AppWindow window;

  CloseAction(AppWindow window)
  {
    this.window = window;
  }

  @Override
  protected void execute() {
    this.window.close();
  }
}
