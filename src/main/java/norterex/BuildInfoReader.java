/*
 * Turns a classpath properties resource into a BuildInfo and caches the result per resource path,
 * so each path is read once. Missing keys fall back to defaults, and a missing resource gives
 * defaults throughout.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a build resource, a properties file with the keys version, build, date (yyyy-MM-dd),
 * type and channel. Without the resource (a build from the sources) the build is a development
 * build of today.
 */
public final class BuildInfoReader {
    private static final Map<String, BuildInfo> cache = new ConcurrentHashMap<>();

    private BuildInfoReader() {
    }

    @NotNull
    public static BuildInfo load(@NotNull String resourcePath) {
        // If read throws, computeIfAbsent records nothing, so a later load of the same path tries
        // again.
        return cache.computeIfAbsent(resourcePath, BuildInfoReader::read);
    }

    @NotNull
    private static BuildInfo read(@NotNull String resourcePath) {
        final Properties properties = new Properties();
        final URL url = ClassLocations.getResourceUrl(BuildInfoReader.class, resourcePath);
        if (url != null) {
            try (InputStream stream = url.openStream()) {
                properties.load(stream);
            } catch (IOException e) {
                throw new WrappedException(e);
            }
        }

        // Release is the default type only when the resource exists and the environment reports a
        // release build; a type key overrides both.
        final String defaultType = url != null && Environment.isReleaseBuild() ? BuildInfo.RELEASE : BuildInfo.DEVELOPMENT;
        return new BuildInfo(properties.getProperty("version", "0").trim(),
                parseInt(properties.getProperty("build")),
                parseDate(properties.getProperty("date")),
                properties.getProperty("type", defaultType).trim(),
                properties.getProperty("channel", "stable").trim());
    }

    private static int parseInt(String value) {
        try {
            // A missing or non-numeric build becomes 0: " 42 " gives 42, "12a" gives 0.
            return value != null ? Integer.parseInt(value.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @NotNull
    private static Date parseDate(String value) {
        if (value == null) {
            // No date means the current moment, time of day included.
            return new Date();
        }
        try {
            // A present but unparsable date gets no default; it fails the load with a
            // WrappedException.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value.trim());
        } catch (ParseException e) {
            throw new WrappedException(e);
        }
    }
}
