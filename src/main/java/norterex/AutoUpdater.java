package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for the vendor's automatic updater: it holds the request and the address of the
 * latest build, and reports that no update is available, since no update server is reached.
 */
public final class AutoUpdater {

    private final UpdateHandler handler;
    private final UpdateCheckRequest request;
    @Nullable
    private final Object listener;
    private final UpdateContext context;
    private final BackgroundContext repository;
    private final String latestUrl;

    AutoUpdater(@NotNull UpdateHandler handler, @NotNull UpdateCheckRequest request, @Nullable Object listener,
                @NotNull UpdateContext context, @NotNull BackgroundContext repository, @NotNull String latestUrl) {
        this.handler = handler;
        this.request = request;
        this.listener = listener;
        this.context = context;
        this.repository = repository;
        this.latestUrl = latestUrl;
    }

    /**
     * The check address with the client's protocol version appended.
     */
    @NotNull
    public static String decorateUrl(@NotNull String url) {
        return url + (url.indexOf('?') >= 0 ? '&' : '?') + "protocol=2";
    }

    @NotNull
    public String getLatestUrl() {
        return latestUrl;
    }

    public boolean isUpdateAvailable() {
        return false;
    }
}
