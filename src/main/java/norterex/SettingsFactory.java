package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads an object of one kind from a settings node.
 */
@FunctionalInterface
public interface SettingsFactory {

    /** The object stored in the node, or null when the node holds none. */
    @Nullable
    Object fromPart(@NotNull SettingsNode part);
}
