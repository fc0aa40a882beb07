package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The files view of a log window; gives the single file selected in it.
 */
public interface FileSelector {
    @Nullable
    Object getSelectedFile();
}
