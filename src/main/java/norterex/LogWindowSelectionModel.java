/*
 * Holds a snapshot of what the log window has selected, rebuilt from scratch by reload() whenever
 * one of the sources the constructor listens to fires: the view tab tracker, the graph's row
 * selection, the changes labels, the branch tree, the comments table or the repository tree.
 * reload() clears every field and works out the single repository root, or the sets of local and
 * other roots when several are selected. Then, depending on the active view, it collects the
 * selected commits (split into regular, stash and unpushed), the selected file rows, the ref
 * selection and the revision whose content is shown. Most getters only read that snapshot, and the
 * active flag swaps in the working tree for the change and ref selections.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogWindowSelectionModel extends RepositoryModel implements LogWindowSelection, CommitSelection, ActionStateSource, CommitRowSelection
{
    /**
     * Used only during reload, to report a commit that has more than one path.
     */
    private static final JdkLogger log = LoggerFactory.getLogger( "norterex.log" );

    /**
     * Filled only in the graph or details view. Together with stashCommits and unpushedCommits it
     * partitions the non-null selected commits, and each commit lands in exactly one of the three
     * lists.
     */
    private final List commits = new ArrayList();
    private final List stashCommits = new ArrayList();
    /**
     * Commits with an outgoing marker or an active pull request, unless simple mode puts them all
     * into commits.
     */
    private final List unpushedCommits = new ArrayList();
    /**
     * One DiffLocation per non-stash selected commit in the graph or details view, or one per
     * selected file in the files or changes view; getLoadedCount reports its size.
     */
    private final List fileNodes = new ArrayList();
    /**
     * Filled only from the files and changes views, so in the graph view it stays empty even when
     * fileNodes is not.
     */
    private final List fileRows = new ArrayList();
    private final RootProvider rootSource;
    private final EnablementCheck nodeProvider;
    private final FocusGroupTracker viewName;
    private final GraphController commitSource;
    private final BranchViewBase treeModel;
    private final FileSelector fileSelector;
    private final Labels changeSource;
    private final LogSettings settings;
    private final TreeViewer parentModel;
    /**
     * The roots of the selection split by isLocalRoot: a VALID status goes to localRoots, any
     * other status to otherRoots. Each reload replaces both with new sets, and callers get
     * unmodifiable views.
     */
    private Set localRoots = Collections.emptySet();
    private Set otherRoots = Collections.emptySet();
    /**
     * The root rootSource reports. reload clears it when the selection spans two or more roots,
     * and getRootNode further filters it by status.
     */
    @Nullable
    private FileNode rootNode;
    private boolean branchesView;
    private boolean graphView;
    private boolean filesView;
    private boolean repositoriesView;
    private boolean hasAnnotations;
    @Nullable
    private LogGraphCommit firstCommit;
    /**
     * The selections start as their empty values in the constructor and are reset to them at the
     * start of every reload.
     */
    private EmptyNodeList selectedChanges;
    private OptionalSingletonList refSelection;
    private OptionalList treeSelection;
    private LogCommitSelection pathFilter;
    private BranchSelection localStatus;
    private BranchSelection remoteStatus;
    private StatusSummary statusSummary;
    @Nullable
    private AnnotationInfo annotation;
    @Nullable
    private DiffLocation singleNode;
    @Nullable
    private RepositoryTreeTarget targetObject;
    @Nullable
    private DataSource targetPath;
    @Nullable
    private GitRevision contentState;
    @Nullable
    private BranchStatus filter;
    /**
     * Set through setActive. While true, the change and ref selections come from the working tree
     * instead of the reloaded snapshot.
     */
    private boolean active;
    @Nullable
    private Runnable updateCallback;

    /**
     * True if at least one ref on the commit has a name that GitRef.of accepts; false for a
     * commit with no refs.
     */
    public static boolean containsBranchRef( @NotNull LogGraphCommit commit )
    {
        for ( final CommitRowRef ref : commit.getRefs() )
        {
            if ( GitRef.isValidName( ref.getName() ) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Initialises every selection to its empty value, then registers a listener on each source.
     * Every listener calls reload() before notifyListeners(), so the notified code reads the new
     * state.
     */
    public LogWindowSelectionModel( @NotNull RootProvider rootSource, EnablementCheck nodeProvider, FocusGroupTracker viewName,
                    GraphController commitSource, @NotNull BranchViewBase treeModel,
                    @Nullable CommentsTabController commentsTabController, @NotNull FileSelector fileSelector,
                    @NotNull Labels changeSource, @NotNull LogSettings settings, @Nullable TreeViewer parentModel,
                    @NotNull UsageStats usageStats )
    {
        super( parentModel, usageStats );
        this.selectedChanges = EmptyNodeList.EMPTY;
        this.refSelection = OptionalSingletonList.EMPTY;
        this.treeSelection = OptionalList.EMPTY;
        this.pathFilter = LogCommitSelection.EMPTY;
        this.localStatus = BranchSelection.empty( false );
        this.remoteStatus = BranchSelection.empty( true );
        this.statusSummary = StatusSummary.EMPTY;
        this.rootSource = rootSource;
        this.nodeProvider = nodeProvider;
        this.viewName = viewName;
        this.commitSource = commitSource;
        this.treeModel = treeModel;
        this.fileSelector = fileSelector;
        this.changeSource = changeSource;
        this.settings = settings;
        this.parentModel = parentModel;
        viewName.addListener( () ->
        {
            reload();
            notifyListeners();
        } );
        commitSource.addSelectionListener( (RowSelectionListener) () ->
        {
            reload();
            notifyListeners();
        } );
        changeSource.addListener( labels ->
        {
            reload();
            notifyListeners();
        } );
        treeModel.addListener( (ObjectChangeListener) view ->
        {
            reload();
            notifyListeners();
        } );
        // The comments controller and the tree viewer are optional; without them, those triggers
        // are not registered.
        if ( commentsTabController != null )
        {
            commentsTabController.invokeOnTable( () ->
            {
                reload();
                notifyListeners();
            } );
        }

        if ( parentModel != null )
        {
            parentModel.executeInTree( (Runnable) () ->
            {
                reload();
                notifyListeners();
            } );
        }
    }

    @Override
    @NotNull
    public EmptyNodeList getSelectedChanges()
    {
        // While active, no working tree changes are reported, whatever the last reload collected.
        if ( this.active )
        {
            return EmptyNodeList.EMPTY;
        }
        else
        {
            return this.selectedChanges;
        }
    }

    @Override
    @NotNull
    public EntrySelection getRefSelection()
    {
        // While active, the ref selection is the working tree's entry, read at call time rather
        // than from the snapshot; without a working tree it is empty.
        if ( this.active )
        {
            WorkingTreeModel workingTreeModel = this.nodeProvider.getWorkingTree();
            return workingTreeModel != null ? new OptionalSingletonList( workingTreeModel.getEntry() ) : OptionalSingletonList.EMPTY;
        }
        else
        {
            return this.refSelection;
        }
    }

    /**
     * The branch nodes of the repository the branches view shows.
     */
    @NotNull
    public BranchNodeProvider getNodeProvider()
    {
        // Built from the branch tree's current snapshot on each call, so it can be newer than the
        // last reload.
        return new BranchNodeProvider( this.treeModel.getSnapshot() );
    }

    @Override
    @Nullable
    public FileNode getLocalRootNode()
    {
        // Only a root whose status is VALID counts as local; a root of any other status yields
        // null here.
        return this.getRootIfMatches( true );
    }

    @Override
    @NotNull
    public FileNode requireLocalRootNode()
    {
        // Fails through Checks.notNull when there is no VALID root, so call it only after
        // getLocalRootNode or getRootNode(true) returned non-null.
        return Checks.notNull( this.getRootIfMatches( true ) );
    }

    @Override
    @NotNull
    public Set getLocalRoots()
    {
        return Collections.unmodifiableSet( this.localRoots );
    }

    @Override
    @NotNull
    public Set getOtherRoots()
    {
        return Collections.unmodifiableSet( this.otherRoots );
    }

    @Override
    @NotNull
    public BranchSelection getLocalSelection()
    {
        return this.localStatus;
    }

    @Override
    @NotNull
    public BranchSelection getSelection( boolean remote )
    {
        return remote ? this.remoteStatus : this.localStatus;
    }

    @Override
    public boolean isBranchesView()
    {
        return this.branchesView;
    }

    @Override
    @NotNull
    public StatusSummary getStatusSummary()
    {
        return this.statusSummary;
    }

    /**
     * The one stash selected in the branches view, null for none or several.
     */
    @Nullable
    public StashData getSelectedStash()
    {
        // Only a BranchSelectionState carries stashes; any other local selection counts as having
        // no stash.
        final List stashes = this.localStatus instanceof BranchSelectionState ? ( (BranchSelectionState) this.localStatus ).getStashes() : Collections.emptyList();
        return stashes.size() == 1 ? (StashData) stashes.get( 0 ) : null;
    }

    @Override
    public void selectStash( String name )
    {
        this.treeModel.select( "Stashes", name, true );
    }

    @Override
    public void selectTag( String name )
    {
        // The tag group is the first name the set's iterator yields; with no tag group, nothing is
        // selected.
        Set tagNames = this.treeModel.getTagNames();
        if ( tagNames.isEmpty() )
        {
            return;
        }

        this.treeModel.select( (String) tagNames.iterator().next(), name, false );
    }

    @Override
    public boolean revealSelection( @Nullable String pushUrl, boolean branch, boolean commit, boolean fromGraph )
    {
        // Returns true, leaving the tree untouched, only when the remote selection already has
        // refs (and branch or commit was asked) or items (and fromGraph was asked). Every other
        // path ends in false after at most one select call in the branch tree. Since && binds
        // tighter than ||, the first test reads (!branch && !commit) || no remote refs.
        if ( ( !branch && !commit || this.remoteStatus.getSelectedRefs().size() <= 0 ) && ( !fromGraph || this.remoteStatus.getSelectedItems().size() <= 0 ) )
        {
            String source;
            if ( branch )
            {
                boolean hasLocalBranch = false;

                // Scans every group without stopping at a match; the flag only records whether
                // some group is named Local Branches.
                for ( final BranchTreeGroup branchGroup : (Set<BranchTreeGroup>) this.treeModel.getBranchGroups() )
                {
                    hasLocalBranch |= "Local Branches".equals( branchGroup.getName() );
                }

                if ( hasLocalBranch )
                {
                    if ( pushUrl != null )
                    {
                        source = "Local Branches";
                        this.treeModel.select( source, pushUrl, true );
                    }

                    // With a local-branch group present, the commit case is not tried even when
                    // commit is also true, and a null pushUrl selects nothing.
                    return false;
                }
            }

            if ( commit )
            {
                Set tagNames = this.treeModel.getTagNames();
                if ( tagNames.size() > 0 )
                {
                    if ( pushUrl != null )
                    {
                        // Takes the first tag group in the set's list order.
                        this.treeModel.select( (String) CollectionHelper.toList( tagNames ).get( 0 ), pushUrl, true );
                    }

                    return false;
                }
            }

            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    public boolean isFilesView()
    {
        return this.filesView;
    }

    @Override
    public boolean isRepositoriesView()
    {
        return this.repositoriesView;
    }

    public boolean hasRootNode( boolean hasWarning )
    {
        return this.getRootNode( hasWarning ) != null;
    }

    @Nullable
    public FileNode getRootNode( boolean hasWarning )
    {
        // A root is returned when its status is VALID, or when it is BARE and hasWarning is false.
        // For example, a BARE root gives null for getRootNode(true) and the root for
        // getRootNode(false). A null rootNode has a null status and so yields null.
        RepositoryStatus status = this.rootNode != null ? this.rootNode.getStatus() : null;
        return status != RepositoryStatus.VALID && ( hasWarning || status != RepositoryStatus.BARE ) ? null : this.rootNode;
    }

    @NotNull
    public FileNode requireRootNode( boolean hasBranch )
    {
        // Fails through Checks.notNull under exactly the conditions in which getRootNode returns
        // null.
        return Checks.notNull( this.getRootNode( hasBranch ) );
    }

    // The name the menu contributors and bisect actions use for getRootNode.
    @Nullable
    public FileNode getRepositoryNode( boolean hasWarning )
    {
        return this.getRootNode( hasWarning );
    }

    @NotNull
    public List getFileNodes()
    {
        return Collections.unmodifiableList( this.fileNodes );
    }

    @Nullable
    public DiffLocation getOnlyFileRow()
    {
        // Exactly one row, otherwise null, including when several rows are selected.
        return this.fileRows.size() == 1 ? (DiffLocation) this.fileRows.get( 0 ) : null;
    }

    @NotNull
    public List getFileRows()
    {
        return Collections.unmodifiableList( this.fileRows );
    }

    /**
     * The state an action on the files view (e.g. its double-click handler) runs in: the one
     * selected working tree entry with its status, all selected entries, not in a batch and free
     * to ask the user.
     */
    @Override
    @NotNull
    public ActionState getActionState()
    {
        // Reads through getSelectedChanges, so while active the state has no entry and an empty
        // node list.
        final List nodes = this.getSelectedChanges().getNodes();
        final WorkingTreeEntry entry = nodes.size() == 1 ? (WorkingTreeEntry) nodes.get( 0 ) : null;
        return new ActionState( entry, entry != null ? entry.getDataSource() : null, nodes, false, true );
    }

    /**
     * The one selected regular commit with the repository it belongs to; null for none, several,
     * a stash or without a usable root.
     */
    @Override
    @Nullable
    public EditableCommit getCommit()
    {
        final FileNode root = this.getRootNode( false );
        // The false flags exclude stash and unpushed commits and apply the branch-status check of
        // filterByPath, so a selection mixing in either kind gives an empty list and a null
        // result.
        final List selected = this.filterCommits( false, false, false, false );
        return root != null && selected.size() == 1 ? new Change( (LogGraphCommit) selected.get( 0 ), root ) : null;
    }

    /**
     * Stashes among the selected commits can't be modified; the other commits can.
     */
    @Override
    @Nullable
    public String getBlockReason()
    {
        return this.stashCommits.isEmpty() ? null : "A stash can't be modified.";
    }

    /**
     * The commit a rebase onto HEAD starts from: the one selected regular commit, blocked when it
     * is the commit HEAD points to or another operation is in progress in the repository; null
     * without a single selected commit of a usable root.
     */
    @Nullable
    public HeadInfo getHeadInfo( boolean hasWarning )
    {
        final FileNode root = this.getRootNode( hasWarning );
        final List selected = this.filterCommits( false, false, false, false );
        if ( root == null || selected.size() != 1 )
        {
            return null;
        }

        final CommitId commitId = ( (LogGraphCommit) selected.get( 0 ) ).getCommitId();
        // A null id also blocks, so a commit without an id is never reported as a free starting
        // point.
        final boolean blocked = commitId == null || commitId.equals( root.getHeadCommit() ) || root.getState() != RepositoryState.NORMAL;
        return new HeadInfo( commitId, blocked );
    }

    /**
     * Whether the selection may be rebased: a single regular commit of a usable root whose HEAD is
     * on a branch.
     */
    public boolean isRebaseAllowed( boolean hasWarning )
    {
        final FileNode root = this.getRootNode( hasWarning );
        // A repository with no current branch disallows rebasing, as does a selection that
        // findSingleEntry cannot reduce to one commit.
        return root != null && root.getCurrentBranch() != null && this.findSingleEntry( false ) != null;
    }

    @Nullable
    public SelectedCommit findSingleEntry( boolean enableOnly )
    {
        return this.findEntry( enableOnly, false );
    }

    @Nullable
    public SelectedCommit findEntry( boolean monochrome, boolean althorizontal )
    {
        // Stash commits always empty the result here because includeStash1 is false. The first
        // flag admits unpushed commits, the second skips the branch-status check, and sorting
        // drops commits without an id. For example, one regular and one unpushed commit with the
        // first flag true give two entries, and so null.
        List list = this.filterCommits( false, monochrome, althorizontal, true );
        return list.size() == 1 ? (SelectedCommit) list.get( 0 ) : null;
    }

    @NotNull
    public List listEntries( boolean ignored, boolean alt )
    {
        // A modifiable copy, so callers may change it without touching the snapshot.
        return new ArrayList( this.filterCommits( false, ignored, alt, true ) );
    }

    @NotNull
    public List getSelectedCommits( boolean includeUnpushed )
    {
        return this.listEntries( includeUnpushed, false );
    }

    @NotNull
    public List getSelectedCommits( boolean includeStash1, boolean includeStash2, boolean checkPath, boolean sort )
    {
        return this.filterCommits( includeStash1, includeStash2, checkPath, sort );
    }

    @Nullable
    public LogGraphCommit findFirstCommit( boolean includeStash1, boolean includeStash2, boolean checkPath )
    {
        // Unsorted, so commits without an id are kept; the first is taken in the order regular,
        // stash, unpushed.
        return (LogGraphCommit) CollectionHelper.firstOrNull( (Iterable) this.filterCommits( includeStash1, includeStash2, checkPath, false ) );
    }

    /**
     * Returns regular commits, then stash commits, then unpushed ones. A kind that is selected but
     * not admitted by its flag empties the whole result rather than being left out. For example,
     * two regular commits plus one stash give an empty list with both flags false, and three
     * commits with includeStash1 true. sort keeps the order but drops commits whose id is null,
     * and checkPath true skips the branch-status check.
     */
    public List filterCommits( boolean includeStash1, boolean includeStash2, boolean checkPath, boolean sort )
    {
        List list = this.filterByPath( sort ? filterWithLogs( this.commits ) : Collections.unmodifiableList( this.commits ), checkPath );
        if ( !includeStash1 && !includeStash2 )
        {
            // With sort, the list is already a fresh copy from filterWithLogs and is returned as
            // is; otherwise it is wrapped read-only.
            return this.stashCommits.isEmpty() && this.unpushedCommits.isEmpty() ? ( sort ? list : Collections.unmodifiableList( list ) ) : Collections.emptyList();
        }
        else
        {
            List output = new ArrayList( sort ? filterWithLogs( list ) : list );
            if ( !includeStash1 && this.stashCommits.size() > 0 )
            {
                return Collections.emptyList();
            }
            else
            {
                output.addAll( sort ? filterWithLogs( this.stashCommits ) : this.stashCommits );
                if ( !includeStash2 && this.unpushedCommits.size() > 0 )
                {
                    return Collections.emptyList();
                }
                else
                {
                    output.addAll( sort ? filterWithLogs( this.unpushedCommits ) : this.unpushedCommits );
                    return Collections.unmodifiableList( output );
                }
            }
        }
    }

    @Nullable
    public LogGraphCommit getFirstCommit()
    {
        return this.firstCommit;
    }

    @Nullable
    public DiffLocation getSingleNode()
    {
        return this.singleNode;
    }

    /**
     * The location of the file the changes view shows, null while no single file is shown there.
     */
    @Nullable
    public DiffLocation getActiveLocation()
    {
        return this.singleNode;
    }

    /**
     * The node the files view's selection stands for: the one selected working tree entry, or the
     * working tree entry of the one selected file row of a commit, or a node outside the working
     * tree for any other selection.
     */
    @NotNull
    public NodeInfo getNode()
    {
        final List nodes = this.getSelectedChanges().getNodes();
        if ( nodes.size() == 1 )
        {
            return (NodeInfo) nodes.get( 0 );
        }
        // Only when no working tree entry is selected does the single file row decide. Its path is
        // looked up in the current working tree, and a row without a path or without a match gives
        // NodeInfo.NONE.
        final DiffLocation row = nodes.isEmpty() ? this.getOnlyFileRow() : null;
        final WorkingTreeModel model = row != null && row.getPath() != null ? this.nodeProvider.getWorkingTree() : null;
        final WorkingTreeEntry entry = model != null ? model.findEntry( row.getPath() ) : null;
        return entry != null ? entry : NodeInfo.NONE;
    }

    public boolean hasAnnotations()
    {
        return this.hasAnnotations;
    }

    public boolean isGraphView()
    {
        return this.graphView;
    }

    @Nullable
    public AnnotationInfo getAnnotation()
    {
        return this.annotation;
    }

    @NotNull
    public LogCommitSelection getPathFilter()
    {
        return this.pathFilter;
    }

    /**
     * Work an operation started from the selection has to wait for before it changes the
     * repository. The selection is always read from the log as it is shown, so there is none.
     */
    @Nullable
    public ProgressOwner getTarget()
    {
        return null;
    }

    @Nullable
    public RepositoryTreeTarget getTargetObject()
    {
        return this.targetObject;
    }

    @NotNull
    public OptionalList getTreeSelection()
    {
        return this.treeSelection;
    }

    @Nullable
    public DataSource getTargetPath()
    {
        return this.targetPath;
    }

    void setActive( boolean setting )
    {
        // Takes effect on the next getSelectedChanges or getRefSelection call; it neither reloads
        // nor notifies listeners.
        this.active = setting;
    }

    @Nullable
    public GitRevision getContentState( boolean setting )
    {
        if ( setting )
        {
            // With setting true, the caller may only ask after a reload that set a revision, and
            // HEAD is then reported as null; with false, HEAD comes back as it is stored.
            Checks.check( this.contentState != null );
            if ( this.contentState == GitRef.HEAD )
            {
                return null;
            }
        }

        return this.contentState;
    }

    public int getCommitCount()
    {
        int count = 0;
        // Counts only in the files view: the selected file rows, or, when there are none, the
        // selected working tree changes. It reads the field directly, so the active flag does not
        // apply; any other view gives 0.
        if ( this.filesView )
        {
            count = this.fileRows.size();
            if ( count == 0 )
            {
                count = this.selectedChanges.getCount();
            }
        }

        return count;
    }

    @NotNull
    private List filterByPath( @NotNull List list, boolean enable )
    {
        // enable true returns the list unchecked. false keeps the whole list only if the filter is
        // valid and every commit's branch status equals it; otherwise the result is empty, never a
        // subset.
        if ( enable )
        {
            return list;
        }
        else
        {
            if ( !BranchStatus.isValid( this.filter, true ) )
            {
                return Collections.emptyList();
            }
            else
            {
                for ( final LogGraphCommit commit : (List<LogGraphCommit>) list )
                {
                    if ( !Objects.equals( commit.getBranchStatus(), this.filter ) )
                    {
                        return Collections.emptyList();
                    }
                }

                return list;
            }
        }
    }

    @Nullable
    private FileNode getRootIfMatches( boolean match )
    {
        if ( this.rootNode == null )
        {
            return null;
        }
        else
        {
            // Returns rootNode only when whether its status is VALID agrees with match; with true,
            // this is the local root.
            return isLocalRoot( this.rootNode ) == match ? this.rootNode : null;
        }
    }

    private void reload()
    {
        // Everything is cleared first, so a field the branch taken below does not set keeps its
        // empty value instead of one from the previous selection.
        this.commits.clear();
        this.stashCommits.clear();
        this.unpushedCommits.clear();
        this.fileNodes.clear();
        this.fileRows.clear();
        this.firstCommit = null;
        this.singleNode = null;
        this.selectedChanges = EmptyNodeList.EMPTY;
        this.refSelection = OptionalSingletonList.EMPTY;
        this.treeSelection = OptionalList.EMPTY;
        this.pathFilter = LogCommitSelection.EMPTY;
        this.targetObject = null;
        this.targetPath = null;
        this.contentState = null;
        this.filter = null;
        List commits = this.commitSource.getSelectedCommits();
        // Taken from the raw selection before any splitting, so it may be a stash commit.
        this.firstCommit = (LogGraphCommit) CollectionHelper.firstOrNull( (Iterable) commits );
        // Each view flag compares the same key, so at most one is true; an unknown key leaves them
        // all false, and no view-specific data is collected.
        String viewKey = this.viewName.getSelectedKey();
        this.branchesView = "branches".equals( viewKey );
        this.localStatus = BranchSelection.empty( false );
        this.remoteStatus = BranchSelection.empty( true );
        this.statusSummary = StatusSummary.EMPTY;
        this.graphView = "graph".equals( viewKey );
        this.filesView = "files".equals( viewKey );
        boolean changesView = "changes".equals( viewKey );
        this.repositoriesView = "repositories".equals( viewKey );
        boolean detailsView = "details".equals( viewKey );
        this.hasAnnotations = false;
        this.annotation = null;
        this.localRoots = new HashSet();
        this.otherRoots = new HashSet();
        ReviewContext reviewContext = this.nodeProvider.getNodeCache();
        WorkingTreeModel catalog = this.nodeProvider.getWorkingTree();
        this.rootNode = (FileNode) this.rootSource.getRoot();
        // Keyed by root key, so the same repository reached through the tree and through
        // rootSource counts once.
        Map roots = new HashMap();
        if ( this.parentModel != null )
        {
            // The selection only counts if every selected item is a repository or a group made only of repositories
            boolean parentSelected = true;

            // A selected item counts as a repository when its data carries one, otherwise when its
            // context is an OpenRepository.
            for ( final RepositoryTreeNode parent : (Set<RepositoryTreeNode>) this.parentModel.getSelectedItems() )
            {
                RepositoryNodeData parentData = parent.getData() instanceof RepositoryNodeData ? (RepositoryNodeData) parent.getData() : null;
                OpenRepository context = parentData != null ? parentData.getRepository() : null;
                if ( context == null )
                {
                    RepositoryTreeTarget parentContext = parent.getContext();
                    if ( parentContext instanceof OpenRepository )
                    {
                        context = (OpenRepository) parentContext;
                    }
                }

                if ( context != null )
                {
                    FileNode node = context.getRootNode();
                    roots.put( node.getKey(), node );
                }
                else if ( parent.getGroup() != null )
                {
                    // A group counts only if each child that has data has a repository. Children
                    // without data are ignored, so a group with no such children counts while
                    // adding no roots.
                    boolean children = true;

                    for ( final RepositoryTreeNode child : (List<RepositoryTreeNode>) parent.getChildren() )
                    {
                        RepositoryNodeData data = (RepositoryNodeData) child.getData();
                        if ( data == null )
                        {
                            continue;
                        }

                        children &= data.getRepository() != null;
                    }

                    if ( children )
                    {
                        for ( final RepositoryTreeNode child : (List<RepositoryTreeNode>) parent.getChildren() )
                        {
                            RepositoryNodeData data = (RepositoryNodeData) child.getData();
                            if ( data == null )
                            {
                                continue;
                            }

                            OpenRepository repository = data.getRepository();
                            if ( repository == null )
                            {
                                continue;
                            }

                            FileNode node = repository.getRootNode();
                            roots.put( node.getKey(), node );
                        }
                    }

                    parentSelected &= children;
                }
                else
                {
                    parentSelected = false;
                }
            }

            // One item that is neither a repository nor a qualifying group discards the roots
            // gathered from the other items, so at most rootNode remains.
            if ( !parentSelected )
            {
                roots.clear();
            }
        }

        if ( this.rootNode != null )
        {
            // rootNode is added last and replaces any tree entry with the same key.
            roots.put( this.rootNode.getKey(), this.rootNode );
        }

        for ( final FileNode node : (Collection<FileNode>) roots.values() )
        {
            if ( isLocalRoot( node ) )
            {
                this.localRoots.add( node );
            }
            else
            {
                this.otherRoots.add( node );
            }
        }

        // Two or more distinct roots mean there is no single root. For example, rootNode plus
        // another repository selected in the tree gives 2 and clears rootNode, which skips
        // everything below and makes getRootNode return null; selecting only rootNode's own
        // repository keeps a single entry.
        if ( this.localRoots.size() + this.otherRoots.size() >= 2 && this.rootNode != null )
        {
            this.rootNode = null;
        }

        // Without a review context or a single root, the selection stays empty: no commits, files,
        // path filter or branch selections.
        if ( reviewContext != null && this.rootNode != null )
        {
            DiffContext diffContext = reviewContext.getDiffContext();
            this.annotation = diffContext.getOptions().getAnnotation();

            // hasAnnotations turns on as soon as one selected commit has a stash, whichever view
            // is active.
            for ( final LogGraphCommit commit : (List<LogGraphCommit>) commits )
            {
                if ( commit != null && commit.getStash() != null )
                {
                    this.hasAnnotations = true;
                    break;
                }
            }

            FileRevision revision = diffContext.getLogState();
            this.filter = revision.getBranchStatus();
            // The path filter gets the selected commits only when all of them share the log's
            // branch status; otherwise it is built from an empty list.
            this.pathFilter = LogCommitSelection.create( this.filterByPath( commits, false ), this.commitSource.getCurrentCommit(), this.rootNode );
            this.localStatus = this.treeModel.buildSelectionState( this.branchesView, false );
            this.remoteStatus = this.treeModel.buildSelectionState( this.branchesView, true );
            this.statusSummary = this.treeModel.getStatus();
            // Only the graph and details views collect commits; the files, changes, repositories
            // and branches views collect files, tree targets or a revision instead, so the commit
            // lists stay empty there.
            if ( !this.graphView && !detailsView )
            {
                if ( this.filesView || changesView )
                {
                    LogSource anchor = this.changeSource.getAnchor();
                    Kind mode = this.changeSource.getSelectionMode();
                    ArrayList selectedCommits = new ArrayList();

                    // Each selected file becomes a row. Working tree entries are also gathered as
                    // the change selection, which requires a working tree to exist (Checks.check).
                    for ( final LogFile file : (List<LogFile>) this.changeSource.getSelectedFiles( true ) )
                    {
                        if ( file instanceof WorkingTreeEntry )
                        {
                            Checks.check( catalog != null );
                            selectedCommits.add( (WorkingTreeEntry) file );
                        }

                        DiffLocation fileNode = DiffLocation.fromFile( file, mode, anchor );
                        this.fileNodes.add( fileNode );
                        this.fileRows.add( fileNode );
                    }

                    this.selectedChanges = selectedCommits.size() > 0 ? new EmptyNodeList( selectedCommits ) : EmptyNodeList.EMPTY;
                    NodeResolution state = this.changeSource.getFilter();
                    // The label filter becomes the ref selection only when it is a LogItem;
                    // treeSelection takes it in any case.
                    this.refSelection = state instanceof LogItem ? new OptionalSingletonList( (LogItem) state ) : OptionalSingletonList.EMPTY;
                    this.treeSelection = OptionalList.of( state );
                    if ( changesView )
                    {
                        // Only the changes view has a single shown file.
                        this.singleNode = (DiffLocation) this.fileSelector.getSelectedFile();
                    }

                    // Content is HEAD for the working tree anchor, the first selected commit's
                    // revision for a commit anchor, and stays null for any other anchor.
                    if ( anchor == LogSource.WORKING_TREE )
                    {
                        this.contentState = GitRef.HEAD;
                    }
                    else if ( anchor instanceof CommitLogSource )
                    {
                        this.updateContentState( this.firstCommit );
                    }
                }
                else if ( this.repositoriesView && this.parentModel != null )
                {
                    // The active tree node, not the tree selection used for the roots, decides the
                    // target. Its model becomes targetPath only for a DataContext, and any context
                    // makes the content HEAD.
                    RepositoryTreeNode activeNode = this.parentModel.getActiveNode();
                    RepositoryTreeTarget context2 = activeNode != null ? activeNode.getContext() : null;
                    this.refSelection = context2 instanceof LogItem ? new OptionalSingletonList( (LogItem) context2 ) : OptionalSingletonList.EMPTY;
                    this.targetObject = context2;
                    this.targetPath = context2 instanceof DataContext ? context2.getModel() : null;
                    if ( context2 != null )
                    {
                        this.contentState = GitRef.HEAD;
                    }
                }
                else if ( this.branchesView )
                {
                    // In the branches view, the remote selection's revision is the content.
                    this.contentState = this.remoteStatus.getRevision();
                }
            }
            else
            {
                for ( final LogGraphCommit commit : (List<LogGraphCommit>) commits )
                {
                    if ( commit != null )
                    {
                        // Stash commits go to stashCommits only and get no file row.
                        if ( commit.getStash() != null )
                        {
                            this.stashCommits.add( commit );
                            continue;
                        }

                        // Simple mode treats every non-stash commit as regular; otherwise an
                        // outgoing marker or an active pull request moves a commit to
                        // unpushedCommits.
                        if ( this.settings.isSimpleMode() )
                        {
                            this.commits.add( commit );
                        }
                        else if ( commit.getOutgoing() != null )
                        {
                            this.unpushedCommits.add( commit );
                        }
                        else
                        {
                            PullRequestItem request = commit.getPullRequest();
                            if ( request != null && request.isActive() )
                            {
                                this.unpushedCommits.add( commit );
                            }
                            else
                            {
                                this.commits.add( commit );
                            }
                        }

                        // Only the first path is used; more than one is only logged.
                        List paths = LogGraphCommit.getPaths( commit );
                        if ( paths.size() > 1 )
                        {
                            log.debug( "Ambiguous paths for commit " + commit.getId() + ": " + paths );
                        }

                        CommitPath change = (CommitPath) paths.get( 0 );
                        StatusKind changeStatus;
                        String statusLabel;
                        // A commit without parents shows its file as added, and any other commit
                        // as modified.
                        if ( commit.getParents().isEmpty() )
                        {
                            changeStatus = StatusKind.ADDED;
                            statusLabel = "Added";
                        }
                        else
                        {
                            changeStatus = StatusKind.MODIFIED;
                            statusLabel = "Modified";
                        }

                        CommitId commitId = commit.getBaseId();
                        FileModeInfo info = reviewContext.getMode();
                        this.fileNodes.add( DiffLocation.create( this.rootNode, change.getPath(), change.getOriginalPath(), info, commitId, Checks.notNull( commit.getFileChanges() ), changeStatus, statusLabel ) );
                    }
                }

                // In these views the ref selection is the working tree's entry, empty without a
                // working tree, and the content follows the first selected commit.
                this.refSelection = catalog != null ? new OptionalSingletonList( catalog.getEntry() ) : OptionalSingletonList.EMPTY;
                this.updateContentState( this.firstCommit );
            }
        }
        // Told after every reload, e.g. so the status bar shows how many files the selection covers.
        if ( this.updateCallback != null )
        {
            this.updateCallback.run();
        }
    }

    /**
     * The callback is run after each reload of the selection.
     */
    public void setUpdateCallback( @Nullable Runnable callback )
    {
        this.updateCallback = callback;
    }

    /**
     * The number of files the current selection covers.
     */
    public int getLoadedCount()
    {
        // Counts fileNodes, so in the graph or details view each non-stash selected commit adds
        // one.
        return this.fileNodes.size();
    }

    private void updateContentState( @Nullable LogGraphCommit commit )
    {
        // A null commit leaves contentState as it is, which after reload's reset is null.
        if ( commit != null )
        {
            CommitId id = commit.getId();
            // A commit without an id, or one marked virtual, stands for HEAD.
            if ( id == null || commit.isVirtual() )
            {
                this.contentState = GitRef.HEAD;
            }
            else
            {
                this.contentState = new CommitIdView( id );
            }
        }
    }

    private static boolean isLocalRoot( @Nullable FileNode root )
    {
        if ( root == null )
        {
            return false;
        }
        else
        {
            // Any status other than VALID, including BARE, makes a root count as other rather than
            // local.
            return root.getStatus() == RepositoryStatus.VALID;
        }
    }

    private static List filterWithLogs( List list )
    {
        // Keeps the order and copies only commits with a non-null id into a new list; for example,
        // [a, id-less, b] gives [a, b].
        List result = new ArrayList();

        for ( final LogGraphCommit commit : (List<LogGraphCommit>) list )
        {
            if ( commit.getId() != null )
            {
                result.add( commit );
            }
        }

        return result;
    }

}
