package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits the commands of a tool bar: the commands the window offers on the left, the tool bar's
 * commands and separators in their order on the right, and buttons to move them between the two
 * and within the tool bar.
 */
final class ToolbarCustomizePanel {

    private static final String SEPARATOR_TEXT = "────────";
    private static final String GAP_TEXT = "(gap)";

    @NotNull
    private final UiFactory uiFactory;
    /** The offered commands not on the tool bar, in the order of the list. */
    private final List<Action> available = new ArrayList<>();
    /** The tool bar's commands and separators, in the order of the list. */
    private final List<Object> items = new ArrayList<>();

    private org.eclipse.swt.widgets.List availableList;
    private org.eclipse.swt.widgets.List itemList;

    ToolbarCustomizePanel(@NotNull UiFactory uiFactory) {
        this.uiFactory = uiFactory;
    }

    @NotNull
    public Composite createComposite(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(3, false));

        new Label(composite, SWT.NONE).setText("Available commands:");
        new Label(composite, SWT.NONE);
        new Label(composite, SWT.NONE).setText("Tool bar:");

        availableList = new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        availableList.setLayoutData(listData());

        final Composite buttons = new Composite(composite, SWT.NONE);
        buttons.setLayout(new GridLayout(1, true));
        buttons.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        button(buttons, "Add →", this::addSelected);
        button(buttons, "← Remove", this::removeSelected);
        button(buttons, "Add Separator", () -> insert(Toolbar.GROUP_SEPARATOR));
        button(buttons, "Add Gap", () -> insert(Toolbar.SEPARATOR));
        button(buttons, "Move Up", () -> move(-1));
        button(buttons, "Move Down", () -> move(1));

        itemList = new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        itemList.setLayoutData(listData());
        availableList.addListener(SWT.DefaultSelection, e -> addSelected());
        itemList.addListener(SWT.DefaultSelection, e -> removeSelected());
        return composite;
    }

    /**
     * Shows the host's tool bar and, as available, the offered commands of the selection that are
     * not on it yet, sorted by label.
     */
    public void fill(@NotNull ProjectHost host, @NotNull Set selection) {
        items.clear();
        items.addAll(host.getToolbarItems());
        available.clear();
        for (Object action : selection) {
            if (action instanceof Action && !items.contains(action) && uiFactory.getLabel((Action) action) != null) {
                available.add((Action) action);
            }
        }
        available.sort((left, right) -> labelOf(left).compareToIgnoreCase(labelOf(right)));
        refresh(Collections.emptyList());
    }

    /**
     * Writes the edited commands and separators back to the host.
     */
    public void apply(@NotNull ProjectHost host) {
        host.setToolbarItems(new ArrayList<>(items));
    }

    private void addSelected() {
        final List<Object> added = new ArrayList<>();
        for (int index : availableList.getSelectionIndices()) {
            added.add(available.get(index));
        }
        available.removeAll(added);
        final int at = insertionIndex();
        items.addAll(at, added);
        refresh(added);
    }

    private void removeSelected() {
        final int[] selected = itemList.getSelectionIndices();
        // from the end, so the indices of the entries still to remove stay valid
        for (int i = selected.length - 1; i >= 0; i--) {
            final Object item = items.remove(selected[i]);
            if (item instanceof Action) {
                available.add((Action) item);
            }
        }
        available.sort((left, right) -> labelOf(left).compareToIgnoreCase(labelOf(right)));
        refresh(Collections.emptyList());
    }

    private void insert(@NotNull Object separator) {
        final int at = insertionIndex();
        items.add(at, separator);
        refresh(Collections.emptyList());
        itemList.select(at);
    }

    /**
     * Moves the selected tool bar entries one place up (-1) or down (1); entries at the end stay.
     */
    private void move(int delta) {
        final int[] selected = itemList.getSelectionIndices();
        final List<Object> moved = new ArrayList<>();
        for (int index : selected) {
            moved.add(items.get(index));
        }
        final int[] positions = selected.clone();
        if (delta < 0) {
            for (int i = 0; i < selected.length; i++) {
                final int index = selected[i];
                if (index > 0 && !moved.contains(items.get(index - 1))) {
                    Collections.swap(items, index, index - 1);
                    positions[i] = index - 1;
                }
            }
        } else {
            for (int i = selected.length - 1; i >= 0; i--) {
                final int index = selected[i];
                if (index < items.size() - 1 && !moved.contains(items.get(index + 1))) {
                    Collections.swap(items, index, index + 1);
                    positions[i] = index + 1;
                }
            }
        }
        refresh(Collections.emptyList());
        itemList.select(positions);
    }

    /** Below the last selected tool bar entry, else at the end. */
    private int insertionIndex() {
        final int[] selected = itemList.getSelectionIndices();
        return selected.length > 0 ? selected[selected.length - 1] + 1 : items.size();
    }

    private void refresh(@NotNull List<Object> select) {
        if (availableList == null || availableList.isDisposed()) {
            return;
        }
        availableList.removeAll();
        for (Action action : available) {
            availableList.add(labelOf(action));
        }
        itemList.removeAll();
        for (Object item : items) {
            itemList.add(textOf(item));
        }
        for (Object item : select) {
            // separators are shared objects: entries here are looked up by identity, separators are selected by position
            final int index = items.indexOf(item);
            if (index >= 0) {
                itemList.select(index);
            }
        }
    }

    @NotNull
    private String textOf(@Nullable Object item) {
        if (item instanceof Action) {
            return labelOf((Action) item);
        }
        return item == Toolbar.SEPARATOR ? GAP_TEXT : SEPARATOR_TEXT;
    }

    @NotNull
    private String labelOf(@NotNull Action action) {
        final String label = uiFactory.getLabel(action);
        return label != null ? label.replace("&", "") : action.getId();
    }

    private static void button(@NotNull Composite parent, @NotNull String text, @NotNull Runnable runnable) {
        final Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button.addListener(SWT.Selection, e -> runnable.run());
    }

    @NotNull
    private static GridData listData() {
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 220;
        data.heightHint = 300;
        return data;
    }
}
