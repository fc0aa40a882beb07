/*
 * Tool action that starts a clone through CloneHandler, handing it the repository frame and the
 * path of the selected root when that root is valid. It is enabled for any model, and svnAllowed
 * is read once from settings when the class loads.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SvnCloneAction extends ToolAction {
	/**
	 * Reads clone.svnAllowed and falls back to clone.svn-allowed, then to true, as the defaults
	 * passed to getBoolean.
	 */
	public static final boolean svnAllowed = Settings.getBoolean("clone.svnAllowed", Settings.getBoolean("clone.svn-allowed", true));

	private final RepositoryFrame repository;
	private final CloneHandler handler;

	public SvnCloneAction(@NotNull RepositoryFrame repository, @NotNull RepositoryModel rootNodes, @NotNull CloneHandler handler) {
		super(rootNodes);
		
		this.repository = repository;
		this.handler = handler;
		
		reload();
	}

	protected boolean accepts(@NotNull RepositoryModel rootNodes) {
		// always allow clone
		return true;
	}

	protected void performClone(@NotNull RepositoryModel rootNodes) {
		Path path = repositoryPath(rootNodes);
		handler.startClone(null, repository, path);
	}

	@Nullable
	private static Path repositoryPath(RepositoryModel rootNodes) {
		// The cast requires the model to be a RepoSelection; any other type throws
		// ClassCastException.
		FileNode root = ((RepoSelection) rootNodes).getRoot();
		// Yields null when there is no root or its status is not VALID, and the clone is still
		// started with that null path.
		return root != null && root.getStatus() == RepositoryStatus.VALID ? root.getPath() : null;
	}

	@Override
	protected void applyTo(@NotNull Object rootNodes) {
		performClone((RepositoryModel) rootNodes);
	}

	@Override
	protected boolean isEnabled(@NotNull Object rootNodes) {
		return accepts((RepositoryModel) rootNodes);
	}
}
