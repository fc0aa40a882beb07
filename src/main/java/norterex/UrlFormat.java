package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One way of storing where the Subversion repository of an svn-remote is in the config.
 */
public interface UrlFormat {

    /** Whether this format stores the locator. */
    boolean accepts(@NotNull RootLocator locator);

    /** Reads the locator from the config section, null when the section holds none of this format. */
    @Nullable
    RootLocator load(@NotNull GitSvnRepository context, @NotNull ConfigSource config, @NotNull String section, @Nullable String subsection);

    /** Writes the locator, which this format accepts, into the config section. */
    void store(@NotNull GitSvnRepository context, @NotNull ConfigSource config, @NotNull String section, @Nullable String subsection,
               @NotNull RootLocator locator);
}
