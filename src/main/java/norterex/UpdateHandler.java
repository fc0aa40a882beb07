package norterex;

import com.miratra.sc.application.Application;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for the handler of the vendor's update service: it keeps the addresses of the change
 * log and of the "updated" notice, and never downloads or installs anything.
 */
final class UpdateHandler {

    private final NodeListener listener;
    private final Application environment;
    private final String changeLogUrl;
    private final String updatedUrl;
    private final UpdateContext context;
    @Nullable
    private final Object options;
    private final VersionInfo version;

    UpdateHandler(@NotNull NodeListener listener, @NotNull Application environment, @NotNull String changeLogUrl,
                  @NotNull String updatedUrl, @NotNull UpdateContext context, @Nullable Object options, @NotNull VersionInfo version) {
        this.listener = listener;
        this.environment = environment;
        this.changeLogUrl = changeLogUrl;
        this.updatedUrl = updatedUrl;
        this.context = context;
        this.options = options;
        this.version = version;
    }

    @NotNull
    String getChangeLogUrl() {
        return changeLogUrl;
    }

    /**
     * The address that tells the server which build was installed.
     */
    @NotNull
    String getUpdatedUrl() {
        return updatedUrl + version.getBuild();
    }
}
