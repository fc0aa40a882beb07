/*
 * Describes Git config entries as a section, an optional subsection and a name, each paired with
 * the value used when the entry is absent. The constants cover standard Git keys and the
 * application's own keys, which sit under the "norterex" section with a subsection. Callers read
 * them through a ConfigAccessor: get returns the stored string or the default, and readBoolean
 * passes the parsed default to the accessor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Git config entry (section, optional subsection and name) with the value Git assumes when it
 * is not set.
 */
public final class ConfigKey {

    /**
     * A null default makes get return null when the entry is unset, and makes readBoolean fall
     * back to false.
     */
    public static final ConfigKey USER_NAME = new ConfigKey("user", null, "name", null);
    public static final ConfigKey USER_EMAIL = new ConfigKey("user", null, "email", null);
    public static final ConfigKey SIGNING_KEY = new ConfigKey("user", null, "signingkey", null);
    public static final ConfigKey GPG_PROGRAM = new ConfigKey("gpg", null, "program", null);
    public static final ConfigKey GPG_SIGN = new ConfigKey("commit", null, "gpgsign", "false");
    public static final ConfigKey ENCODING = new ConfigKey("gui", null, "encoding", null);
    public static final ConfigKey COMMENT_CHAR = new ConfigKey("core", null, "commentChar", "#");
    public static final ConfigKey PULL_REBASE = new ConfigKey("pull", null, "rebase", "false");
    /**
     * With get this default comes back as "no", but readBoolean parses it as false, because
     * Boolean.parseBoolean yields true only for "true", ignoring case.
     */
    public static final ConfigKey PUSH_RECURSE_SUBMODULES = new ConfigKey("push", null, "recurseSubmodules", "no");
    public static final ConfigKey FETCH_SUBMODULES = new ConfigKey("fetch", null, "recurseSubmodules", "true");
    public static final ConfigKey CHOOSER_VALUE = new ConfigKey("credential", null, "username", null);

    // The application's own settings, kept in the "norterex" section.
    public static final ConfigKey SIGN_OFF = new ConfigKey("norterex", "commit", "signoff", "false");
    /**
     * The subsection adds a middle part to the dotted key, so toString gives
     * "norterex.clone.submodules".
     */
    public static final ConfigKey SUBMODULES = new ConfigKey("norterex", "clone", "submodules", "true");
    public static final ConfigKey AUTO_CHECKOUT = new ConfigKey("norterex", "submodule", "checkout", "true");
    public static final ConfigKey UPDATE_WITH_SVN = new ConfigKey("norterex", "submodule", "svn", "false");
    public static final ConfigKey PULL_OPTION = new ConfigKey("norterex", "option", "pull", "false");
    public static final ConfigKey MERGE_OPTION = new ConfigKey("norterex", "option", "merge", "false");
    public static final ConfigKey REBASE_OPTION = new ConfigKey("norterex", "option", "rebase", "false");
    public static final ConfigKey FORCE_OPTION = new ConfigKey("norterex", "option", "force", "false");

    // The settings whose default differs from unset, by the name they had in the old separate
    // config file.
    public static final ConfigKey OPTION_OFF_BY_DEFAULT = SIGN_OFF;
    /**
     * These aliases are the same instances as the keys they name, so comparing them by reference
     * holds.
     */
    public static final ConfigKey OPTION_ON_BY_DEFAULT = AUTO_CHECKOUT;
    public static final ConfigKey FEATURE_ON_BY_DEFAULT = SUBMODULES;

    @NotNull
    public final String section;
    @Nullable
    public final String subsection;
    @NotNull
    public final String name;
    @Nullable
    public final String defaultValue;

    /**
     * The constructor is private, so the constants above are the only keys.
     */
    private ConfigKey(@NotNull String section, @Nullable String subsection, @NotNull String name, @Nullable String defaultValue) {
        this.section = section;
        this.subsection = subsection;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /** The value in the config, else the default (null when Git has none). */
    @Nullable
    public String get(@NotNull ConfigAccessor config) {
        final String value = config.getString(section, subsection, name);
        return value != null ? value : defaultValue;
    }

    public boolean readBoolean(@NotNull ConfigAccessor config) {
        // The default string is parsed here: "true" gives true, while null, "false" and "no" give
        // false.
        return config.getBoolean(section, subsection, name, Boolean.parseBoolean(defaultValue));
    }

    @Override
    public String toString() {
        // Without a subsection there are two parts, e.g. "user.name"; with one there are three,
        // e.g. "norterex.option.pull".
        return subsection != null ? section + "." + subsection + "." + name : section + "." + name;
    }
}
