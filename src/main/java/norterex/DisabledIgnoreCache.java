/*
 * compute returns null for every directory, so PathCache.get stores the parent's value at each
 * level and every path resolves to the IgnoreRules given to the constructor.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A cache of ignores for a directory that loads no .gitignore files.
 */
class DisabledIgnoreCache extends IgnoreCache {

	DisabledIgnoreCache(Path dir, IgnoreRules parent) {
		super(dir, parent);
	}

	@Nullable
	protected IgnoreRules computeNode(Path dir, @NotNull RepoPath parent, @NotNull IgnoreRules parentIgnoreStack) {
		return null;
	}

	@Nullable
	@Override
	protected Object compute(Path dir, @NotNull RepoPath parent, @NotNull Object parentIgnoreStack) {
		return computeNode(dir, parent, (IgnoreRules)parentIgnoreStack);
	}
}
