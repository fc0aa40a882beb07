/*
 * Holds the inputs of a version check in final fields. The update and installation folders are
 * worked out from system properties on each call instead of being stored.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * What an update check asks the update server: the check URL, the running version and the tags
 * that describe the installation.
 */
public final class UpdateCheckRequest {

    private final URL checkUrl;
    private final VersionInfo version;
    private final String licenseType;
    private final Set<String> tags;
    private final String installId;
    private final String product;
    private final ResultHandler resultHandler;
    private final SettingsHolder settings;
    private final String type;
    private final ControlPair signatureKeys;

    UpdateCheckRequest(@NotNull URL checkUrl, @NotNull VersionInfo version, @NotNull String licenseType, @NotNull Set<String> tags,
                       @NotNull String installId, @NotNull String product, @Nullable ResultHandler resultHandler,
                       @Nullable SettingsHolder settings, @NotNull String type, @NotNull ControlPair signatureKeys) {
        this.checkUrl = checkUrl;
        this.version = version;
        this.licenseType = licenseType;
        // The tags are copied into a new HashSet before being wrapped. Later changes to the
        // caller's set therefore do not show through, and the getter's set cannot be modified.
        this.tags = Collections.unmodifiableSet(new HashSet<>(tags));
        this.installId = installId;
        this.product = product;
        this.resultHandler = resultHandler;
        this.settings = settings;
        this.type = type;
        this.signatureKeys = signatureKeys;
    }

    @NotNull
    public URL getCheckUrl() {
        return checkUrl;
    }

    @NotNull
    public Set<String> getTags() {
        return tags;
    }

    @NotNull
    public String getInstallId() {
        return installId;
    }

    /**
     * Where downloaded updates are kept: a folder of the temporary directory.
     */
    @NotNull
    public Path getUpdateDirectory() {
        // For example, product "My App" gives the folder "my-app-updates" under java.io.tmpdir.
        // Only spaces are replaced, and toLowerCase uses the default locale.
        return Paths.get(System.getProperty("java.io.tmpdir"), product.toLowerCase().replace(' ', '-') + "-updates");
    }

    /**
     * The installation folder: where the application was started from.
     */
    @NotNull
    public Path getInstallDirectory() {
        // user.dir holds the working directory the JVM was started in, and it is read again on
        // each call.
        return Paths.get(System.getProperty("user.dir"));
    }
}
