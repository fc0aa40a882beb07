/*
 * Tab pane that builds the journal table and wires it into the panel. buildControl runs in a fixed
 * order: it sets the status index from the font height, then creates the renderer, the rows from
 * the panel and the model. Next it creates the table and assigns it to the panel, calls setupTable
 * and configureTable, and finally installs search, drag, drop and table support. Panel methods
 * that use commitTable depend on this having run.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class JournalTab extends FocusablePane {

  final AbstractJournalPanel journal;

  JournalTab (AbstractJournalPanel journal, String tabId, String tabTitle, FocusGroupTracker focusManager) {
    super(tabId, tabTitle, focusManager);

    this.journal = journal;
  }

  @Override
  protected Control createControl (@NotNull Composite parent) {
    return this.journal.createControl(parent);
  }

  @Override
  protected @NotNull Control buildControl (@NotNull Composite ctrls) {
    BorderedComposite border = BorderedComposite.createThemedAlt(ctrls);
    Composite tableFrame = border.getContainer();

    CommitMoveDropHandler dropListener = new CommitMoveDropHandler(this.journal);

    CommitTextPainter tooltipHandler = new CommitTextPainter(new JournalDropListener(this));

    this.journal.setStatusIndex(Composites.getFontHeight(ctrls));

    RenderContext context = this.journal.getRenderContext();
    // This provider returns null for every commit.
    CommitFilesProvider paths = (CommitFilesProvider)(commit) -> {
      return null;
    };
    TableRowRenderer renderer = new JournalTableRenderer(this, context, paths, this.journal.viewModel, tooltipHandler);
    List rows = this.journal.buildRows(renderer);

    TableModel model = new TableModel(rows, renderer);

    this.journal.commitTable = new JournalTable(this, tableFrame, model);
    // The renderer receives the control only after the table exists, because the table is built
    // from the model that holds the renderer.
    renderer.setControl(this.journal.commitTable.getControl());

    this.journal.setupTable(this.journal.commitTable, model);
    this.journal.configureTable(this.journal.commitTable);

    // Search matches the key against each commit's label from getCommitLabel.
    TableSearch.install(this.journal.commitTable, (commit, key) -> {
      return key.test(this.journal.getCommitLabel((JournalCommit)commit));
    });

    // Each dragged row becomes a single PushDecision with a null second argument. The row colours
    // are supplied through a lambda that reads commitModel.
    DragSourceSupport.install(this.journal.commitTable, 2,
        (item, column) -> {
          return Collections.singletonList(new PushDecision((JournalCommit)item, (String)null));
        }, 
        new JournalDragHandler(this, dropListener), () -> {
          return this.journal.commitModel;
        });

    DropTargetSupport.install(this.journal.commitTable, dropListener);

    TextProvider stringProvider = new TextProvider();
    this.journal.repository.registerControl(this.journal.commitTable.getControl());
    TableSupport.install(this.journal.commitTable, stringProvider, tooltipHandler, this.journal.repository, TableOptions.defaults());

    Composite result = border.getBorderedComposite();

    return result;
  }

  @Override
  protected Set getFocusableControls () {
    return Collections.singleton(this.journal.commitTable.getControl());
  }
}
