package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Show Changes: compares the selected file as of the selected commit with the file as of the
 * commit's parent (a renamed file as of its old path, nothing for a root commit), i.e. shows what
 * the commit changed in the file; or as of two selected commits. A file of the working tree is
 * compared as the project window's Show Changes compares it, a staged one HEAD against the index.
 */
public final class CommitShowChangesAction extends AbstractCommitAction {
    private final EnablementCheck enablementCheck;
    private final ComparisonController comparison;

    /**
     * The registrar hands in other parts of a compare as well; the compares run through the
     * comparison controller, as the project window's Show Changes does.
     */
    public CommitShowChangesAction(@NotNull EnablementCheck enablementCheck, @NotNull LogWindowSelectionModel commit, @NotNull FileOperations fileOps,
                                   @NotNull ClientEnvironmentFactory envFactory, @NotNull IndexEditorCompare indexEditorCompare,
                                   @NotNull ComparisonController comparison, @NotNull CompareSettingsHolder compareSettings,
                                   @NotNull DialogParent dialogParent, @NotNull FileAccess fileAccess) {
        super(commit);
        this.enablementCheck = enablementCheck;
        this.comparison = comparison;
        setText("Show Changes");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final LogWindowSelectionModel commit = (LogWindowSelectionModel) selection;
        final FileNode root = commit.getRootNode(false);
        final DiffLocation file = fileOf(commit);
        final WorkingTreeEntry entry = entryOf(file);
        if (entry != null) {
            if (file.getKind() == Kind.index) {
                // a rename's target as of HEAD under its source's name
                final RepoPath renamedFrom = comparison.resolveFile(entry);
                comparison.compareSides(entry.getDataSource(), renamedFrom != null ? new DataSourceImpl(entry.getDataSource().getRepository(), renamedFrom) : null,
                                        CompareMode.HEAD_INDEX);
            } else {
                comparison.compareSelection(Collections.singletonList(entry));
            }
            return;
        }
        final Change change = commit.getPathFilter().getComparedChange();
        final CommitId base = commit.getPathFilter().getBaseId();
        if (root == null || file == null || change == null) {
            return;
        }
        final RepoPath before = file.getFallbackPath();
        comparison.compareRevisions(root, before != null ? before : file.getPath(), base, file.getPath(), change.getCommitId());
    }

    /**
     * One changed file of the working tree, or one file of a commit or of two commits.
     */
    private boolean accepts(@NotNull LogWindowSelectionModel commit) {
        final DiffLocation file = fileOf(commit);
        final WorkingTreeEntry entry = entryOf(file);
        if (file != null && file.getSource() == LogSource.WORKING_TREE) {
            return entry != null && (file.getKind() == Kind.index || comparison.hasComparable(Collections.singletonList(entry)));
        }
        return commit.getRootNode(false) != null && file != null && commit.getPathFilter().getComparedChange() != null;
    }

    /**
     * The working tree's entry of a file of the working tree; null for a file of a commit.
     */
    @Nullable
    private WorkingTreeEntry entryOf(@Nullable DiffLocation file) {
        final WorkingTreeModel model = enablementCheck.getWorkingTree();
        return file != null && file.getSource() == LogSource.WORKING_TREE && file.getPath() != null && model != null
               ? model.findEntry(file.getPath()) : null;
    }

    /**
     * The selected file row; in the graph of a file's log, the file as of the one selected commit.
     */
    @Nullable
    private static DiffLocation fileOf(@NotNull LogWindowSelectionModel commit) {
        final List nodes = commit.getFileNodes();
        final DiffLocation node = nodes.size() == 1 ? (DiffLocation) nodes.get(0) : null;
        return node != null && node.getMode() == FileModeInfo.FILE ? node : commit.getOnlyFileRow();
    }
}
