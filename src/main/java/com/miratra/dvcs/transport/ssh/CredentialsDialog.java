package com.miratra.dvcs.transport.ssh;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.CredentialRegistry;
import norterex.Dialog;
import norterex.DialogParent;
import norterex.ResourceManager;

/**
 * Asks for the SSH login of a host, filled with the credentials tried before and telling why
 * they failed.
 */
final class CredentialsDialog {
    @NotNull
    private final SshClientFactory owner;
    @NotNull
    private final SshCredential credentials;
    @Nullable
    private final String error;

    CredentialsDialog(@NotNull SshClientFactory owner, @NotNull SshCredential credentials, @Nullable String error) {
        this.owner = owner;
        this.credentials = credentials;
        this.error = error;
    }

    /**
     * Shows the login dialog in the owner's window; a CredentialsDialogResult, or null when the
     * user cancelled or there is no window or no credential registry to ask with.
     */
    @Nullable
    Object show() {
        final DialogParent parent = owner.parentWindow;
        if (parent == null || !(owner.credentialStore instanceof CredentialRegistry)) {
            return null;
        }
        final CredentialRegistry registry = (CredentialRegistry) owner.credentialStore;
        // The connection is opened off the UI thread; the dialog is shown on it.
        return ResourceManager.syncCall(() -> {
            final SshCredentialDialog dialog = new SshCredentialDialog(credentials.getHost(), credentials.getUserName(), error, credentials,
                                                                       owner.masterPasswordCache, registry, registry.getPasswordStore(), parent);
            if (dialog.open() < 0 || dialog.getCredential() == null) {
                return null;
            }
            return new CredentialsDialogResult(dialog.getCredential());
        });
    }
}
