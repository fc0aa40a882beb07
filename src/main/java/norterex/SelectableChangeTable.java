/*
 * Wraps a file table of change entries, keeps which entries are selected and notifies one listener
 * when the selection changes. buildControl must run before applyFilter or the Show Changes action,
 * since both use the table it creates. applyFilter selects the entries that pass a filter and
 * replaces the table rows. In the selectable control, the check adapter's selection events also
 * notify the listener. When a show-changes callback was given, a Show Changes action becomes the
 * table's default action and its menu item.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class SelectableChangeTable {
  final Set<ChangeEntry> selectedItems = new HashSet<ChangeEntry>();
  final IconProvider model;
  /**
   * Null with the one-argument constructor, in which case no Show Changes action is created.
   */
  final Consumer<ChangeEntry> onShowChanges;
  FileTable table;
  /**
   * A single listener; setting another replaces it, and with none set notifyChanged does nothing.
   */
  private ObjectChangeListener listener;

  public SelectableChangeTable(@NotNull IconProvider model) {
    this.model = model;
    this.onShowChanges = null;
  }

  public SelectableChangeTable(@NotNull IconProvider model, @NotNull Consumer<ChangeEntry> onShowChanges) {
    this.model = model;
    this.onShowChanges = onShowChanges;
  }

  public void setChangeListener(@NotNull ObjectChangeListener listener) {
    this.listener = listener;
  }

  public boolean isSelectionEmpty() {
    return this.selectedItems.isEmpty();
  }

  public Set<ChangeEntry> getSelectedItems() {
    // A read-only view, so it reflects selection changes made afterwards.
    return Collections.unmodifiableSet(this.selectedItems);
  }

  public int getSelectedCount() {
    return this.selectedItems.size();
  }

  /**
   * The files of the selected entries, to be added.
   */
  @NotNull
  public AddSelection getAddSelection() {
    // Order follows the hash set's iteration, not the table's row order.
    final List<RepoFile> files = new ArrayList<>();
    for (ChangeEntry item : this.selectedItems) {
      files.add(item.getFile());
    }
    return new AddSelection(files);
  }

  @NotNull
  public PathSet getSelectedFiles() {
    PathSet selectedPaths = new PathSet();

    for (ChangeEntry item : this.selectedItems) {
      selectedPaths.add(item.getFile().getPath());
    }

    return selectedPaths;
  }

  public void applyFilter(ChangeEntryList selection, SelectionFilter filter) {
    // The entries are copied for the table, and the previous selection is cleared rather than
    // merged.
    List tableItems = new ArrayList(selection.getEntries());
    this.selectedItems.clear();

    for (ChangeEntry item : (List<ChangeEntry>) tableItems) {
      if (filter.shouldSelect(item)) {
        this.selectedItems.add(item);
      }
    }

    // Requires a built control, since table is null before buildControl.
    this.table.setRows(tableItems);
    this.notifyChanged();
  }

  @NotNull
  public Control createControl(int width, int height, @NotNull Composite composite) {
    return this.buildControl(width, height, composite, true);
  }

  public Control createPlainControl(int width, int height, @NotNull Composite composite) {
    return this.buildControl(width, height, composite, false);
  }

  @NotNull
  private Control buildControl(int width, int height, @NotNull Composite composite, boolean selectable) {
    // Building a second control replaces the table that this object and its action use.
    this.table = new FileTable(true, composite);
    ChangeTableCheckAdapter adapter = null;
    if (selectable) {
      adapter = new ChangeTableCheckAdapter(this);
      this.table.addSelectionAdapter(adapter);
      this.table.addSelectionListener(() -> this.notifyChanged());
    }

    // The sort keys must equal the column labels; sorting is by directory, then name.
    String nameKey = "Name";
    this.table.showColumn(new ChangeFileNameColumn(this, "Name"));
    String directoryKey = "Directory";
    this.table.showColumn(new DirectoryColumn(this, "Directory"));
    this.table.setHeaderVisible(false);
    this.table.setPreferredSizeByRows(3, height);
    this.table.setSortColumns(new Column[]{new Column(directoryKey, false), new Column(nameKey, false)});
    // Created after the table exists, because the action's constructor registers a refresh
    // listener on owner.table.
    ShowSelectedChangesAction action = this.onShowChanges != null ? new ShowSelectedChangesAction(this, "Show Changes") : null;
    if (action != null) {
      this.table.addDefaultAction(action);
    }

    // A selectable table gets a decorator pairing the row hook with the action, which may be null.
    // A plain table gets a menu only when there is an action.
    if (adapter != null) {
      this.table.setMenuDecorator(new ChangesActionDecorator(this, this.table, adapter.getRowHook(this.table), action));
    } else if (action != null) {
      ChangesFallbackAction fallbackAction = new ChangesFallbackAction(this, action);
      this.table.setMenuDecorator(fallbackAction);
    }

    return this.table.getControl();
  }

  private void notifyChanged() {
    if (this.listener != null) {
      this.listener.notifyChanged(this);
    }

  }
}
