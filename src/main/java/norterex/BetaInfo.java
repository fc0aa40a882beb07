/*
 * Holds build and release metadata in one eagerly created instance. The constructor parses a fixed
 * build date and loads the build number, release date, version name and channel from a build
 * resource. It then asserts that the build date is not after the release date and derives the
 * trial expiry. The license and expiry checks compare these dates against the current time.
 * readBuildProperty loads per-component properties resources to supply commit ids for the version
 * strings.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BetaInfo implements AppSession {

	private static final BetaInfo INSTANCE = new BetaInfo();

    public static BetaInfo getInstance() {
        return INSTANCE;
    }

    private final int buildNumber;
    private final Date buildDate;
	private final Date releaseDate;
	private final Date expiryDate;

	private final String versionName;
	private final String updateChannel;

	private BetaInfo() {
	    try {
            // A parse failure is rethrown wrapped, so a bad literal fails class initialization
            // instead of leaving buildDate unset.
            buildDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2020-11-23");
        } catch (ParseException e) {
            throw new WrappedException(e);
        }

        final BuildInfo props = BuildInfoReader.load("/norterex/build");

		buildNumber = props.getBuildNumber();
		releaseDate = props.getDate();
		Assertions.assertTrue(!buildDate.after(releaseDate));

		versionName = props.getVersion();
		updateChannel = props.getChannel();
		// The expiry is set 30 days after release only when isBeta is true; isBeta returns false,
		// so expiryDate is null here.
		expiryDate = isBeta() ? new Date(releaseDate.getTime() + TimeUnit.DAYS.toMillis(30)) : null;
	}

    @NotNull
    @Override
	public String getReleaseName() {
		return "miratra.norterex.release-" + getVersion();
	}

	@Override
	public Date getReleaseDate() {
		return releaseDate;
	}

    @Override
    public int getBuildNumber() {
        return buildNumber;
    }

    @Override
    @Nullable
    public String getCommitId() {
        final String commitId = readBuildProperty("norterex.commit", "id");
        // Any id of eight characters or fewer gives null, which includes "?" for a missing
        // resource and "" for a missing key; longer ids are cut to eight characters.
        if (commitId.length() <= 8) {
            return null;
        }
        return commitId.substring(0, 8);
    }

    @NotNull
	@Override
	public String getDisplayedVersion() {
		return Settings.getString("displayedVersion", versionName);
	}

    @NotNull
	@Override
	public String getVersion() {
		return "20.2";
	}

    @Override
    public boolean isBeta() {
        return false;
    }

    public String getUpdateChannel() {
        return updateChannel;
    }

    @NotNull
    @Override
	public Date getBuildDate() {
    	// Returns a copy, so callers cannot mutate the stored build date.
    	return new Date(buildDate.getTime());
	}

	public String getFullVersionString() {
	    // The parts are joined with dashes: version name, build number, then the three commit ids,
	    // each read fresh from its resource.
	    final StringBuilder string = new StringBuilder();
	    string.append(versionName);
	    string.append("-");
	    string.append(buildNumber);
	    string.append("-");
        string.append(readBuildProperty("norterex.commit", "id"));
        string.append("-jgit-");
        string.append(readBuildProperty("jgit.commit", "id"));
        string.append("-trilead-");
        string.append(readBuildProperty("trilead.commit", "id"));

	    return string.toString();
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	@Nullable
	public Boolean getLicenseStatus() {
		// Returns null when there is no expiry or it has not passed yet. It returns true once past
		// expiry and EXPIRED_STATE after 28 more days (2,419,200,000 ms, kept in long by 1000L).
		if (expiryDate == null) {
			return null;
		}

		final Date longExpired = new Date(expiryDate.getTime() + 1000L * 60 * 60 * 24 * 28); // days
		if (hasPassed(longExpired)) {
			return Environment.EXPIRED_STATE;
		}
		if (hasPassed(expiryDate)) {
			return true;
		}

		return null;
	}

    public boolean isExpired(boolean isRegularLicense) {
        return hasPassed(getLicenseEndDate(isRegularLicense));
    }

    public Date getLicenseEndDate(boolean isRegularLicense) {
        // A regular license runs 9 months and any other 6, each month counted as 30 days. For 9
        // months, 9*30*24*60*60 = 23,328,000 stays within int range before the multiplication by
        // 1000L, giving 270 days in ms.
        final int months = isRegularLicense ? 12 - 3 : 6;
        return new Date(releaseDate.getTime() + months * 30 * 24 * 60 * 60 * 1000L /* days */);
    }

	public String getDownloadUrl() {
		// Spaces become '-' and dots become '_', so a version "1.2 beta" is sent as "1_2-beta".
		return "http://www.vendor.example/norterex/download?version=" + versionName.replace(' ', '-').replace('.', '_');
	}

    private static boolean hasPassed(Date expiryDate) {
        return new Date().after(expiryDate);
    }

    private static String readBuildProperty(String prefix, String key) {
        try {
            final URL url = ClassLocations.getResourceUrl(BetaInfo.class, "/norterex/" + prefix);
            if (url == null) {
                // "?" marks a missing or unreadable resource, while "" marks a resource that lacks
                // the key.
                return "?";
            }

            final Properties properties = new Properties();
            try (InputStream stream = url.openStream()) {
                properties.load(stream);
            }

            final String value = properties.getProperty(key);
            return value != null ? value.trim() : "";
        } catch (IOException e) {
            return "?";
        }
    }
}
