/*
 * Base for items shown in a toolbar panel: subclasses build controls, report a size and place them
 * through the helpers below. The layout sets height, left, right, gap, extraWidth and vertical
 * before each pass. placeControl moves left forward from the left edge, while placeButtonRight
 * uses up right from the right edge, so controls fill the space between them. Buttons made here
 * run the panel's before-action hook first.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public abstract class ToolbarItem {
  Composite composite;
  ToolbarPanel model;

  int height;
  /**
   * Tallest button measured so far; it only grows, and placeButtonRight uses it so that buttons on
   * the right share one height.
   */
  private int buttonHeight;
  boolean vertical;

  int left;
  int right;

  int extraWidth;
  int gap;

  protected abstract void createControls(@NotNull Composite composite);

  protected abstract boolean applyEnabled(boolean enabled);

  protected abstract Point computeSize();

  protected abstract void refresh();

  protected final void refreshModel() {
    model.refresh();
  }

  @NotNull
  protected final Button createButton(ActionBase action) {
    return MenuItemFactory.createButton(new RunnableAction(action, model.beforeAction), composite);
  }

  protected final Point measure(Control control, boolean spacing) {
    Point size = Layouts.computeSize(control, vertical);
    if (spacing) {
      return new Point(size.x + extraWidth, size.y);
    }
    else {
      return size;
    }
  }

  protected final Point measureButton(Button button)
  {
    return measureButtonOptional(button, true);
  }

  protected final Point measureButtonOptional(Button button, boolean enabled)
  {
    if (!enabled) {
      return new Point(0, 0);
    }

    Point size = computeButtonSize(button);

    buttonHeight = Math.max(buttonHeight, size.y);

    return size;
  }

  protected final void placeButtonRight(Button button)
  {
    if (!button.isVisible()) {
      return;
    }

    Point size = computeButtonSize(button);

    // Centers the shared button height vertically within the row.
    int y = (height - buttonHeight) / 2;
    right -= size.x;

    Layouts.setBounds(right, y, size.x, buttonHeight, button);
    right -= gap;
  }

  protected final void placeControl(Control control, boolean extraSpacing)
  {
    int extraSpace = extraSpacing ? gap : 0;

    final Point preferredButtonSize = Layouts.computeSize(control, vertical);
    final Margins margins = Layouts.getMargins(control);

    int y = (height - preferredButtonSize.y) / 2;
    // The width is capped by the remaining space plus the optional gap.
    int width = Math.min(preferredButtonSize.x, right - left + extraSpace);

    // Example: a preferred size of 80 by 24 with 10 pixels left gives a width of 10, which is
    // below 12, so the control collapses to zero width and left does not move.
    if (width < preferredButtonSize.y / 2) {
      Layouts.setBounds(left - margins.left, y, 0, preferredButtonSize.y, control);
      return;
    }

    if (width < preferredButtonSize.x) {
      if (control instanceof Button) {
        ((Button)control).setAlignment(SWT.LEFT);
      }
    }
    else {
      if (control instanceof Button) {
        if (((Button)control).getAlignment() != SWT.CENTER) {
          ((Button)control).setAlignment(SWT.CENTER);
        }
      }
    }

    // A truncated button gets its full text as a tooltip; otherwise the tooltip is cleared.
    if (control instanceof Button) {
      ((Button)control).setToolTipText(width < preferredButtonSize.x ? ((Button)control).getText() : null);
    }

    Layouts.setBounds(left - margins.left, y, width, preferredButtonSize.y, control);

    // Margins are subtracted so that the margins of neighboring controls overlap.
    left += width + extraSpace - margins.left - margins.right;
  }

  @NotNull
  private Point computeButtonSize(Button button)
  {
    Point size = Layouts.computeSize(button, vertical);
    size.x += extraWidth;

    return size;
  }
}
