package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings of the automatic update check. The check runs once per application version; the
 * version last checked for is stored.
 */
public final class UpdateSettings {
    @NotNull
    private final SettingsNode config;

    public UpdateSettings(@NotNull SettingsNode config) {
        this.config = config;
    }

    @NotNull
    public UpdateCheckMode getCheckMode() {
        String mode = config.getString("checkMode", null);
        return UpdateCheckMode.DISABLED.name().equals(mode) ? UpdateCheckMode.DISABLED : UpdateCheckMode.ENABLED;
    }

    public void setCheckMode(@NotNull UpdateCheckMode mode) {
        config.putString("checkMode", mode.name());
    }

    /**
     * Whether the check already ran for the version of the environment.
     */
    public boolean isCheckedFor(@NotNull Environment environment) {
        return versionOf(environment).equals(config.getString("checkedFor", null));
    }

    public void setCheckedFor(@NotNull Environment environment) {
        config.putString("checkedFor", versionOf(environment));
    }

    @NotNull
    private static String versionOf(@NotNull Environment environment) {
        return BetaInfo.getInstance().getFullVersionString();
    }
}
