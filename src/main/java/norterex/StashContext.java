package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The Bitbucket Server configuration a connection talks to, with the licence it runs under.
 */
public final class StashContext {

    @NotNull
    private final StashConfig config;
    @NotNull
    private final ProfessionalLicenseInfo licenseInfo;

    public StashContext(@NotNull StashConfig config, @NotNull ProfessionalLicenseInfo licenseInfo) {
        this.config = config;
        this.licenseInfo = licenseInfo;
    }

    /** The root URL of the server, below which its REST API lives. */
    @NotNull
    public RemoteUri getRootUrl() {
        return config.getRootUrl();
    }
}
