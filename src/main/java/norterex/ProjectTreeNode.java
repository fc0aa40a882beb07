package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Base for project tree frames; most queries pass through to the view returned by getView().
 */
public abstract class ProjectTreeNode extends RepositoryFrame {

  /**
   * Counts every instance ever built, so each node gets a distinct index. The counter is not
   * synchronized.
   */
  private static int instanceCount;

  private final int index = instanceCount++;
  private final StatusActions tree;

  @NotNull public abstract ProjectView getView();

  protected ProjectTreeNode(@NotNull ApplicationContext applicationContext) {
    // super runs before the null check, so a null context fails with NullPointerException inside
    // this call and never reaches throwNotNull.
    super(applicationContext.getNotificationCenter(), "project", RepositoryViewKind.main);
    if (applicationContext == null) throwNotNull(0);
    tree = new StatusActions(this, applicationContext, RepositoryViewKind.main);
  }

  @Override
  public boolean canClose() {
    // Whether the frame may close depends on the view's constructor-time flag (isCreatedActive), not on
    // isActive.
    return getView().isCreatedActive();
  }

  @Override
  @NotNull public final Set getSelectedRepositories() {
    Set set = getView().getKeys();
    if (set == null) throwNotNull(1);
    return set;
  }

  @Override
  public final void removeRepositories(@NotNull Set set) {
    if (set == null) throwNotNull(2);
    // Despite the name, this replaces the view's selection with the given set.
    getView().setSelection(set);
  }

  @Override
  public final boolean isActive() {
    return getView().isActive();
  }

  @Override
  public final AbstractTreeBase createContent() {
    return getView().getContext();
  }

  @Override
  public final String toString() {
    return super.toString() + " (index=" + index + ")";
  }

  public void setExpanded(boolean z) {
    super.setExpandedState(z);
  }

  /** Whether the frame's window is gone. */
  public boolean isDisposed() {
    return getShell().isDisposed();
  }

  public int getIndex() {
    return index;
  }

  public StatusActions getTree() {
    return tree;
  }

  /**
   * The operation state (merging, rebasing, unshelving, ...) of the repository the window's
   * commands work on, as the view's repository model tells it.
   */
  @NotNull
  public RepositoryState getRepositoryState() {
    final RepositoryModel model = getView().getModel();
    return model != null ? model.getRepositoryState() : RepositoryState.NORMAL;
  }

  /**
   * The window's Full Screen command (see {@link AppWindow#fullScreenCommand}); it toggles the
   * full screen mode of the window's shell.
   */
  @NotNull
  public ActionBase getWorkingDir() {
    final ActionBase action = new ActionBase("Full Screen") {
      @Override
      protected void execute() {
        final Shell shell = getShell();
        shell.setFullScreen(!shell.getFullScreen());
        setChecked(shell.getFullScreen());
      }
    };
    action.setToggleable(true);
    action.setChecked(getShell().getFullScreen());
    return action;
  }

  /**
   * The window's Maximize command (see {@link AppWindow#maximizeCommand}); it maximizes the
   * window's shell or restores it, and is disabled while the window is in full screen mode.
   */
  @NotNull
  public ActionBase getRemoteDir() {
    return new ActionBase("Maximize") {
      @Override
      protected boolean isEnabled() {
        return !getShell().getFullScreen();
      }

      @Override
      protected void execute() {
        final Shell shell = getShell();
        shell.setMaximized(!shell.getMaximized());
      }
    };
  }

  /**
   * The window's Minimize command (see {@link AppWindow#minimizeCommand}); it is disabled while
   * the window is in full screen mode.
   */
  @NotNull
  public ActionBase getStashDir() {
    return new ActionBase("Minimize") {
      @Override
      protected boolean isEnabled() {
        return !getShell().getFullScreen();
      }

      @Override
      protected void execute() {
        final Shell shell = getShell();
        shell.setMinimized(!shell.getMinimized());
      }
    };
  }

  /**
   * Index 1 reports a null return value; any other index reports argument "0".
   */
  private static void throwNotNull(int i) {
    String s;
    switch (i) {
      case 1:
        s = "@NotNull method must not return null";
        break;
      default:
        s = "Argument %s for @NotNull parameter must not be null";
        break;
    }
    Object[] args;
    switch (i) {
      case 1:
        args = new Object[0];
        break;
      default:
        args = new Object[1];
        break;
    }
    switch (i) {
      case 1:
        break;
      default:
        args[0] = "0";
        break;
    }
    String s1 = String.format(s, args);
    RuntimeException exception;
    switch (i) {
      case 1:
        exception = new IllegalStateException(s1);
        break;
      default:
        exception = new IllegalArgumentException(s1);
        break;
    }
    throw exception;
  }
}
