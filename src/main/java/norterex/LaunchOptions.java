/*
 * Copies the arguments and environment when constructed and hands out read-only views of those
 * copies, so later changes to the caller's collections do not reach this object.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * How another instance of the application is started: its command line arguments and extra
 * environment variables.
 */
public final class LaunchOptions {

    @NotNull
    private final List<String> arguments;
    @NotNull
    private final Map<String, String> environment;

    public LaunchOptions(@NotNull List<String> arguments, @NotNull Map<String, String> environment) {
        this.arguments = new ArrayList<>(arguments);
        // The LinkedHashMap keeps the variables in the order the caller's map iterated them.
        this.environment = new LinkedHashMap<>(environment);
    }

    @NotNull
    public List<String> getArguments() {
        // A read-only view over the private copy, not a fresh copy on each call.
        return Collections.unmodifiableList(arguments);
    }

    @NotNull
    public Map<String, String> getEnvironment() {
        return Collections.unmodifiableMap(environment);
    }
}
