/*
 * Ignore cache whose compute loads the .gitignore of each requested directory, resolved from the
 * root dir and that directory's repository path. The file is loaded through IgnoreRules.loadFile
 * with the parent directory's rules and the recursive flag. When loadFile returns null, PathCache
 * reuses the parent's rules for that directory.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LocalIgnoreCache extends IgnoreCache {

	final boolean recursive;

	LocalIgnoreCache(Path dir, IgnoreRules parent, boolean recursive) {
		super(dir, parent);
		this.recursive = recursive;
	}

	@Nullable
	protected IgnoreRules computeNode(Path dir, @NotNull RepoPath parent, @NotNull IgnoreRules parentIgnoreStack) throws IOException {
		return IgnoreRules.loadFile(RepoPath.resolveIn(dir, parent).resolve(".gitignore"), IgnoreSource.LOCAL, parent, parentIgnoreStack, recursive);
	}

	@Nullable
	@Override
	protected Object compute(Path dir, @NotNull RepoPath parent, @NotNull Object parentIgnoreStack) throws IOException {
		return computeNode(dir, parent, (IgnoreRules)parentIgnoreStack);
	}
}
