/*
 * Hosts a text sink and a taskbar progress monitor that create builds inside a ControlFactory, and
 * feeds them the status text and progress of the ExecutionContext callbacks. Progress updates and
 * resets are posted to the panel's display through ResourceManager.run.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class LogPanel implements ExecutionContext {
  private static final Comparable COMPARATOR = new SortKey(1);

  private final ListenerList listeners = new ListenerList();
  /**
   * Null until create runs, so setText, setRange and refreshPanel must only be called after
   * create.
   */
  private TextSink table;
  private TaskbarProgressMonitor panel;

  public LogPanel() {}

  @Override
  public void setText(String text) {
    table.put(COMPARATOR, text);
  }

  @Override
  public void setRange(final long stage, final long maximum) {
    ResourceManager.run(() -> {
      panel.setProgress(stage, maximum);
    }, panel.getControl().getDisplay());
  }

  public Control create(Composite parent) {
    ControlFactory provider = new ControlFactory(parent);
    table = provider.createTextSink(ColumnSpec.defaults());
    listeners.add(provider);
    panel = new TaskbarProgressMonitor(provider.getComposite());
    provider.setProgressMonitor(panel);
    return provider.getControl();
  }

  public void refreshPanel() {
    ResourceManager.run(() -> {
      panel.reset();
    }, panel.getControl().getDisplay());
  }

  public ListenerList getListeners() {
    return listeners;
  }
}
