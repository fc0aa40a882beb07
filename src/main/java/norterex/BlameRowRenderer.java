/*
 * Draws blame rows as flat tree rows. Rows without a path show a muted loading placeholder, and
 * the rest are coloured by role and painted by the graph drawer. Their copied text also gets the
 * tooltip writer's output appended.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BlameRowRenderer extends TreeRendererBase<BlameRow> {
  final BlamePositionTable view;
  final GraphDrawer drawer;
  final ColorPainter painter;
  final TooltipWriter tooltipWriter;

  BlameRowRenderer(BlamePositionTable view, RowKeyFn rowKey, RowLabelFn label, ColorProvider colors,
                          GraphDrawer drawer, ColorPainter painter, TooltipWriter tooltipWriter) {
    super(rowKey, label, colors);
    this.view = view;
    this.drawer = drawer;
    this.painter = painter;
    this.tooltipWriter = tooltipWriter;
  }

  protected void drawRow(BlameRow node, int x, int y, int width, int height,
                         GC gc, Color foregroundColor, Color inactiveColor,
                         Display display, DrawState state, DrawHints hints, Event evt) {
    // A null path marks a row still loading; returning after the placeholder keeps such rows away
    // from the drawer.
    if (node.getPath() == null) {
      Color muted = ColorSetting.PLACEHOLDER.getColor();
      gc.setForeground(muted);
      gc.drawString("Loading ...", x, y);
      return;
    }
    // A zero or negative width leaves nothing to paint, so the drawer is skipped.
    if (width <= 0) {
      return;
    }
    // Commit rows with the auxiliary role use the inactive colour; all other rows use the normal
    // foreground.
    if (node instanceof BlameCommitRow) {
      gc.setForeground(((BlameCommitRow) node).getRole() == NodeRole.auxiliary
          ? inactiveColor : foregroundColor);
    } else {
      gc.setForeground(foregroundColor);
    }
    drawer.paintRow(node, x, y, width, true, evt);
  }

  @Nullable
  protected List getChildren(BlameRow node, boolean hints) {
    return null;
  }

  @Override
  @NotNull
  public Observable getPainter() {
    return painter;
  }

  public void appendText(BlameRow node, StringBuilder builder) {
    super.appendText(node, builder);
    // The tooltip is built with label false into its own builder and then appended after the base
    // text.
    TooltipBuilder tb = new TooltipBuilder();
    tooltipWriter.appendTooltip(node, false, tb);
    builder.append(tb.build());
  }
}
