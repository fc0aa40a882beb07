package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class InteractiveRebaseWithCommits extends InteractiveRebase {
	boolean confirmed;

	final ConfigManager config;
	final RebaseOptions settings;
	final DialogParent parent;
	final RepositoryClientEnvironment repositoryEnv;

	InteractiveRebaseWithCommits(long id,
								 RepositoryClientEnvironment environment,
								 Output messages,
								 final ConfigManager config,
								 final RebaseOptions settings,
								 final DialogParent parent,
								 RepositoryClientEnvironment repositoryEnv) {
		super(id, environment, messages);
		this.config = config;
		this.settings = settings;
		this.parent = parent;
		this.repositoryEnv = repositoryEnv;
	}

	@Override
	public void execute(final GitRevision branch,
						final @Nullable Boolean autoStash,
						final ProgressDisplay options,
						final CommandListener listener,
						final RepositoryClientEnvironment environment) throws OperationFailedException {
		confirmed = RebaseSupport.hasMergeCommits(
				null,
				null,
				branch,
				environment,
				ProgressMonitor.SILENT
		);
		super.execute(branch, autoStash, options, listener, environment);
	}

	@Nullable
	protected List transform(@NotNull List entries) {
		// invokeAndWait blocks until the task has finished; a null dialog makes transform return
		// null, which the base class treats as an abort.
		final Project progress = createProgressHandle();
		final InteractiveRebaseDialog result = (InteractiveRebaseDialog) (new RebaseTodoTask(this, entries, progress)).invokeAndWait();
		if (result == null) {
			return null;
		} else {
			return result.getGroups();
		}
	}

	@Nullable
	private Project createProgressHandle() {
		// The project is looked up from repositoryEnv and may be null; it is passed to the dialog
		// unchanged.
		return FileNode.findProject(repositoryEnv);
	}
}
