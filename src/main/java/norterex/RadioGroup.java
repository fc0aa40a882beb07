/*
 * A Composite with a label and two radio buttons in a GridLayout, starting on the first choice.
 * Listeners are wrapped so they run only for the button that has just become selected. The
 * CommitListPanel overload turns a change of choice into a reload of that list.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * A label with two radio buttons; selected means the first choice is taken.
 */
public final class RadioGroup extends Composite {

    @NotNull
    public static RadioGroup create(@NotNull String label, @NotNull String first, @NotNull String second, boolean horizontal,
                                    @NotNull Composite parent) {
        return new RadioGroup(parent, label, first, second, horizontal);
    }

    private final Label label;
    private final Button firstButton;
    private final Button secondButton;

    private RadioGroup(Composite parent, String label, String first, String second, boolean horizontal) {
        super(parent, SWT.NONE);
        // Horizontal gives three columns, putting the label and both buttons on one row. Otherwise
        // a single column stacks them.
        GridLayout layout = new GridLayout(horizontal ? 3 : 1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        this.label = new Label(this, SWT.NONE);
        this.label.setText(label + ":");
        firstButton = new Button(this, SWT.RADIO);
        firstButton.setText(first);
        secondButton = new Button(this, SWT.RADIO);
        secondButton.setText(second);
        // Starting on the first button makes isSelected() true until the second is picked.
        firstButton.setSelection(true);
    }

    public boolean isSelected() {
        return firstButton.getSelection();
    }

    public void setSelection(boolean first) {
        // Setting a radio button's selection in code does not clear the other one, so both are
        // set.
        firstButton.setSelection(first);
        secondButton.setSelection(!first);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        label.setEnabled(enabled);
        firstButton.setEnabled(enabled);
        secondButton.setEnabled(enabled);
    }

    /**
     * Told when the user picks the other choice.
     */
    public void addListener(@NotNull Listener listener) {
        // The getSelection check drops the event SWT sends to the button losing its check. The
        // listener therefore runs once per change, with the event of the newly chosen button.
        firstButton.addListener(SWT.Selection, event -> {
            if (firstButton.getSelection()) {
                listener.handleEvent(event);
            }
        });
        secondButton.addListener(SWT.Selection, event -> {
            if (secondButton.getSelection()) {
                listener.handleEvent(event);
            }
        });
    }

    /**
     * Reloads the list when the user picks the other choice.
     */
    public void addListener(@NotNull CommitListPanel list) {
        // The reload gets an empty follow-up runnable, so nothing further runs after it.
        addListener(event -> list.refreshThen(() -> {
        }));
    }

    public void applyLayout(@NotNull TabOrderGroup focusGroup) {
        // Only the two buttons join the focus group; the label is left out.
        focusGroup.add(firstButton);
        focusGroup.add(secondButton);
    }
}
