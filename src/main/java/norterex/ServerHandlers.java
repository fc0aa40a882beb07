package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Server command "app": requests for the application itself, such as "open" with an encoded
 * request or "shutdown", which reach the main window through its dispatcher. Requests that arrive
 * before the main window exists are kept and carried out once the dispatcher is set.
 */
public final class ServerHandlers implements CommandServer.Handler {

    private final List<String[]> pending = new ArrayList<>();
    @Nullable
    private Dispatcher dispatcher;

    @Override
    @NotNull
    public String getCommand() {
        return "app";
    }

    /**
     * The argument is the request name, then a tab and the request's own argument.
     */
    @Override
    @Nullable
    public String handle(@NotNull String argument) {
        int tab = argument.indexOf('\t');
        String command = tab >= 0 ? argument.substring(0, tab) : argument;
        String rest = tab >= 0 ? argument.substring(tab + 1) : "";
        if (command.isEmpty()) {
            return "error\trequest expected";
        }
        dispatch(command, rest);
        return "ok";
    }

    public void setDispatcher(@NotNull Dispatcher dispatcher) {
        List<String[]> queued;
        synchronized (pending) {
            this.dispatcher = dispatcher;
            queued = new ArrayList<>(pending);
            pending.clear();
        }
        for (String[] command : queued) {
            dispatcher.dispatch(command[0], command[1]);
        }
    }

    private void dispatch(@NotNull String command, @NotNull String argument) {
        Dispatcher current;
        synchronized (pending) {
            current = dispatcher;
            if (current == null) {
                pending.add(new String[] { command, argument });
                return;
            }
        }
        current.dispatch(command, argument);
    }
}
