package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * A labelled choice between two options, e.g. rebasing the entire fork or the fork starting at
 * the selected commit. Listeners hear whether the first option is selected.
 */
public final class ForkChoice implements Editor {
    @NotNull
    private final Composite composite;
    @NotNull
    private final Button firstButton;
    @NotNull
    private final Button secondButton;
    private final List<Consumer<Boolean>> listeners = new ArrayList<>();

    private ForkChoice(@NotNull String label, @NotNull String firstLabel, @NotNull String secondLabel, boolean first,
                       @NotNull Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        new Label(composite, SWT.NONE).setText(label + ":");
        firstButton = new Button(composite, SWT.RADIO);
        firstButton.setText(firstLabel);
        secondButton = new Button(composite, SWT.RADIO);
        secondButton.setText(secondLabel);
        firstButton.setSelection(first);
        secondButton.setSelection(!first);
        // Both radio buttons report a change; only the one that became selected tells.
        firstButton.addListener(SWT.Selection, e -> {
            if (firstButton.getSelection()) {
                fireChanged();
            }
        });
        secondButton.addListener(SWT.Selection, e -> {
            if (secondButton.getSelection()) {
                fireChanged();
            }
        });
    }

    /**
     * @param first whether the first option is selected at first
     */
    @NotNull
    public static ForkChoice create(@NotNull String label, @NotNull String firstLabel, @NotNull String secondLabel, boolean first,
                                    @NotNull Composite parent) {
        return new ForkChoice(label, firstLabel, secondLabel, first, parent);
    }

    /** Whether the first option is selected. */
    public boolean isSelected() {
        return firstButton.getSelection();
    }

    public void addListener(@NotNull Consumer<Boolean> listener) {
        listeners.add(listener);
    }

    /** The choice is offered only while the chooser has a commit selected. */
    public void attach(@NotNull ChooserController controller) {
        controller.getTreeModel().addRowSelectionListener(() -> setEnabled(controller.getSelection() != null));
    }

    @Override
    @NotNull
    public Control getControl() {
        return composite;
    }

    @Override
    public void setEnabled(boolean enabled) {
        firstButton.setEnabled(enabled);
        secondButton.setEnabled(enabled);
    }

    private void fireChanged() {
        final boolean first = isSelected();
        for (Consumer<Boolean> listener : new ArrayList<>(listeners)) {
            listener.accept(first);
        }
    }
}
