package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A table item that stands for another object.
 */
public interface WrappedItem {

    @NotNull
    Object unwrap();
}
