package norterex;

/**
 * What outgoing connections are made with: the proxy, and the preparation of each opened
 * connection (e.g. its trusted certificates).
 */
public interface ConnectionSettings extends SettingsHolder, ConnectionProvider {
}
