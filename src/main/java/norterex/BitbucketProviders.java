package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Names of the Bitbucket Server hosting provider.
 */
public final class BitbucketProviders implements ProviderInfo {
    public static final BitbucketProviders INFO = new BitbucketProviders();

    private BitbucketProviders() {
    }

    @NotNull
    public String getName() {
        return "Bitbucket Server";
    }

    /** What Bitbucket calls its reviews. */
    @NotNull
    public String getLabel() {
        return "Pull Request";
    }
}
