package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The version of the running build, as an update check reports it.
 */
final class VersionInfo {

    private static final VersionInfo INSTANCE = new VersionInfo(BetaInfo.getInstance());

    private final BetaInfo info;

    private VersionInfo(@NotNull BetaInfo info) {
        this.info = info;
    }

    @NotNull
    static VersionInfo getInstance() {
        return INSTANCE;
    }

    @NotNull
    String getVersion() {
        return info.getVersion();
    }

    int getBuild() {
        return info.getBuildNumber();
    }

    /**
     * Early-access (preview) builds.
     */
    boolean isEap() {
        return info.isBeta();
    }

    /**
     * The name of the update channel whose latest build is looked for.
     */
    @NotNull
    String getLatestSuffix() {
        return isEap() ? "eap" : "release";
    }
}
