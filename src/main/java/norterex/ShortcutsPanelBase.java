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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Table of the actions and their key strokes. A key stroke can be removed, and all key strokes can
 * be reset to the defaults the panel was created with.
 */
public abstract class ShortcutsPanelBase {
    /**
     * Action to its default key stroke.
     */
    @NotNull
    private final Map<Action, KeystrokeBinding> defaults;
    @NotNull
    private final SettingsSource settingsSource;
    @NotNull
    private final CommandRegistry commandRegistry;
    @NotNull
    private final DialogParent dialogParent;
    private final List<Action> actions = new ArrayList<>();
    private Table table;
    private Button removeButton;

    protected ShortcutsPanelBase(@NotNull Map defaults, @NotNull SettingsSource settingsSource, @NotNull CommandRegistry commandRegistry, @NotNull DialogParent dialogParent) {
        this.defaults = defaults;
        this.settingsSource = settingsSource;
        this.commandRegistry = commandRegistry;
        this.dialogParent = dialogParent;
        actions.addAll(this.defaults.keySet());
        actions.sort(Comparator.comparing(this::getLabel, String.CASE_INSENSITIVE_ORDER));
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
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
        new TableColumn(table, SWT.LEFT).setText("Action");
        new TableColumn(table, SWT.LEFT).setText("Key Stroke");

        removeButton = new Button(panel, SWT.PUSH);
        removeButton.setText("Remove");
        removeButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        removeButton.addListener(SWT.Selection, event -> removeSelected());

        Button resetButton = new Button(panel, SWT.PUSH);
        resetButton.setText("Reset All");
        resetButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        resetButton.addListener(SWT.Selection, event -> reset());

        table.addListener(SWT.Selection, event -> selectionChanged());
        fillTable();
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
        selectionChanged();
        return panel;
    }

    /**
     * Restores the default key stroke of every action.
     */
    public void reset() {
        commandRegistry.setKeyStrokes(new HashMap<>(defaults));
        fillTable();
        selectionChanged();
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

        Map<Action, KeystrokeBinding> keyStrokes = new HashMap<>();
        for (Action each : actions) {
            if (each != action) {
                keyStrokes.put(each, commandRegistry.getKeyStroke(each));
            }
        }
        commandRegistry.setKeyStrokes(keyStrokes);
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
            KeystrokeBinding keyStroke = commandRegistry.getKeyStroke(action);
            item.setText(new String[]{getLabel(action), keyStroke != null ? keyStroke.toString() : ""});
        }
        if (selection >= 0) {
            table.setSelection(selection);
        }
    }

    private void selectionChanged() {
        Action action = getSelectedAction();
        if (removeButton != null && !removeButton.isDisposed()) {
            removeButton.setEnabled(action != null && commandRegistry.getKeyStroke(action) != null);
        }
        if (action == null) {
            updateText(null);
            return;
        }

        KeystrokeBinding keyStroke = commandRegistry.getKeyStroke(action);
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
        return entry != null ? entry.toString() : action.getId();
    }
}
