package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration values passed to every Git command the application runs, as "-c key=value"
 * options in front of the command.
 */
public final class GitConfigDefaults {

    private static volatile Map<String, String> values = Collections.emptyMap();

    private GitConfigDefaults() {
    }

    public static void init(@NotNull Map<String, String> config) {
        values = Collections.unmodifiableMap(new LinkedHashMap<>(config));
    }

    @NotNull
    public static List<String> toOptions() {
        List<String> options = new ArrayList<>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            options.add("-c");
            options.add(entry.getKey() + "=" + entry.getValue());
        }
        return options;
    }
}
