/*
 * Focusable pane that builds the panel's file table and its toolbar and hands both to the owning
 * RepositoryPanel. buildControl wraps a configured FileTable in an adapter and stores it in
 * owner.fileTable. createControl asks that same owner.fileTable for a toolbar and stores it in
 * owner.toolBar. The focus sets come from owner.fileTable and from the toolbar slot, so they rely
 * on the owner's fileTable already being set.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class FilesTab extends FocusablePane {
    final RepositoryPanel owner;
    private final ToolBarSlot resourceKey = ToolBarSlot.create();

    FilesTab(RepositoryPanel panel, String id, String title, FocusGroupTracker tracker) {
        super(id, title, tracker);
        owner = panel;
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite composite) {
        Composite content = Widgets.createFillComposite(composite);
        // Writes the toolbar into the owner's field, where RepositoryPanel.open later fills it
        // with the view options. The slot key also yields the extra focus control below.
        owner.toolBar = owner.fileTable.createToolBar(resourceKey,
                owner.getRepoContext().getRepositoryStore().getSettings(), content);
        return content;
    }

    @Override
    public boolean isMaximizable() {
        return true;
    }

    @NotNull
    @Override
    protected Control buildControl(@NotNull Composite composite) {
        BorderedComposite border = BorderedComposite.createThemedAlt(composite);
        FileTable table = new FileTable(true, border.getContainer());
        table.setAutoSizeColumns(false);
        // Name and state columns are added. The directory and extension columns are set visible,
        // and the date, size and attributes columns are set hidden.
        table.addColumn(new NameColumn(), true, 200);
        table.addColumn(new StatusColumn(owner.visibilityFilter), false, 500);
        table.setColumnVisible(new FileDirectoryColumn(), true);
        table.setColumnVisible(new FileExtensionColumn(), true);
        table.addColumn(owner.visibilityFilter.getStateColumn(),
                true, 300);
        table.setColumnVisible(new ChangeDateColumn(owner.host.getSettings()), false);
        table.setColumnVisible(new SizeColumn(), false);
        table.setColumnVisible(new AttributesColumn(), false);
        table.setPreferredSize(new Point(200, 100));
        table.setFilterProvider(new NameFilterFunction(owner.getRepoContext().getFileTableSettings(), true));
        table.setColumnWidths(new Column[]{
            new Column("Name", false),
            new Column("Relative Directory", false)});
        table.setStateKey(owner.getRepoContext().getRemoteConfig().createTableSettings()
                .getStrings().get("project.files.hg"));
        // Handing the adapter to owner.fileTable is what later gives getFocusableControls and the
        // panel's changes view their table.
        owner.fileTable.setFileTable(new FileTableAdapter(table));
        return border.getBorderedComposite();
    }

    @Override
    protected Set getFocusableControls() {
        return owner.fileTable.getFocusControls();
    }

    @Override
    protected Set getExtraFocusControls() {
        return Collections.singleton(resourceKey.getControl());
    }
}
