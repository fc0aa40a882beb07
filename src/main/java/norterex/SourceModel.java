package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the blame graph is laid out from: the filter the user set and the view settings.
 */
public interface SourceModel extends IChangeSource {

    void addListener(@NotNull OnSourceChange listener);

    /** The filter of the rows, null if none is set. */
    @Nullable
    BlameFilter getFilter();

    /** Sets the filter and tells the listeners. */
    void setFilter(@Nullable BlameFilter filter);

    @NotNull
    BlameViewSettings getOptions();
}
