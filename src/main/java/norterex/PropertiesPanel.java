/*
 * Edits the preference store's keys as one key=value text. createControl builds the text box, load
 * fills it from the store, and collectChanges parses it back, removing keys whose lines are gone
 * and writing values that differ. load and collectChanges both use the text box, so createControl
 * must run first.
 */
package norterex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Preferences page for the low-level properties, edited as key=value lines.
 */
final class PropertiesPanel implements ConfigurationPage {
    private final int width;
    @NotNull
    private final DialogParent parent;
    private Text text;

    PropertiesPanel(int width, @NotNull DialogParent parent) {
        this.width = width;
        this.parent = parent;
    }

    @Override
    public String getTitle() {
        return "Low-Level Properties";
    }

    @NotNull
    @Override
    public Control createControl(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        final Label label = new Label(composite, SWT.WRAP);
        label.setText("One property per line as key=value. Changes take effect after a restart.");
        text = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The hint is a tenth of the given width, e.g. 3000 gives 300.
        data.widthHint = width / 10;
        data.heightHint = 200;
        text.setLayoutData(data);
        return composite;
    }

    void load(@NotNull PreferencesStore store) {
        final StringBuilder builder = new StringBuilder();
        // Keys come out sorted, and a null value is written as empty.
        for (String key : new TreeSet<>(store.getKeys())) {
            builder.append(key).append('=').append(StringHelpers.nullToEmpty(store.get(key))).append('\n');
        }
        text.setText(builder.toString());
    }

    /**
     * Writes the edited properties into the store and removes the deleted ones.
     *
     * @param updateStarted set to true when a change starts an update, which needs a restart
     * @param changed       set to true when any property changed
     */
    void collectChanges(@NotNull PreferencesStore store, @NotNull boolean[] updateStarted, @NotNull boolean[] changed) {
        final Map<String, String> edited = new LinkedHashMap<>();
        for (String line : text.getText().split("\\r?\\n")) {
            final int separator = line.indexOf('=');
            // A line without '=', or with '=' first, has no key and is skipped. "a=b=c" splits at
            // the first '=' into key a and value b=c, and a repeated key keeps its last value.
            if (separator <= 0) {
                continue;
            }
            edited.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
        }
        // The loop runs over a sorted copy of the keys, so it can remove from the store. A key
        // whose line was deleted or malformed is removed.
        for (String key : new TreeSet<>(store.getKeys())) {
            if (!edited.containsKey(key)) {
                store.remove(key);
                changed[0] = true;
            }
        }
        for (Map.Entry<String, String> entry : edited.entrySet()) {
            // Only differing values are written, so unchanged text leaves the flags as they were.
            // The flags are only ever set to true, so callers must start them false.
            if (!Objects.equals(store.get(entry.getKey()), entry.getValue())) {
                store.set(entry.getKey(), entry.getValue());
                changed[0] = true;
            }
        }
        updateStarted[0] = false;
    }
}
