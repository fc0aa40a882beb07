/*
 * Callback that takes a cursor object and a Point and may return null.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PointMapper {
    @Nullable
    Object map(@NotNull Object cursor, @NotNull Point position);
}
