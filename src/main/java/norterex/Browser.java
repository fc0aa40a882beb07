package norterex;

import com.miratra.q.io.UrlLauncher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens web addresses. Once the application has installed its handler, addresses go through it;
 * before, the operating system's program for the address is started directly.
 */
public final class Browser {

    @Nullable
    private static volatile BrowserHandler handler;

    private Browser() {
    }

    public static void init(@NotNull BrowserHandler browserHandler) {
        handler = browserHandler;
    }

    /**
     * False when no program could be started for the address.
     */
    public static boolean open(@NotNull String url) {
        final BrowserHandler current = handler;
        if (current != null) {
            current.open(url);
            return true;
        }
        return new UrlLauncher().open(url);
    }

    public static boolean openUrl(@NotNull String url) {
        return open(url);
    }
}
