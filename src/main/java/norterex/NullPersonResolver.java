/*
 * A resolver that never maps a name to an identity; every call returns null, whatever the name,
 * domain or date.
 */
package norterex;

import java.util.Date;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NullPersonResolver implements PersonIdentResolver {
    @Override
    @Nullable
    public PersonIdent resolve(@Nullable String name, @NotNull String domain, @NotNull Date date) {
        return null;
    }
}
