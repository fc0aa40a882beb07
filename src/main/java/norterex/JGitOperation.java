package norterex;

import org.jetbrains.annotations.NotNull;

public class JGitOperation {

	protected static final Logger2 log= LoggerFactory.getLogger("norterex.operation.jgit");

	private final Repository2 repository;

	protected JGitOperation(@NotNull Repository2 repository) {
		this.repository= repository;
	}

	/**
	 * Gets repository this operation is operating on,
	 * after checking that it is still valid.
	 *
	 * @return the repository
	 */
	protected final Repository2 getRepository() {
		// Every access checks validity first, so an operation on an invalid repository fails here.
		repository.checkValid();
		return(this.repository);
	}

}
