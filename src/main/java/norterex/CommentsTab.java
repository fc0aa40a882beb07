/*
 * Builds the comments tab's widget: a bordered table with fixed columns, sort order and options,
 * stored on the shared controller so the controller can fill and query it. After building, it
 * connects graph content changes and provider changes to the controller's asynchronous refresh and
 * starts one refresh at once.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class CommentsTab extends FocusablePane {
    final CommentsTabController controller;

    CommentsTab(CommentsTabController controller, String id, String title, FocusGroupTracker focusGroupTracker) {
        super(id, title, focusGroupTracker);
        this.controller = controller;
    }

    @Override
    @NotNull
    protected Control buildControl(@NotNull Composite parent) {
        BorderedComposite bordered = BorderedComposite.createThemedAlt(parent);

        // The table has to be on the controller before refreshAsync below runs, because refresh
        // and getFocusableControls both read controller.table.
        controller.table = new FileTable(true, bordered.getContainer());
        {
            controller.table.showColumn(new IdColumn());
            controller.table.showColumn(new TextColumn());
            controller.table.showColumn(new PathColumn());
            controller.table.showColumn(new DateColumn(controller.lastChanged));
            controller.table.showColumn(new AssigneeColumn());
            // The commit column is registered but starts hidden.
            controller.table.setColumnVisible(new CommitColumn(), false);

            controller.table.setColumnWeight(1, 100);

            controller.table.setSortColumns(new Column[]{
                new Column("Assignee", false),
                new Column("Date", false)
            });

            controller.table.setOptions(controller.options);
            controller.table.build();
            controller.table.finish();
        }

        // The listeners and the first load all go through refreshAsync, so rows and title are
        // always updated through ResourceManager against the table, not in the caller's thread.
        controller.graphController.addContentChangeListener(controller::refreshAsync);
        controller.providerView.addListener((it) -> controller.refreshAsync());
        controller.refreshAsync();

        return bordered.getBorderedComposite();
    }

    @Override
    protected Set<Control> getFocusableControls() {
        return Collections.singleton(controller.table.getControl());
    }
}
