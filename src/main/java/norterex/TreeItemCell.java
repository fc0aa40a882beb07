package norterex;

import org.eclipse.swt.graphics.Device;
import org.jetbrains.annotations.NotNull;

/**
 * A cell of a tree row being painted.
 */
public interface TreeItemCell {

    /** The device the cell is painted on. */
    @NotNull
    Device getDevice();
}
