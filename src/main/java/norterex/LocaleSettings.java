package norterex;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * The language of the user interface as stored in the preferences, as a BCP 47 tag.
 */
public final class LocaleSettings {
    /** The preferences key of the language; missing means the default (English). */
    public static final String LOCALE_KEY = "locale";

    private LocaleSettings() {
    }

    @Nullable
    public static Locale parseLocale(@Nullable String tag) {
        if (tag == null || tag.trim().isEmpty()) {
            return null;
        }
        return Locale.forLanguageTag(tag.trim());
    }

    @Nullable
    public static String toLocaleTag(@Nullable Locale locale) {
        return locale != null ? locale.toLanguageTag() : null;
    }
}
