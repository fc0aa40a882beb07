/*
 * Builds a one-column panel of push buttons beside a FileTable held by a TableModel: Add, Edit and
 * Remove, then one button per extra action. Add and Edit hand the work to AccountActions with a
 * context holding the single selected item, while Remove takes that item out of the account list
 * directly. A change listener on the list refills the model. Edit and Remove are enabled only
 * while the table reports a single selection. createControl must run before attach, because the
 * buttons are created there.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Add, Edit and Remove buttons beside a table of accounts; the account actions do the adding
 * and editing.
 */
final class TableViewer {
    @NotNull
    private final TableModel model;
    @NotNull
    private final AccountActions actions;
    /**
     * Holds every button in creation order, the standard ones first, so that attach can add them
     * to the tab order.
     */
    private final List<Button> buttons = new ArrayList<>();
    private Button editButton;
    private Button removeButton;

    TableViewer(@NotNull TableModel model, @NotNull AccountActions actions) {
        this.model = model;
        this.actions = actions;
    }

    /**
     * @param extraActions further actions shown as buttons below the standard ones
     */
    @NotNull
    public Control createControl(@NotNull List extraActions, @NotNull Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, true);
        // Zero margins keep the buttons flush with the edges of the panel next to the table.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);

        createButton("Add...", this::add, panel);
        editButton = createButton("Edit...", this::edit, panel);
        removeButton = createButton("Remove", this::remove, panel);
        // Each extra action is cast to ActionBase, so an element of any other type fails with a
        // ClassCastException.
        for (Object action : extraActions) {
            Button button = MenuItemFactory.createButton((ActionBase) action, panel);
            button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            buttons.add(button);
        }

        // The table shows the list again whenever it changed.
        ConfigurableList list = actions.getModel();
        list.addChangeListener(() -> {
            model.setItems(list);
            // The button states are recomputed after each refill, because the selected item may
            // have changed along with the list.
            updateButtons();
        });
        getTable().addSelectionListener(this::updateButtons);
        // Runs once here so that Edit and Remove start in the right state before any selection
        // event arrives.
        updateButtons();
        return panel;
    }

    /**
     * Before createControl the list is empty and nothing is added.
     */
    public void attach(@NotNull TabOrderGroup group) {
        for (Button button : buttons) {
            group.add(button);
        }
    }

    private Button createButton(@NotNull String text, @NotNull Runnable action, @NotNull Composite parent) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button.addListener(SWT.Selection, event -> action.run());
        buttons.add(button);
        return button;
    }

    private void add() {
        Object selected = getSelected();
        // Add works with or without a selection; its callback selects the newly added account in
        // the table.
        actions.selectProvider(createContext(), selected, added -> getTable().selectObject(added));
    }

    private void edit() {
        Object selected = getSelected();
        if (selected != null) {
            // The passed callback refreshes the button states once the edit reports back.
            actions.editAccount(selected, createContext(), this::updateButtons);
        }
    }

    private void remove() {
        Object selected = getSelected();
        if (selected != null) {
            // Only the list is changed here; the table follows it through the change listener set
            // up in createControl.
            actions.getModel().remove(selected);
        }
    }

    private void updateButtons() {
        boolean single = getSelected() != null;
        // The null checks cover calls made before createControl, and the disposed checks cover
        // events that arrive after the panel is gone.
        if (editButton != null && !editButton.isDisposed()) {
            editButton.setEnabled(single);
        }
        if (removeButton != null && !removeButton.isDisposed()) {
            removeButton.setEnabled(single);
        }
    }

    @Nullable
    private Object getSelected() {
        return getTable().getSingleSelection();
    }

    @NotNull
    private TaskContext createContext() {
        Object selected = getSelected();
        // For example, one selected account gives a one-element list, and no selection gives an
        // empty list.
        return new TaskContext(selected != null ? Collections.singletonList(selected) : Collections.emptyList());
    }

    @NotNull
    private FileTable getTable() {
        return Assertions.notNull(model.getTable());
    }
}
