/*
 * Receives a configuration together with the provider it belongs to.
 */
package norterex;

public interface HostingProviderCallback {

    void success(RemoteConfigurable configurable, HostingProvider provider);

}
