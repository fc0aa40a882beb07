/*
 * Hands out a GitRepository; the getter suppresses the NullableProblems inspection.
 */
package norterex;

public interface GitRepositorySupplier
{
	@SuppressWarnings("NullableProblems")
	GitRepository getRepository();
}
