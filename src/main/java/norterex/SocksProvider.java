package norterex;

/**
 * Provides the SOCKS proxy a connection goes through.
 */
public interface SocksProvider {
}
