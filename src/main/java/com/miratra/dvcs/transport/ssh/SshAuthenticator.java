package com.miratra.dvcs.transport.ssh;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.trilead.ssh2.Connection;

import net.schmizz.sshj.SSHClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Authenticates an SSH connection of one of the SSH libraries, with a private key and its
 * passphrase or with a password.
 */
final class SshAuthenticator {
    @Nullable
    private final Path keyFile;
    @Nullable
    private final String passphrase;
    @Nullable
    private final String password;

    SshAuthenticator(@Nullable Path keyFile, @Nullable String passphrase, @Nullable String password) {
        this.keyFile = keyFile;
        this.passphrase = passphrase;
        this.password = password;
    }

    /** Authenticates the connected SSHJ client; a refused login throws. */
    void authenticate(@NotNull String user, @NotNull SSHClient client) throws IOException {
        if (keyFile != null) {
            final String location = keyFile.toString();
            client.authPublickey(user, passphrase != null && !passphrase.isEmpty() ? client.loadKeys(location, passphrase) : client.loadKeys(location));
        }
        else {
            client.authPassword(user, password != null ? password : "");
        }
    }

    /** Connects the JSch session with the credentials; a refused login throws. */
    void authenticate(@NotNull String user, @NotNull JSch jsch, @NotNull Session session) throws JSchException {
        if (keyFile != null) {
            jsch.addIdentity(keyFile.toString(), passphrase != null && !passphrase.isEmpty() ? passphrase : null);
        }
        else {
            session.setPassword(password != null ? password : "");
        }
        session.connect();
    }

    /**
     * Authenticates the connected Trilead connection; with keyboardInteractive the password
     * answers the server's prompts. A refused login throws.
     */
    void authenticate(@NotNull String user, @NotNull Connection connection, boolean keyboardInteractive) throws IOException {
        final boolean success;
        if (keyFile != null) {
            success = connection.authenticateWithPublicKey(user, keyFile.toFile(), passphrase);
        }
        else if (keyboardInteractive) {
            success = connection.authenticateWithKeyboardInteractive(user, (name, instruction, numPrompts, prompt, echo) -> {
                final String[] answers = new String[numPrompts];
                Arrays.fill(answers, password != null ? password : "");
                return answers;
            });
        }
        else {
            success = connection.authenticateWithPassword(user, password != null ? password : "");
        }
        if (!success) {
            throw new IOException("Authentication failed.");
        }
    }
}
