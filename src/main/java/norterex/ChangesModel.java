/*
 * Drives the changes view: it keeps the current HgFileChange in step with the selection in a
 * FileTable and lets the base class build a ChangeDocument for that change. init must run before
 * the table-based methods are used, since seekChange, getChanges and selectCurrent dereference the
 * table without checking it. The typed helpers describeChange, createChangeSource and isSameChange
 * carry out the untyped overrides that the base model calls. seekChange steps from the current row
 * to the nearest modified file and selects it in the table.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangesModel extends ChangesModelBase implements RefreshContext {
    /**
     * Stays null from construction until init assigns it.
     */
    private FileTable changes;

    public ChangesModel(@NotNull CompareSettings docSettings, @NotNull ViewModel viewModel, ChangeRegistry registry, @NotNull DiffSettings settings) {
        super(docSettings, viewModel, settings);
        // The head watcher is installed before init has set the table, which is why getRepository
        // checks for a null table.
        HeadWatcher.install(this, registry);
    }

    @Nullable
    public HgFileChange seekChange(int diff) {
        List rows = this.changes.getRows();
        if(rows.size() == 1) {
            rows = this.changes.getRows();
        }

        HgFileChange current = (HgFileChange)this.getCurrentItem();
        if(current == null) {
            return null;
        } else {
            // Finds the row whose change has an equal path and the very same repository object as
            // the current item. A negative result means the current item is not in the table.
            int row = CollectionUtils.binarySearch(rows, current, (left, right) ->
                    Objects.equals(left.getPath(), right.getPath()) && left.getRepository() == right.getRepository());
            if(row < 0) {
                return null;
            } else {
                int last = rows.size() - 1;

                // Walks in steps of diff while the row stays within 0..last. For example, with 5
                // rows, the current item at row 2 and diff -1, the loop checks rows 1 and then 0,
                // and stops with null if neither is MODIFIED.
                for(row += diff; MathUtil.inRange(0L, row, last); row += diff) {
                    HgFileChange change = (HgFileChange)rows.get(row);
                    if(change.getStatus() == FileStatus.MODIFIED) {
                        // The match is selected in the table rather than being set as the current
                        // item directly.
                        this.changes.selectObject(change);
                        return change;
                    }
                }

                return null;
            }
        }
    }

    protected String describeChange(HgFileChange change) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("Changes of ");
        buffer.append(change.getPath().getName());
        // The EOL summary is added only while a current document exists, giving a caption such as
        // "Changes of a.txt (EOL: …)".
        ChangeDocument document = (ChangeDocument)this.getCurrentDocument();
        if(document != null) {
            document.appendLineEnding(buffer);
        }

        return buffer.toString();
    }

    @NotNull
    protected ChangeSource createChangeSource(@NotNull HgFileChange change) {
        return new ChangeContentSource(change);
    }

    protected boolean isSameChange(@NotNull HgFileChange a, @NotNull HgFileChange b) {
        // Two changes count as the same when their data sources match, even if they are different
        // objects.
        return DataSource.sameSource(a.getSource(), b.getSource());
    }

    public void init(@NotNull FileTable changes, @NotNull RepoSessionFactory sessionFactory, @NotNull CompareHandlerBase contentProvider, @NotNull FilterOptions filter, @NotNull CacheFactory cacheFactory) {
        this.changes = changes;
        // Every selection change in the table is forwarded to selectItem through selectCurrent.
        changes.addSelectionListener(() -> {
            this.selectCurrent();
        });
        // initSources asserts that it runs only once, so calling init a second time fails at this
        // point.
        this.initSources(sessionFactory, contentProvider);
        this.getPreferences().setFilterOptions(filter.getOptions());
        this.getPreferences().setCacheFactory(cacheFactory);
    }

    public FileTable getChanges() {
        return this.changes;
    }

    private void selectCurrent() {
        this.selectItem((HgFileChange)this.changes.getSingleSelection(), Mode.SELECT);
    }

    @Override
    protected String describe(Object item) {
        return this.describeChange((HgFileChange)item);
    }

    @Override
    @NotNull
    protected ChangeSource createSource(@NotNull Object item) {
        return this.createChangeSource((HgFileChange)item);
    }

    @Override
    protected boolean isSameItem(@NotNull Object a, @NotNull Object b) {
        return this.isSameChange((HgFileChange)a, (HgFileChange)b);
    }

    @Override
    @Nullable
    public Object seekItem(int i) {
        return this.seekChange(i);
    }

    /**
     * The head to show is the change selected in the table; the change shown is the current
     * item.
     */
    @Override
    @NotNull
    public HeadSource getRepository() {
        // The table is read each time the lambda runs, so before init it yields null instead of
        // failing.
        return () -> this.changes != null ? this.changes.getSingleSelection() : null;
    }

    @Override
    @Nullable
    public Object getCurrentCommit() {
        return this.getCurrentItem();
    }

    @Override
    public void requestMode(@NotNull Mode mode) {
        this.applyAction(mode);
    }
}
