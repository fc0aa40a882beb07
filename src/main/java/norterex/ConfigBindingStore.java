/*
 * Reads and writes SvnBinding values as keys of a config section: "repository" holds the URL and
 * the optional "translation-root" holds a path appended to it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConfigBindingStore implements UrlFormat {

    @Override
    public boolean accepts(@NotNull RootLocator binding) {
        return binding instanceof SvnBinding;
    }

    @Nullable
    @Override
    public RootLocator load(@NotNull GitSvnRepository context, @NotNull ConfigSource config, @NotNull String section, @Nullable String subsection) {
        // Without a repository key there is no binding, so null is returned rather than a partial
        // one.
        String url = config.getString(section, subsection, "repository");
        if (url == null) {
            return null;
        }
        String rootUrl = config.getString(section, subsection, "translation-root");
        // A relative repository value is resolved against the work tree by SvnBinding.create.
        return SvnBinding.create(context.getGitDir().getWorkTree(), url, rootUrl);
    }

    @Override
    public void store(@NotNull GitSvnRepository context, @NotNull ConfigSource config, @NotNull String section, @Nullable String subsection, @NotNull RootLocator binding) {
        // The cast holds for bindings that accepts returned true for.
        SvnBinding sb = (SvnBinding) binding;
        config.setString(section, subsection, "repository", sb.getRepository());
        String translationRoot  = sb.getTranslationRoot();
        if (translationRoot != null) {
            config.setString(section, subsection, "translation-root", translationRoot);
        } else {
            config.unset(section, subsection, "translation-root");
        }
    }
}
