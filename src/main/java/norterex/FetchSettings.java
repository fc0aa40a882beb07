/*
 * Pairs fetch options with the resolver for person identities. defaults() builds fresh
 * FetchOptions with the shared PersonIdentResolver.DEFAULT, and copy duplicates the options
 * through FetchOptions.copy while reusing the same resolver.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class FetchSettings {
    private final FetchOptions options;
    private final PersonIdentResolver resolver;

    public static FetchSettings defaults() {
        return new FetchSettings(new FetchOptions(), PersonIdentResolver.DEFAULT);
    }

    public FetchSettings(@NotNull FetchOptions options, @NotNull PersonIdentResolver resolver) {
        this.options = options;
        this.resolver = resolver;
    }

    @NotNull
    public FetchOptions getOptions() {
        return this.options;
    }

    @NotNull
    public PersonIdentResolver getResolver() {
        return this.resolver;
    }

    public FetchSettings copy() {
        return new FetchSettings(this.options.copy(), this.resolver);
    }
}
