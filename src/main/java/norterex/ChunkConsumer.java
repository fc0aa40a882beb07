/*
 * Callback that takes a source, a target, a relation code and a value, and returns a boolean flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ChunkConsumer {
    boolean consume(Object source, @NotNull Object target, int relation, int value);
}
