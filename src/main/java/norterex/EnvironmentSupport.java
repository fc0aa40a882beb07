package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the process environment of commands.
 */
public final class EnvironmentSupport {
    private EnvironmentSupport() {
    }

    /**
     * The environment of a command: a copy of this process's environment. The launch context is
     * null for background commands, which have no window to ask from.
     */
    @NotNull
    public static Map<String, String> createEnvironment(@Nullable DialogParent launchContext) {
        return new HashMap<>(System.getenv());
    }
}
