package norterex;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Listens on a local port for commands of other processes (a second start, the command line
 * tool). Each connection sends one line, "command TAB argument", and gets one line back.
 */
public final class CommandServer {

    /**
     * Answers one command.
     */
    public interface Handler {
        @NotNull
        String getCommand();

        /**
         * The answer line; null answers nothing.
         */
        @Nullable
        String handle(@NotNull String argument);
    }

    private static final Log LOG = LogFactory.get("norterex.server");

    private final ServerSocket socket;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();

    public CommandServer() throws IOException {
        socket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::acceptLoop, "command-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void register(@NotNull Handler handler) {
        handlers.put(handler.getCommand(), handler);
    }

    /**
     * Registers a handler that reads its arguments from a stream, one a line. The protocol version
     * that leads the argument is taken off first; the handler's answer values go back tab-separated.
     */
    public void register(@NotNull ServerCommandHandler handler) {
        register(new Handler() {
            @NotNull
            @Override
            public String getCommand() {
                return handler.getName();
            }

            @Nullable
            @Override
            public String handle(@NotNull String argument) {
                final String[] values = argument.split("\t", -1);
                final StringBuilder lines = new StringBuilder();
                for (int index = 1; index < values.length; index++) {
                    lines.append(values[index]).append('\n');
                }
                try {
                    final List answer = handler.handle(null, new ByteArrayInputStream(lines.toString().getBytes(StandardCharsets.UTF_8)));
                    return String.join("\t", (List<String>) answer);
                } catch (IOException e) {
                    LOG.warn("command " + handler.getName() + " failed", e);
                    return "error\t" + e.getMessage();
                }
            }
        });
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            LOG.warn("closing the command server failed", e);
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                // Each client is served on its own thread, so a command that waits for the user
                // (an open rebase dialog) does not block the others.
                Thread thread = new Thread(() -> serveClient(client), "command-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    LOG.warn("command connection failed", e);
                }
            }
        }
    }

    private void serveClient(@NotNull Socket client) {
        try (Socket closing = client) {
            closing.setSoTimeout(10000);
            serve(closing);
        } catch (IOException e) {
            LOG.warn("command connection failed", e);
        }
    }

    private void serve(@NotNull Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8), true);
        String line = in.readLine();
        if (line == null) {
            return;
        }
        int tab = line.indexOf('\t');
        String command = tab >= 0 ? line.substring(0, tab) : line;
        String argument = tab >= 0 ? line.substring(tab + 1) : "";
        Handler handler = handlers.get(command);
        if (handler == null) {
            out.println("error\tunknown command " + command);
            return;
        }
        String answer = handler.handle(argument);
        if (answer != null) {
            out.println(answer);
        }
    }

    /**
     * Sends one command to the server at the port and returns its answer, or null when nothing
     * answered.
     */
    @Nullable
    public static String send(int port, @NotNull String command, @NotNull String argument) {
        return send(port, command, argument, 10000);
    }

    /**
     * Sends one command and waits for the answer at most the timeout; 0 waits until the
     * application answers, e.g. after the user has closed the dialog the command opened.
     */
    @Nullable
    public static String send(int port, @NotNull String command, @NotNull String argument, int timeoutMillis) {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            socket.setSoTimeout(timeoutMillis);
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            out.println(command + "\t" + argument);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            return in.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
