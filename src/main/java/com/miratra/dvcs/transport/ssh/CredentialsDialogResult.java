package com.miratra.dvcs.transport.ssh;

import org.jetbrains.annotations.NotNull;

/**
 * The credentials the user entered in the SSH login dialog.
 */
final class CredentialsDialogResult {
    @NotNull
    private final SshCredential credentials;

    CredentialsDialogResult(@NotNull SshCredential credentials) {
        this.credentials = credentials;
    }

    @NotNull
    SshCredential getCredentials() {
        return credentials;
    }
}
