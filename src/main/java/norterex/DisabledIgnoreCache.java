package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A cache of ignores for a directory that loads no .gitignore files.
 */
class DisabledIgnoreCache extends IgnoreCache {

	DisabledIgnoreCache(Path dir, IgnoreNode parent) {
		super(dir, parent);
	}

	@Nullable
	protected IgnoreNode computeNode(Path dir, @NotNull RepoPath parent, @NotNull IgnoreNode parentIgnoreStack) {
		return null;
	}

	@Nullable
	@Override
	protected Object compute(Path dir, @NotNull RepoPath parent, @NotNull Object parentIgnoreStack) {
		return computeNode(dir, parent, (IgnoreNode)parentIgnoreStack);
	}
}
