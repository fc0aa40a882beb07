/*
 * Provides an abstract top-level application window built on an SWT shell, with bounds saved to
 * and restored from a WindowBounds object, window menu commands, and listener callbacks. A static
 * map from each WindowBounds to the windows using it lets a window detect shared bounds and pick a
 * free spot on screen. The intended order is construct, then initialize() to build the contents,
 * then restoreBounds() and open(). All shell events go through handleEvent: Show notifies
 * listeners, Close is turned into onClosing(), and Dispose unregisters the bounds and calls
 * onClosed(). Move, Deactivate and closing save the current bounds.
 */
package norterex;

import com.miratra.q.core.prop.QPropBool;
import com.miratra.q.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

public abstract class AppWindow extends ToolView
  implements ViewBase, WindowHost
{
  /**
   * Read in open(): when true, every opened window is forced active, not only those opened with
   * forceActive set.
   */
  private static final QPropBool forceActivateProp = new @QPropDescB(key = "window.forceActive", def = false, needsRestart = false, alternates = "forceActive.window", desc = "Determines whether a new window should be forced to get activated. On certain Linux systems this seems to be necessary, because otherwise it won't get activated automatically.") ForceActivateProp();
  private static final JdkLogger log = LoggerFactory.getLogger("q.frame");
  /**
   * Maps each WindowBounds to the set of windows that registered it; entries are removed once
   * their set is empty, so the key set lists only bounds in use.
   */
  private static final Map boundsOwners = CollectionFactory.createMap();
  public static final Action closeCommand = Action.create("file-close");
  public static final Action fullScreenCommand = Action.create("window-fullScreen");
  public static final Action maximizeCommand;
  public static final Action minimizeCommand;
  static final String maximizeLabel;
  public static final KeystrokeBinding fullScreenAccelerator;
  public static final KeystrokeBinding minimizeAccelerator;
  public static final boolean fullScreenSupported;
  private final Collection listeners = new ArrayList();
  final Shell shell;
  private final DialogParent frame;
  private WindowStateAction fullScreenToggle;
  private WindowStateAction maximizeToggle;
  private WindowStateAction minimizeToggle;
  private String title;
  private boolean initialized;
  private boolean opened;
  private boolean disposed;
  /**
   * Bounds object this window is registered under and saves into; null until restoreBounds runs
   * and again after disposal.
   */
  private WindowBounds savedState;
  /**
   * Cleared by open() and set by applyBounds when it shows the shell in normal mode.
   */
  private boolean hasNormalBounds;
  /**
   * Non-null while a toggle update is queued, so a burst of Resize events schedules only one
   * update.
   */
  private Runnable pendingRunnable;

  public static void addCloseMenuItem(@NotNull Menu popupMenu, @NotNull ActionRegistry l) {
    popupMenu.addItem(closeCommand, CommonLabels.getCloseLabel(), l);
  }

  public static void addFullScreenMenuItem(@NotNull PopupMenuBuilder popupMenu, @NotNull CommandListener l) {
    // On macOS the full-screen entry gets its own separated block; other platforms get it from
    // addWindowMenuItems instead.
    if ((UiPlatform.isMacOS()) && (fullScreenSupported)) {
      popupMenu.addSeparator();
      popupMenu.addItem(fullScreenCommand, "Enter Full Screen", l);
      popupMenu.addSeparator();
    }
  }

  public static void addFullScreenMenu(@NotNull ActionTable menu) {
    if ((UiPlatform.isMacOS()) && (fullScreenSupported)) {
      menu.add(fullScreenCommand, "Enter Full Screen").setKey(SWT.COMMAND | SWT.CTRL, 70);
    }
  }

  public static void addWindowMenuItems(@NotNull PopupMenuBuilder popupMenu, @NotNull CommandListener l) {
    popupMenu.addSeparator();
    popupMenu.addItem(maximizeCommand, maximizeLabel, l);
    popupMenu.addItem(minimizeCommand, "Minimize", l);
    // Full screen is left out here on macOS because addFullScreenMenuItem adds it there.
    if ((!UiPlatform.isMacOS()) && (fullScreenSupported)) {
      popupMenu.addItem(fullScreenCommand, "Full Screen", l);
    }
    popupMenu.addSeparator();
  }

  public static void addWindowMenu(@NotNull ActionTable menu) {
    menu.add(maximizeCommand, maximizeLabel);
    if (UiPlatform.isMacOS()) {
      menu.add(minimizeCommand, "Minimize").setKey(SWT.COMMAND, 77);
    }
    else {
      menu.add(minimizeCommand, "Minimize");
      if (fullScreenSupported) {
        // Off macOS the full-screen item has two key bindings: F11 alone and a Command+Ctrl chord.
        menu.add(fullScreenCommand, "Full Screen").setKeys(0, SWT.F11, SWT.COMMAND | SWT.CTRL, 70);
      }
    }
  }

  /**
   * Places a window of the given size on the primary monitor's client area, using the whole
   * display area if no primary monitor is reported. It avoids the shells of other registered,
   * non-maximized windows.
   */
  protected static Rectangle computeInitialBounds(@NotNull Point size, @NotNull AppWindow window) {
    Display display = window.shell.getDisplay();
    Monitor primaryMonitor = display.getPrimaryMonitor();
    Point pos = findFreePosition(window, size, primaryMonitor != null ? Composites.getClientArea(primaryMonitor) : display.getClientArea());
    return new Rectangle(pos.x, pos.y, size.x, size.y);
  }

  @Override
  public String toString() {
    return this.title + " (" + getClass().getName() + Environment.getShellInfo(this.shell) + ")";
  }

  @Override
  public final boolean isDisposed() {
    return this.disposed;
  }

  public final Shell getShell() {
    return this.shell;
  }

  @NotNull
  public final DialogParent getFrame() {
    return this.frame;
  }

  protected Point getPreferredSize() {
    return ShellSizes.computePreferredSize(this.shell);
  }

  protected AppWindow(@NotNull Display display) {
    this(display, null);
  }

  /**
   * With a host shell, the window's parts are shown in that shell of another window, which opens
   * and closes them (see {@link #closeHosted()}); the shell's events are left to that window.
   */
  protected AppWindow(@NotNull Display display, @Nullable Shell hostShell) {
    // Ownership of the shell stays with the host when one is given.
    ResourceManager.checkSwtThread();

    this.shell = hostShell != null ? hostShell : new Shell(display, SWT.SHELL_TRIM);
    this.frame = ResourceManager.getFrameManager().createDialogParent(this.shell);
    if (hostShell != null) {
      // A hosted window registers no listeners and sets no icons, so none of the event handling
      // below runs for it.
      return;
    }

    Listener listener = event -> handleEvent(event);

    this.shell.addListener(SWT.Activate, listener);
    this.shell.addListener(SWT.Close, listener);
    this.shell.addListener(SWT.Deactivate, listener);
    this.shell.addListener(SWT.Dispose, listener);
    this.shell.addListener(SWT.Move, listener);
    this.shell.addListener(SWT.Resize, listener);
    this.shell.addListener(SWT.Show, listener);

    setIcons(AppIcons.getWindowIcons());
  }

  /** Ends a window shown in another window's shell, leaving that shell open. */
  final void closeHosted() {
    this.disposed = true;
    onClosed();
  }

  private void setIcons(@NotNull Image... icons) {
    Assertions.assertTrue(icons.length > 0);

    // Icons are skipped on macOS and when called off the SWT thread.
    if (UiPlatform.isMacOS())
    {
      return;
    }if (!ResourceManager.isSwtThread())
    {
      return;
    }

    this.shell.setImages(icons);
  }

  public final void setModified(boolean modified)
  {
    this.shell.setModified(modified);
  }

  public final String getWindowText() {
    // Returns placeholder text instead of touching the shell off the SWT thread or after disposal.
    if (!ResourceManager.isSwtThread()) {
      return "must not be accessed from non-SWT thread";
    }

    if (this.shell.isDisposed()) {
      return "*** disposed *** (" + this.title + ")";
    }
    return this.shell.getText();
  }

  public final boolean isMinimized() {
    return this.shell.getMinimized();
  }

  public final void setMinimized(boolean minimized) {
    this.shell.setMinimized(minimized);
  }

  public void restoreAndActivate() {
    setMinimized(false);
    activate();
  }

  public final void show() {
    open(false);
  }

  public final void open(boolean forceActive)
  {
    // open() may run only once per window, on a shell that is not yet visible.
    Assertions.assertTrue(!this.disposed);
    Assertions.assertTrue(!this.shell.isVisible());

    ResourceManager.getFrameManager().prepareOpen();

    // Cleared before shell.open() so that only a normal-mode applyBounds run while the shell
    // opens, for example from onOpened on the Show event, sets it again.
    this.hasNormalBounds = false;
    this.shell.open();

    // On Linux a shell that comes up maximized even though normal bounds were just applied is
    // restored to those bounds.
    if ((UiPlatform.isLinux()) && 
      (this.hasNormalBounds) && (this.shell.getMaximized()))
    {
      this.shell.setMaximized(false);
    }

    if ((forceActive) || (forceActivateProp.getValue())) {
      log.info("Forcing shell '" + this.title + "' to become active");

      this.shell.forceActive();
    }
  }

  public final ActionBase createCloseAction() {
    return new CloseAction(this);
  }

  public final ActionBase createFullScreenAction() {
    // Each create method stores its action so that Resize events can refresh its checked or
    // enabled state later.
    this.fullScreenToggle = new FullScreenAction(this);
    this.fullScreenToggle.setToggleable(true);
    this.fullScreenToggle.update();
    return this.fullScreenToggle;
  }

  public final ActionBase createMaximizeAction() {
    this.maximizeToggle = new MaximizeAction(this);
    this.maximizeToggle.update();
    return this.maximizeToggle;
  }

  public final ActionBase createMinimizeAction() {
    this.minimizeToggle = new MinimizeAction(this);
    return this.minimizeToggle;
  }

  /**
   * Runs createShell and then configureShell once; later calls do nothing.
   */
  public final void initialize() {
    if (this.initialized) {
      return;
    }

    createShell(this.shell);
    configureShell(this.shell);

    this.initialized = true;
  }

  protected abstract void createShell(@NotNull Shell paramShell);

  protected void configureShell(@NotNull Shell shell)
  {
  }

  /**
   * If another open window is already registered with the same bounds, this window is moved to a
   * free position on that monitor instead of covering it.
   */
  protected void restoreBounds(@NotNull WindowBounds bounds, @NotNull Rectangle defaultBounds)
  {
    applyBounds(bounds, defaultBounds, false);
  }

  private void applyBounds(@NotNull WindowBounds bounds, @NotNull Rectangle defaultBounds, boolean override)
  {
    // Drops the registration of any earlier bounds so that the window belongs to only one entry in
    // boundsOwners.
    if (this.savedState != null) {
      unregisterBounds(this.savedState);
    }
    this.savedState = bounds;
    // True when this window is the only owner of these bounds.
    boolean pos_known = registerBounds(bounds);

    Rectangle boundsRect = bounds.getBounds(this.shell);
    // With no stored rectangle, the default is used and also written back into the bounds object.
    if ((override) || (boundsRect == null)) {
      boundsRect = defaultBounds;
      bounds.setBounds(defaultBounds, Composites.getMonitorInfo(this.shell));
    }

    boundsRect = Composites.fitIntoDisplay(boundsRect, this.shell.getDisplay());

    // another window already uses these bounds, so look for a free spot
    if ((!pos_known) && (!override)) {
      Rectangle displayBounds = Composites.getMonitorClientArea(new Point(boundsRect.x, boundsRect.y), this.shell.getDisplay());

      Point pos = findFreePosition(this, new Point(boundsRect.width, boundsRect.height), displayBounds);
      boundsRect.x = pos.x;
      boundsRect.y = pos.y;
    }

    // An override always shows the window in normal mode and ignores the stored mode.
    WindowMode state = override ? WindowMode.normal : bounds.getMode();
    showWithState(boundsRect, state);

    if (state == WindowMode.normal)
    {
      this.hasNormalBounds = true;
    }
  }

  public final void close() {
    this.shell.close();
  }

  /**
   * Saves first, while the shell can still report its visibility and size.
   */
  public final void dispose() {
    saveCurrentBounds();
    this.shell.dispose();
  }

  public final void addWindowListener(@NotNull WindowListener l) {
    ResourceManager.checkSwtThread();
    this.listeners.add(l);
  }

  public void activate() {
    // A modal descendant dialog is activated instead of the window, and then the window is not
    // un-minimized.
    Shell shellToActivate = findChildShell(this.shell);
    if (shellToActivate == null) {
      shellToActivate = this.shell;
      if (this.shell.getMinimized()) {
        this.shell.setMinimized(false);
      }
    }

    // On Linux a plain setActive may not bring the shell forward, so forceActive is used and it
    // runs even when the shell is already active.
    if (UiPlatform.isLinux()) {
      shellToActivate.forceActive();
    }
    else
    {
      if (shellToActivate.getDisplay().getActiveShell() == shellToActivate) {
        return;
      }

      shellToActivate.setActive();
    }
  }

  protected final void setMinimumSize(@NotNull Point size)
  {
    // The requested minimum is clamped to the primary monitor's client area and the given Point is
    // changed in place. For example, 2000x900 on a 1920x1040 area becomes 1920x900.
    Display display = this.shell.getDisplay();

    Monitor mainMonitor = display.getPrimaryMonitor();
    Rectangle screenRect = mainMonitor != null ? Composites.getClientArea(mainMonitor) : display.getClientArea();

    size.x = Math.min(size.x, screenRect.width);
    size.y = Math.min(size.y, screenRect.height);

    this.shell.setMinimumSize(size);
  }

  public void setTitle(String title) {
    this.title = title;

    this.shell.setText(title);
  }

  protected void onOpened()
  {
  }

  /**
   * Runs after the native close has been vetoed; the default disposes the window, and an override
   * that does not dispose keeps it open.
   */
  protected void onClosing() {
    dispose();
  }

  protected void onClosed()
  {
  }

  protected void saveCurrentBounds() {
    if (this.savedState != null)
      this.saveBounds(this.savedState);
  }

  /**
   * Nothing is saved for a hidden shell. For full-screen and maximized shells only the mode is
   * saved, so the last normal rectangle is kept for a later restore.
   */
  protected final void saveBounds(WindowBounds bounds)
  {
    if (!this.shell.isVisible()) {
      return;
    }

    if (this.shell.getFullScreen()) {
      bounds.setMode(WindowMode.fullscreen);
      return;
    }
    if (this.shell.getMaximized()) {
      bounds.setMode(WindowMode.maximized);
      return;
    }

    bounds.setMode(WindowMode.normal);

    Rectangle shellBounds = this.shell.getBounds();
    log.debug("saving bounds " + shellBounds + " for " + Environment.toDebugString(this));

    bounds.setBounds(shellBounds, Composites.getMonitorInfo(this.shell));
  }

  private void showWithState(Rectangle bounds, WindowMode state)
  {
    log.debug("setting bounds " + bounds + " for " + Environment.toDebugString(this));

    this.shell.setBounds(bounds);

    // A new window opened while the active top-level shell is in full screen is also put in full
    // screen.
    if (state != WindowMode.fullscreen)
    {
      Shell activeShell = Composites.getTopLevelShell(this.shell.getDisplay().getActiveShell());

      if ((activeShell != null) && (!activeShell.isDisposed()) && (activeShell.getFullScreen())) {
        state = WindowMode.fullscreen;
      }

    }

    // The shell is maximized at once and switched to full screen in a later event-loop turn; the
    // switch is skipped if the shell has child shells by then. If full screen is unsupported, a
    // full-screen state leaves the shell in normal mode at the given bounds.
    if ((state == WindowMode.fullscreen) && (fullScreenSupported)) {
      log.debug("full-screen " + Environment.toDebugString(this));

      this.shell.setMaximized(true);
      ResourceManager.asyncExec(() -> {
        if (this.shell.getShells().length > 0) {
          return;
        }

        this.shell.setFullScreen(true);
      },
      this.shell);
    }
    else if (state == WindowMode.maximized) {
      log.debug("maximizing " + Environment.toDebugString(this));
      this.shell.setMaximized(true);
    }
  }

  /**
   * Searches depth first and returns the first modal shell found in a subtree before checking the
   * shell itself. It returns the shell itself if it is modal and no modal descendant is found; the
   * window's own shell counts too.
   */
  @Nullable
  private Shell findChildShell(@NotNull Shell shell) {
    for (Shell cur : shell.getShells())
    {
      if (cur.isDisposed()) continue;
      Shell foundShell = findChildShell(cur);
      if (foundShell != null) {
        return foundShell;
      }

    }

    // modal shell
    return (shell.getStyle() & (SWT.PRIMARY_MODAL | SWT.APPLICATION_MODAL)) > 0 ? shell : null;
  }

  private void handleEvent(Event e)
  {
    if (e.type == SWT.Resize) {
      // coalesce resize events into one deferred toggle update
      if (this.pendingRunnable != null) {
        return;
      }

      this.pendingRunnable = (() -> {
        if (this.fullScreenToggle != null) {
          this.fullScreenToggle.update();
        }
        if (this.maximizeToggle != null) {
          this.maximizeToggle.update();
        }
        if (this.minimizeToggle != null) {
          this.minimizeToggle.update();
        }
        // Cleared inside the runnable, so the next Resize after it runs queues a new update.
        this.pendingRunnable = null;
      });

      ResourceManager.asyncExec(this.pendingRunnable, this.shell);
    }
    else if (e.type == SWT.Move) {
      saveCurrentBounds();
    }
    else if (e.type == SWT.Show) {
      log.info("opening " + Environment.toDebugString(this));

      onOpened();

      this.opened = true;

      for (WindowListener l : (Collection<WindowListener>) this.listeners) {
        l.onOpened();
      }
    }
    else if (e.type == SWT.Close) {
      // Before the Show event, doit is left alone, so the native close goes ahead.
      if (!this.opened)
      {
        return;
      }

      saveCurrentBounds();
      // Vetoes the native close; the window is then closed only if onClosing disposes it.
      e.doit = false;

      onClosing();
    }
    else if (e.type == SWT.Dispose) {
      this.opened = false;
      this.disposed = true;

      saveCurrentBounds();

      // A failure in onClosed or in a listener is logged, and any listeners after it are not
      // called.
      try
      {
        ShellRegistry.shellDisposed(this.shell);
        log.info("closed " + Environment.toDebugString(this));

        // Unregistering here removes a disposed window from boundsOwners, so findFreePosition
        // stops seeing it.
        if (this.savedState != null) {
          unregisterBounds(this.savedState);
          this.savedState = null;
        }

        onClosed();

        for (WindowListener l : (Collection<WindowListener>) this.listeners) {
          l.onClosed();
        }
      }
      catch (Exception ex)
      {
        log.error("failed to dispose " + Environment.toDebugString(this), ex);
      }
    }
    else if (e.type == SWT.Activate) {
      log.debug("activated " + Environment.toDebugString(this));
      ShellRegistry.shellActivated(this.shell);

      for (WindowListener l : (Collection<WindowListener>) this.listeners) {
        l.onActivated();
      }
    }
    else if (e.type == SWT.Deactivate) {
      saveCurrentBounds();

      for (WindowListener l : (Collection<WindowListener>) this.listeners) {
        l.onDeactivated();
      }
    }
  }

  private boolean registerBounds(@NotNull WindowBounds bounds)
  {
    Set owners = (Set)boundsOwners.get(bounds);
    if (owners == null) {
      owners = new StrategySet(HashStrategy.DEFAULT);

      boundsOwners.put(bounds, owners);
    }

    owners.add(this);

    return owners.size() == 1;
  }

  private void unregisterBounds(@NotNull WindowBounds bounds)
  {
    // Fails the assertion if this window was never registered under these bounds.
    Set owners = Assertions.assertNotNull((Set)boundsOwners.get(bounds));

    Assertions.assertTrue(owners.remove(this));

    if (owners.isEmpty())
      boundsOwners.remove(bounds);
  }

  private static Point findFreePosition(AppWindow newWindow, Point size, Rectangle displayBounds)
  {
    WindowPlacer spots = new WindowPlacer(displayBounds);

    // Marks the shell of each other registered window as occupied; disposed windows are logged and
    // skipped, and maximized ones are ignored because they cover everything.
    for (WindowBounds bounds : (Set<WindowBounds>) boundsOwners.keySet()) {
      for (AppWindow cur : (Set<AppWindow>) boundsOwners.get(bounds)) {
        if (cur == newWindow)
          continue;
        if (cur.shell.isDisposed()) {
          log.error("frame already disposed " + Environment.toDebugString(cur));
          continue;
        }

        if (cur.shell.getMaximized()) {
          continue;
        }

        Rectangle usedBounds = cur.shell.getBounds();

        spots.addOccupied(usedBounds);
      }
    }
    return spots.findPosition(size);
  }

  static
  {
    maximizeCommand = Action.create("window-maximize");
    minimizeCommand = Action.create("window-minimize");
    maximizeLabel = UiPlatform.isMacOS() ? "Zoom" : "Maximize";

    fullScreenAccelerator = KeystrokeBinding.of(SWT.CTRL, SWT.F4);
    minimizeAccelerator = KeystrokeBinding.of(SWT.COMMAND, 87);

    // Full screen counts as supported on Windows, on macOS, and on Linux unless the window manager
    // is reported as i3; on any other platform it is not supported.
    boolean supported = false;
    if (UiPlatform.isWindows()) {
      supported = true;
    }
    else if (UiPlatform.isMacOS())
    {
      supported = true;
    }
    else if (UiPlatform.isLinux())
    {
      supported = !"i3".equals(UiPlatform.getWindowManager());
    }
    fullScreenSupported = supported;
  }
}
