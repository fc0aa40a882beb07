package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Read access to the parts of a repository context that views need.
 */
public interface ContextView {
    @NotNull
    Journal getJournal();

    @NotNull
    ContextProvider getContextProvider();

    /** The configuration the context's compare and editor windows read. */
    @NotNull
    AppConfiguration getModelView();

    @NotNull
    PropertiesHolder getPropertiesHolder();

    @NotNull
    AppConfiguration getModelSource();
}
