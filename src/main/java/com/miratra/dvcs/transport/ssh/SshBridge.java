/*
 * Relays one SSH command per helper connection, from a loopback server socket to the remote host.
 * getPort starts the server once. Each accepted connection gets its own serve thread, which reads
 * the header, opens an SSH session through the provider of the matching environment and runs the
 * command. Three streams then run at once: a thread feeds the helper's input to the remote,
 * another frames the remote's error output, and the serve thread frames its standard output. The
 * exit code frame comes last, and closing the provider then ends that command's SSH connection.
 */
package com.miratra.dvcs.transport.ssh;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.Session;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.JdkLogger;
import norterex.LoggerFactory;
import norterex.Settings;

/**
 * The application's side of the built-in client's helper (SmartSshMain), which Git starts as its
 * SSH command: on a loopback port the helper names its process (sshId), its arguments and then
 * sends the command's input; the application connects with its SSH client, asking for host keys
 * and credentials in the window of the process, runs the command and sends back frames of a type
 * byte (1 output, 2 error output, 3 exit code), a length and the data.
 */
final class SshBridge {

    /**
     * Frame types; an EXIT frame carries a bare int where the others carry a length and bytes.
     */
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.ssh.bridge");
    static final int OUTPUT = 1;
    static final int ERROR = 2;
    static final int EXIT = 3;

    /**
     * Guarded by the class lock in getPort; it is set once and then reused by every later caller.
     */
    @Nullable
    private static ServerSocket server;

    private SshBridge() {
    }

    /**
     * The port the helpers connect to; it is opened with the first connection.
     */
    static synchronized int getPort() throws IOException {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the port
        // unreachable from other machines.
        if (server == null) {
            final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            // The accept loop runs as a daemon, so it does not keep the application alive on exit.
            final Thread thread = new Thread(() -> acceptLoop(socket), "ssh-bridge");
            thread.setDaemon(true);
            thread.start();
            server = socket;
        }
        return server.getLocalPort();
    }

    private static void acceptLoop(@NotNull ServerSocket socket) {
        while (true) {
            try {
                final Socket client = socket.accept();
                // One thread per helper lets several Git commands hold SSH sessions at the same
                // time.
                final Thread thread = new Thread(() -> serve(client), "ssh-bridge-" + client.getPort());
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                LOG.warn("ssh bridge stopped", e);
                return;
            }
        }
    }

    /**
     * Once the header has been read, a failure reaches the helper as an ERROR frame followed by
     * EXIT 255. A failure while reading the header itself is only logged.
     */
    private static void serve(@NotNull Socket socket) {
        SshClientProvider provider = null;
        try (socket) {
            final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // Header order: the sshId string, the argument count as an int, then each argument as
            // a string.
            final SshEnvironmentBase environment = SshEnvironmentBase.lookup(in.readUTF());
            final String[] args = new String[in.readInt()];
            for (int i = 0; i < args.length; i++) {
                args[i] = in.readUTF();
            }
            try {
                if (environment == null || environment.getClients() == null || environment.getSshSettings() == null) {
                    throw new IOException("The SSH connection belongs to no running Git command.");
                }
                provider = environment.getClients().create(environment.getCredentials(), environment.getListener(), environment.getInteraction());
                send(out, EXIT, run(provider, environment, args, in, out));
            } catch (Exception e) {
                LOG.warn("SSH connection failed", e);
                send(out, ERROR, ("norterex ssh: " + e.getMessage() + "\n").getBytes(StandardCharsets.UTF_8));
                send(out, EXIT, 255);
            }
        } catch (IOException e) {
            // The try-with-resources has already closed the socket here; finally then closes the
            // provider, which disconnects its SSH clients.
            LOG.warn("ssh helper connection failed", e);
        } finally {
            if (provider != null) {
                provider.close();
            }
        }
    }

    /**
     * Runs the command of the OpenSSH-style arguments ([-p port] [-o option] [user@]host command)
     * and passes its streams through; the command's exit code.
     */
    private static int run(@NotNull SshClientProvider provider, @NotNull SshEnvironmentBase environment, @NotNull String[] args,
                           @NotNull InputStream in, @NotNull DataOutputStream out) throws Exception {
        int port = 22;
        String target = null;
        final StringBuilder command = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-p")) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("-o") || args[i].equals("-i") || args[i].equals("-l")) {
                i++;
            } else if (args[i].startsWith("-") && target == null) {
                continue;
            } else if (target == null) {
                target = args[i];
            } else {
                command.append(command.length() > 0 ? " " : "").append(args[i]);
            }
        }
        if (target == null || command.length() == 0) {
            throw new IOException("No host or command given.");
        }
        // lastIndexOf takes everything before the last '@' as the user. Without an '@', the user
        // is the local account name.
        final int at = target.lastIndexOf('@');
        final String user = at >= 0 ? target.substring(0, at) : System.getProperty("user.name");
        final String host = target.substring(at + 1);
        final Path knownHosts = Settings.USER_HOME.resolve(".ssh").resolve("known_hosts");
        final SSHClient client = provider.connectSshj(user, host, port, environment.getSshSettings(), knownHosts);
        try (Session session = client.startSession()) {
            final Session.Command remote = session.exec(command.toString());
            // Helper input is copied on its own thread, because the serve thread is busy framing
            // the remote's output. When the helper reaches end of input, closing remoteIn signals
            // end of input to the remote command.
            final Thread input = pump("ssh-bridge-in", () -> {
                // The channel sends what is written only when flushed.
                try (OutputStream remoteIn = remote.getOutputStream()) {
                    final byte[] buffer = new byte[32768];
                    int count;
                    while ((count = in.read(buffer)) >= 0) {
                        remoteIn.write(buffer, 0, count);
                        remoteIn.flush();
                    }
                }
            });
            final Thread error = pump("ssh-bridge-err", () -> copy(remote.getErrorStream(), out, ERROR));
            copy(remote.getInputStream(), out, OUTPUT);
            // The error output is waited for before the exit code is sent, so no error frame can
            // follow the EXIT frame.
            error.join();
            remote.join();
            // The input thread may still be blocked on helper input after the command ended.
            input.interrupt();
            final Integer status = remote.getExitStatus();
            // With no exit status from the server, the helper reports 255.
            return status != null ? status : 255;
        }
    }

    /**
     * Lets the pump lambdas throw IOException; pump logs it at debug level.
     */
    private interface Pump {
        void run() throws IOException;
    }

    @NotNull
    private static Thread pump(@NotNull String name, @NotNull Pump pump) {
        final Thread thread = new Thread(() -> {
            try {
                pump.run();
            } catch (IOException e) {
                LOG.debug(name + " ended", e);
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void copy(@NotNull InputStream from, @NotNull DataOutputStream out, int type) throws IOException {
        final byte[] buffer = new byte[32768];
        int count;
        // Empty reads are skipped, so no data frame has a length of 0.
        while ((count = from.read(buffer)) >= 0) {
            if (count > 0) {
                // The error thread and the serve thread share out; locking on it keeps their
                // frames from interleaving.
                synchronized (out) {
                    out.writeByte(type);
                    out.writeInt(count);
                    out.write(buffer, 0, count);
                    out.flush();
                }
            }
        }
    }

    private static void send(@NotNull DataOutputStream out, int type, @NotNull byte[] data) throws IOException {
        synchronized (out) {
            out.writeByte(type);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }
    }

    private static void send(@NotNull DataOutputStream out, int type, int value) throws IOException {
        synchronized (out) {
            out.writeByte(type);
            out.writeInt(value);
            out.flush();
        }
    }
}
