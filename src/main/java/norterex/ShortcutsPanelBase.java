package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Table of the actions and their key strokes. A key pressed in the key stroke field is assigned to
 * the selected action, a key stroke can be removed, and all key strokes can be reset to the
 * defaults the panel was created with. The edits reach the command registry on reset (the
 * dialog's OK).
 */
public abstract class ShortcutsPanelBase {
    /**
     * Action to its registry entry, which holds its default key stroke.
     */
    @NotNull
    private final Map<Action, ActionTable.Entry> defaults;
    /**
     * The edited key stroke of each action, null for none.
     */
    private final Map<Action, KeystrokeBinding> keyStrokes = new HashMap<>();
    @NotNull
    private final SettingsSource settingsSource;
    @NotNull
    private final CommandRegistry commandRegistry;
    @NotNull
    private final DialogParent dialogParent;
    private final List<Action> actions = new ArrayList<>();
    private Table table;
    private Button removeButton;
    private Text keyField;

    protected ShortcutsPanelBase(@NotNull Map defaults, @NotNull SettingsSource settingsSource, @NotNull CommandRegistry commandRegistry, @NotNull DialogParent dialogParent) {
        this.defaults = defaults;
        this.settingsSource = settingsSource;
        this.commandRegistry = commandRegistry;
        this.dialogParent = dialogParent;
        actions.addAll(this.defaults.keySet());
        actions.sort(Comparator.comparing(this::getLabel, String.CASE_INSENSITIVE_ORDER));
        for (Action action : actions) {
            keyStrokes.put(action, commandRegistry.getKeyStroke(action));
        }
    }

    /**
     * Shows the description of the selected action, or clears it for null.
     */
    protected abstract void updateText(@Nullable String text);

    @NotNull
    public Control createControl(@NotNull Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(2, false));

        table = new Table(panel, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
        new TableColumn(table, SWT.LEFT).setText("Action");
        new TableColumn(table, SWT.LEFT).setText("Key Stroke");

        keyField = new Text(panel, SWT.BORDER | SWT.READ_ONLY);
        keyField.setMessage("Press a key stroke");
        keyField.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        keyField.addListener(SWT.KeyDown, this::assignKey);

        removeButton = new Button(panel, SWT.PUSH);
        removeButton.setText("Remove");
        removeButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        removeButton.addListener(SWT.Selection, event -> removeSelected());

        Button resetButton = new Button(panel, SWT.PUSH);
        resetButton.setText("Reset All");
        resetButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        resetButton.addListener(SWT.Selection, event -> {
            for (Action action : actions) {
                keyStrokes.put(action, defaults.get(action).getBinding());
            }
            fillTable();
            selectionChanged();
        });

        table.addListener(SWT.Selection, event -> selectionChanged());
        fillTable();
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
        // The table scrolls: about 20 rows high, not as high as all its rows.
        ((GridData) table.getLayoutData()).heightHint = 20 * table.getItemHeight();
        selectionChanged();
        return panel;
    }

    /**
     * Hands the edited key strokes to the command registry, which keeps those that differ from the
     * defaults.
     */
    public void reset() {
        commandRegistry.setKeyStrokes(new HashMap<>(keyStrokes));
    }

    @NotNull
    protected final DialogParent getDialogParent() {
        return dialogParent;
    }

    private void removeSelected() {
        Action action = getSelectedAction();
        if (action == null) {
            return;
        }

        keyStrokes.put(action, null);
        fillTable();
        selectionChanged();
    }

    /**
     * Assigns the pressed key, with its modifiers, to the selected action; a modifier alone is no
     * key stroke.
     */
    private void assignKey(@NotNull Event event) {
        event.doit = false;
        Action action = getSelectedAction();
        if (action == null || event.keyCode == 0 || (event.keyCode & SWT.MODIFIER_MASK) != 0) {
            return;
        }
        keyStrokes.put(action, KeystrokeBinding.of(event.stateMask, event.keyCode));
        fillTable();
        selectionChanged();
    }

    private void fillTable() {
        if (table == null || table.isDisposed()) {
            return;
        }

        int selection = table.getSelectionIndex();
        table.removeAll();
        for (Action action : actions) {
            TableItem item = new TableItem(table, SWT.NONE);
            KeystrokeBinding keyStroke = keyStrokes.get(action);
            item.setText(new String[]{getLabel(action), keyStroke != null ? keyStroke.toString() : ""});
        }
        if (selection >= 0) {
            table.setSelection(selection);
        }
    }

    private void selectionChanged() {
        Action action = getSelectedAction();
        if (removeButton != null && !removeButton.isDisposed()) {
            removeButton.setEnabled(action != null && keyStrokes.get(action) != null);
        }
        if (keyField != null && !keyField.isDisposed()) {
            keyField.setEnabled(action != null);
            keyField.setText(action != null && keyStrokes.get(action) != null ? keyStrokes.get(action).toString() : "");
        }
        if (action == null) {
            updateText(null);
            return;
        }

        KeystrokeBinding keyStroke = keyStrokes.get(action);
        updateText(keyStroke != null ? getLabel(action) + ": " + keyStroke : getLabel(action) + " has no key stroke.");
    }

    @Nullable
    private Action getSelectedAction() {
        if (table == null || table.isDisposed()) {
            return null;
        }
        int index = table.getSelectionIndex();
        return index >= 0 && index < actions.size() ? actions.get(index) : null;
    }

    @NotNull
    private String getLabel(@NotNull Action action) {
        Object entry = settingsSource.getEntry(action);
        return entry instanceof ActionTable.Entry ? ((ActionTable.Entry) entry).getTitle() : action.getId();
    }
}
