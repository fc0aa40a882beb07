/*
 * Connector whose temporary files come from TempDirectory and whose command sessions are opened
 * through the provider that the host resolves.
 */
package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.q.io.TempFileSystem;

import norterex.Connector;
import norterex.DialogParent;
import norterex.HgExecutableCheck;
import norterex.GitProcessOptions;
import norterex.CommandSession;
import norterex.TempDirectory;

class ProviderBackedFileSource extends Connector {
    final NorteRexHost factoryProvider;
    final MainSettings settings;

    ProviderBackedFileSource(NorteRexHost factoryProvider, MainSettings settings) {
        this.factoryProvider = factoryProvider;
        this.settings = settings;
    }

    @Override
    public TempFileSystem getFileSystem() {
        return TempDirectory.getTempFileSystem();
    }

    @NotNull
    @Override
    protected CommandSession openSession(@NotNull Path root, @Nullable HgExecutableCheck listener, @Nullable GitProcessOptions opts) {
        // The provider is resolved with a null dialog parent on every call, and each call opens a
        // new session for the given root.
        return factoryProvider.resolve((DialogParent) null).openSession(root, listener, opts);
    }
}
