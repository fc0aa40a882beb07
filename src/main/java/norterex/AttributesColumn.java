package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Column of the files table that shows a file's attributes, like "x" for executable.
 */
final class AttributesColumn extends TextValueColumn<FileEntry> {
    AttributesColumn() {
        super("Attributes");
    }

    @Nullable
    @Override
    protected String getText(@NotNull FileEntry entry) {
        return entry.getAttributes();
    }
}
