package norterex;

import java.net.URL;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What an update check sends and where: the check address, the running build, the installation
 * hash, the feature tags, the machine key, the product and the settings to use.
 */
public final class UpdateCheckInfo {
    private final URL url;
    private final BetaInfo build;
    private final String hash;
    private final Set<String> tags;
    @Nullable
    private final String machineKey;
    private final String productName;
    private final UpdateSettings updateSettings;
    private final SettingsHolder settings;
    private final String stage;
    private final ControlPair keys;

    public UpdateCheckInfo(@NotNull URL url, @NotNull BetaInfo build, @NotNull String hash, @NotNull Set<String> tags, @Nullable String machineKey,
                           @NotNull String productName, @NotNull UpdateSettings updateSettings, @NotNull SettingsHolder settings,
                           @NotNull String stage, @NotNull ControlPair keys) {
        this.url = url;
        this.build = build;
        this.hash = hash;
        this.tags = Collections.unmodifiableSet(tags);
        this.machineKey = machineKey;
        this.productName = productName;
        this.updateSettings = updateSettings;
        this.settings = settings;
        this.stage = stage;
        this.keys = keys;
    }

    @NotNull
    public URL getUrl() {
        return url;
    }

    @NotNull
    public BetaInfo getBuild() {
        return build;
    }

    @NotNull
    public String getHash() {
        return hash;
    }

    @NotNull
    public Set<String> getTags() {
        return tags;
    }

    /** Null when there is no license. */
    @Nullable
    public String getMachineKey() {
        return machineKey;
    }

    @NotNull
    public String getProductName() {
        return productName;
    }

    @NotNull
    public UpdateSettings getUpdateSettings() {
        return updateSettings;
    }

    @NotNull
    public SettingsHolder getSettings() {
        return settings;
    }

    /** "check" for registered licenses, else "checking". */
    @NotNull
    public String getStage() {
        return stage;
    }

    /** The keys the update server's answer is verified with. */
    @NotNull
    public ControlPair getKeys() {
        return keys;
    }
}
