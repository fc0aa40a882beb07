package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The operating systems the application runs on.
 */
public enum OperatingSystem {
    WINDOWS("windows"),
    MAC("macos"),
    LINUX("linux"),
    OTHER("other");

    /** The system the application runs on. */
    public static final OperatingSystem CURRENT = Platform.isWindows() ? WINDOWS : Platform.isMac() ? MAC : Platform.isLinux() ? LINUX : OTHER;

    private final String id;

    OperatingSystem(@NotNull String id) {
        this.id = id;
    }

    @NotNull
    public String getId() {
        return id;
    }
}
