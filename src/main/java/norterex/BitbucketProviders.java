package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Names of the Bitbucket hosting providers: Bitbucket Server (INFO) and Bitbucket Cloud (CLOUD).
 */
public final class BitbucketProviders implements ProviderInfo {
    public static final BitbucketProviders INFO = new BitbucketProviders("Bitbucket Server");
    public static final BitbucketProviders CLOUD = new BitbucketProviders("Bitbucket");

    @NotNull
    private final String name;

    private BitbucketProviders(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    /** What Bitbucket calls its reviews. */
    @NotNull
    public String getLabel() {
        return "Pull Request";
    }
}
