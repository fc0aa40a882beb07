package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the files view of a repository tab shows: the view options of its file filter, taken over
 * from the stored file filter of the Git windows when the tab starts and when it is activated.
 */
public final class FileFilterState {
    @NotNull
    private final ViewOptions options;
    @Nullable
    private ViewOptions source;

    FileFilterState(@NotNull ViewOptions options) {
        this.options = options;
    }

    /** The options the files view is filtered with. */
    @NotNull
    public ViewOptions getOptions() {
        return options;
    }

    /** The stored filter the options were last taken from, null before setFilter. */
    @Nullable
    public ViewOptions getSource() {
        return source;
    }

    /** Takes over the stored filter's options and remembers where they came from. */
    public void setFilter(@NotNull ViewOptions source) {
        this.source = source;
        options.copyFrom(source);
    }

    /** Takes over the stored filter's options again, e.g. after the user changed them elsewhere. */
    public void updateFilter(@NotNull ViewOptions source) {
        setFilter(source);
    }
}
