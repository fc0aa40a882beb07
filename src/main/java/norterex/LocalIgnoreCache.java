package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LocalIgnoreCache extends IgnoreCache {

	final boolean recursive;

	LocalIgnoreCache(Path dir, IgnoreNode parent, boolean recursive) {
		super(dir, parent);
		this.recursive = recursive;
	}

	@Nullable
	protected IgnoreNode computeNode(Path dir, @NotNull RepoPath parent, @NotNull IgnoreNode parentIgnoreStack) throws IOException {
		return IgnoreNode.load(RepoPath.resolveIn(dir, parent).resolve(".gitignore"), IgnoreSource.LOCAL, parent, parentIgnoreStack, recursive);
	}

	@Nullable
	@Override
	protected Object compute(Path dir, @NotNull RepoPath parent, @NotNull Object parentIgnoreStack) throws IOException {
		return computeNode(dir, parent, (IgnoreNode)parentIgnoreStack);
	}
}
