package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where an item comes from, e.g. the discussion a note belongs to or the file version a line was
 * read from; the label identifies it.
 */
public interface SourceInfo {
    @NotNull
    String getLabel();
}
