/*
 * Callbacks fired by AppWindow: on open after the Show event, after disposal, on activation, and
 * on deactivation after the bounds are saved.
 */
package norterex;

public abstract interface WindowListener
{
  public abstract void onOpened();

  public abstract void onClosed();

  public abstract void onActivated();

  public abstract void onDeactivated();
}
