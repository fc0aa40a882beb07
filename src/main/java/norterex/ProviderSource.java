/*
 * Supplies the existing remote configurations that new ones are checked against.
 */
package norterex;

import java.util.Collection;

public interface ProviderSource {
    Collection<RemoteConfigurable> getProviders();
}
