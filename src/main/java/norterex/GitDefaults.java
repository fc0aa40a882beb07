package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The configuration values and options every Git command of the application runs with.
 */
public final class GitDefaults {
    private GitDefaults() {
    }

    /**
     * Configuration values passed as "-c" options, so the output can be parsed: paths printed as
     * they are, no colors and no signature checks in logs.
     */
    @NotNull
    public static Map<String, String> getDefaultConfig() {
        return DEFAULT_CONFIG;
    }

    /** Options put before every Git command. */
    @NotNull
    public static List<String> getDefaultOptions() {
        return DEFAULT_OPTIONS;
    }

    private static final Map<String, String> DEFAULT_CONFIG;
    private static final List<String> DEFAULT_OPTIONS = Collections.singletonList("--no-pager");

    static {
        final Map<String, String> config = new java.util.LinkedHashMap<>();
        config.put("core.quotepath", "false");
        config.put("color.ui", "false");
        config.put("log.showSignature", "false");
        DEFAULT_CONFIG = Collections.unmodifiableMap(config);
    }
}
