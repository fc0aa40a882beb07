/*
 * Paints a border around a toolbar panel that shows a current item, in the shared border color.
 * Painting is skipped while the bordered container sits fewer than two pixels from the top.
 */
package norterex;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class BorderPaintListener implements Listener {
  final ToolbarPanel owner;

  BorderPaintListener(ToolbarPanel wrapper) {
    this.owner = wrapper;
  }

  @Override
  public void handleEvent(Event event) {
    if (this.owner.currentItem == null) {
      return;
    }
    Rectangle bounds = this.owner.border.getContainer().getBounds();
    if (bounds.y < 2) {
      return;
    }
    event.gc.setForeground(BorderedComposite.getBorderColor(this.owner.parent));
    event.gc.drawRectangle(0, 0, bounds.width - 1, bounds.height);
  }
}
