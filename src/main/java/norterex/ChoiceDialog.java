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
 * A question with two answers, each a button (options 0 and 1), or with a list of answers to pick
 * one of (the option is the index of the picked one). Cancelling gives a negative option.
 */
public class ChoiceDialog extends DialogBase {

    @NotNull
    private final List<String> choices;
    private final boolean cancelable;
    private final boolean destructive;
    private final boolean list;
    private int selection;

    /**
     * @param cancelable  whether a Cancel button is offered besides the two choices
     * @param destructive whether the choices change things that cannot be undone; then neither
     *                    is the default button
     */
    public ChoiceDialog(@Nullable String key, @NotNull String title, @NotNull String message, @Nullable String description,
                        @NotNull String firstChoice, @NotNull String secondChoice, boolean cancelable, boolean destructive,
                        @Nullable DialogParent parent) {
        this(key, title, message, description, List.of(firstChoice, secondChoice), 0, cancelable, destructive, false, parent);
    }

    private ChoiceDialog(@Nullable String key, @NotNull String title, @NotNull String message, @Nullable String description,
                         @NotNull List<String> choices, int selection, boolean cancelable, boolean destructive, boolean list,
                         @Nullable DialogParent parent) {
        super(QUESTION, key, title, message, description, parent);
        this.choices = Collections.unmodifiableList(new ArrayList<>(choices));
        this.selection = selection;
        this.cancelable = cancelable;
        this.destructive = destructive;
        this.list = list;
    }

    /**
     * A dialog that offers the choices as a list with the given one preselected, and OK and
     * Cancel.
     */
    @NotNull
    public static ChoiceDialog create(@Nullable String key, @NotNull String title, @NotNull String message,
                                      @Nullable String description, @NotNull List<String> choices, int selection,
                                      @Nullable DialogParent parent) {
        return new ChoiceDialog(key, title, message, description, choices, selection, true, false, true, parent);
    }

    /**
     * Shows the dialog; the handler gets the chosen option.
     */
    public void onResult(@NotNull DialogResultHandler handler) {
        open(handler);
    }

    @Override
    protected Control createDialogArea(Composite parent, int style, TabOrderGroup focusGroup) {
        if (!list) {
            return super.createDialogArea(parent, style, focusGroup);
        }
        final Composite panel = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        super.createDialogArea(panel, style, focusGroup).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for (int i = 0; i < choices.size(); i++) {
            final int index = i;
            final Button radio = new Button(panel, SWT.RADIO);
            radio.setText(choices.get(i));
            radio.setSelection(i == selection);
            radio.addListener(SWT.Selection, e -> {
                if (radio.getSelection()) {
                    selection = index;
                }
            });
            focusGroup.add(radio);
        }
        return panel;
    }

    @Override
    @Nullable
    protected Button createDefaultButton(@NotNull ButtonBar buttonBar, @NotNull TabOrderGroup focusGroup) {
        if (list) {
            final Button ok = addButton(new ButtonAction(this, "OK", OK) {
                @Override
                protected void run() {
                    buttonPressed(selection);
                }
            }, ButtonKind.AFFIRMATION, buttonBar, focusGroup);
            createButton("Cancel", CANCEL, ButtonKind.CANCEL, buttonBar, null);
            return ok;
        }
        final ButtonKind kind = destructive ? ButtonKind.AFFIRMATION_DANGEROUS : ButtonKind.AFFIRMATION;
        final Button first = createButton(choices.get(0), ChoiceListener.FIRST_CHOICE, kind, buttonBar, focusGroup);
        createButton(choices.get(1), ChoiceListener.SECOND_CHOICE, destructive ? kind : ButtonKind.OTHER, buttonBar, focusGroup);
        if (cancelable) {
            createButton("Cancel", CANCEL, ButtonKind.CANCEL, buttonBar, null);
        }
        return destructive ? null : first;
    }
}
