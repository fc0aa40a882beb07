package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps track of the updates of an installation: the license key and build they are for, the
 * update settings and what the update server is contacted with.
 */
public final class UpdateLog {
    private final String licenseKey;
    private final BetaInfo build;
    private final UpdateSettings updateSettings;
    private final SettingsHolder settings;
    private final SecretAccess secrets;
    private final BackgroundContext executor;

    public UpdateLog(@NotNull String licenseKey, @NotNull BetaInfo build, @NotNull UpdateSettings updateSettings, @NotNull SettingsHolder settings,
                     @NotNull SecretAccess secrets, @NotNull BackgroundContext executor) {
        this.licenseKey = licenseKey;
        this.build = build;
        this.updateSettings = updateSettings;
        this.settings = settings;
        this.secrets = secrets;
        this.executor = executor;
    }

    @NotNull
    public String getLicenseKey() {
        return licenseKey;
    }

    @NotNull
    public BetaInfo getBuild() {
        return build;
    }

    @NotNull
    public UpdateSettings getUpdateSettings() {
        return updateSettings;
    }

    @NotNull
    public SettingsHolder getSettings() {
        return settings;
    }

    @NotNull
    public SecretAccess getSecrets() {
        return secrets;
    }

    @NotNull
    public BackgroundContext getExecutor() {
        return executor;
    }
}
