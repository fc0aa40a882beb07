/*
 * Dialog for picking commits to rebase, in one of two modes: rebase HEAD onto a selected commit,
 * or rebase a selected commit (optionally its whole fork) onto HEAD. Once the runnable from
 * getEmptyAction has run, changes to the selection, the content or the fork option rerun
 * checkSelection. That method either records base, target and the commits to highlight, or stores
 * a ValidationException that validate rethrows. createOperation builds the rebase from the
 * recorded values, and the eligibility callbacks let the table filter mark selectable rows and
 * rows that would be rebased.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class RebaseDialog extends CommitChooserDialog implements EligibilityChecker
{
    /**
     * Table nodes whose commit is not reachable from HEAD; rebuilt by updateSelectable and used
     * for the primary eligibility check.
     */
    private final Set rebasable = new HashSet();
    /**
     * True for rebase HEAD onto the selection; false for rebase the selection onto HEAD.
     */
    private final boolean rebaseHeadTo;
    private final RepositoryGraph context;
    /**
     * base, includeDescendants and target are set only after checkSelection accepts a selection,
     * and are cleared again at the start of each check.
     */
    private CommitId base;
    private boolean includeDescendants;
    private CommitId target;
    private CommitId head;
    /**
     * Stays false until the first full pass in the empty action; while false, errors are stored
     * without a message.
     */
    private boolean ready;
    private Set rebaseCommits = Collections.emptySet();
    /**
     * Null means the current selection is valid; otherwise validate throws this.
     */
    private ValidationException validationError;
    private StatusLabel messageLabel;
    /**
     * Created only in rebase-to-HEAD mode, so null here also signals rebaseHeadTo.
     */
    private ForkChoice forkChoice;

    public RebaseDialog(boolean rebaseHeadTo, @NotNull RepositoryGraph context, @NotNull ChooserServices root, @NotNull UiContext settings, @NotNull DialogParent parent)
    {
        super(RepositoryRef.of(context.createNode()), getRebaseLabel(rebaseHeadTo),
            rebaseHeadTo ? "Select the commit to which the HEAD commits should be rebased." : "Select the commits which should be rebased to HEAD.",
            Icons.getDefault(), root, null, parent);
        this.rebaseHeadTo = rebaseHeadTo;
        this.context = context;
        setTitle(RebaseTexts.getRebaseName());
        getHeaderLabel().setText(getRebaseLabel(rebaseHeadTo));
        setHelp("hg.rebase", 850, settings);
        // The commits are read anew: a rebase before this one changed them.
        getController().reload();
    }

    @Override
    @NotNull
    protected Control buildContent(@NotNull Composite container)
    {
        Composite body = Widgets.createBody(container);
        Composite avatarPanel = createChooserArea(body);
        // The sorter's eligibility filter calls back into this dialog through isPrimaryEligible
        // and isSecondaryEligible.
        getEventBus().addFilter(new RefGraphSorter(new EligibilityFilter(this, getEventBus().getColorScheme(),
            new ColorSettings(container.getDisplay()))));
        if (!rebaseHeadTo)
        {
            forkChoice = ForkChoice.create("Rebase", "Entire fork", "Fork starting at the select commit", true, body);
            forkChoice.setEnabled(true);
        }
        // The label must exist before any refresh, because showStatus writes to it.
        messageLabel = new StatusLabel(body, "", null);
        revalidate();
        if (forkChoice != null)
        {
            forkChoice.attach(getController());
        }
        // Without a fork choice only the chooser and message label are laid out; the other layout
        // also places the fork choice, with the message label after it.
        if (forkChoice == null)
        {
            GridBuilder gb = GridBuilder.of(body);
            gb.reset();
            gb.spacing();
            gb.fill();
            gb.grow();
            gb.add(avatarPanel, 0, 0);
            gb.add(messageLabel.getControl(), 2, 0);
            return body;
        }
        GridBuilder gb = GridBuilder.of(body);
        gb.top();
        gb.bottom();
        gb.top();
        gb.center();
        gb.reset();
        gb.spacing();
        gb.fill();
        gb.grow();
        gb.add(avatarPanel, 0, 0, 1, 5);
        gb.add(forkChoice, 2, 0);
        gb.add(messageLabel.getControl(), 2, 4);
        return body;
    }

    @Override
    protected void onCommitSelected()
    {
        // The selection is checked before the superclass reacts, so base, target and
        // validationError already match the new selection.
        refresh();
        super.onCommitSelected();
    }

    @Override
    protected void validate(ChooserController controller) throws ValidationException
    {
        if (validationError != null)
        {
            throw validationError;
        }
    }

    @Override
    @NotNull
    protected Runnable getEmptyAction()
    {
        // The order matters: head must be read before updateSelectable, which leaves nothing
        // selectable when head is null. Because ready becomes true only at the end, an error from
        // this first refresh is stored with a null message.
        return () -> {
            CommitTable eventBus = getEventBus();
            eventBus.addContentChangeListener(new ContentChangeListener() {
                public void contentChanged()
                {
                    updateSelectable();
                }
            });
            eventBus.addRowSelectionListener(new RowSelectionListener() {
                public void rowSelectionChanged()
                {
                    refresh();
                }
            });
            if (forkChoice != null)
            {
                forkChoice.addListener(option -> refresh());
            }
            head = context.getHeadCommit();
            updateSelectable();
            refresh();
            refreshView();
            ready = true;
        };
    }

    public boolean isSelectable(@NotNull GraphRef ng)
    {
        return rebasable.contains(ng);
    }

    public boolean isToRebase(@NotNull GraphRef ng)
    {
        return rebaseCommits.contains(ng);
    }

    @NotNull
    public Operation createOperation()
    {
        // Both values are non-null only after checkSelection accepted the selection, so call this
        // only then.
        Check.requireNonNull(base);
        Check.requireNonNull(target);
        if (rebaseHeadTo)
        {
            return new HgRebaseOperation(context, base, includeDescendants, target);
        }
        return new HgRebaseOperation(context, base, includeDescendants, target);
    }

    private CommitTable getEventBus()
    {
        return getController().getTreeModel();
    }

    private void showStatus(boolean show, String status)
    {
        // An error goes into validationError and clears the label; a plain message clears the
        // error and is shown in the label.
        if (show)
        {
            validationError = new ValidationException(ready ? status : null);
            messageLabel.setText(null);
        }
        else
        {
            validationError = null;
            messageLabel.setText(status);
        }
        refreshView();
    }

    private void refresh()
    {
        checkSelection();
        // Firing a change lets the table redraw the eligibility marks for the new rebaseCommits.
        getEventBus().fireChanged();
    }

    private void checkSelection()
    {
        // Reset first so that every early return below leaves no operation and no highlighted
        // commits.
        base = null;
        target = null;
        rebaseCommits = Collections.emptySet();
        if (head == null)
        {
            showStatus(true, "Invalid HEAD.");
            return;
        }
        List nodes = getEventBus().getSelectedNodes();
        int count = nodes.size();
        // Checked before the selection count, so an empty rebasable set reports this message even
        // when nothing is selected.
        if (rebasable.isEmpty())
        {
            showStatus(true,
                "Nothing to rebase found in this branch, please select a different one.");
            return;
        }
        if (count != 1)
        {
            if (rebaseHeadTo)
            {
                showStatus(true, "Select exactly one commit where you want the HEAD to be rebased to.");
            }
            else
            {
                showStatus(true, "Select exactly one commit to define which fork to rebase to HEAD.");
            }
            return;
        }
        GraphRef source = (GraphRef)nodes.get(0);
        CommitId from;
        CommitId to;
        // Example: with rebaseHeadTo and commit X selected, from is HEAD and to is X; in the other
        // mode, from is X and to is HEAD.
        if (rebaseHeadTo)
        {
            from = head;
            to = Check.requireNonNull(source.getCommitId());
        }
        else
        {
            from = Check.requireNonNull(source.getCommitId());
            to = head;
        }
        // Children are always included when rebasing HEAD; otherwise only when the fork option is
        // selected.
        Set commits = collectCommits(from, to,
            rebaseHeadTo || (forkChoice != null && forkChoice.isSelected()));
        // An empty set means from and to are linked by reachability; see collectCommits.
        if (commits.size() == 0)
        {
            if (rebaseHeadTo)
            {
                showStatus(true, "Can't rebase HEAD to any of its ancestor commits. Please select a different commit.");
            }
            else
            {
                showStatus(true, "Can't rebase a descendant commit of HEAD onto HEAD. Please select a different commit.");
            }
            return;
        }
        // Only commits that have a node in the table are checked for public phase below.
        Set selection = filterSelected(commits);
        Iterator it = selection.iterator();
        while(it.hasNext())
        {
            GraphRef ng = (GraphRef)it.next();
            HgChangeset info = ng.getInfo();
            if (info != null && info.getChanges() == ChangesetPhase.PUBLIC)
            {
                showStatus(true, "Can't rebase commits which are already pushed (i.e. which have 'public' phase).");
                return;
            }
        }
        showCommitCount(commits.size());
        base = from;
        // In HEAD mode forkChoice is null, so descendants are always included, which matches the
        // includeChildren flag passed above.
        includeDescendants = (forkChoice == null || forkChoice.isSelected());
        target = to;
        rebaseCommits = selection;
    }

    private void showCommitCount(int count)
    {
        // Example: a count of 3 shows "3 commits selected for rebase."; a count of 1 shows the
        // singular text. A count of 0 never reaches here.
        showStatus(false, count > 1 ? count + " commits selected for rebase." : "One commit selected for rebase.");
    }

    private void updateSelectable()
    {
        // Cleared first so a null head leaves nothing selectable.
        rebasable.clear();
        if (head == null)
        {
            return;
        }
        Reachability reach = Reachability.computeReachability(Collections.singleton(head),
            getController().getRepositoryModel().getCommitList(), false);
        Iterator it = getEventBus().getAllNodes().iterator();
        while(it.hasNext())
        {
            GraphRef ng = (GraphRef)it.next();
            CommitId commitId = ng.getCommitId();
            // Nodes without a commit id and commits reachable from HEAD are skipped; every other
            // node becomes selectable.
            if(commitId == null || reach.isReachable(head, commitId))
            {
                continue;
            }
            rebasable.add(ng);
        }
    }

    @NotNull
    private Set collectCommits(@NotNull CommitId from, @NotNull CommitId to, boolean includeChildren)
    {
        Set set = new HashSet();
        set.add(from);
        set.add(to);
        CommitList list = getController().getRepositoryModel().getCommitList();
        // Reachability is computed from both endpoints so each can be tested against the other.
        Reachability reach = Reachability.computeReachability(set, list, false);
        // If either endpoint reaches the other there is nothing to rebase, and the empty set makes
        // checkSelection report an error.
        if (reach.isReachable(from, to) || reach.isReachable(to, from))
        {
            return Collections.emptySet();
        }
        // The row for from supplies the first collected id.
        GraphRef start = (GraphRef)list.getRow(from);
        Set collected = new HashSet();
        collected.add(start.getCommitId());
        if(includeChildren)
        {
            for (GraphRef node : (List<GraphRef>)list.getRowsCopy())
            {
                CommitId commitId = node.getCommitId();
                // Collected are the commits reachable from from but not from to. Example: a commit
                // reachable only from from is added, while one reachable from both is skipped.
                if( commitId == null || reach.isReachable(to, commitId) || !reach.isReachable(from, commitId) )
                {
                    continue;
                }
                collected.add(node.getCommitId());
            }
        }
        return collected;
    }

    @NotNull
    private Set filterSelected(Set commits)
    {
        Set set = new HashSet();
        // Maps commit ids back to table nodes; ids without a node in the table are dropped.
        Iterator it = getEventBus().getAllNodes().iterator();
        while(it.hasNext())
        {
            GraphRef ng = (GraphRef)it.next();
            if (commits.contains(ng.getCommitId()))
            {
                set.add(ng);
            }
        }
        return set;
    }

    private static String getRebaseLabel(boolean rebaseHeadTo)
    {
        return rebaseHeadTo ? "Rebase HEAD to" : "Rebase to HEAD";
    }

    @Override
    public boolean isSecondaryEligible(@NotNull NodeTrait node)
    {
        // Casts to GraphRef; a node of any other type throws ClassCastException.
        return isToRebase((GraphRef)node);
    }

    @Override
    public boolean isPrimaryEligible(@NotNull NodeTrait provider)
    {
        // Casts to GraphRef, like isSecondaryEligible.
        return isSelectable((GraphRef)provider);
    }
}
