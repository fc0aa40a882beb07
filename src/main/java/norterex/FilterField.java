package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A field of the log filter that the search text is matched against, e.g. the branch name; it
 * only takes part while its search field is enabled in the view.
 */
public final class FilterField {

    @NotNull
    private final String label;
    @NotNull
    private final String key;
    @NotNull
    private final ModelView view;
    @NotNull
    private final FilterRequest request;

    public FilterField(@NotNull String label, @NotNull String key, @NotNull ModelView view, @NotNull FilterRequest request) {
        this.label = label;
        this.key = key;
        this.view = view;
        this.request = request;
    }

    @NotNull
    public String getLabel() {
        return label;
    }

    @NotNull
    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return view.isEnabled(key);
    }

    @NotNull
    public FilterRequest getRequest() {
        return request;
    }
}
