package com.miratra.dvcs.transport.ssh;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/**
 * How the built-in SSH client authenticates: with a private key file, or through the SSH agent
 * when no key file is set.
 */
public final class SshConfig {

    @Nullable
    private final Path privateKey;

    public SshConfig(@Nullable Path privateKey) {
        this.privateKey = privateKey;
    }

    @Nullable
    public Path getPrivateKey() {
        return privateKey;
    }

    public boolean isAgentUsed() {
        return privateKey == null;
    }
}
