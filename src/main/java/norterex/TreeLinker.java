package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Connects the root of a file table to the log and status models, so the table follows their
 * changes.
 */
public final class TreeLinker {

    private TreeLinker() {
    }

    public static void link(@NotNull FileTreeRoot root, @NotNull LogModel logModel, @NotNull RepositoryGrouping statusModel) {
        root.setLogModel(logModel);
        root.setStatusModel(statusModel);
    }
}
