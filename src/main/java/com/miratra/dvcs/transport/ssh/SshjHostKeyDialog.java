package com.miratra.dvcs.transport.ssh;

import org.jetbrains.annotations.NotNull;

import norterex.DialogParent;
import norterex.Dialogs;

/**
 * Asks whether to trust the host key that an SSHJ connection got from a server: a key of a host
 * not known yet, or a key that differs from the known one.
 */
final class SshjHostKeyDialog {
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

    SshjHostKeyDialog(@NotNull SshClientFactory owner, @NotNull String host, int port, @NotNull String algorithm, @NotNull String fingerprint,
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
        return owner.parentWindow != null && ask(host, port, algorithm, fingerprint, unknownHost, owner.parentWindow);
    }

    /** Shows the question for a host key; also asked for the keys of Trilead connections. */
    static boolean ask(@NotNull String host, int port, @NotNull String algorithm, @NotNull String fingerprint, boolean unknownHost,
                       @NotNull DialogParent parent) {
        final String hostName = port != 22 ? host + ":" + port : host;
        final String message = unknownHost
                ? "The authenticity of host '" + hostName + "' can't be established."
                : "The host key of '" + hostName + "' has changed!";
        final String details = (unknownHost ? "" : "Someone could be eavesdropping on you, or the host key has just been changed. ")
                + "The " + algorithm + " key fingerprint is " + fingerprint + ". Do you want to trust this key?";
        return Dialogs.confirm(unknownHost ? "sgSshClientUnknownHostKey" : "sgSshClientChangedHostKey", "SSH Host Key", message, details,
                               "Trust Key", true, parent);
    }
}
