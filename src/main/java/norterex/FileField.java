package norterex;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A text field for a file with a button that lets the user choose the file.
 */
public final class FileField {

    /** Lets the user choose a file, starting at the current one; null when nothing was chosen. */
    @FunctionalInterface
    public interface Chooser {
        @Nullable
        Path choose(@Nullable Path current, @NotNull Shell shell);
    }

    @NotNull
    private final LabeledTextInput textField;
    @NotNull
    private final Button browseButton;
    @NotNull
    private final Chooser chooser;

    private FileField(@NotNull String label, @NotNull Chooser chooser, @NotNull Composite parent) {
        this.chooser = chooser;
        this.textField = new LabeledTextInput(label, false, parent);
        this.browseButton = new Button(parent, SWT.PUSH);
        this.browseButton.setText("Browse...");
        this.browseButton.addListener(SWT.Selection, e -> {
            final Path chosen = this.chooser.choose(getPath(), browseButton.getShell());
            if (chosen != null) {
                setPath(chosen);
            }
        });
    }

    /**
     * @param parent the dialog the chooser belongs to
     */
    @NotNull
    public static FileField create(@NotNull String label, @NotNull Chooser chooser, @Nullable DialogParent parent,
                                   @NotNull Composite composite) {
        return new FileField(label, chooser, composite);
    }

    /** The editor of the text, as registered for checks. */
    @NotNull
    public LabeledTextInput getEditor() {
        return textField;
    }

    @NotNull
    public LabeledTextInput getTextField() {
        return textField;
    }

    @NotNull
    public Button getBrowseButton() {
        return browseButton;
    }

    /** The entered path, null when the field is empty or holds no valid path. */
    @Nullable
    public Path getPath() {
        final String text = textField.getText();
        if (text == null) {
            return null;
        }
        try {
            return Paths.get(text);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    public void setPath(@Nullable Path path) {
        textField.setText(path != null ? path.toString() : null);
    }

    @Nullable
    public String getValue() {
        return textField.getValue();
    }

    public void setValue(@Nullable String value) {
        textField.setText(value);
    }

    public boolean isEmpty() {
        return textField.getValue() == null;
    }

    public void setFocus() {
        textField.focus();
    }

    public void setEnabled(boolean enabled) {
        textField.setEnabled(enabled);
        browseButton.setEnabled(enabled);
    }

    public void setListener(@NotNull EditorListener listener) {
        textField.addListener(listener);
    }

    public void addModifyListener(@NotNull EditorListener listener) {
        textField.addListener(listener);
    }
}
