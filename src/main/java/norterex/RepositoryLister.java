package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the available repositories for a provider account.
 */
public interface RepositoryLister {

	/**
	 * Shared logger for hosting provider listers.
	 */
	JdkLogger LOG = LoggerFactory.getLogger("norterex.hostingProvider");

	/**
	 * Gets the readable API name for the lister
	 */
	String getName();

	/**
	 * The password is passed separately because the stored credentials may be a secret that must
	 * be resolved first.
	 */
	List listRepositories(@NotNull RemoteConfigurable repository, @NotNull String password) throws IOException, OperationFailedException;
}
