package norterex;

import java.util.Set;

/**
 * The repositories an operation applies to.
 */
public interface RepositorySet extends Set<RootedRepository> {
}
