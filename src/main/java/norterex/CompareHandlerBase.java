package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the local content state of a file, as the compare services read it.
 */
public interface CompareHandlerBase {
    /** The file's content state; detect asks to detect its encoding and type from the content. */
    @NotNull
    LocalContent getFileState(@NotNull DataSource file, boolean detect);
}
