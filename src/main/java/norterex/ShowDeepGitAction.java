/*
 * Action that opens a single selected path through DeepGitSupport.open; the path comes either from
 * a git node or from one file location of a commit. canHandle and handleItem each resolve the
 * selection on their own. A git node's path opens as it is, while any other location is first
 * resolved to a ref path and a commit. The search depth comes from the option listener through
 * DeepGitSupport.resolveDepth.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class ShowDeepGitAction extends AbstractSelectionAction {

    private static final JdkLogger log = LoggerFactory.getLogger("norterex.deepgit");

    private final ObjectChangeListener deepGitOptions;
    private final DeepGitHost deepGitHost;
    private final DialogParent errorSink;

    public ShowDeepGitAction(@NotNull LogWindowSelectionModel lookup, @NotNull ObjectChangeListener deepGitOptions, @NotNull DeepGitHost deepGitHost, @NotNull DialogParent errorSink) {
        super(lookup);
        setText(BlameStrings.getInvestigateLabel());
        this.deepGitOptions = deepGitOptions;
        this.deepGitHost = deepGitHost;
        this.errorSink = errorSink;

        refresh();
    }

    /**
     * Needs an open repository. A non-git selection qualifies only when it has a single node or
     * exactly one file row, resolves to a commit and has TREE file mode.
     */
    protected boolean isDeepGitAvailable(@NotNull LogWindowSelectionModel item) {
        if (!item.hasRootNode(false)) {
            return false;
        }

        NodeInfo info = item.getNode();
        if (info.isGitNode()) {
            return DeepGitSupport.isAvailable(info);
        }

        DiffLocation selectedLocation = item.getSingleNode();
        List<DiffLocation> selectedLocations = item.getFileRows();

        DiffLocation selection;

        if (selectedLocation != null) {
            selection = selectedLocation;
        } else if (selectedLocations.size() == 1) {
            selection = selectedLocations.get(0);
        } else {
            return false;
        }

        return CheckoutTargetHandler.resolveRefAndCommit(selection).second != null && selection.getMode() == FileModeInfo.TREE;
    }

    /**
     * Git nodes are decided by DeepGitSupport.isSelectable, and other selections fall back to the
     * superclass check.
     */
    protected boolean isDeepGitSelection(@NotNull LogWindowSelectionModel item) {
        NodeInfo info = item.getNode();
        if (info.isGitNode()) {
            return DeepGitSupport.isSelectable(info);
        }

        return super.isDeepGitSelection(item);
    }

    @Override
    protected boolean canHandle(@NotNull GenericNode node) {
        return isDeepGitAvailable((LogWindowSelectionModel)node);
    }

    /**
     * Casts the node and delegates to the typed overload above.
     */
    @Override
    protected boolean isDeepGitSelection(@NotNull Object node) {
        return isDeepGitSelection((LogWindowSelectionModel)node);
    }

    protected void handleItem(@NotNull LogWindowSelectionModel item) {
        // The order of preference differs from isDeepGitAvailable: first the active location, then
        // a lone file row, then the single node.
        DiffLocation selection = item.getActiveLocation();
        if (selection == null) {
            List<DiffLocation> selectedLocations = item.getFileRows();
            if (selectedLocations.size() == 1) {
                selection = selectedLocations.get(0);
            }
        }
        if (selection == null) {
            selection = item.getSingleNode();
        }

        if(selection == null) {
            log.debug("No more path selected.");
            return;
        }

        FileNode repository = item.getRootNode(false);
        DataSourceImpl source = new DataSourceImpl(repository, selection.getPath());
        // The depth is resolved from the selection's own path, before the non-git branch replaces
        // the source.
        Integer maxInlineLevel = DeepGitSupport.resolveDepth(source, deepGitOptions);

        if (item.getNode().isGitNode()) {
            DeepGitSupport.open(source, maxInlineLevel, null, deepGitHost, errorSink);
        } else {
            // first is the path and second is the commit to open it at, both taken from the
            // resolved location.
            PushDecision r = CheckoutTargetHandler.resolveRefAndCommit(selection);

            CommitId commit = (CommitId) r.second;
            source = new DataSourceImpl(repository, (RepoPath) r.first);
            DeepGitSupport.open(source, maxInlineLevel, commit, deepGitHost, errorSink);
        }
    }

    @Override
    protected void handleAny(@NotNull Object node) {
        handleItem((LogWindowSelectionModel)node);
    }

}
