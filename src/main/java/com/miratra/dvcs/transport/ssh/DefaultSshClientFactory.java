package com.miratra.dvcs.transport.ssh;

import com.miratra.hgapp.file.state.transport.SshCredentialProvider;

import norterex.DialogParent;
import norterex.NodeListener;
import norterex.BackgroundContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The application's source of SSH clients: each operation that talks to a remote gets its own
 * provider and closes it when done, which ends the connections it opened.
 */
public final class DefaultSshClientFactory {

    public DefaultSshClientFactory(@NotNull BackgroundContext executor) {
        // The providers show their dialogs through ResourceManager on the UI thread themselves.
    }

    @NotNull
    public SshClientProvider create(@NotNull SshCredentialProvider credentialStore, @NotNull NodeListener context, @Nullable DialogParent parent) {
        return SshClientFactory.create(credentialStore, context, parent);
    }
}
