/*
 * Builds an identity from any author name, including a missing one, so resolve never returns null;
 * the identity carries the given date in UTC.
 */
package norterex;

import java.util.Date;
import java.util.TimeZone;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DefaultPersonResolver implements PersonIdentResolver {
    @Override
    @NotNull
    public PersonIdent resolve(@Nullable String name, @NotNull String domain, @NotNull Date date) {
        String author = name == null ? "(no author)" : name;
        // Example: name x and domain d give the email x@d, while a null name gives the name (no
        // author) and the email (no author)@d.
        String email = author + "@" + domain;
        return new PersonIdent(author, email, date, TimeZone.getTimeZone("UTC"));
    }
}
