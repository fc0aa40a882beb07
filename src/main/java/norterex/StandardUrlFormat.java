package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The format of git-svn: the repository URL under "url" and the URL commits are sent to, if it
 * differs, under "pushurl".
 */
public class StandardUrlFormat implements UrlFormat {

    @Override
    public boolean accepts(@NotNull RootLocator locator) {
        return locator instanceof DefaultUrlProvider;
    }

    @Nullable
    @Override
    public RootLocator load(@NotNull GitSvnRepository context, @NotNull ConfigSource config, @NotNull String section, @Nullable String subsection) {
        final String url = config.getString(section, subsection, "url");
        // Without a "url" key this section holds no locator of this kind.
        if (url == null) {
            return null;
        }
        final String pushUrl = config.getString(section, subsection, "pushurl");
        return new DefaultUrlProvider(RepositoryUrl.of(url), pushUrl != null ? RepositoryUrl.of(pushUrl) : null);
    }

    @Override
    public void store(@NotNull GitSvnRepository context, @NotNull ConfigSource config, @NotNull String section, @Nullable String subsection,
                      @NotNull RootLocator locator) {
        final DefaultUrlProvider provider = (DefaultUrlProvider) locator;
        config.setString(section, subsection, "url", provider.getRoot().toString());
        final RepositoryUrl head = provider.getHead();
        if (head != null) {
            config.setString(section, subsection, "pushurl", head.toString());
        }
        else {
            config.unset(section, subsection, "pushurl");
        }
    }
}
