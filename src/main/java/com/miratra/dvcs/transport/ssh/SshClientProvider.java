package com.miratra.dvcs.transport.ssh;

import java.nio.file.Path;

import com.jcraft.jsch.Session;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.KnownHosts;

import net.schmizz.sshj.SSHClient;

import org.jetbrains.annotations.NotNull;

import norterex.SshSettings;

/**
 * Opens authenticated SSH connections with one of the SSH libraries, asking for credentials and
 * unknown host keys where needed; close ends all connections it opened.
 */
public interface SshClientProvider {

    @NotNull
    SSHClient connectSshj(@NotNull String user, @NotNull String host, int port, @NotNull SshSettings settings, @NotNull Path knownHosts);

    @NotNull
    Session connectJsch(@NotNull String user, @NotNull String host, int port, @NotNull SshSettings settings, @NotNull Path knownHosts);

    @NotNull
    Connection connectTrilead(@NotNull String user, @NotNull String host, int port, @NotNull SshSettings settings,
                              @NotNull KnownHosts knownHosts, @NotNull Path knownHostsFile);

    /** Disconnects every connection opened so far; later connections are refused. */
    void close();

    /** Whether the user cancelled a credentials dialog. */
    boolean isAuthAborted();
}
