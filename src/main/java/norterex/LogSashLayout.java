/*
 * Defines two arrangements of the log window's named panes for the layout base. Both build a left
 * column with a branches/output group above the graph and a details/files group below it, and put
 * the changes pane beside that column. Before any layout is applied, the graph pane is marked
 * expanded.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

final class LogSashLayout extends LayoutBase {
  public LogSashLayout(@NotNull Composite parent, @NotNull LayoutContext context) {
    super(parent, context);
  }

  @Override
  protected LayoutContainer createDefaultLayout() {
    LayoutContainer fileGroup = new LayoutContainer();
    fileGroup.add("branches", 1, 2, true);
    fileGroup.add("output", 1, 1, true);

    LayoutContainer bottomGroup = new LayoutContainer();

    bottomGroup.add("details", 1, 1, true);
    bottomGroup.add("files", 1, 2, true);

    LayoutContainer leftGroup = new LayoutContainer();
    leftGroup.addGroup(fileGroup);
    leftGroup.add("graph", 4, 3, true);
    leftGroup.addGroup(bottomGroup);

    LayoutContainer layout = LayoutFactory.createRoot();
    layout.addGroup(leftGroup);
    layout.add("changes", 4, 3, true);
    return layout;
  }

  @Override
  protected LayoutContainer createAlternateLayout() {
    LayoutContainer selection = new LayoutContainer();
    selection.add("branches", 1, 2, true);
    selection.add("output", 1, 1, true);

    // The alternate layout lists files before details and uses a LayoutGroup, so it is attached
    // with addLayoutGroup rather than addGroup.
    LayoutGroup bottom = new LayoutGroup();
    bottom.add("files", 2, 2, true);
    bottom.add("details", 1, 2, true);

    LayoutContainer left = new LayoutContainer();
    left.addGroup(selection);
    left.add("graph", 4, 3, true);
    left.addLayoutGroup(bottom);

    LayoutContainer layout = LayoutFactory.createRoot();
    layout.addGroup(left);
    layout.add("changes", 4, 4, true);
    return layout;
  }

  @Override
  protected void applyLayout(LayoutContainer layout) {
    LayoutFactory.find("graph", layout).setExpanded(true);
    super.applyLayout(layout);
  }
}
