/*
 * Tool action on a tree item that passes the repository node and a target path to a callback. The
 * path comes from the item's graph only when that graph is valid.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PathUpdateTask extends ToolAction<TreeItem> {

	private final ProjectTreeNode repository;
	private final UpdateCallback callback;

	public PathUpdateTask(final @NotNull ProjectTreeNode repository, final @NotNull TreeItem item, final @NotNull UpdateCallback callback) {
		super(item);
		this.repository = repository;
		this.callback = callback;
		// Called once the fields are set, as the action is built.
		reload();
	}

	@Override
	protected boolean isEnabled(final @NotNull TreeItem item) {
		// Always enabled; an item without a usable graph still triggers the callback, with a null
		// path.
		return true;
	}

	@Override
	protected void applyTo(final @NotNull TreeItem item) {
		final Path path = getTargetPath(item);
		// The first argument to the callback is always null here.
		callback.accept(null, repository, path);
	}

	@Nullable
	private static Path getTargetPath(final TreeItem item) {
		final RepositoryGraph graph = item.getGraph();
		if (graph != null) {
			// A graph that exists but is not valid gives a null path, just as a missing graph
			// does.
			if (graph.getValidity() == RootValidity.VALID) {
				return graph.getPath();
			}
		}
		return null;
	}
}
