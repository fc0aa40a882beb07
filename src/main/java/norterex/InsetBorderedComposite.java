/*
 * Draws the standard outer border, then a second rectangle one pixel inside it in the child's
 * background color, so the two-pixel frame blends into the child.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

class InsetBorderedComposite extends BorderedComposite {
  InsetBorderedComposite(Composite c, int thickness, boolean nested) {
    super(c, thickness, nested);
  }

  @Override
  protected void paintBorder(GC gc, Point size, Control child) {
    super.paintBorder(gc, size, child);
    gc.setForeground(child.getBackground());
    gc.drawRectangle(1, 1, size.x - 3, size.y - 3);
  }
}
