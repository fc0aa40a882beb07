package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Facts of a build, read by {@link BuildInfoReader} from a build resource; the static methods
 * tell about the running build.
 */
public final class BuildInfo {
    public static final String RELEASE = "release";
    public static final String INTERNAL = "internal";
    public static final String DEVELOPMENT = "development";

    private final String version;
    private final int buildNumber;
    private final Date date;
    private final String type;
    private final String channel;

    BuildInfo(@NotNull String version, int buildNumber, @NotNull Date date, @NotNull String type, @NotNull String channel) {
        this.version = version;
        this.buildNumber = buildNumber;
        this.date = date;
        this.type = type;
        this.channel = channel;
    }

    @NotNull
    public String getVersion() {
        return version;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    /** The release date of the build. */
    @NotNull
    public Date getDate() {
        return new Date(date.getTime());
    }

    @NotNull
    public String getType() {
        return type;
    }

    /** The update channel the build belongs to, e.g. "stable" or "preview". */
    @NotNull
    public String getChannel() {
        return channel;
    }

    /** The kind of the running build: release, internal or development. */
    @NotNull
    public static String getBuildType() {
        return Environment.getBuildInfo().getType();
    }

    public static boolean isRelease() {
        return RELEASE.equals(getBuildType());
    }

    public static boolean isInternalBuild() {
        return INTERNAL.equals(getBuildType());
    }

    public static boolean isHeadless() {
        return Environment.isHeadless();
    }
}
