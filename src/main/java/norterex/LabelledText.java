/*
 * Builds a Label and a single-line Text as siblings in the parent, label first. The factories
 * choose either an editable bordered field (create) or a read-only borderless one (createStatic
 * and its alias of), and that choice cannot change later. Text goes straight to and from the
 * widget with null mapped to empty, and setWidthInChars measures the field's own font to size its
 * GridData.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A label with a one-line text field next to it. A static one shows its text without a border;
 * its text can be selected and copied but not edited.
 */
public final class LabelledText implements Editor {

    private final Label label;
    private final Text field;

    private LabelledText(@NotNull String labelText, boolean editable, @NotNull Composite parent) {
        label = new Label(parent, SWT.NONE);
        // The colon is added for display only; the bare label text is not kept.
        label.setText(labelText + ":");
        field = new Text(parent, editable ? SWT.SINGLE | SWT.BORDER : SWT.SINGLE | SWT.READ_ONLY);
    }

    @NotNull
    public static LabelledText create(@NotNull String label, @NotNull Composite parent) {
        return new LabelledText(label, true, parent);
    }

    @NotNull
    public static LabelledText create(@NotNull String label, @Nullable String text, @NotNull Composite parent) {
        LabelledText result = new LabelledText(label, true, parent);
        // A null text leaves the field empty, through setText's null-to-empty mapping.
        result.setText(text);
        return result;
    }

    @NotNull
    public static LabelledText createStatic(@NotNull String label, @NotNull Composite parent) {
        return new LabelledText(label, false, parent);
    }

    @NotNull
    public static LabelledText of(@NotNull String label, @NotNull Composite parent) {
        return createStatic(label, parent);
    }

    @NotNull
    public Label getLabel() {
        return label;
    }

    @NotNull
    public Text getField() {
        return field;
    }

    @NotNull
    public Control getControl() {
        return field;
    }

    @NotNull
    public String getText() {
        // The raw widget text: never null and not trimmed, so a blank field gives "".
        return field.getText();
    }

    public void setText(@Nullable String text) {
        field.setText(text != null ? text : "");
    }

    public void setEnabled(boolean enabled) {
        label.setEnabled(enabled);
        field.setEnabled(enabled);
    }

    public void focus() {
        field.setFocus();
        // Selecting everything after focusing lets typing replace the whole value.
        field.selectAll();
    }

    /**
     * Makes the field wide enough for the given number of average characters.
     */
    public void setWidthInChars(int chars) {
        // The GC reads the field's current font metrics; it holds a native resource, so the
        // finally block disposes it even if measuring throws.
        GC gc = new GC(field);
        try {
            // Rounds up so the field is never narrower than requested: 10 chars at an average
            // width of 6.45 gives 64.5, so 65 pixels.
            int width = (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth() * chars);
            Object data = field.getLayoutData();
            // Existing GridData is changed in place and keeps its other settings; any other layout
            // data is replaced by a new GridData.
            if (data instanceof org.eclipse.swt.layout.GridData) {
                ((org.eclipse.swt.layout.GridData) data).widthHint = width;
            } else {
                org.eclipse.swt.layout.GridData gridData = new org.eclipse.swt.layout.GridData();
                gridData.widthHint = width;
                field.setLayoutData(gridData);
            }
        } finally {
            gc.dispose();
        }
    }
}
