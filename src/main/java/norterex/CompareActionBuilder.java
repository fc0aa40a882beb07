/*
 * Builds compare-tool actions for a selection of commits or branch refs. buildFromNodes turns
 * selected branch nodes into singleton lists and passes them to buildActions. For each configured
 * tool, buildActions picks the single-selection path (addSingleActions) or the two-selection path
 * (addPairActions), and each path first narrows its lists with filterByType. They then create a
 * direct CompareToolAction through addDiffAction, or a ListDiffTask or PairDiffTask that asks the
 * user to choose. addTask names, initializes and records every created task so that dispose can
 * later release them.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompareActionBuilder
{
    /**
     * Every task added through addTask, kept so that dispose can release them.
     */
    private final List actions;
    private final GenericNode context;
    private final ToolConfig provider;
    /**
     * options and resources are package-visible because ListDiffCompletion and the diff tasks read
     * the file tree, the dialog parent and the launcher through their owner.
     */
    final RepoView options;
    final ToolLauncher resources;
    
    public CompareActionBuilder(final GenericNode context, final ToolConfig provider, final RepoView repoView, final ToolLauncher resources) {
        super();
        this.actions = new ArrayList();
        this.context = context;
        this.provider = provider;
        this.options = repoView;
        this.resources = resources;
    }
    
    /**
     * Each element of set is the list of revisions for one selection; the keys of each tool's
     * starter decide how many selections that tool can take.
     */
    public void buildActions(final Set set, final RootedRepository repository, final ActionSet actionSet) {
        for (final FileOpenSpec fileOpenSpec : this.provider.getTools()) {
            final Set allKeys = fileOpenSpec.getFileStarter().allKeys();
            // A tool whose starter has no commit key takes no revision, so it gets no compare
            // action here.
            if (!allKeys.contains(FileOpenSpec.COMMIT_KEY.getKey())) {
                continue;
            }
            final boolean contains = allKeys.contains(FileOpenSpec.COMMIT_2_KEY.getKey());
            // One selection goes only to tools without a second-commit key, and two selections go
            // only to tools with one. Any other case, such as one selection for a two-commit tool
            // or three selections, adds nothing for that tool.
            if (set.size() == 1 && !contains) {
                final List list = (List) set.iterator().next();
                if (list.size() < 1) {
                    continue;
                }
                this.addSingleActions(fileOpenSpec, list, repository, actionSet);
            }
            else {
                if (set.size() != 2 || !contains) {
                    continue;
                }
                // empty selections sort first
                final Iterator<List> iterator = CollectionUtils.sorted(set, (Comparator<List>) (list1, list2) -> {
                    if (list1.isEmpty()) {
                        return list2.isEmpty() ? 0 : -1;
                    }
                    else if (list2.isEmpty()) {
                        return 1;
                    }
                    else {
                        return RefComparator.INSTANCE.compareRefs((GitRevision) list1.get(0), (GitRevision) list2.get(0));
                    }
                }).iterator();
                // After sorting, the first next() returns the selection ordered earlier by
                // RefComparator on its first revision, so the left and right sides do not depend
                // on HashSet order.
                this.addPairActions(fileOpenSpec, iterator.next(), iterator.next(), repository, actionSet);
            }
        }
    }
    
    /**
     * A null list adds nothing. A single node that is not a GitBranchNode clears the set, so
     * buildActions sees zero selections and adds nothing. Each branch node becomes its own
     * singleton selection, so two nodes with equal refs collapse into one.
     */
    public void buildFromNodes(@Nullable final List list, @NotNull final RootedRepository repository, @NotNull final ActionSet actionSet) {
        if (repository == null) {
            throwNullArgument(0);
        }
        if (actionSet == null) {
            throwNullArgument(1);
        }
        if (list == null) {
            return;
        }
        final Set<List> set = new HashSet<List>();
        for (final Paintable node : (List<Paintable>) list) {
            if (!(node instanceof GitBranchNode)) {
                set.clear();
                break;
            }
            set.add(Collections.singletonList(((GitBranchNode)node).getRef()));
        }
        this.buildActions(set, repository, actionSet);
    }
    
    public void dispose() {
        // Clearing after disposal keeps a second dispose call from disposing the same actions
        // again.
        for (final ToolAction action : (List<ToolAction>) this.actions) {
            action.dispose();
        }
        this.actions.clear();
    }
    
    private void addTask(final String name, final ItemTask task, @NotNull final ActionSet actionSet) {
        if (actionSet == null) {
            throwNullArgument(2);
        }
        task.setName(name);
        task.initialize();
        // Recording the task in actions as well as in actionSet is what lets dispose release it
        // later.
        this.actions.add(task);
        actionSet.add(task);
    }
    
    private void addDiffAction(@NotNull final FileOpenSpec tool, @NotNull final CommitIdentity ref, @Nullable final CommitIdentity otherRef, @NotNull final RootedRepository repository, @NotNull final ActionSet actionSet) {
        if (tool == null) {
            throwNullArgument(3);
        }
        if (ref == null) {
            throwNullArgument(4);
        }
        if (repository == null) {
            throwNullArgument(5);
        }
        if (actionSet == null) {
            throwNullArgument(6);
        }
        // Each call creates a fresh runner, so the two directions of a pair each get their own
        // configured runner.
        final ToolRunner runner = ToolRunner.create(tool, this.options.getFileTree(), this.resources, this.options.getDialogParent());
        // The label is the tool name alone for a single revision, or for example "Tool: main ->
        // dev" when main is compared with dev.
        final String prepareArgument = runner.prepareArgument(tool.getName() + (
            (otherRef != null)
                ? (": " + GitRef.branchNameOf(ref) + " -> " + GitRef.branchNameOf(otherRef))
                : ""
        ));
        runner.configure(null, null, Collections.emptyList(), ref, otherRef, repository.getDirectory(), RemoteUrlFinder.findOriginUrl(repository));
        // A task is added only when the runner reports itself valid after configure; otherwise no
        // entry is added.
        if (runner.isValid()) {
            this.addTask(prepareArgument, new CompareToolAction(this, this.context, runner), actionSet);
        }
    }
    
    private void addSingleActions(@NotNull final FileOpenSpec tool, @NotNull final List list, @NotNull final RootedRepository repository, @NotNull final ActionSet actionSet) {
        if (tool == null) {
            throwNullArgument(7);
        }
        if (list == null) {
            throwNullArgument(8);
        }
        if (repository == null) {
            throwNullArgument(9);
        }
        if (actionSet == null) {
            throwNullArgument(10);
        }
        // The single path calls matchesRefs(false) and the pair path calls matchesRefs(true).
        if (!tool.matchesRefs(false)) {
            return;
        }
        final List filterByType = this.filterByType(list, tool);
        // Exactly one revision left after filtering gets a direct action, several get a
        // ListDiffTask that lets the user pick one, and none adds nothing.
        if (filterByType.size() == 1) {
            this.addDiffAction(tool, (CommitIdentity) filterByType.get(0), null, repository, actionSet);
        }
        else if (filterByType.size() > 1) {
            this.addTask(Messages.getTaskLabel(tool.getName()), new ListDiffTask(this, this.context, filterByType, tool, repository), actionSet);
        }
    }
    
    private void addPairActions(@NotNull final FileOpenSpec tool, @NotNull final List list, @NotNull final List list2, @NotNull final RootedRepository repository, @NotNull final ActionSet actionSet) {
        if (tool == null) {
            throwNullArgument(11);
        }
        if (list == null) {
            throwNullArgument(12);
        }
        if (list2 == null) {
            throwNullArgument(13);
        }
        if (repository == null) {
            throwNullArgument(14);
        }
        if (actionSet == null) {
            throwNullArgument(15);
        }
        if (!tool.matchesRefs(true)) {
            return;
        }
        final List filterByType = this.filterByType(list, tool);
        final List filterByType2 = this.filterByType(list2, tool);
        // With one revision on each side, both directions are offered: for example, A -> B and B
        // -> A become two entries.
        if (filterByType.size() == 1 && filterByType2.size() == 1) {
            this.addDiffAction(tool, (CommitIdentity) filterByType.get(0), (CommitIdentity) filterByType2.get(0), repository, actionSet);
            this.addDiffAction(tool, (CommitIdentity) filterByType2.get(0), (CommitIdentity) filterByType.get(0), repository, actionSet);
        }
        else if (filterByType.size() >= 1 && filterByType2.size() >= 1) {
            this.addTask(Messages.getTaskLabel(tool.getName()), new PairDiffTask(this, this.context, filterByType, filterByType2, tool, repository), actionSet);
        }
    }
    
    /**
     * TRUE keeps only RefRevision entries, FALSE keeps only CommitIdView entries, and null keeps
     * everything. The result is a new list, so the caller's list is never changed.
     */
    private List filterByType(final List list, final FileOpenSpec tool) {
        final Boolean refsNotShas = tool.getRefsNotShas();
        final List list2 = new ArrayList(list);
        if (Boolean.TRUE.equals(refsNotShas)) {
            final Iterator iterator = list2.iterator();
            while (iterator.hasNext()) {
                if (!(iterator.next() instanceof RefRevision)) {
                    iterator.remove();
                }
            }
        }
        else if (Boolean.FALSE.equals(refsNotShas)) {
            final Iterator iterator2 = list2.iterator();
            while (iterator2.hasNext()) {
                if (!(iterator2.next() instanceof CommitIdView)) {
                    iterator2.remove();
                }
            }
        }
        return list2;
    }
    
    // Reports a violated @NotNull contract; the index tells which parameter.
    private static void throwNullArgument(final int i) {
        final Object[] array = new Object[1];
        // Index to parameter position within the checking method: for example, 15 is actionSet,
        // the fifth parameter of addPairActions, so it reports "4".
        switch (i) {
            case 1:
            case 2:
            case 9:
            case 13: {
                array[0] = "2";
                break;
            }
            case 3:
            case 7:
            case 11: {
                array[0] = "0";
                break;
            }
            case 5:
            case 10:
            case 14: {
                array[0] = "3";
                break;
            }
            case 6:
            case 15: {
                array[0] = "4";
                break;
            }
            default: {
                array[0] = "1";
                break;
            }
        }
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", array));
    }
}
