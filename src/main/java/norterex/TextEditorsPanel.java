/*
 * Builds a two-column preferences page for text editors and moves its values to and from a
 * SettingsNode. createControl must run before load or save, because those two read the widgets it
 * creates. The line guide spinner exists only when the page is built with withLineGuide, and load
 * and save skip it otherwise. The defaults that load falls back on match the values the controls
 * start with.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.jetbrains.annotations.NotNull;

/**
 * Preferences page for the built-in text editors: tab width, white space and the line length
 * guide.
 */
final class TextEditorsPanel implements ConfigurationPage {
    /**
     * Keys under which the three values are stored in the settings node.
     */
    private static final String TAB_SIZE = "tabSize";
    private static final String SHOW_WHITESPACE = "showWhitespaces";
    private static final String LINE_GUIDE = "lineLengthGuide";

    @NotNull
    private final String title;
    private final boolean withLineGuide;
    @NotNull
    private final DialogParent parent;
    private ZoomSlider tabSize;
    private Button showWhitespace;
    private Spinner lineGuide;

    TextEditorsPanel(@NotNull String title, boolean withLineGuide, @NotNull DialogParent parent) {
        this.title = title;
        this.withLineGuide = withLineGuide;
        this.parent = parent;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @NotNull
    @Override
    public Control createControl(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        tabSize = new ZoomSlider("Tab width", composite);
        tabSize.setValue(4);
        showWhitespace = new Button(composite, SWT.CHECK);
        showWhitespace.setText("Show white space");
        // The empty label fills the second column of the checkbox's row, so the guide label starts
        // a new row.
        new Label(composite, SWT.NONE);
        if (withLineGuide) {
            new Label(composite, SWT.NONE).setText("Line length guide (0 for none):");
            lineGuide = new Spinner(composite, SWT.BORDER);
            // Starts at 72, ranges from 0 to 500, has no decimal digits, steps by 1 and pages by
            // 10.
            lineGuide.setValues(72, 0, 500, 0, 1, 10);
        }
        return composite;
    }

    void load(@NotNull SettingsNode settings) {
        tabSize.setValue(settings.getInt(TAB_SIZE, 4));
        showWhitespace.setSelection(settings.getBoolean(SHOW_WHITESPACE, false));
        // Null when the page has no line guide; the key is then neither read nor written.
        if (lineGuide != null) {
            lineGuide.setSelection(settings.getInt(LINE_GUIDE, 72));
        }
    }

    void save(@NotNull SettingsNode settings) {
        settings.putInt(TAB_SIZE, tabSize.getValue());
        settings.putBoolean(SHOW_WHITESPACE, showWhitespace.getSelection());
        if (lineGuide != null) {
            settings.putInt(LINE_GUIDE, lineGuide.getSelection());
        }
    }
}
