/*
 * Lays out a left, middle and right control in one row with the right control kept at the right
 * edge. computeSize asks for the middle's preferred width, a gap and the right control's minimum
 * width. layout picks one of four arrangements by how much width the composite has. With more
 * room, all three controls show and the middle grows. With less, the left control is moved to the
 * right edge, and in the narrowest case the right control shrinks as well.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public final class RightAlignedLayout extends Layout {
  private final int gap;
  private final Control leftControl;
  private final Control middleControl;
  private final Control rightControl;

  public RightAlignedLayout(Control left, Control middle, ControlWrapper right) {
    this.leftControl = left;
    this.middleControl = middle;
    this.rightControl = right.getControl();
    // The spacing unit is multiplied by the left control's border width, not added to it.
    this.gap = Spacing.getInstance().getGap() * Composites.getBorderWidth(left);
  }

  protected Point computeSize(Composite composite, int width, int hint, boolean force) {
    Point middleSize = Layouts.preferredSize(this.middleControl);
    // On Mac the middle height is raised by 2.
    if (UiPlatform.isMac()) {
      middleSize = new Point(middleSize.x, middleSize.y + 2);
    }

    Point rightSize = Layouts.minimumSize(this.rightControl);
    // The left control is not counted; the height is the taller of middle and right.
    return new Point(middleSize.x + this.gap + rightSize.x, Math.max(middleSize.y, rightSize.y));
  }

  protected void layout(Composite composite, boolean force) {
    Point cSize = composite.getSize();
    Point leftSize = Layouts.preferredSize(this.leftControl);
    Point middleSize = Layouts.preferredSize(this.middleControl);
    Point rightSize = Layouts.preferredSize(this.rightControl);
    int rightMinSWidth = Layouts.minimumSize(this.rightControl).x;
    int spaceWidth;
    // Roomy case, all right-aligned with the middle at double width. Example: left 20, gap 5,
    // middle 30, right 40 and width 150 (at least 130) put right at 110, middle at 45 with width
    // 60, and left at 20.
    if (cSize.x >= leftSize.x + this.gap + 2 * middleSize.x + this.gap + rightSize.x) {
      spaceWidth = cSize.x - rightSize.x;
      Layouts.place(this.rightControl, rightSize.x, rightSize.y, spaceWidth, 0, rightSize.x, cSize.y, true, true, false, false);
      spaceWidth -= 2 * middleSize.x + this.gap;
      Layouts.place(this.middleControl, 2 * middleSize.x, middleSize.y, spaceWidth, 0, 2 * middleSize.x, cSize.y, true, true, false, false);
      spaceWidth -= leftSize.x + this.gap;
      Layouts.place(this.leftControl, leftSize.x, leftSize.y, spaceWidth, 0, leftSize.x, cSize.y, true, true, false, false);
    } else if (cSize.x >= leftSize.x + this.gap + middleSize.x + this.gap + rightSize.x) {
      spaceWidth = cSize.x - rightSize.x;
      Layouts.place(this.rightControl, rightSize.x, rightSize.y, spaceWidth, 0, rightSize.x, cSize.y, true, true, false, false);
      spaceWidth -= 2 * this.gap + leftSize.x;
      Layouts.place(this.middleControl, spaceWidth, middleSize.y, leftSize.x + this.gap, 0, spaceWidth, cSize.y, true, true, false, false);
      Layouts.place(this.leftControl, leftSize.x, leftSize.y, 0, 0, leftSize.x, cSize.y, true, true, false, false);
    } else {
      int rightWidth;
      // Middle takes everything left of the gap before the right control.
      if (cSize.x >= middleSize.x + this.gap + rightSize.x) {
        rightWidth = cSize.x - rightSize.x;
        Layouts.place(this.rightControl, rightSize.x, rightSize.y, rightWidth, 0, rightSize.x, cSize.y, true, true, false, false);
        rightWidth -= this.gap;
        Layouts.place(this.middleControl, rightWidth, middleSize.y, 0, 0, rightWidth, cSize.y, true, true, false, false);
        // The left control is given an x equal to the composite width, beyond its visible area.
        Layouts.place(this.leftControl, leftSize.x, leftSize.y, cSize.x, 0, leftSize.x, cSize.y, true, true, false, false);
      } else {
        // The right width comes from MathUtil.clamp over the minimum width, the space after the
        // middle and gap, and the preferred width. Any result under twice the minimum drops to the
        // minimum itself.
        rightWidth = MathUtil.clamp(rightMinSWidth, cSize.x - middleSize.x - this.gap, rightSize.x);
        if (rightWidth < 2 * rightMinSWidth) {
          rightWidth = rightMinSWidth;
        }

        int startX = cSize.x - rightWidth;
        Layouts.place(this.rightControl, rightWidth, rightSize.y, startX, 0, rightWidth, cSize.y, true, true, false, false);
        rightWidth = startX - this.gap;
        Layouts.place(this.middleControl, rightWidth, middleSize.y, 0, 0, rightWidth, cSize.y, true, true, false, false);
        Layouts.place(this.leftControl, leftSize.x, leftSize.y, cSize.x, 0, leftSize.x, cSize.y, true, true, false, false);
      }
    }

  }
}
