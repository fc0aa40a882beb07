package norterex;

import org.jetbrains.annotations.NotNull;

public class JGitOperation {

	protected static final JdkLogger log= LoggerFactory.getLogger("norterex.operation.jgit");

	private final LocalGitRepository repository;

	protected JGitOperation(@NotNull LocalGitRepository repository) {
		this.repository= repository;
	}

	/**
	 * Gets repository this operation is operating on,
	 * after checking that it is still valid.
	 *
	 * @return the repository
	 */
	protected final LocalGitRepository getRepository() {
		// Every access checks validity first, so an operation on an invalid repository fails here.
		repository.checkValid();
		return(this.repository);
	}

}
