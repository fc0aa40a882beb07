package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Translated texts: a bundle of translations is loaded once at start-up; texts without a
 * translation use their built-in English pattern, or the key itself as the pattern.
 */
public final class I18n {

    /**
     * The setting that chooses the language; without it the system locale decides.
     */
    public static final String LANGUAGE_KEY = "i18n.language";

    private static final Map<String, String> DEFAULTS = new HashMap<>();
    private static volatile Map<String, String> translations = new HashMap<>();

    static {
        DEFAULTS.put("git.rebase", "Rebase {0}");
        DEFAULTS.put("git.cherryPick", "Cherry-pick {0}");
    }

    private I18n() {
    }

    /**
     * Loads the translations of the chosen language from the bundle's properties file next to
     * the class, e.g. "messages_zh.properties" for the bundle "messages". A language without a
     * file keeps the English texts.
     */
    public static void load(@NotNull Class targetClass, @NotNull String bundle, @NotNull JdkLogger logger) throws IOException {
        final String configured = Settings.getString(LANGUAGE_KEY);
        final String language = configured != null ? configured : Locale.getDefault().getLanguage();
        final String resource = bundle + "_" + language + ".properties";
        try (InputStream in = targetClass.getResourceAsStream(resource)) {
            if (in == null) {
                logger.info("No translations for language '" + language + "' (" + resource + ")");
                return;
            }
            final Properties properties = new Properties();
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            final Map<String, String> loaded = new HashMap<>();
            for (String key : properties.stringPropertyNames()) {
                loaded.put(key, properties.getProperty(key));
            }
            translations = loaded;
            logger.info(loaded.size() + " translations loaded for language '" + language + "'");
        }
    }

    /**
     * The text for the key with the arguments filled in ({0}, {1}, ...).
     */
    @NotNull
    public static String format(@NotNull String key, @Nullable Object... args) {
        String pattern = translations.get(key);
        if (pattern == null) {
            pattern = DEFAULTS.getOrDefault(key, key);
        }
        if (args == null || args.length == 0) {
            return pattern;
        }
        try {
            return new MessageFormat(pattern, Locale.getDefault()).format(args);
        } catch (IllegalArgumentException e) {
            // a malformed pattern is shown as it is
            return pattern;
        }
    }
}
