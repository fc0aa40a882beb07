package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The running build of the application: its version, build and release data.
 */
public interface AppSession {

    @NotNull
    String getVersion();

    @NotNull
    String getDisplayedVersion();

    @NotNull
    String getReleaseName();

    Date getReleaseDate();

    @NotNull
    Date getBuildDate();

    int getBuildNumber();

    @Nullable
    String getCommitId();

    boolean isBeta();

    /**
     * Identifies this version, e.g. in the ids of notifications that are shown once per version.
     */
    @NotNull
    default String getId() {
        return getVersion();
    }

    /**
     * The date that a license's free update period must cover for this version to be used: the
     * release date of the version.
     */
    default Date getReferenceDate() {
        return getReleaseDate();
    }
}
