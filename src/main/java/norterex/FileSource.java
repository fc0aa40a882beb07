package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Maps the items of a view to the repository locations they stand for.
 */
public interface FileSource {
}
