package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog with one text field, prefilled with a text to change; OK stays disabled while the
 * subclass rejects the entered text.
 */
public abstract class TextInputDialog extends AbstractDialog {

    @NotNull
    private final String initialText;
    @Nullable
    private final String label;
    @Nullable
    private LabeledTextInput field;
    @NotNull
    private String value;

    protected TextInputDialog(@NotNull String initialText, @Nullable String key, @Nullable String label, @Nullable String title,
                              @Nullable String message, @Nullable DialogParent parent) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE, key, title, message, parent);
        this.initialText = initialText;
        this.label = label;
        this.value = initialText;
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent) {
        final Composite panel = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        final LabeledTextInput textField = createTextField(initialText, panel);
        textField.getControl().setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        textField.getTextControl().addModifyListener(e -> {
            value = StringHelpers.nullToEmpty(textField.getText());
            revalidate();
        });
        field = textField;
        return panel;
    }

    /** Creates the text field with the text to change. */
    @NotNull
    protected LabeledTextInput createTextField(@NotNull String initialText, @NotNull Composite parent) {
        final LabeledTextInput textField = new LabeledTextInput(label, false, parent);
        textField.setText(initialText);
        return textField;
    }

    @Override
    protected void focusText() {
        if (field != null) {
            field.getTextControl().setFocus();
            field.getTextControl().selectAll();
        }
    }

    @Override
    protected void validate() throws ValidationException {
        super.validate();
        performRename(initialText, value);
    }

    /**
     * Checks the change from the initial text to the entered one; a rejected text raises the
     * exception whose message the dialog shows.
     */
    protected abstract void performRename(@NotNull String oldValue, @NotNull String newValue) throws ValidationException;

    /** The entered text. */
    @NotNull
    public String getValue() {
        return value;
    }
}
