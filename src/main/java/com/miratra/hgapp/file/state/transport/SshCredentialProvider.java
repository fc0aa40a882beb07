package com.miratra.hgapp.file.state.transport;

import java.nio.file.Path;

import com.miratra.dvcs.transport.ssh.SshCredential;

import norterex.CredentialStore;
import norterex.SecretValue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives SSH connections their stored credentials and key passphrases.
 */
public interface SshCredentialProvider {

    /**
     * The passphrase secret of the private key; a secret without value when none is known yet.
     */
    @NotNull
    SecretValue getKeyPassword(@NotNull Path privateKey);

    /**
     * The store keeping the secrets.
     */
    CredentialStore getPasswordStore();

    /**
     * The credential for the host, for the given user or, with user null, for any user.
     */
    @Nullable
    SshCredential findSshCredential(@Nullable String user, String host);

    /**
     * Stores the credential, replacing one for the same user and host.
     */
    void addSshCredential(@NotNull SshCredential credential);
}
