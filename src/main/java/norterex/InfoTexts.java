package norterex;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Read-only explanations in dialogs. The text may mark code with `back quotes` and escape
 * characters with a backslash; the markers are not shown.
 */
public final class InfoTexts {

    private static final Pattern CODE_MARKER = Pattern.compile("(?<!\\\\)`");
    private static final Pattern ESCAPES = Pattern.compile("\\\\(.)");

    private InfoTexts() {
    }

    /**
     * A wrapping, selectable text of the given width; the context registry holds the text for the
     * field's context menu.
     */
    @NotNull
    public static Control createTextField(@NotNull String text, @NotNull Font font, int width, @NotNull Composite parent,
                                          @NotNull ContextRegistry context) {
        final String shown = ESCAPES.matcher(CODE_MARKER.matcher(text).replaceAll("")).replaceAll("$1");
        final Text field = new Text(parent, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP);
        field.setFont(font);
        field.setText(shown);
        field.setBackground(parent.getBackground());
        final GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        data.widthHint = width;
        field.setLayoutData(data);
        context.set("info.text", shown);
        return field;
    }
}
