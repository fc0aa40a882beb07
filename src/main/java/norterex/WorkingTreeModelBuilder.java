/*
 * Collects entries, directories and submodule statuses for one FileTreeRoot and turns them into a
 * WorkingTreeModel. A builder starts from create, with empty collections, or from fromModel,
 * seeded with an existing model's data and counters. Callers then add content with addEntry,
 * addDirectory and putSubmodule, and finish with build and the two generations. Each addEntry
 * updates the WT and index counters and the conflict flag as it goes, so build only derives root
 * and submodule state. build hands the collections to the model by reference, so it should be the
 * last call on a builder.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class WorkingTreeModelBuilder
{
    private final WorkingTreeCacheMode repository;
    private final Map directoryEntries;
    private final Collection entryList;
    private final Map submoduleStatuses;
    private final IndexSnapshot indexSnapshot;
    private final boolean nestedRepo;

    private final WorkingTreeLocation repoInfo;
    private final FileTreeRoot root;
    private final OperationFailedException parent;
    private final ProgressTracker progressTracker;

    /**
     * Running totals updated by countChange on every addEntry; fromModel seeds them from the
     * source model.
     */
    private int wtModifications;
    private int indexModifications;
    private boolean hasConflicts;
    private boolean detailed;

    public static WorkingTreeModelBuilder create(@NotNull FileTreeRoot root,
                                                 @Nullable WorkingTreeCacheMode repository,
                                                 @NotNull WorkingTreeLocation repoInfo,
                                                 @Nullable IndexSnapshot indexSnapshot,
                                                 boolean isNestedRepo,
                                                 @Nullable WorkingTreeModel modelHint)
    {
        // Progress continues the hint model's tree when a hint is given and otherwise starts a new
        // one; parent is always null here.
        return new WorkingTreeModelBuilder(repository,
                repoInfo, root,
                new HashMap(),
                new ArrayList(),
                0, 0, false, false,
                new HashMap(),
                indexSnapshot,
                isNestedRepo,
                null,
                modelHint != null ?
                        modelHint.getProgress() :
                        ModelTree.create()
        );
    }

    /**
     * Submodules are copied into a new map, so putSubmodule here leaves the source model's map
     * unchanged. The path filter is not carried over, so the rebuilt model starts with EMPTY.
     */
    public static WorkingTreeModelBuilder fromModel(@NotNull WorkingTreeModel model)
    {
        return new WorkingTreeModelBuilder(
                model.getRepository(),
                model.getRepoInfo(),
                model.getRoot(),
                model.getDirectories(),
                model.getEntries(),
                model.getWtModifications(),
                model.getIndexModifications(),
                model.hasConflicts(),
                model.isDetailed(),
                new HashMap<>(model.getSubmodules()),
                model.getOptions(),
                model.isNestedRepo(),
                model.getParent(),
                model.getProgress()
        );
    }

    private WorkingTreeModelBuilder(@Nullable WorkingTreeCacheMode repository,
                                    @NotNull WorkingTreeLocation repoInfo,
                                    @NotNull FileTreeRoot root,
                                    @NotNull Map directoryEntries,
                                    @NotNull Collection entryList,
                                    int wtModifications,
                                    int indexModifications,
                                    boolean hasConflicts,
                                    boolean detailed,
                                    Map submoduleStatuses,
                                    @Nullable IndexSnapshot indexSnapshot,
                                    boolean nestedRepo,
                                    @Nullable OperationFailedException parent,
                                    @NotNull ModelTree progress)
    {
        this.repository = repository;
        this.repoInfo = repoInfo;
        this.root = root;
        this.directoryEntries = directoryEntries;
        this.entryList = entryList;
        this.wtModifications = wtModifications;
        this.indexModifications = indexModifications;
        this.hasConflicts = hasConflicts;
        this.detailed = detailed;
        this.submoduleStatuses = submoduleStatuses;
        this.indexSnapshot = indexSnapshot;
        this.nestedRepo = nestedRepo;
        this.parent = parent;
        // Wraps the progress tree; build calls stop on the tracker to get the tree that it stores
        // in the model.
        this.progressTracker = ProgressTracker.of(progress);
    }

    public boolean hasSubmodules()
    {
        return submoduleStatuses.size() > 0;
    }

    public void addEntry(@NotNull WorkingTreeEntry entry)
    {
        // This is the same root-identity rule that WorkingTreeModel.validate checks; an entry from
        // another tree fails here, before it is counted.
        Assertions.assertTrue(entry.getFileTree() == root);
        entryList.add(entry);
        countChange(entry.getFlags(), entry.getEntryStatus(), entry.getWorkingTreeStatusType());
    }

    public void addDirectory(@NotNull DirectoryEntry directory)
    {
        Assertions.assertTrue(directory.getFileTree() == root);
        // Keyed by the directory's path; a second directory with the same path replaces the first.
        directoryEntries.put(directory.getPath(), directory);
    }

    public void putSubmodule(RepoPath repoPath, @Nullable SubmoduleStatus status)
    {
        // A null status is allowed, and build counts it as neither dirty nor modified; the path
        // must also be some entry's VCS path, or the built model fails validation.
        submoduleStatuses.put(repoPath, status);
    }

    public WorkingTreeModel build(@NotNull Generation wtStatus, @NotNull Generation indexStatus)
    {
        // Example: with no WT modifications and submodules {a dirty, b null}, the state is
        // SUBMODULES_MODIFIED; any WT modification gives MODIFIED whatever the submodules are.
        final ModifiedState wtModifiedState = wtModifications > 0 ?
                ModifiedState.MODIFIED :
                ((Collection<SubmoduleStatus>)submoduleStatuses.values()).stream()
                        .anyMatch(status -> status != null && status.isDirty()) ?
                        ModifiedState.SUBMODULES_MODIFIED :
                        ModifiedState.UNMODIFIED;
        final ModifiedState indexModifiedState = indexModifications > 0 ? ModifiedState.MODIFIED : ModifiedState.UNMODIFIED;
        RootStatus rootStatus = new RootStatus(repoInfo, root, wtModifiedState, indexModifiedState);

        // Counts dirty submodules separately from wtModifications; in the example above the result
        // is 1.
        int submodulesModifications = 0;
        for (SubmoduleStatus status : (Collection<SubmoduleStatus>)submoduleStatuses.values())
        {
            if (status != null && status.isDirty())
                submodulesModifications++;
        }

        // Passes the builder's own collections rather than copies, so entries added after this
        // call also appear in the returned model.
        return new WorkingTreeModel(repository, repoInfo, root, rootStatus,
                directoryEntries, entryList, wtModifications, indexModifications, submodulesModifications,
                wtStatus, submoduleStatuses, hasConflicts, detailed, indexStatus, indexSnapshot, nestedRepo, parent, progressTracker.stop());
    }

    public void setDetailed(boolean detailed)
    {
        this.detailed = detailed;
    }

    @NotNull
    public ProgressTracker getProgressTracker()
    {
        return progressTracker;
    }

    private void countChange(@Nullable StatusFlags wtStatus,
                             @Nullable EntryStatus indexStatus,
                             @Nullable WorkingTreeStatusType wtSubStatus)
    {
        IndexStatus indexStatusFlag = indexStatus != null ? indexStatus.getStatus() : null;
        boolean ixModified = indexStatus != null && indexStatus.getStatus() != IndexStatus.UNCHANGED;

        // An entry counts as a WT modification unless its index status is REMOVED or isConflict
        // returns true. Because && stops early, a REMOVED entry never reaches isConflict;
        // otherwise, null flags together with a null sub-status make isConflict throw.
        boolean wtTouched = indexStatusFlag != IndexStatus.REMOVED && !isConflict(
                wtStatus != null ? wtStatus.getType() : null,
                wtSubStatus);
        if (wtTouched)
            ++wtModifications;

        // Example: index MODIFIED with a clean WT type adds 1 to indexModifications and nothing to
        // wtModifications; a null EntryStatus counts as no index change.
        if (ixModified)
            indexModifications++;

        // Sticky: once one entry sets this to true, later entries cannot clear it.
        hasConflicts |= indexStatus != null && indexStatus.getStatus() == IndexStatus.CONFLICT;
    }

    private static boolean isConflict(@Nullable IndexStatusType s1,
                                      @Nullable WorkingTreeStatusType s2)
    {
        // The flags type takes precedence, and the sub-status is read only when the type is null.
        // The result is true for a clean, ignored or skipped type, or for a sub-status that
        // isHidden(s2, true) accepts.
        if (s1 != null)
            return IndexStatusType.isClean(s1)
                    || s1 == IndexStatusType.IGNORED
                    || s1 == IndexStatusType.SKIPPED;
        else if (s2 != null)
            return WorkingTreeStatusType.isHidden(s2, true);
        else
            throw new WrappedException();
    }
}
