/*
 * Resolves an author name to an identity by looking it up among the mapping entries, where the
 * first match wins; with no match it delegates to an optional fallback resolver. Iterating yields
 * the entries in their stored order.
 */
package norterex;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MailmapResolver implements Iterable, PersonIdentResolver {
    private final List entries;
    private final @Nullable PersonIdentResolver fallback;
    private final boolean strict;

    MailmapResolver(@NotNull List entries, @Nullable PersonIdentResolver fallback, boolean strict) {
        this.entries = entries;
        this.fallback = fallback;
        this.strict = strict;
    }

    @Override
    @Nullable
    public PersonIdent resolve(@Nullable String name, @NotNull String domain, @NotNull Date date) {
        // A null name is looked up as the empty string, but the fallback still receives the
        // original null.
        MailmapEntry entry = this.findEntry(name == null ? "" : name);
        // A matched identity takes the entry's name and email, with the given date in UTC; with no
        // match and no fallback, the result is null.
        return entry == null ? this.resolveFallback(name, domain, date) : new PersonIdent(entry.getName(), entry.getEmail(), date, TimeZone.getTimeZone("UTC"));
    }

    @Override
    public Iterator iterator() {
        return this.entries.iterator();
    }

    @Nullable
    private PersonIdentResolver getFallback() {
        return this.fallback;
    }

    private boolean hasFallback() {
        return this.getFallback() != null;
    }

    @Nullable
    private PersonIdent resolveFallback(@Nullable String name, @NotNull String domain, @NotNull Date date) {
        return this.hasFallback() ? this.getFallback().resolve(name, domain, date) : null;
    }

    @Nullable
    private MailmapEntry findEntry(@NotNull String name) {
        // A linear scan in insertion order; because matching ignores case, "X" and "x" hit the
        // same entry.
        Iterator entryIterator = this.entries.iterator();

        MailmapEntry entry;
        do {
            if (!entryIterator.hasNext()) {
                return null;
            }

            entry = (MailmapEntry)entryIterator.next();
        } while(!entry.matches(name));

        return entry;
    }
}
