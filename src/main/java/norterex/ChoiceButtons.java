package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A label and one radio button per item; the function gives each item's text. The items are
 * added first, then init() creates the buttons.
 */
public final class ChoiceButtons {

    @NotNull
    public static ChoiceButtons create(@NotNull String label, @NotNull Function<Object, String> texts, @NotNull Composite parent) {
        return new ChoiceButtons(label, texts, parent);
    }

    private final Composite parent;
    private final Function<Object, String> texts;
    private final List<Object> items = new ArrayList<>();
    private final List<Button> buttons = new ArrayList<>();

    private ChoiceButtons(@NotNull String label, @NotNull Function<Object, String> texts, @NotNull Composite parent) {
        this.parent = parent;
        this.texts = texts;
        final Label labelControl = new Label(parent, SWT.NONE);
        labelControl.setText(label + ":");
    }

    public void add(@NotNull Object item) {
        items.add(item);
    }

    /** Creates the buttons; the first one is selected until setSelection picks another. */
    public void init() {
        for (Object item : items) {
            final Button button = new Button(parent, SWT.RADIO);
            button.setText(texts.apply(item));
            buttons.add(button);
        }
        if (!buttons.isEmpty()) {
            buttons.get(0).setSelection(true);
        }
    }

    public void applyLayout(@NotNull TabOrderGroup focusGroup) {
        for (Button button : buttons) {
            focusGroup.add(button);
        }
    }

    /** Selects the item's button; an item that was not added leaves the selection as it is. */
    public void setSelection(@Nullable Object item) {
        final int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelection(i == index);
        }
    }

    @Nullable
    public Object getSelection() {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).getSelection()) {
                return items.get(i);
            }
        }
        return null;
    }
}
