package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads objects of one kind from settings nodes and writes them back.
 */
public interface PartAdapter extends SettingsFactory, PartWriter {

    /** The object stored in the node, or null when the node holds none. */
    @Override
    @Nullable
    Object fromPart(@NotNull SettingsNode part);
}
