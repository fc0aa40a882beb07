/*
 * A single shared ProviderInfo that answers each naming query with fixed English text, using "Pull
 * Request" for title, label and request name; Defaults.forProvider builds dialog titles from
 * these.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Names used for a hosting provider that has none of its own.
 */
public final class DefaultProviderInfo implements ProviderInfo {

    public static final DefaultProviderInfo INSTANCE = new DefaultProviderInfo();

    private DefaultProviderInfo() {
    }

    @NotNull
    public String getName() {
        return "Hosting Provider";
    }

    @NotNull
    public String getTitle() {
        return "Pull Request";
    }

    @NotNull
    public String getLabel() {
        return "Pull Request";
    }

    @NotNull
    public String getRequestName() {
        return "Pull Request";
    }

    @NotNull
    public String getRequestNameInSentence() {
        // The lower-case form, for use inside running text.
        return "pull request";
    }
}
