/*
 * Serves credential prompts for one Git process over a loopback socket. create decides whether
 * prompting is possible and opens the server; getPort and getToken tell the helper where to
 * connect and what to send. A daemon thread accepts connections one at a time, checks the token,
 * asks the user with the title before the prompt, and writes back the answer; close ends the loop.
 */
package com.miratra.norterex.transport.askpass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HexFormat;

import com.miratra.sc.application.Application;

import norterex.AskPassHandler;
import norterex.CredentialRegistry;
import norterex.HostingProviders;
import norterex.JdkLogger;
import norterex.LoggerFactory;
import norterex.ProgressPromptHandler;
import norterex.PromptHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The local port the askpass helper of one Git process connects to. The helper sends one line,
 * "token TAB prompt", and gets the answer as one line; a cancelled prompt closes the connection
 * without an answer.
 */
public final class AskPassTransport implements AskPassHandler.Server {

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.askpass");

    /**
     * Prompts are only answered for a process that may show them; background processes and
     * disabled askpass leave the prompts to Git.
     */
    @NotNull
    public static AskPassHandler create(@NotNull Path repoRoot, @Nullable String label, boolean askPassEnabled,
                                        @NotNull CredentialRegistry credentials, @NotNull HostingProviders hostingProviders,
                                        @Nullable String home, @NotNull Application application, boolean credentialHelpers,
                                        @NotNull ProgressPromptHandler prompts, @Nullable PromptHandler promptHandler) {
        // Any one of these four checks failing returns a handler without a server.
        if (!askPassEnabled || promptHandler == null || !promptHandler.canPrompt() || !prompts.canPrompt()) {
            return new AskPassHandler(null, credentialHelpers);
        }
        try {
            return new AskPassHandler(new AskPassTransport(label != null ? label : repoRoot.toString(), prompts), credentialHelpers);
        } catch (IOException e) {
            LOG.warn("Could not open the askpass port", e);
            return new AskPassHandler(null, credentialHelpers);
        }
    }

    @NotNull
    private final String title;
    @NotNull
    private final ProgressPromptHandler prompts;
    @NotNull
    private final ServerSocket socket;
    @NotNull
    private final String token;

    private AskPassTransport(@NotNull String title, @NotNull ProgressPromptHandler prompts) throws IOException {
        this.title = title;
        this.prompts = prompts;
        // Port 0 lets the system pick a free port, read back by getPort; binding to loopback keeps
        // other hosts out, with a backlog of 5.
        this.socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        final byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        // 16 random bytes become a 32-character lowercase hex token that each request must begin
        // with.
        this.token = HexFormat.of().formatHex(random);
        final Thread thread = new Thread(this::acceptLoop, "askpass-" + socket.getLocalPort());
        // As a daemon the thread does not keep the JVM running if close is never called.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public int getPort() {
        return socket.getLocalPort();
    }

    @NotNull
    @Override
    public String getToken() {
        return token;
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            LOG.debug("Closing the askpass port failed", e);
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            // Closing each client after serve returns is how a cancelled prompt ends without an
            // answer.
            try (Socket client = socket.accept()) {
                serve(client);
            } catch (IOException e) {
                // accept throws once close shuts the socket; that is the normal end of the loop
                // and is not logged.
                if (!socket.isClosed()) {
                    LOG.warn("askpass connection failed", e);
                }
            }
        }
    }

    private void serve(@NotNull Socket client) throws IOException {
        final BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        final String line = in.readLine();
        if (line == null) {
            return;
        }
        // Only the first tab splits, so the prompt may hold tabs: "ab12\tPassword:" gives token
        // "ab12" and prompt "Password:".
        final int tab = line.indexOf('\t');
        // A connection without the token of this process is not answered.
        if (tab < 0 || !token.equals(line.substring(0, tab))) {
            LOG.warn("askpass request with a wrong token");
            return;
        }
        final String prompt = line.substring(tab + 1);
        // Blocks the accept thread until the user answers, so further requests wait in the
        // backlog.
        final String answer = prompts.ask(title + "\n\n" + prompt);
        if (answer == null) {
            return;
        }
        // Auto-flush makes println send the answer before the socket closes.
        final PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8), true);
        out.println(answer);
    }
}
