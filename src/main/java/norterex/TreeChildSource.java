package norterex;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The children of a tree element, and the order in which they are shown.
 */
public interface TreeChildSource<T> extends Comparator<T> {

    /** The children of the element; none for null. */
    List getChildren(@Nullable T element);
}
