package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Settings of one repository as a log window uses them.
 */
public interface ContextSettings {

    /**
     * The log's own settings.
     */
    interface LogConfig {
        // Kinds of labels shown beside the commits.
        @NotNull
        Set<String> getLabelOptions();
    }

    @NotNull
    LogConfig getLogConfig();
}
