package norterex;

import java.lang.ref.WeakReference;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ModelNode extends FileNode implements ModelRepositoryKey, SelectableItem, ValueEntry, DetailItem, SourceItem
{
	/**
	 * Weak, so nodes do not keep a discarded model alive; getRepoModel can then give null.
	 */
	private final WeakReference modelRef;
	private final RepoPath key;

	public static ModelNode create(Path path, RepoPath key, RefreshableRepositoryModel model, @NotNull FileFilters filter)
	{
		if (filter == null)
		{
			reportNull(0);
		}
		NodeSource data=FileNode.createFile(path, filter, null);
		return new ModelNode(key, (RepoModel)model, data);
	}

	public static ModelNode createRoot(Path path, @Nullable RepoModel model, @NotNull FileFilters filter)
	{
		if (filter == null)
		{
			reportNull(1);
		}
		NodeSource data=FileNode.createFile(path, filter, RepositoryStatus.MISSING);
		return new ModelNode(RepoPath.ROOT, model, data);
	}

	/**
	 * A non-bare environment gives a fresh root node marked MISSING; a bare one builds the node
	 * from the repository handle and index state.
	 */
	public static ModelNode derive(ModelNode base, RepositoryClientEnvironment env)
	{
		if (!env.isBare())
		{
			return createRoot(base.getFile(), base.getRepoModel(), env.getGitExecutableHolder().getConfig());
		}
		else
		{
			LocalGitRepository repository=env.getRepositoryHandle();
			IndexState indexState=repository.getIndexState();
			NodeFactory tmpFactory=fv ->
			{
				// Fails when the model was collected between creating the factory and calling it.
				RepoModel model=Checks.requireNonNull((RepoModel)base.modelRef.get());
				return new ModelNode(base.key, model, fv);
			};
			return (ModelNode)createNodeWith(base.getFile(), base.key.isRoot(), repository, indexState, env.getConnection(), env.getGitExecutableHolder().getPath(), tmpFactory);
		}
	}

	public static ModelNode createWith(Path path, RepoPath key, RepoModel model, LocalGitRepository repository, @Nullable IndexState indexState, GitCredentials credentials
		, @Nullable Path connection)
	{
		NodeFactory factory=fv -> new ModelNode(key, model, fv);
		return (ModelNode)createNodeWith(path, key.isRoot(), repository, indexState, credentials, connection, factory);
	}

	private ModelNode(@NotNull RepoPath key, @Nullable RepoModel model, @NotNull NodeSource data)
	{
		super(data);
		if (key == null)
		{
			reportNull(2);
		}
		if (data == null)
		{
			reportNull(3);
		}
		this.modelRef=new WeakReference(model);
		this.key=key;
	}

	@Nullable
	public RepoModel getRepoModel()
	{
		return (RepoModel)modelRef.get();
	}

	@Override
	public RepoPath resolveKey(RepoPath path)
	{
		return RepoPath.resolve(key, path);
	}

	@NotNull
	public RepoPath getKey()
	{
		RepoPath repoPath=key;
		if (repoPath == null)
		{
			reportNull(4);
		}
		return repoPath;
	}

	/**
	 * As a selected item of the repositories tree: the node's path in its repository, whose root
	 * stands for the repository.
	 */
	@NotNull
	@Override
	public DataSource getDataSource()
	{
		return new DataSourceImpl(this, getKey());
	}

	/**
	 * Whether the model has loaded this node's state (false once the model is gone).
	 */
	public boolean isLoaded()
	{
		RepoModel model=getRepoModel();
		Object state=model == null ? null : model.getTree().findNode(key);
		return state instanceof ModelState && ((ModelState)state).isLoaded();
	}

	/**
	 * The node as the panels of its model show it; its {@link #refresh()} is the loading of its state.
	 */
	@NotNull
	public ModelNode getPanelModel()
	{
		return this;
	}

	/**
	 * The loading of the node's state by its model, as work to wait for: done once the state is
	 * loaded, or once the model is gone and nothing is loaded any more.
	 */
	@NotNull
	public ProgressOwner refresh()
	{
		return new ProgressOwner()
		{
			@Override
			public boolean isDone()
			{
				return isLoaded() || getRepoModel() == null;
			}

			@Override
			public void waitFor() throws InterruptedException
			{
				while (!isDone())
				{
					Thread.sleep(50);
				}
			}
		};
	}

	@NotNull
	public ModelRoot toRoot()
	{
		// Always rooted at ROOT, not at this node's own key.
		return new ModelRoot(this, RepoPath.ROOT);
	}

	@Override
	@Nullable
	public RefreshableRepositoryModel getModel()
	{
		return getRepoModel();
	}

	/**
	 * The Git-Flow configuration of the repository, by which the refs of its graph are compared.
	 */
	@Nullable
	public BranchState getSettings()
	{
		return getBranchState();
	}

	/**
	 * Whether the repository is a Subversion clone: its configuration has an svn remote.
	 */
	public boolean isSvn()
	{
		ConfigAccessor config=getConfig();
		return config != null && (!config.getSubsections("svn-remote").isEmpty() || !config.getSubsections("svn-git-remote").isEmpty());
	}

	private static void reportNull(int i)
	{
		String s;

		switch (i)
		{
			case 4:
				s="@NotNull method must not return null";
				break;
			default:
				s="Argument %s for @NotNull parameter must not be null";
		}
		int argCount;

		switch (i)
		{
			case 4:
				argCount=0;
				break;
			default:
				argCount=1;
		}
		Object[] args=new Object[argCount];

		switch (i)
		{
			case 1:
			case 3:
				args[0]="2";
				break;
			case 2:
				args[0]="0";
				break;
			case 4:
				break;
			default:
				args[0]="3";
		}
		String message=String.format(s, args);
		RuntimeException exception;

		switch (i)
		{
			case 4:
				exception=new IllegalStateException(message);
				break;
			default:
				exception=new IllegalArgumentException(message);
		}
		throw exception;
	}

	/**
	 * A repository tree row's data is the node: as its model last refreshed it, or the node
	 * itself while the model has no node for its key yet.
	 */
	@Override
	public Object getValue()
	{
		RepoModel model=getRepoModel();
		if (model != null)
		{
			for (ModelNode node : model.getNodes())
			{
				if (node.getKey().equals(key))
				{
					return node;
				}
			}
		}
		return this;
	}
}
