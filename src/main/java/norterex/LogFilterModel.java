package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The model of the log's filter bar: which fields the search looks at, and a thorough rerun of
 * an incomplete search.
 */
public interface LogFilterModel {

    @NotNull
    ModelView getOptions();

    /** Runs the search again without the limits that left it incomplete. */
    void rerunThoroughly();
}
