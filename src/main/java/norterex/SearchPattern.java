package norterex;

import java.util.Locale;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * The ways of matching file names the user can choose from; the label is what the preferences
 * show. Matching ignores case.
 */
public enum SearchPattern {
    OPTION_A("Start of the name", (name, query) -> lower(name).startsWith(lower(query))),
    OPTION_B("Any part of the name", (name, query) -> lower(name).contains(lower(query))),
    OPTION_C("Wildcards (* and ?)", (name, query) -> toRegex(query).matcher(name).matches());

    /** The choice used when none is stored. */
    private static final SearchPattern DEFAULT = OPTION_A;

    @NotNull
    private final String label;
    @NotNull
    private final FilePattern pattern;

    SearchPattern(@NotNull String label, @NotNull FilePattern pattern) {
        this.label = label;
        this.pattern = pattern;
    }

    @NotNull
    public FilePattern getPattern() {
        return pattern;
    }

    /** The default choice's pattern, or else that of the given choice. */
    @NotNull
    public static FilePattern resolve(boolean useDefault, @NotNull SearchPattern searchPattern) {
        return (useDefault ? DEFAULT : searchPattern).getPattern();
    }

    /** The choice stored under the key; the default for none or an unknown one. */
    @NotNull
    public static SearchPattern load(@NotNull String key, @NotNull SettingsNode config) {
        final String name = config.getString(key, null);
        if (name != null) {
            for (SearchPattern value : values()) {
                if (value.name().equals(name)) {
                    return value;
                }
            }
        }
        return DEFAULT;
    }

    public void save(@NotNull String key, @NotNull SettingsNode config) {
        config.putString(key, name());
    }

    @Override
    public String toString() {
        return label;
    }

    @NotNull
    private static String lower(@NotNull String text) {
        return text.toLowerCase(Locale.ROOT);
    }

    @NotNull
    private static Pattern toRegex(@NotNull String wildcards) {
        final StringBuilder regex = new StringBuilder();
        for (char c : wildcards.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }
}
