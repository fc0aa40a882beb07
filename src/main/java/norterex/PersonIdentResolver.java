/*
 * Maps an optional author name and a domain to a commit identity, or to null; DEFAULT always
 * builds one and NONE never does.
 */
package norterex;

import java.util.Date;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PersonIdentResolver {
    PersonIdentResolver DEFAULT = new DefaultPersonResolver();
    PersonIdentResolver NONE = new NullPersonResolver();

    @Nullable
    PersonIdent resolve(@Nullable String name, @NotNull String domain, @NotNull Date date);
}
