/*
 * Builds a two-column SWT page with a check box and a language field, and copies values between
 * those widgets and a settings node. createControl must run before load or save, because both use
 * the widgets it creates. The field is enabled only while the box is checked.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Preferences page for spell checking of commit messages.
 */
final class SpellCheckPanel implements ConfigurationPage {
    /**
     * Keys within the settings node passed to load and save.
     */
    private static final String ENABLED = "enabled";
    private static final String LANGUAGE = "language";

    @NotNull
    private final DialogParent parent;
    private Button enabled;
    private Text language;

    SpellCheckPanel(@NotNull DialogParent parent) {
        this.parent = parent;
    }

    @Override
    public String getTitle() {
        return "Spell Checking";
    }

    @NotNull
    @Override
    public Control createControl(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        enabled = new Button(composite, SWT.CHECK);
        enabled.setText("Check the spelling of commit messages");
        enabled.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
        new Label(composite, SWT.NONE).setText("Language:");
        language = new Text(composite, SWT.BORDER);
        language.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Keeps the field's enablement in step with user clicks. load sets it directly, because a
        // programmatic setSelection sends no selection event.
        enabled.addListener(SWT.Selection, event -> language.setEnabled(enabled.getSelection()));
        return composite;
    }

    void load(@NotNull SettingsNode settings) {
        // With no stored values, checking is on and the language is "en"; nullToEmpty keeps a null
        // string out of the field.
        enabled.setSelection(settings.getBoolean(ENABLED, true));
        language.setText(StringHelpers.nullToEmpty(settings.getString(LANGUAGE, "en")));
        language.setEnabled(enabled.getSelection());
    }

    void save(@NotNull SettingsNode settings) {
        settings.putBoolean(ENABLED, enabled.getSelection());
        // A blank or whitespace-only entry removes the key instead of storing an empty tag, so the
        // next load falls back to "en".
        final String tag = language.getText().trim();
        if (tag.isEmpty()) {
            settings.remove(LANGUAGE);
        } else {
            settings.putString(LANGUAGE, tag);
        }
    }
}
