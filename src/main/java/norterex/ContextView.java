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

    @NotNull
    RepoModel getModelView();

    @NotNull
    PropertiesHolder getPropertiesHolder();

    @NotNull
    RepoModel getModelSource();
}
