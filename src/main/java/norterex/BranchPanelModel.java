/*
 * Builds, on the UI thread, the state of a repository panel from the repository tree's current
 * selection and the view mode key the focus tracker holds. refresh rebuilds every derived field
 * from scratch: it sorts selected repositories into VALID ones (local) and the rest (other), then
 * picks the change list, detail model, branch selection states, status summary and branch lists
 * for the mode, and finally calls updateState. It reruns on view mode and repository changes, and
 * also on branch list and preference changes once registerListeners has been called. The getters
 * return the last computed values, and helpers such as getContext, getActionState and
 * getPathFilter turn the single selection into inputs for actions.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchPanelModel extends RepositoryModel implements BranchPanelSelection, ActionStateSource, CommitRowSelection {
    public BranchPanelModel( @NotNull RepositoryTree repository,
                             @NotNull BranchViewBase preferences,
                             @NotNull BranchListSource contentSource,
                             @NotNull FocusGroupTracker preferencesSource,
                             @NotNull UsageStats usageStats ) {
        // The base class gets the repository tree's view. The derived fields keep their empty
        // defaults until the first refresh.
        super(repository.getView(), usageStats);

        this.repository = repository;
        this.preferences = preferences;
        this.contentSource = contentSource;
        this.viewModeSource = preferencesSource;

        // No refresh runs here, so the state stays empty until the view mode or the repository
        // first changes.
        viewModeSource.addListener(() -> refresh());
        repository.addListener((Runnable) () -> refresh());
    }

    @Override
    @NotNull
    public FileChangeList getChangeList() {
        return changeList;
    }

    @NotNull
    public DetailModel getDetailModel() {
        return detailModel;
    }

    //----------------------------------------------------------------------------------------------
    // ToolbarBase
    //


    @Override
    public void refresh() {
        ResourceManager.assertUiThread();

        // These are fresh mutable sets, because addNode and the loop below fill them. The
        // initializers and the empty branch below leave immutable empty sets.
        localNodes = new HashSet<>();
        otherNodes = new HashSet<>();
        selectedPaths = new HashSet<>();

        directoriesMode = false;
        filesMode = false;
        branchesMode = false;

        // A disposed repository leaves only these cleared sets and flags. The method returns
        // before any other derived field is assigned and before updateState runs.
        if (repository.isDisposed())
            return;

        final String viewMode = viewModeSource.getSelectedKey();
        // The mode is a single key, so at most one of these flags is true, and an unknown key
        // leaves all of them false.
        directoriesMode = "directories".equals(viewMode);
        filesMode = "files".equals(viewMode);
        boolean changesMode = "changes".equals(viewMode);
        branchesMode = "branches".equals(viewMode);
        boolean outgoingMode = "outgoing".equals(viewMode);
        boolean commitMode = "message".equals(viewMode);

        Set nodes = repository.getSelectedNodes();
        boolean allCurrent = true;
        // A node with data is a repository row: it counts by its model value, and its parent's
        // model ref is recorded as a path. A node with a subtree is a group. Any other node makes
        // the selection not current.
        for (RepositoryTreeItem node : (Set<RepositoryTreeItem>) nodes) {
            final ValueEntry base = (ValueEntry)node.getData();
            if (base != null) {
                RepositoryTreeItem parent = node.getParent();
                // A data node without a parent is skipped entirely and adds no path.
                if (parent == null)
                    continue;
                addNode((ModelNode)base.getValue());
                selectedPaths.add((PathKey)parent.getModelRef());
            } else if (node.getSubtree() != null) {
                // the children of a group only count if all of them carry a status
                boolean allChildCurrent = true;
                for (RepositoryTreeItem child : (List<RepositoryTreeItem>) node.getChildNodes()) {
                    final ValueEntry direntBase = (ValueEntry)child.getData();
                    if (direntBase == null)
                        continue;
                    // Children without data are ignored. The group counts only when every data
                    // child has a non-null status; otherwise it adds nothing and clears
                    // allCurrent.
                    allChildCurrent &= ((ModelNode)direntBase.getValue()).getStatus() != null;
                }
                if (allChildCurrent) {
                    for (RepositoryTreeItem child : (List<RepositoryTreeItem>) node.getChildNodes()) {
                        final ValueEntry direntBase = (ValueEntry)child.getData();
                        if (direntBase == null)
                            continue;
                        addNode((ModelNode)direntBase.getValue());
                        selectedPaths.add((PathKey)child.getKey());
                    }
                }
                allCurrent &= allChildCurrent;
            } else {
                allCurrent = false;
            }
        }

        // Selecting one invalid repository leaves localNodes empty, so everything resets. So does
        // a group with an unstatused child. otherNodes keeps what was collected, but localNodes
        // and selectedPaths become immutable empty sets.
        if (!allCurrent || localNodes.size() <= 0) {
            changeList = FileChangeList.EMPTY;
            detailModel = DetailModel.EMPTY;
            primaryTreeState = BranchSelectionState.of(false);
            secondaryTreeState = BranchSelectionState.of(true);
            statusState = StatusSummary.EMPTY;
            primaryBranches = BranchList.EMPTY;
            secondaryBranches = BranchList.EMPTY;
            localNodes = Collections.emptySet();
            selectedPaths = Collections.emptySet();
        } else {
            // Branch lists are filled from the content source only in outgoing mode (the Branches
            // view's primary list below).
            primaryBranches = outgoingMode ? contentSource.getBranchList(false) : BranchList.EMPTY;
            // Because outgoingMode and branchesMode cannot both be true, branches mode always
            // reaches the block below with primaryBranches empty.
            secondaryBranches = outgoingMode ? contentSource.getBranchList(true) : BranchList.EMPTY;

            // If any selected repository is not VALID, the per-selection state is emptied, but the
            // branch lists assigned above stay.
            if (!otherNodes.isEmpty()) {
                changeList = FileChangeList.EMPTY;
                detailModel = DetailModel.EMPTY;
                primaryTreeState = BranchSelectionState.of(false);
                secondaryTreeState = BranchSelectionState.of(true);
                statusState = StatusSummary.EMPTY;
            } else {
                final List nodeList = repository.getSelectedRefs();

                // A change list is built only in files or changes mode, and only when the tree
                // reports selected refs.
                if (nodeList.size() > 0 && (filesMode || changesMode)) {
                    changeList = new FileChangeList(nodeList);
                } else {
                    changeList = FileChangeList.EMPTY;
                }

                detailModel = (directoriesMode || commitMode) ? new DetailModel(nodes) : DetailModel.EMPTY;

                // True exactly when one VALID repository is selected; this point is reached only
                // with no others. For example, two local nodes give false, so no stashes are shown
                // and the status stays empty.
                final boolean showUnimportant = localNodes.size() == 1;
                final boolean stashes = branchesMode && showUnimportant;
                primaryTreeState = preferences.buildSelectionState(stashes, false);
                secondaryTreeState = preferences.buildSelectionState(stashes, true);
                // In the Branches view the primary list is its selected branches and tags, e.g. the
                // one its Reset... resets HEAD to.
                if (branchesMode) {
                    // The secondary state's branches come first, followed by its tags, and this
                    // list replaces primaryBranches.
                    final List refs = new ArrayList(secondaryTreeState.getBranches());
                    refs.addAll(secondaryTreeState.getTags());
                    primaryBranches = new BranchList(refs);
                }
                statusState = showUnimportant ? preferences.getStatus() : StatusSummary.EMPTY;
            }
        }

        // updateState runs only after every field is assigned, so anything it notifies sees a
        // consistent state.
        super.updateState();
    }

    @Override
    @Nullable
    public ModelNode getSingleSelection() {
        // This returns null when there are several VALID repositories, none, or any non-VALID one
        // next to a single VALID one.
        if (localNodes.size() != 1 || otherNodes.size() > 0)
            return null;
        return (ModelNode)localNodes.iterator().next();
    }

    /**
     * The repository node of the single selection, null without one.
     */
    @Nullable
    public FileNode getRepositoryNode() {
        return getSingleSelection();
    }

    /**
     * The HEAD of the repository of the single selection; its commit is read when asked for.
     */
    @NotNull
    public HeadState getHeadState(boolean readHead) {
        return new HeadState(getRepositoryNode());
    }

    @Override
    @NotNull
    public ModelNode requireSingleSelection() {
        return Assertions.requireNonNull(getSingleSelection());
    }

    @Override
    public boolean isBranches() {
        return branchesMode;
    }

    @Override
    @NotNull
    public BranchSelectionState getPrimaryTreeState() {
        return primaryTreeState;
    }

    @Override
    @NotNull
    public BranchSelectionState getTreeState( boolean b ) {
        return b ? secondaryTreeState : primaryTreeState;
    }

    @Override
    @NotNull
    public StatusSummary getStatusState() {
        return statusState;
    }

    @Override
    public void addStash( String label ) {
        // The label is selected in the group named Stashes, with the third argument set to true.
        preferences.select("Stashes", label, true);
    }

    @Override
    public boolean isDirectoriesMode() {
        return directoriesMode;
    }

    @Override
    public boolean isFilesMode() {
        return filesMode;
    }

    @Override
    @NotNull
    public Set getLocalNodes() {
        return Collections.unmodifiableSet(localNodes);
    }

    @Override
    @NotNull
    public Set getOtherNodes() {
        return Collections.unmodifiableSet(otherNodes);
    }

    @Override
    public boolean canPerform( @Nullable String detail, boolean checkBranches, boolean checkStashes, boolean checkTags ) {
        // Since && binds tighter than ||, this reads as ((checkBranches or checkStashes) and
        // selected branches exist) or (checkTags and selected tags exist). Either case returns
        // true without touching preferences.
        if ( (checkBranches || checkStashes) && secondaryTreeState.getBranches().size() > 0 ||
             checkTags && secondaryTreeState.getTags().size() > 0 )
        {
            return true;
        }

        if ( checkBranches ) {
            boolean found = false;
            // The loop does not stop early; found is true if any group is named Local Branches.
            for ( BranchTreeGroup item : (Set<BranchTreeGroup>) preferences.getBranchGroups() ) {
                found |= "Local Branches".equals(item.getName());
            }
            if ( found ) {
                // With a Local Branches group the detail is selected there when given, and false
                // is returned, so the stash check below is skipped.
                if ( detail != null )
                    preferences.select("Local Branches", detail, true);
                return false;
            }
        }
        if ( checkStashes ) {
            Set tags = preferences.getTagNames();
            if ( tags.size() > 0 ) {
                if ( detail != null )
                    preferences.select((String)CollectionUtils.toList(tags).get(0), detail, true);
                return false;
            }
        }
        return false;
    }

    @Override
    public void renameStash( String detail ) {
        Set tags = preferences.getTagNames();
        // This does nothing without tag names. Otherwise the detail is selected under whichever
        // name the set's iterator yields first, with false as the third argument.
        if ( tags.isEmpty() )
            return;
        preferences.select(
                (String)tags.iterator().next(),
                detail,
                false );
    }

    @Nullable
    public NodeEntry getRootNode() {
        return (NodeEntry)repository.getSelectedNode();
    }

    @NotNull
    public List getChildren() {
        return repository.getChildren();
    }

    public Set getSelectedPaths() {
        return Collections.unmodifiableSet(selectedPaths);
    }

    /**
     * The repositories of the panel: the selected repository nodes, and as the active repository
     * the first repository at the top of the tree.
     */
    @NotNull
    public IContext getContext() {
        // The set is copied now, so later refreshes do not change the returned context. Local
        // nodes come first, and a node in both sets appears once.
        final Set<RootedRepository> selected = new LinkedHashSet<>((Set<ModelNode>) localNodes);
        selected.addAll((Set<ModelNode>) otherNodes);
        return new IContext() {
            @Override
            @Nullable
            public RootedRepository getActiveRepository() {
                // This is scanned on each call: it yields the model value of the first top-level
                // child whose data is a ValueEntry holding a ModelNode, or null if there is none.
                for (Object child : repository.getChildren()) {
                    final Object data = child instanceof RepositoryTreeItem ? ((RepositoryTreeItem) child).getData() : null;
                    final Object value = data instanceof ValueEntry ? ((ValueEntry) data).getValue() : null;
                    if (value instanceof ModelNode) {
                        return (ModelNode) value;
                    }
                }
                return null;
            }

            @Override
            @NotNull
            public Collection<RootedRepository> getRepositories() {
                return Collections.unmodifiableSet(selected);
            }
        };
    }

    /**
     * The same as {@link #getContext()}.
     */
    @NotNull
    public IContext getSelection() {
        return getContext();
    }

    @NotNull
    public BranchList getPrimaryBranches() {
        return primaryBranches;
    }

    @NotNull
    public BranchList getBranches( boolean secondary ) {
        return secondary ? secondaryBranches : primaryBranches;
    }

    public void registerListeners() {
        // These add refreshes on branch list and preference changes to the two listeners the
        // constructor installs.
        contentSource.addListener((BranchListListener) () -> refresh());
        preferences.addListener((ObjectChangeListener) view -> refresh());
    }

    /**
     * The state the actions on the selection run in: the root of the single selected repository
     * as their source and the selected local repositories as their items; its status row is the
     * repository's first conflicted file, which the conflict handling takes.
     */
    @Override
    @NotNull
    public ActionState getActionState() {
        final ModelNode single = getSingleSelection();
        final DataSource source = single != null ? new DataSourceImpl(single, RepoPath.ROOT) : null;
        // Without a single selection, both the conflict and the source are null, but the items
        // still carry the local nodes.
        return new ActionState(single != null ? ToolbarBinder.findConflict(single) : null, source, getLocalNodes(), false, true);
    }

    /**
     * The commits the commit actions work on: the entries selected in the journal, else the
     * commits of the refs selected in the Branches view, of the single selected repository.
     */
    @Override
    @NotNull
    public LogCommitSelection getPathFilter() {
        final ModelNode root = getSingleSelection();
        final RepositoryFacade facade = root != null ? root.getRepository() : null;
        final List<CommitId> ids = new ArrayList<>();
        // Ids from the secondary branch list come first. In branches mode, the ref names of branch
        // nodes selected in the secondary tree are added after them, so both sources can
        // contribute.
        for (ConflictEntry entry : secondaryBranches.getEntries()) {
            ids.add(entry.getCommitId());
        }
        for (Object item : branchesMode ? secondaryTreeState.getSelectedItems() : Collections.emptyList()) {
            if (item instanceof GitBranchNode) {
                ids.add(((GitBranchNode) item).getRefName());
            }
        }
        final List<LogGraphCommit> rows = new ArrayList<>();
        // Without a single selected repository no id is looked up, and an empty selection bound to
        // a null root is returned.
        for (CommitId id : facade != null ? ids : Collections.<CommitId>emptyList()) {
            final GitCommitInfo info = facade.getRepository().findCommit(id);
            if (info != null) {
                // Ids whose commit cannot be found are skipped. A row is flagged when its id
                // equals the root's head commit.
                final LightCommit row = LightCommit.create(id, true, CommitType.unknown, null, false, id.equals(root.getHeadCommit()));
                row.setInfo(new CommitInfoHolder(info), 0, null, null, BranchStatus.NONE, false);
                rows.add(row);
            }
        }
        return LogCommitSelection.create(rows, null, root);
    }

    @Override
    @Nullable
    public FileNode getRootNode(boolean hasWarning) {
        return getSingleSelection();
    }

    /** The one commit the commit actions work on. */
    @Override
    @Nullable
    public GitRevision getContentState(boolean setting) {
        // Each call rebuilds the whole path filter and keeps only its change.
        final Change change = getPathFilter().getChange();
        return change != null ? new CommitIdView(change.getCommitId()) : null;
    }

    public SelectionContext createSelectionContext( @Nullable RefName currentName,
                                                    @Nullable GitRevision currentSnapshot )
    {
        ModelNode singleSelection = null;
        // Local nodes take precedence. With local {A} and other {B}, A's key is used, although
        // getSingleSelection returns null for that same selection. Two or more nodes in the
        // consulted set give a null key.
        if (localNodes.size() >= 1) {
            singleSelection = localNodes.size() == 1 ?
                              (ModelNode)localNodes.iterator().next() : null;
        } else if (otherNodes.size() >= 1) {
            singleSelection = otherNodes.size() == 1 ? (ModelNode)otherNodes.iterator().next() : null;
        }
        return new SelectionContext(
                currentName,
                currentSnapshot,
                singleSelection != null ? singleSelection.getKey() : null);
    }

    //----------------------------------------------------------------------------------------------
    // Helpers
    //

    private void addNode( @NotNull ModelNode s ) {
        // Only VALID repositories count as local; any other status, null included, goes to
        // otherNodes.
        if (s.getStatus() == RepositoryStatus.VALID) {
            localNodes.add(s);
        } else {
            otherNodes.add(s);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Members
    //

    private final RepositoryTree repository;
    private final BranchViewBase preferences;
    private final BranchListSource contentSource;
    private final FocusGroupTracker viewModeSource;
    private boolean directoriesMode;
    private boolean filesMode;
    private boolean branchesMode;
    /**
     * These start as immutable empty sets. Callers get unmodifiable views of whatever set is
     * current at the time of the call.
     */
    private Set otherNodes = Collections.emptySet();
    private Set localNodes = Collections.emptySet();
    private Set selectedPaths = Collections.emptySet();
    private FileChangeList changeList = FileChangeList.EMPTY;
    private DetailModel detailModel = DetailModel.EMPTY;
    private BranchSelectionState primaryTreeState = BranchSelectionState.of(false);
    private BranchSelectionState secondaryTreeState = BranchSelectionState.of(true);
    private StatusSummary statusState = StatusSummary.EMPTY;
    private BranchList primaryBranches = BranchList.EMPTY;
    private BranchList secondaryBranches = BranchList.EMPTY;

    @Override
    @NotNull
    public DetailSource getModel() {
        // Both source accessors return the same detail model.
        return getDetailModel();
    }

    @Override
    @NotNull
    public BranchDetailSource getBranchDetailSource() {
        return getDetailModel();
    }
}
