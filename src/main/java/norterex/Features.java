package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Optional features of the running build, decided once at start-up.
 */
public final class Features {
    /**
     * Whether Mercurial repositories are supported.
     */
    public static boolean hgSupport = ToolVersion.hgSupport;

    private Features() {
    }

    /**
     * Decides the features for the build type: development builds offer every optional feature,
     * other builds keep the configured ones.
     */
    public static void init(@NotNull String buildType) {
        hgSupport = ToolVersion.hgSupport || BuildInfo.DEVELOPMENT.equals(buildType);
    }
}
