package norterex;

/**
 * The proxy settings connections of a repository use.
 */
public interface ProxyConfig {
}
