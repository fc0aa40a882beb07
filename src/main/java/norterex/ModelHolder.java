/*
 * Gives access to a non-null ViewModel owned by the implementing object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ModelHolder {
    @NotNull
    ViewModel getModel();
}
