/*
 * Builds clipboard text that lists the names of whatever the log window selection points at, one
 * name per line. Subclasses supply formatName for a single DataSource. hasItems decides whether
 * the action applies, and getText turns the selection into text; each checks the parts of the
 * selection in a fixed order. The selection arrives as a generic node or object and is cast to
 * LogWindowSelectionModel before either method uses it.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

abstract class AbstractNamesCopyAction extends AbstractCopyAction {
    /**
     * Returns true when any of four selection kinds is present, tested in this order: a file node
     * or first commit in an open repository, selected refs, selected changes in an open
     * repository, or a target path or working-tree target.
     */
    protected final boolean hasItems(@NotNull LogWindowSelectionModel commit) {
        FileNode node = commit.getRootNode(false);
        if (node != null) {
            // repository is opened
            if (commit.getFileNodes().size() > 0 || commit.findFirstCommit(true, true, true) != null) {
                // the user has selected a node in the tree
                return true;
            }
        }

        RefSummary refSummary = commit.getState();
        if (refSummary.getRefCount() > 0) {
            // the user has selected one ore more tags or branches
            return true;
        }

        EmptyNodeList statusInfo = commit.getSelectedChanges();
        if (node != null && statusInfo.getCount() > 0) {
            // the user has selected one or more changes
            return true;
        }

        DataSource dataSource = commit.getTargetPath();
        if (dataSource != null || commit.getTargetObject() instanceof WorkingTreeContext) {
            return true;
        }

        return false;
    }

    protected abstract String formatName(DataSource dataSource);

    @Override
    protected final String getText(LogWindowSelectionModel commit) {
        List<DiffLocation> diffLocations = commit.getFileNodes();
        OptionalList optionalList = commit.getTreeSelection();
        RefSummary refSummary = commit.getState();
        RepositoryTreeTarget context = commit.getTargetObject();
        DataSource dataSource = commit.getTargetPath();

        Set<String> dataSources = new HashSet<>();

        // Only the first matching branch contributes, so a found commit yields just the repository
        // root even when file nodes are also selected.
        if (commit.findFirstCommit(true, true, true) != null) {
            FileNode node = commit.getRootNode(false);
            dataSources.add(formatName(new DataSourceImpl(node, RepoPath.ROOT)));
        } else if (diffLocations.size() > 0) {
            FileNode node = commit.getRootNode(false);
            for (DiffLocation location : diffLocations) {
                dataSources.add(formatName(new DataSourceImpl(node, location.getPath())));
            }
        } else if (optionalList.getItems().size() > 0) {
            FileNode node = commit.getRootNode(false);
            for (LogLocation location : optionalList.getItems()) {
                dataSources.add(formatName(new DataSourceImpl(node, location.getPath())));
            }
        } else if (refSummary.getRefCount() > 0) {
            // Each entry contributes its repository's root, so several entries from one repository
            // collapse to a single name in the set.
            for (StoredRepository repo : (Set<StoredRepository>) refSummary.getRefs()) {
                dataSources.add(formatName(DataSourceImpl.of(repo.getPath(), RepoPath.ROOT)));
            }
        } else if (context != null) {
            dataSources.add(formatName(DataSourceImpl.of(context.getModel())));
        } else if (dataSource != null) {
            dataSources.add(formatName(DataSourceImpl.of(dataSource)));
        } else {
            // Reached when the selection holds none of the kinds handled above.
            throw new WrappedException();
        }

        // The set drops duplicate names and sorting makes the order stable. Names are joined with
        // newlines and get no trailing newline, so names "b", "a", "a" give "a\nb".
        List<String> sources = CollectionUtils.sorted(dataSources);
        StringBuilder result = new StringBuilder();
        for (String source : sources) {
            if (result.length() > 0) {
                result.append('\n');
            }
            result.append(source);
        }

        return result.toString();
    }

    protected AbstractNamesCopyAction(@NotNull LogWindowSelectionModel lookup, @NotNull Display display) {
        super(lookup, display);
    }

    @Override
    protected boolean canHandle(@NotNull GenericNode node) {
        return hasItems((LogWindowSelectionModel)node);
    }

    @Override
    protected void handleAny(@NotNull Object node) {
        super.handleItem((LogWindowSelectionModel)node);
    }

}
