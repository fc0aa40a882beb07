package norterex;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;

/**
 * Passes the content of the target node, not the node itself, to the TreeDropHandler for both the
 * accept check and the drop.
 */
class BranchDropHandler extends TreeDropAdapter {
   final TreeDropHandler handler;
   final ViewController controller;

   BranchDropHandler(ViewController c, TreeWidget viewer, TreeDropHandler handler) {
      super(viewer);
      this.controller = c;
      this.handler = handler;
   }

   @Override
   protected boolean acceptDrop(PaintableTreeNode target, Object data, boolean texts, DropTargetEvent event) {
      Paintable content = target.getContent();
      return this.handler.acceptDrop(content, data, texts, event);
   }

   @Override
   protected void performDrop(PaintableTreeNode target, Object data, Point location, boolean texts, DropTargetEvent event) {
      Paintable content = target.getContent();
      this.handler.performDrop(content, data, location, texts, event);
   }
}
