package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view of one repository entry in a model: its path, the data source it reads from, its graph
 * and the node it shows.
 */
public interface RepositoryEntryView {

    @NotNull
    RepoPath getPath();

    @NotNull
    DataSource getDataSource();

    /**
     * The same as {@link #getDataSource()}.
     */
    @NotNull
    default DataSource getSource() {
        return getDataSource();
    }

    /**
     * The same as {@link #getDataSource()}.
     */
    @NotNull
    default DataSource getRepository() {
        return getDataSource();
    }

    /**
     * The root state of the repository; only the root entry has one.
     */
    @Nullable
    RepositoryRoot getGraph();

    @Nullable
    GraphItem getNode();

    @NotNull
    String getLabel();

    @NotNull
    String getDisplayName();

    @NotNull
    ReadyCheck getStateInfo();

    boolean isValid();
}
