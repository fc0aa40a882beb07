package norterex;

/**
 * Whether the hosting provider integration is shown in the branches view.
 */
public interface HostingProviderSettings {
    boolean isIntegrationEnabled();

    void setIntegrationEnabled(boolean enabled);
}
