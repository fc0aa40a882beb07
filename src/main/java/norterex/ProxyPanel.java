/*
 * Builds an SWT form with a host text, a port spinner and a user name text, below an info label
 * and, when the environment names a proxy, a note showing it. Calls must come in order:
 * createControl creates the widgets that load, applyTo and confirmAndRun use, and load keeps the
 * stored values that confirmAndRun compares with the form. Saving trims both texts, removes a key
 * whose text is empty, and always writes the port.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Preferences page for the proxy of outgoing connections: host, port and user name. A changed
 * proxy is applied only after the user confirmed it.
 */
final class ProxyPanel implements ConfigurationPage {
    private static final String HOST = "host";
    private static final String PORT = "port";
    private static final String USER = "user";

    @NotNull
    private final ProxyEnvironment environment;
    @NotNull
    private final String info;
    private final int width;
    private Text host;
    private Spinner port;
    private Text user;
    @Nullable
    private String loadedHost;
    private int loadedPort;
    @Nullable
    private String loadedUser;

    ProxyPanel(@NotNull ProxyEnvironment environment, @NotNull String info, int width) {
        this.environment = environment;
        this.info = info;
        this.width = width;
    }

    @Override
    public String getTitle() {
        return "Proxy";
    }

    @NotNull
    @Override
    public Control createControl(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        final Label infoLabel = new Label(composite, SWT.WRAP);
        infoLabel.setText(info);
        final GridData infoData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
        // The info label's width hint is a tenth of the width passed in, so with a width of 800 it
        // starts at 80 pixels and wraps.
        infoData.widthHint = width / 10;
        infoLabel.setLayoutData(infoData);
        new Label(composite, SWT.NONE).setText("Host:");
        host = new Text(composite, SWT.BORDER);
        host.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(composite, SWT.NONE).setText("Port:");
        port = new Spinner(composite, SWT.BORDER);
        // Sets selection 0, minimum 0, maximum 65535, no decimal digits, step 1 and page step 100;
        // 0 is also the default port that load reads.
        port.setValues(0, 0, 65535, 0, 1, 100);
        new Label(composite, SWT.NONE).setText("User name:");
        user = new Text(composite, SWT.BORDER);
        user.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (environment.isProxyConfigured()) {
            final Label envLabel = new Label(composite, SWT.WRAP);
            // The HTTPS proxy is shown when set, otherwise the HTTP one; isProxyConfigured ensures
            // at least one of them is non-null.
            envLabel.setText("The environment names a proxy: " + (environment.getHttpsProxy() != null ? environment.getHttpsProxy() : environment.getHttpProxy()));
            envLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
        }
        return composite;
    }

    /**
     * Must run after createControl because it writes into the widgets; the values read here become
     * the baseline for confirmAndRun.
     */
    void load(@NotNull SettingsNode settings, @NotNull ChangeConfirmer confirmer) {
        loadedHost = settings.getString(HOST, null);
        loadedPort = settings.getInt(PORT, 0);
        loadedUser = settings.getString(USER, null);
        host.setText(StringHelpers.nullToEmpty(loadedHost));
        port.setSelection(loadedPort);
        user.setText(StringHelpers.nullToEmpty(loadedUser));
    }

    void applyTo(@NotNull SettingsNode settings) {
        putOrRemove(settings, HOST, host.getText());
        // Unlike host and user, the port is always written, even when it is 0.
        settings.putInt(PORT, port.getSelection());
        putOrRemove(settings, USER, user.getText());
    }

    /**
     * Runs the continuation, after the user confirmed it when the proxy was changed.
     */
    void confirmAndRun(@NotNull ChangeConfirmer confirmer, @NotNull Runnable continuation) {
        // Stored values are compared with the trimmed form text, the same form applyTo saves; a
        // stored null host and a field holding only spaces count as unchanged.
        final boolean changed = !Objects.equals(StringHelpers.nullToEmpty(loadedHost), host.getText().trim())
                || loadedPort != port.getSelection()
                || !Objects.equals(StringHelpers.nullToEmpty(loadedUser), user.getText().trim());
        // An unchanged form runs the continuation without asking; if the user declines, the
        // continuation does not run.
        if (!changed || confirmer.confirm("Proxy", "The proxy settings were changed. Use the new proxy for all connections?")) {
            continuation.run();
        }
    }

    private static void putOrRemove(@NotNull SettingsNode settings, @NotNull String key, @NotNull String value) {
        final String trimmed = value.trim();
        // Removing the key instead of storing an empty string makes load read it back as null.
        if (trimmed.isEmpty()) {
            settings.remove(key);
        } else {
            settings.putString(key, trimmed);
        }
    }
}
