package norterex;

import java.nio.file.Path;
import java.util.Locale;

import com.miratra.common.io.PathNames;
import org.jetbrains.annotations.NotNull;

/**
 * Helpers for matching file names against glob patterns.
 */
public final class GlobUtils {
    private GlobUtils() {
    }

    /**
     * Brings a pattern or a file name into the form they are compared in: forward slashes, and
     * lower case where file names are not case sensitive (Windows, macOS).
     */
    @NotNull
    public static String normalize(@NotNull String text) {
        String result = text.replace('\\', '/');
        if (UiPlatform.isWindows() || UiPlatform.isMac()) {
            result = result.toLowerCase(Locale.ROOT);
        }
        return result;
    }

    /**
     * The path in single quotes, for messages.
     */
    @NotNull
    public static String toQuotedString(@NotNull Path path) {
        return "'" + PathNames.toDisplayString(path) + "'";
    }
}
