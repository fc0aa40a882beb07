/*
 * Adds a property map, a SettingsSource and a CommandRegistry to ContextBase, none of them null.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface ContextProvider extends ContextBase {
    @NotNull
    Map getProperties();

    @NotNull
    SettingsSource getRepositoryHandle();

    @NotNull
    CommandRegistry getStatusProvider();
}
