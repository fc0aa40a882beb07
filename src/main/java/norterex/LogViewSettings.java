package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The stored settings of the log graph view: which fields the search looks at, whether the search
 * keeps the topological order of its matches, and the preferences the graph's lanes are filtered
 * with.
 */
public final class LogViewSettings {

    @NotNull
    private final ModelView searchFields;
    @NotNull
    private final BooleanSetting topologicalFiltering;
    @NotNull
    private final Preferences filter;

    public LogViewSettings(@NotNull SettingsNode settings, @NotNull Preferences filter) {
        this.searchFields = new ModelView(settings.getOrCreateChild("searchFields"));
        // The fields of the filter bar's toggles; the costly file searches start off.
        for (String field : new String[]{"author", "committer", "message", "ref", "id"}) {
            searchFields.addSearchField(field, true, true);
        }
        searchFields.addSearchField("file", false, true);
        searchFields.addSearchField("content", false, true);
        this.topologicalFiltering = new BooleanSetting("topologicalFiltering", false, settings);
        this.filter = filter;
    }

    /** Which fields the log's search looks at. */
    @NotNull
    public ModelView getModelView() {
        return searchFields;
    }

    /** Whether the search keeps the topological order of the matches. */
    @NotNull
    public BooleanSetting getTreeOptions() {
        return topologicalFiltering;
    }

    /** The preferences the lanes of the graph are filtered with. */
    @NotNull
    public Preferences getFilter() {
        return filter;
    }
}
