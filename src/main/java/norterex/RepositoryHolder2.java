package norterex;

/**
 * Gives access to the repository a component works on.
 */
public interface RepositoryHolder2
{
	@SuppressWarnings("NullableProblems")
	GitRepository getRepository();
}
