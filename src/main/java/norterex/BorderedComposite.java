/*
 * Wraps a single child control in a container whose grid keeps thin fixed columns and rows around
 * one growing cell, and paints a rectangle in the border color along the container's edges.
 * Callers create the child inside getContainer(), then call getBorderedComposite() to place it in
 * the inner cell. The paint listener draws only while exactly one child exists. On Windows outside
 * high contrast, the themed factories return a two-pixel inset variant.
 */
package norterex;

import com.miratra.common.gui.theme.ThemeColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class BorderedComposite {
	private final GridBuilder panel;
	private final int inset;

  private final Composite container;
  private final int thickness;

	@NotNull
  public static Color getBorderColor(@NotNull Control control) {
		// A border color defined by the theme wins; otherwise the background is blended ten
		// percent toward the foreground.
		Color margin = ThemeColors.getColor("border",control.getDisplay());
		if (margin != null) {
			return margin;
		}

		return ColorSetting.mix(ThemeColors.getBackground(control),ThemeColors.getForeground(control),0.1).toColor();
	}

  @NotNull
  public static BorderedComposite create(@NotNull Composite parent) {
    return new BorderedComposite(parent, 1, true);
  }

  @NotNull
  public static BorderedComposite createThemed(@NotNull Composite parent) {
    if (UiPlatform.isWindows() && !UiPlatform.isHighContrast()) {
      return createInsetBorder(parent);
    }
    return new BorderedComposite(parent, 1, true);
  }

  @NotNull
  public static BorderedComposite createThemedAlt(@NotNull Composite parent) {
    if (UiPlatform.isWindows() && !UiPlatform.isHighContrast()) {
      return createInsetBorder(parent);
    }

    return new BorderedComposite(parent, 1, true);
  }

  BorderedComposite(@NotNull Composite parent, int thickness, boolean decorated)
  {
    this.thickness = thickness;
    container = new Composite(parent, SWT.NONE);
    container.setData("miratra.border", false);

    panel = GridBuilder.create(container);
    panel.addFixedColumn(thickness);
    panel.addGrowingColumn();
    panel.addFixedColumn(thickness);
    if (decorated) {
      // Without decoration the top row is left out, so the child touches the upper edge.
      panel.addFixedRow(this.thickness);
    }
    // Index of the growing row, used later to place the child.
    inset = panel.addGrowingRow();
    panel.addFixedRow(this.thickness);

    container.addListener(SWT.Paint, event -> {
      Control[] children = container.getChildren();
      if (children.length != 1) {
        return;
      }
      Point size = container.getSize();

      paintBorder(event.gc, size, children[0]);
    });
  }

  protected void paintBorder(GC gc, Point size, Control child)
  {
    gc.setForeground(getBorderColor(container));
    // Subtracting one from width and height keeps the right and bottom edges inside the container.
    gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
  }

  @NotNull
  public Composite getContainer() {
    return container;
  }

	@NotNull
  public Composite getBorderedComposite() {
    Control[] children = container.getChildren();
    if (children.length != 1) {
      // Exactly one child is required; the exception message carries the actual count.
      throw new DetailedException(String.valueOf(children.length));
    }

    panel.place(children[0], inset, 1);

    return container;
  }

  private static BorderedComposite createInsetBorder(Composite parent)
  {
    return new InsetBorderedComposite(parent, 2, true);
  }
}
