/*
 * Builds a single-column page with one checkbox for automatic version checks and, when showing is
 * requested and a channel is given, a label naming the update channel. load and save copy the
 * check mode between UpdateSettings and the checkbox. Both need createControl to have run first,
 * because the checkbox is only created there.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Preferences page for the check for new versions.
 */
final class UpdateCheckPanel implements ConfigurationPage {
    private final boolean professional;
    private final boolean readOnly;
    private final boolean showChannel;
    @Nullable
    private final String channel;
    private Button checkForUpdates;

    UpdateCheckPanel(boolean professional, boolean readOnly, boolean showChannel, @Nullable String channel) {
        this.professional = professional;
        this.readOnly = readOnly;
        this.showChannel = showChannel;
        this.channel = channel;
    }

    @Override
    public String getTitle() {
        return "Updates";
    }

    @NotNull
    @Override
    public Control createControl(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        checkForUpdates = new Button(composite, SWT.CHECK);
        // Only the label text depends on the edition: the non-professional text adds
        // "(recommended)".
        checkForUpdates.setText(professional ? "Check for new versions automatically" : "Check for new versions automatically (recommended)");
        // On a read-only page the setting is visible but cannot be changed.
        checkForUpdates.setEnabled(!readOnly);
        if (showChannel && channel != null) {
            final Label channelLabel = new Label(composite, SWT.NONE);
            channelLabel.setText("Update channel: " + channel);
        }
        return composite;
    }

    void load(@NotNull UpdateSettings settings) {
        // Any mode other than DISABLED shows as checked.
        checkForUpdates.setSelection(settings.getCheckMode() != UpdateCheckMode.DISABLED);
    }

    void save(@NotNull UpdateSettings settings) {
        // A read-only page never writes back, so the stored mode stays as it was loaded.
        if (readOnly) {
            return;
        }
        settings.setCheckMode(checkForUpdates.getSelection() ? UpdateCheckMode.ENABLED : UpdateCheckMode.DISABLED);
    }
}
