package norterex;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.PreferencesAccess;

/**
 * Passwords entered while the application runs, kept in memory only; dispose wipes them.
 */
public final class PasswordCache {
    private final Supplier<Path> gitExecutable;
    private final PreferencesAccess preferences;
    private final Map<String, char[]> passwords = new HashMap<>();

    public PasswordCache(@NotNull Supplier<Path> gitExecutable, @NotNull PreferencesAccess preferences) {
        this.gitExecutable = gitExecutable;
        this.preferences = preferences;
    }

    /** Overwrites the kept passwords before dropping them. */
    public synchronized void dispose() {
        for (char[] password : passwords.values()) {
            Arrays.fill(password, '\0');
        }
        passwords.clear();
    }
}
