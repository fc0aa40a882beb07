/*
 * Turns comparison requests into jobs scheduled on the OperationHost. A request is a commit
 * against a commit or the working tree, a single data source in a CompareMode, or a selection of
 * status rows. Same-repository comparisons become a CompareJob with one CachedEditState, while two
 * files from different repositories go to WorkingTreeCompareJob. A selection is first filtered by
 * isComparable; two rows may be compared with each other, otherwise each row gets a CompareMode
 * from its ComparisonFlags and the IndexPolicy. INDEX compares index with working tree, HEAD
 * compares HEAD with working tree, and HEAD_INDEX compares HEAD with index.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ComparisonController {
    private final CompareHandler repository;
    private final IndexPolicy indexPolicy;
    private final PathFactory pathFactory;
    private final DialogParent dialogParent;
    private final OperationHost taskRunner;
    private final ClientEnvironmentFactory environmentFactory;
    private final RepoSettings context;

    public ComparisonController(CompareHandler repository, IndexPolicy indexPolicy, PathFactory pathFactory, DialogParent dialogParent, OperationHost taskRunner, ClientEnvironmentFactory environmentFactory, RepoSettings context) {
        this.repository = repository;
        this.indexPolicy = indexPolicy;
        this.pathFactory = pathFactory;
        this.dialogParent = dialogParent;
        this.taskRunner = taskRunner;
        this.environmentFactory = environmentFactory;
        this.context = context;
    }

    /**
     * Compares the file as of one commit with the file as of another, e.g. what a commit changed
     * against its parent (where a renamed file had its old path); a side where the file does not
     * exist, or of no commit (a root commit's parent), shows as empty. Equal sides are compared once
     * the user confirms.
     */
    public void compareRevisions(@NotNull RootedRepository repository, @NotNull RepoPath leftFile, @Nullable CommitId left, @NotNull RepoPath file, @NotNull CommitId right) {
        // Sides are built with local false, so a file missing in either commit yields an unwritten
        // side instead of an error; a null left commit leaves the left side null.
        List toCompare = Collections.singletonList(new CachedEditState(left != null ? RevisionSide.fromRevision(left, leftFile, false) : null, RevisionSide.fromRevision(right, file, false)));
        this.taskRunner.schedule(new CompareJob(toCompare, this.repository, repository, true, this.environmentFactory, this.pathFactory, this.context));
    }

    /**
     * Compares the file as of the commit with the file in the working tree.
     */
    public void compareWithWorkingTree(@NotNull RootedRepository repository, @NotNull RepoPath file, @NotNull CommitId commit) {
        // Passes false for showInEditor.
        List toCompare = Collections.singletonList(new CachedEditState(RevisionSide.fromRevision(commit, file, false), RevisionSide.workingTree(file)));
        this.taskRunner.schedule(new CompareJob(toCompare, this.repository, repository, false, this.environmentFactory, this.pathFactory, this.context));
    }

    /**
     * Gives the row's location path only when a location exists and is not excluded; otherwise
     * null, which sends compareSingle to the status-based modes.
     */
    @Nullable
    public RepoPath resolveFile(ScanFilters filter) {
        FileLocation location = filter.getLocation();
        if (location != null && !location.isExcluded()) {
            return location.getPath();
        }

        return null;
    }

    /**
     * Always schedules with showInEditor true.
     */
    public void compareSides(@NotNull DataSource source, @Nullable DataSource otherSource, CompareMode mode) {
        addCompareJob(source, otherSource, mode, true);
    }

    /**
     * True as soon as one row passes isComparable. If none does, it is true only for exactly two
     * rows, which compareSelection then compares with each other. An empty collection gives false.
     */
    public boolean hasComparable(@NotNull Collection rows) {
        Iterator iterator = rows.iterator();

        ScanFilters row;
        do {
            if (!iterator.hasNext()) {
                return rows.size() == 2;
            }

            row = (ScanFilters)iterator.next();
        } while(!this.isComparable(row));

        return true;
    }

    /**
     * With other than two rows, the comparable ones go to showChangesFor, and false is returned
     * when there are none. With two rows of which fewer than two are comparable, both rows are
     * compared with each other at once. With two comparable rows, a dialog offers comparing them
     * with each other or with the repository.
     */
    public boolean compareSelection(@NotNull Collection rows) {
        List rowList = this.filterComparable(rows);
        if (rows.size() != 2) {
            if (rowList.size() > 0) {
                this.showChangesFor(rowList);
                return true;
            } else {
                return false;
            }
        } else if (rowList.size() != 2) {
            this.compareFirstTwo(rows);
            return true;
        } else {
            CompareChoiceDialog dialog = new CompareChoiceDialog("sgCompareTwoFiles", "Compare", "Should the selected two files be compared with each other?", "The files can be compared to their repository content or to each other.", "Compare with Each Other", "Compare with Repository", true, false, this.dialogParent);
            dialog.show(new CompareChoiceCallback(this, rows, rowList));
            return true;
        }
    }

    /**
     * A single row goes through compareSingle, which may use the resolved location or open a
     * panel; several rows each get a mode and a job with showInEditor false.
     */
    private void compareEachNode(List rows) {
        if (rows.size() == 1) {
            this.compareSingle((ScanFilters)rows.get(0));
        } else {
            // All modes are chosen before any job is scheduled. HashMap iteration has no order, so
            // jobs need not follow row order, and rows equal by equals share one entry.
            Map modes = new HashMap();
            Iterator iterator = rows.iterator();

            CompareMode mode;
            while(iterator.hasNext()) {
                ScanFilters row = (ScanFilters)iterator.next();
                ComparisonFlags flags = new ComparisonFlags(row);
                // Unlike compareSingle, a working change on an unmerged row falls back to HEAD
                // here instead of asking the user.
                if (flags.hasWorkingChange && flags.isUnmerged) {
                    mode = CompareMode.HEAD;
                } else if (flags.hasWorkingChange && flags.hasIndexChange) {
                    mode = CompareMode.INDEX;
                } else if (flags.isUnmerged && !this.indexPolicy.isIndexAvailable()) {
                    mode = CompareMode.HEAD_INDEX;
                } else {
                    mode = CompareMode.HEAD;
                }

                modes.put(row, mode);
            }

            iterator = modes.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                mode = (CompareMode)entry.getValue();
                this.compareNode((ScanFilters)entry.getKey(), mode, false);
            }

        }
    }

    /**
     * When otherSource is from the same repository, its path supplies the index or HEAD side while
     * the other side keeps source's path; otherwise both sides use source's path. The job always
     * runs in source's repository. Example: mode HEAD with source a.txt and no other source gives
     * HEAD a.txt against working-tree a.txt.
     */
    private void addCompareJob(@NotNull DataSource source, @Nullable DataSource otherSource, CompareMode mode, boolean liveTree) {
        RepoPath sourceFile = source.getPath();
        DataSource firstSource;
        if (otherSource != null && ClientConfig.isSameRepository(source.getContext(), otherSource.getContext())) {
            firstSource = otherSource;
        } else {
            firstSource = source;
        }

        RepoPath firstFile = firstSource.getPath();
        Object toCompare;
        if (mode == CompareMode.INDEX) {
            toCompare = Collections.singletonList(new CachedEditState(RevisionSide.index(firstFile), RevisionSide.workingTree(sourceFile)));
        } else if (mode == CompareMode.HEAD) {
            toCompare = Collections.singletonList(new CachedEditState(RevisionSide.head(firstFile), RevisionSide.workingTree(sourceFile)));
        } else {
            // Only INDEX, HEAD and HEAD_INDEX are handled; any other mode throws.
            if (mode != CompareMode.HEAD_INDEX) {
                throw new WrappedException();
            }

            toCompare = Collections.singletonList(new CachedEditState(RevisionSide.head(firstFile), RevisionSide.index(sourceFile)));
        }

        this.taskRunner.schedule(new CompareJob((List)toCompare, this.repository, source.getContext(), liveTree, this.environmentFactory, this.pathFactory, this.context));
    }

    private void compareTwoFiles(DataSource source1, boolean fromHead1, DataSource source2, boolean fromHead2) {
        boolean head1 = fromHead1;
        boolean head2 = fromHead2;
        DataSource firstSource = source1;
        DataSource secondSource = source2;
        // When only the second file is read from HEAD the two are swapped, so a lone HEAD side
        // always ends up first. fromHead1 false and fromHead2 true give source2 from HEAD against
        // source1 from the working tree.
        if (!fromHead1 && fromHead2) {
            firstSource = source2;
            secondSource = source1;
            head1 = true;
            head2 = false;
        }

        if (!ClientConfig.isSameRepository(firstSource.getContext(), secondSource.getContext())) {
            // compare two files from different repositories
            this.taskRunner.schedule(new WorkingTreeCompareJob(firstSource, head1, secondSource, head2, this.repository, this.environmentFactory, this.dialogParent));
        } else {
            // compare two files from same repositories
            RevisionSide side1 = head1 ? RevisionSide.head(firstSource.getPath()) : RevisionSide.workingTree(firstSource.getPath());
            RevisionSide side2 = head2 ? RevisionSide.head(secondSource.getPath()) : RevisionSide.workingTree(secondSource.getPath());
            List toCompare = Collections.singletonList(new CachedEditState(side1, side2));
            this.taskRunner.schedule(new CompareJob(toCompare, this.repository, firstSource.getContext(), true, this.environmentFactory, this.pathFactory, this.context));
        }
    }

    /**
     * With a resolved location, the HEAD side uses the location path and the working-tree side
     * uses the data source's path, which may differ.
     */
    private void compareSingle(ScanFilters filter) {
        RepoPath absolutePathResult = this.resolveFile(filter);
        if (absolutePathResult != null) {
            FileDataSource dataSource = filter.getDataSource();
            RevisionSide head = RevisionSide.head(absolutePathResult);
            RevisionSide workingTree = RevisionSide.workingTree(dataSource.getPath());
            this.taskRunner.schedule(new CompareJob(Collections.singletonList(new CachedEditState(head, workingTree)), this.repository, dataSource.getGitContext(), true, this.environmentFactory, this.pathFactory, this.context));
        } else {
            ComparisonFlags flags = new ComparisonFlags(filter);
            // A working change on an unmerged row is not compared directly; LocalChangesPanel and
            // its callback take over.
            if (flags.hasWorkingChange && flags.isUnmerged) {
                LocalChangesPanel changesPanel = new LocalChangesPanel(String.valueOf(filter.getLocation()), this.dialogParent);
                changesPanel.show(new LocalChangesCallback(this, filter, changesPanel));
            } else {
                CompareMode mode;
                if (flags.hasWorkingChange && flags.hasIndexChange) {
                    mode = CompareMode.INDEX;
                } else if (flags.isUnmerged && !this.indexPolicy.isIndexAvailable()) {
                    mode = CompareMode.HEAD_INDEX;
                } else {
                    mode = CompareMode.HEAD;
                }

                this.compareNode(filter, mode, true);
            }

        }
    }

    void compareNode(ScanFilters filter, CompareMode mode, boolean liveTree) {
        DataSource dataSource = filter.getDataSource();
        this.addCompareJob(dataSource, null, mode, liveTree);
    }

    /**
     * compareEachNode is deferred as a job handed to ChangesDialogs.showChanges along with the row
     * count.
     */
    void showChangesFor(List rows) {
        String title = "Show Changes";
        String text = "show changes for";
        String operationName = "Show Changes";
        Runnable job = () -> this.compareEachNode(rows);
        ChangesDialogs.showChanges(rows.size(), title, text, operationName, job, this.dialogParent);
    }

    /**
     * Needs at least two rows, since the iterator otherwise throws NoSuchElementException. The
     * first two in iteration order are used and any others are ignored. Rows whose index status
     * type is AS_INDEX or AS_HEAD are read from HEAD.
     */
    final void compareFirstTwo(Collection rows) {
        Iterator it = rows.iterator();
        ScanFilters row1 = (ScanFilters)it.next();
        ScanFilters row2 = (ScanFilters)it.next();
        boolean changed1 = this.isIndexed(row1);
        boolean changed2 = this.isIndexed(row2);
        this.compareTwoFiles(row1.getDataSource(), changed1, row2.getDataSource(), changed2);
    }

    private boolean isIndexed(ScanFilters row) {
        IndexStatusType status = row.getIndexStatusType();
        return status == IndexStatusType.AS_INDEX || status == IndexStatusType.AS_HEAD;
    }

    private List filterComparable(Collection rows) {
        List comparables = new ArrayList(rows.size());
        Iterator iterator = rows.iterator();

        while(iterator.hasNext()) {
            ScanFilters currentRow = (ScanFilters)iterator.next();
            if (this.isComparable(currentRow)) {
                comparables.add(currentRow);
            }
        }

        return comparables;
    }

    /**
     * A row is comparable when the working tree is modified or the index type is changed, unless
     * the index status is DELETED. Otherwise, unmerged, intent-to-add and renamed rows qualify
     * unless their index type is not clean and their working status is other than UNCHANGED. Every
     * remaining row qualifies only when it has no working status at all.
     */
    private boolean isComparable(ScanFilters row) {
        IndexStatusType indexStatusType = row.getIndexStatusType();
        IndexStatus indexStatus = row.getIndexStatus();
        WorkingTreeStatusType workingTreeStatusType = row.getWorkingStatusType();
        if (workingTreeStatusType != WorkingTreeStatusType.MODIFIED && !IndexStatusType.isChanged(indexStatusType) || indexStatus == IndexStatus.DELETED) {
            if (indexStatus != IndexStatus.UNMERGED && indexStatus != IndexStatus.INTENT_TO_ADD && indexStatus != IndexStatus.RENAMED
                    || !IndexStatusType.isClean(indexStatusType) && workingTreeStatusType != WorkingTreeStatusType.UNCHANGED) {
                return workingTreeStatusType == null;
            }
            return true;
        }
        return true;
    }
}
