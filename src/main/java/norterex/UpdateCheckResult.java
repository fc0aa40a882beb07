package norterex;

// Stand-in for the update server: no update server is reachable from this build, so every check
// finds no newer version.

import com.miratra.norterex.UpdateCallback;
import com.miratra.sc.application.ServiceHub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A newer version found by an update check: its version and where to download it.
 */
public final class UpdateCheckResult {

    private final String version;
    private final String downloadUrl;
    private final UpdateUi ui;
    private final ModifierFormat format;

    private UpdateCheckResult(@NotNull String version, @NotNull String downloadUrl, @NotNull UpdateUi ui, @NotNull ModifierFormat format) {
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.ui = ui;
        this.format = format;
    }

    /**
     * Asks the update server for a newer version; null when there is none.
     */
    @Nullable
    public static UpdateCheckResult check(@NotNull UpdateCheckInfo info, @NotNull UpdateUi ui, @NotNull ServiceHub services, @NotNull UpdateCallback callback, @NotNull ActionExecutor actions, @NotNull ModifierFormat format) {
        LogFactory.get("norterex.update").info("no update server available, no update found");
        return null;
    }

    @NotNull
    public String getVersion() {
        return version;
    }

    @NotNull
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @NotNull
    public UpdateUi getUi() {
        return ui;
    }

    @NotNull
    public ModifierFormat getFormat() {
        return format;
    }
}
