package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Gives the Subversion command line executable to run; the owner component may be null.
 */
public interface SvnExecutableProvider {
	SvnExecutable resolve(@Nullable DialogParent ownerComponent);
}
