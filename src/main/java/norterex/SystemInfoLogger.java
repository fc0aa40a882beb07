/*
 * Logs system properties, environment variables, the class path and VM, OS and memory details,
 * each at the caller's level. Properties and variables are sorted by name and passed through mask
 * before logging.
 */
package norterex;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes facts about the running system into a log, sorted so logs can be compared line by line.
 * Values of variables whose name suggests a secret are left out.
 */
public final class SystemInfoLogger {

    private SystemInfoLogger() {
    }

    public static void logSystemProperties(@NotNull Log log, @NotNull LogLevel level) {
        log.log(level, "System properties:");
        Properties properties = System.getProperties();
        // The TreeSet sorts the keys alphabetically. stringPropertyNames includes only entries
        // whose key and value are both strings.
        for (String key : new TreeSet<>(properties.stringPropertyNames())) {
            log.log(level, "  " + key + "=" + mask(key, properties.getProperty(key)));
        }
    }

    public static void logEnvironmentVariables(@NotNull Log log, @NotNull LogLevel level) {
        // The TreeMap sorts the variables by name. Unlike the other methods, no heading line comes
        // first.
        for (Map.Entry<String, String> entry : new TreeMap<>(System.getenv()).entrySet()) {
            log.log(level, "  " + entry.getKey() + "=" + mask(entry.getKey(), entry.getValue()));
        }
    }

    public static void logClassPath(@Nullable ClassLoader classLoader, @NotNull Log log, @NotNull LogLevel level) {
        log.log(level, "Class path:");
        // A URLClassLoader's URLs are listed as they are. For any other loader, or null, the
        // java.class.path property is split instead.
        if (classLoader instanceof URLClassLoader) {
            for (URL url : ((URLClassLoader) classLoader).getURLs()) {
                log.log(level, "  " + url);
            }
            return;
        }
        String classPath = System.getProperty("java.class.path", "");
        for (String entry : classPath.split(java.io.File.pathSeparator)) {
            // Splitting on the platform separator leaves empty strings for doubled or trailing
            // separators; for example "a.jar::b.jar" logs only two lines.
            if (!entry.isEmpty()) {
                log.log(level, "  " + entry);
            }
        }
    }

    public static void logSystemDetails(@NotNull Log log, @NotNull LogLevel level) {
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        log.log(level, "VM: " + runtime.getVmName() + " " + runtime.getVmVersion() + " (" + runtime.getVmVendor() + ")");
        log.log(level, "VM arguments: " + runtime.getInputArguments());
        log.log(level, "OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch"));
        // Each value is divided by 1024 twice with integer division, so 3,000,000 bytes shows as
        // 2m.
        log.log(level, "Free memory: " + Runtime.getRuntime().freeMemory() / 1024L / 1024L + "m of " + Runtime.getRuntime().totalMemory() / 1024L / 1024L + "m");
    }

    private static String mask(@NotNull String key, @Nullable String value) {
        String upper = key.toUpperCase(java.util.Locale.ROOT);
        // The key is matched by substring after upper-casing, so "db.password", "GITHUB_TOKEN" and
        // "MyTokenizer" are all masked. A null value comes back unchanged.
        if (value != null && (upper.contains("PASSWORD") || upper.contains("SECRET") || upper.contains("TOKEN"))) {
            return "***";
        }
        return value;
    }
}
