/*
 * Collects name aliases in insertion order and turns them into a MailmapResolver, together with an
 * optional fallback resolver and a strict flag; each setter returns the builder so calls can be
 * chained.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MailmapBuilder {
    private final List entries = new ArrayList();
    private @Nullable PersonIdentResolver fallback = null;
    private boolean strict;

    @NotNull
    public MailmapBuilder setFallback(@Nullable PersonIdentResolver fallback) {
        this.fallback = fallback;
        return this;
    }

    public MailmapBuilder setStrict(boolean strict) {
        this.strict = strict;
        return this;
    }

    @NotNull
    public MailmapBuilder add(@NotNull String matchName, @NotNull String properName, @NotNull String properEmail) {
        MailmapEntry entry = new MailmapEntry(matchName, properName, properEmail);
        // Duplicates are kept, and the resolver uses the first matching entry, so earlier
        // additions win.
        this.entries.add(entry);
        return this;
    }

    @NotNull
    public MailmapResolver build() {
        // The entry list itself is handed over, so entries added after build also appear in
        // resolvers already built.
        return new MailmapResolver(this.entries, this.fallback, this.strict);
    }
}
