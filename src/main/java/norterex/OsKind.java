/*
 * Classifies the running system from the os.name property, read once into CURRENT: Windows and Mac
 * match by prefix, Linux anywhere in the name, and anything else, a missing property included, is
 * OTHER.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;

/**
 * The operating system the application runs on.
 */
public enum OsKind {
    WINDOWS("windows"),
    MAC("mac"),
    LINUX("linux"),
    OTHER("other");

    public static final OsKind CURRENT = detect(System.getProperty("os.name", ""));

    private final String name;

    OsKind(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    static OsKind detect(@NotNull String osName) {
        // Locale.ROOT keeps the lower-casing the same whatever the default locale is.
        final String lower = osName.toLowerCase(Locale.ROOT);
        if (lower.startsWith("windows")) {
            return WINDOWS;
        }
        if (lower.startsWith("mac")) {
            return MAC;
        }
        if (lower.contains("linux")) {
            return LINUX;
        }
        return OTHER;
    }
}
