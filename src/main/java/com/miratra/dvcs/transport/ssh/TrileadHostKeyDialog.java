package com.miratra.dvcs.transport.ssh;

import org.jetbrains.annotations.NotNull;

/**
 * Asks whether to trust the host key that a Trilead connection got from a server: a key of a
 * host not known yet, or a key that differs from the known one.
 */
final class TrileadHostKeyDialog {
    @NotNull
    private final SshClientFactory owner;
    @NotNull
    private final String host;
    private final int port;
    @NotNull
    private final String algorithm;
    @NotNull
    private final String fingerprint;
    private final boolean unknownHost;

    TrileadHostKeyDialog(@NotNull SshClientFactory owner, @NotNull String host, int port, @NotNull String algorithm, @NotNull String fingerprint,
                         boolean unknownHost) {
        this.owner = owner;
        this.host = host;
        this.port = port;
        this.algorithm = algorithm;
        this.fingerprint = fingerprint;
        this.unknownHost = unknownHost;
    }

    /** Whether the user accepts the key; false without a window to ask in. */
    boolean confirm() {
        return owner.parentWindow != null && SshjHostKeyDialog.ask(host, port, algorithm, fingerprint, unknownHost, owner.parentWindow);
    }
}
