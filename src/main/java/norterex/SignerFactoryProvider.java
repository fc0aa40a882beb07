package norterex;

/**
 * Provides the signer of a repository, e.g. GPG or SSH, as its configuration chooses.
 */
public interface SignerFactoryProvider {
}
