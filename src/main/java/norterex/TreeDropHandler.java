/*
 * Decides whether a drop on a target is accepted and performs it, given the drag snapshot, drop
 * point and move flag.
 */
package norterex;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;

public interface TreeDropHandler {

    boolean acceptDrop(Paintable target, Object dragSnapshot, boolean moving, DropTargetEvent event);

    void performDrop(Paintable target, Object dragSnapshot, Point point, boolean moving, DropTargetEvent event);

}
