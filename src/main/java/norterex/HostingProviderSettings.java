package norterex;

/**
 * Whether the hosting provider integration is shown in the branches view.
 */
public interface HostingProviderSettings {
    boolean isIntegrationEnabled();

    /** The same setting as isIntegrationEnabled: whether hosting providers are integrated at all. */
    default boolean isHostingEnabled() {
        return isIntegrationEnabled();
    }

    /** The same setting again, as read by the comment provider cache. */
    default boolean isActive() {
        return isIntegrationEnabled();
    }

    void setIntegrationEnabled(boolean enabled);
}
