/*
 * Runs a dialog in which the user picks a root directory, searches it in the background, and ticks
 * which found repositories to keep. The searcher calls addFoundRepository, which moves each new
 * find onto the UI thread into foundRepositories and the table. StartSearchAction and
 * RepositorySelectionModel share the selection set and two flags with it. On close, the search is
 * cancelled. Unticked finds are then added to the store's ignored paths, and ticked ones are
 * removed from them.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

final class RepositorySearchDialog extends SettingsDialog
{
  /**
   * Grows only in the UI-thread task in addFoundRepository, in the order the finds arrive.
   */
  private final List foundRepositories = new ArrayList();
  /**
   * Read and changed by RepositorySelectionModel when rows are toggled.
   */
  final Set selectedRepositories = new HashSet();

  /**
   * When true, createControl starts a default search in the background as soon as the controls
   * exist.
   */
  private static final BooleanProperty AUTO_SEARCH_IN_DIALOG = new @QPropDescB(key = "repositorySearch.autoSearchInDialog", def = true, needsRestart = false, desc = "" +
    "By default, when opening the 'Search for Repositories' dialog the default directories are searched. " +
    "Set this option to `false` to disable this automatic search, e.g. if you are using a HDD and the default " +
    "search is too slow for you.") AutoSearchInDialogProp();

  private final RepositoryGrouping repositoryStore;
  final BackgroundContext taskRunner;

  final SearcherBase searcher;

  private final ActionBase startAction;
  /**
   * Captured once from the store's ignored set, edited in syncKnownRepositories and written back
   * there.
   */
  private final Set knownRepositories;

  FileChooserDialog directoryField;
  private FileTable repositoryTable;

  /**
   * Set for any find, even one the store already holds. StartSearchAction reads it to word its
   * message when nothing reaches the table.
   */
  boolean foundNewRepository;
  /**
   * Set only when a find is not yet in the store. StartSearchAction resets both flags before each
   * search.
   */
  boolean refreshNeeded;

  public RepositorySearchDialog(
    @NotNull RepositoryGrouping repositoryStore,
    @NotNull SearchPathFilter filter,
    @NotNull BackgroundContext taskRunner,
    @NotNull UiContext uiContext,
    @NotNull DialogParent parent)
  {
    super(
      SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "sgRepositoriesSearch", "Search existing local repositories", "Select a root directory where the search should start and click 'Start Search'.",
      parent);

    this.repositoryStore = repositoryStore;
    this.taskRunner = taskRunner;
    this.knownRepositories = repositoryStore.getIgnored();
    this.searcher = new RepositorySearcher(this, filter);
    this.startAction = createStartAction();

    setTitle("Search for Repositories");
    setHelp("repository.search", uiContext);
  }

  @Override
  @NotNull
  protected Control createControl(@NotNull Composite parent)
  {
    Composite it = Widgets.createComposite(parent);

    directoryField = FileChooserDialog.create(
      "Search In",
      true,
      "Specify the path where repositories should be searched.",
      getParent(),
      it);

    ((PathTextField)directoryField.getTextControl()).enableAutoCompletion();

    Button searchButton = MenuItemFactory.createButton(startAction, it);

    createRepositoryTable(it);

    directoryField.addChangeListener(e -> updateState());

    // Sets the initial OK and Start Search state before any change event has fired.
    updateState();

    TabOrderGroup focusGroup = TabOrderGroup.create();
    directoryField.addTo(focusGroup);
    focusGroup.add(searchButton);
    focusGroup.apply();

    GridBuilder builder = GridBuilder.create(it);
    builder.addColumn();
    builder.addGap();
    builder.addFillColumn();
    builder.addGap();

    builder.addColumn();
    builder.addSmallGap();

    builder.addColumn();
    int row = builder.addRow();
    builder.add(directoryField.getTextControl(), row, 0);
    builder.add(directoryField.getBrowseControl(), row, 4);
    builder.add(searchButton, row, 6, false, false, false, true);

    builder.addRowGap();
    // The label and table span 7 cells from index 0, matching the browse control at 4 and the
    // button at 6. Keep these indices in step with the column and gap calls above.
    builder.add(LabelFactory.create("Found repository (selected ones will be remembered)", it), builder.addRow(), 0, 1, 7, false, true,
      false, false);

    builder.addRowGap();
    builder.add(repositoryTable.getControl(), builder.addFillRow(), 0, 1, 7);

    if (AUTO_SEARCH_IN_DIALOG.getValue())
    {
      // Runs on the background context and refreshes the buttons on the UI thread afterwards, so
      // the OK button stays off while this search runs.
      taskRunner.execute(() -> {
        searcher.searchDefaults(SearchMode.DEFAULT);
        ResourceManager.runOnUi(() -> updateState(), this);
      });
    }

    return it;
  }

  @Override
  protected void onClose()
  {
    // Cancelling first makes queued UI tasks in addFoundRepository drop their finds, so the
    // ignored list is computed from a list that no longer grows.
    searcher.cancel();
    syncKnownRepositories();

    super.onClose();
  }

  @NotNull
  public List getSelectedRepositories()
  {
    // Keeps discovery order and drops selected entries that are not in the found list. For
    // example, found [a, b, c] with selected {c, a} gives [a, c].
    List repositories = new ArrayList(foundRepositories);
    repositories.retainAll(selectedRepositories);
    return repositories;
  }

  final void updateState()
  {
    // OK needs at least one ticked repository and no running search. The Start Search action then
    // re-checks its own state.
    setOkEnabled(selectedRepositories.size() > 0 && !searcher.isRunning());

    startAction.update();
  }

  private void createRepositoryTable(Composite parent)
  {
    repositoryTable = new FileTable(false, parent);

    SelectionModel _selectionModel = new RepositorySelectionModel(this);
    repositoryTable.setSelectionModel(_selectionModel);
    repositoryTable.showColumn(new FoundRepositoryPathColumn(this, "Path"));
    repositoryTable.setHeaderVisible(false);
    repositoryTable.setPreferredSizeByRows(7, 200);

    // Lets the user toggle a row's selection through the model, which then updates the buttons.
    repositoryTable.addHandler(new SelectionToggleHandler(repositoryTable, _selectionModel.createToggleAction(repositoryTable)));
  }

  private ActionBase createStartAction()
  {
    return new StartSearchAction(this, "Start Search");
  }

  void addFoundRepository(final FoundRepository found)
  {
    foundNewRepository = true;

    // Finds already in the store, by name or by path, stop here without reaching the table.
    if (repositoryStore.findRepositoryByName(found.name) != null ||
        repositoryStore.findRepository(found.path) != null)
    {
      return;
    }

    refreshNeeded = true;
    ResourceManager.runOnUiAsync(() -> {
      // If the dialog was disposed, the whole search is cancelled rather than only this find being
      // skipped.
      if (repositoryTable.isDisposed())
      {
        searcher.cancel();
        return;
      }
      if (searcher.isCancelled())
        return;

      boolean knownRepository = knownRepositories.contains(pathOf(found));
      // A path that is on the ignored list is added without touching the selection set, because
      // null is passed instead of selectedRepositories. The table is only refreshed when addIfNew
      // reports a new entry.
      if (FoundRepository.addIfNew(found, foundRepositories, knownRepository ? null : selectedRepositories))
      {
        repositoryTable.setRows(foundRepositories);
      }
    });
  }

  private void syncKnownRepositories()
  {
    // Found but unticked repositories, computed as found minus selected.
    final Set _idleRepositories = new HashSet(foundRepositories);
    _idleRepositories.removeAll(selectedRepositories);

    // Remove activated ones again from the ignored list
    for (FoundRepository _selectedRepository : (Set<FoundRepository>)selectedRepositories)
      knownRepositories.remove(pathOf(_selectedRepository));

    // Register non-activated ones as ignored
    for (FoundRepository found : (Set<FoundRepository>)_idleRepositories)
      knownRepositories.add(pathOf(found));

    repositoryStore.setIgnored(knownRepositories);
  }

  private Path pathOf(FoundRepository found)
  {
    return found.path;
  }
}
