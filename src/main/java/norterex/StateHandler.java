package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The state the file tables follow: whether rows show their state by background color, and how
 * file names are matched when searching.
 */
public interface StateHandler {

    boolean isUseBackgroundColorInFileTable();

    /** The default matching when asked for, else the one the user chose. */
    @NotNull
    FilePattern getFilePattern(boolean useDefault);

    /** The matching the user chose. */
    @NotNull
    FilePattern getDefaultPattern();
}
