/*
 * Repository operation that drops each named shelf, in list order, through the session's
 * ShelfManager.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class DropShelveOperation extends RepositorySetOperation {

    public DropShelveOperation(RepositoryGraph repositoryGraph, List shelveNames) {
        super(repositoryGraph);
        shelves = shelveNames;
    }

    @Override
    protected void process(@NotNull DataSource oulFile, @NotNull RepositorySession context, @NotNull Output output,
            @NotNull OperationChangeListener otherChangeListener, @NotNull ProgressDisplay opts, @NotNull ProgressMonitor monitor)
            throws OperationFailedException {
        logger.info("Drop shelve " + oulFile + " (shelves=" + shelves + ")");
        ShelfManager manager = context.getShelfManager();
        // Iterates through a ProgressIterable built with the progress display. If manager.drop
        // throws, the loop stops and the remaining names are not dropped.
        Iterator i = new ProgressIterable(shelves, opts).iterator();
        while (i.hasNext()) {
            String shelf = (String) i.next();
            manager.drop(shelf);
        }
    }

    private final List shelves;

}
