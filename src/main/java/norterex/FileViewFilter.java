package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The path filter of a files view: which kinds of files it shows (the filter preferences and the
 * view options, often the same object) and the state of the commit input the view works with.
 */
public final class FileViewFilter {

    @NotNull
    private final FilterPreferences preferences;
    @NotNull
    private final CommitViewOptions commitSelection;
    @NotNull
    private final ViewOptions viewOptions;

    public FileViewFilter(@NotNull FilterPreferences preferences, @NotNull CommitViewOptions commitSelection, @NotNull ViewOptions viewOptions) {
        this.preferences = preferences;
        this.commitSelection = commitSelection;
        this.viewOptions = viewOptions;
    }

    @NotNull
    public FilterPreferences getPreferences() {
        return preferences;
    }

    @NotNull
    public CommitViewOptions getCommitSelection() {
        return commitSelection;
    }

    @NotNull
    public ViewOptions getViewOptions() {
        return viewOptions;
    }
}
