package norterex;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The filter of a view: the text typed into its filter field, the options of what it shows, and
 * which refs and branches the user switched on or off. Listeners hear of each change.
 */
public abstract class FilterModel {

    @NotNull
    private final FilterPreferences preferences;
    @NotNull
    private final FileViewFilter pathFilter;
    private final List<Consumer<FilterModel>> listeners = new CopyOnWriteArrayList<>();
    @NotNull
    protected String filterText = "";
    @Nullable
    private FilterState state;

    protected FilterModel(@NotNull FilterPreferences preferences, @NotNull FileViewFilter pathFilter) {
        this.preferences = preferences;
        this.pathFilter = pathFilter;
    }

    @NotNull
    public FilterPreferences getPreferences() {
        return preferences;
    }

    @NotNull
    public FileViewFilter getPathFilter() {
        return pathFilter;
    }

    /**
     * Whether the view shows the entry.
     */
    protected abstract boolean accepts(@NotNull RepositoryEntryView entry);

    public void setFilterText(@NotNull String text) {
        if (!filterText.equals(text)) {
            filterText = text;
            fireChanged();
        }
    }

    /**
     * Takes over the visibility the user chose for refs and branches.
     */
    public void applyFilter(@NotNull FilterState state) {
        this.state = state;
        fireChanged();
    }

    /**
     * A ref shows unless it was switched off, and only if its label contains the filter text.
     */
    public boolean isRefVisible(@NotNull BranchTreeRef ref) {
        if (state != null && Boolean.FALSE.equals(state.getRefVisibility().get(ref))) {
            return false;
        }
        return matchesText(ref.getLabel());
    }

    /**
     * The visibility chosen for the branch: true or false, null if the user chose none.
     */
    @Nullable
    public Boolean getBranchState(@NotNull BranchTreeGroup branch) {
        return state != null ? state.getBranchVisibility().get(branch) : null;
    }

    public boolean isBranchVisible(@NotNull BranchTreeGroup branch) {
        return !Boolean.FALSE.equals(getBranchState(branch)) && matchesText(branch.getName());
    }

    public void addChangeListener(@NotNull Consumer<FilterModel> listener) {
        listeners.add(listener);
    }

    protected final void fireChanged() {
        for (Consumer<FilterModel> listener : listeners) {
            listener.accept(this);
        }
    }

    /**
     * The directory of the entry inside its repository, without a leading slash and "" for an entry
     * at the repository root; the relative path columns show and sort by it.
     */
    @NotNull
    public String getPath(@NotNull WorkingTreeEntry entry) {
        final RepoPath parent = entry.getPath().getParent();
        return parent != null ? parent.getNativePath() : "";
    }

    /**
     * Writes the directory of the entry followed by a slash, nothing for an entry at the root.
     */
    public void appendPath(@NotNull WorkingTreeEntry entry, @NotNull Renderer writer) {
        final String directory = getPath(entry);
        if (!directory.isEmpty()) {
            writer.append(directory + "/");
        }
    }

    private boolean matchesText(@Nullable String text) {
        return filterText.isEmpty() || text != null && text.toLowerCase(Locale.ROOT).contains(filterText.toLowerCase(Locale.ROOT));
    }
}
