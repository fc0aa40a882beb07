package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the authenticated repository access of one hosting provider configuration for a remote
 * URL.
 */
public abstract class BaseAuthenticatorFactory implements ProviderEditorFactory {
    private final AbstractRemote config;

    protected BaseAuthenticatorFactory(@NotNull AbstractRemote config) {
        this.config = config;
    }

    @NotNull
    public AbstractRemote getConfig() {
        return config;
    }

    /**
     * The URL is supported when this configuration resolves it to a repository with its stored
     * secret.
     */
    @Override
    public boolean isAvailableFor(@NotNull RemoteUri url, @NotNull DialogParent dialogParent) {
        try {
            return createAuthenticator(url, config.getPassword(), dialogParent) != null;
        }
        catch (OperationFailedException e) {
            return false;
        }
    }

    /**
     * Shows the account the remote is accessed with.
     */
    @NotNull
    @Override
    public Composite createPanel(@NotNull Composite parent, @NotNull TabOrderGroup focusGroup) {
        final Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(1, false));
        final Label label = new Label(panel, SWT.NONE);
        label.setText(config.getName());
        return panel;
    }

    @Nullable
    @Override
    public HelpTopic getHelp() {
        return null;
    }

    /**
     * Null when the URL does not belong to this provider's configuration.
     */
    @Nullable
    protected abstract RepositorySelection createAuthenticator(@NotNull RemoteUri url, @NotNull SecretValue secret, @NotNull DialogParent parent) throws OperationFailedException;
}
