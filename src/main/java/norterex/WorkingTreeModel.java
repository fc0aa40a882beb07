/*
 * Holds the result of one working tree scan: file entries, directories keyed by path, submodule
 * statuses, modification counters and flags, all tied to one FileTreeRoot. Models come either from
 * create, as an empty starting model, or from the package constructor that the builder calls. The
 * constructor stores the given collections as they are, logs a summary and then runs validate, so
 * inconsistent data fails during construction. Readers get unmodifiable views of the collections,
 * while hasModifications, summarize and describe read the counters directly. The log-selection
 * path filter is the only field that changes after construction.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorkingTreeModel
{
	private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.log.model");

	private final WorkingTreeLocation repoInfo;
	private final WorkingTreeCacheMode repository;

	// Directories by path
	private final Map directories;

	// Statuses of the files
	private final Collection entries;

	/**
	 * Counts built up per entry by the builder; hasModifications treats any positive value among
	 * these three as a modification.
	 */
	private final int wtModifications;
	private final int indexModifications;
	private final int submoduleModifications;

	/**
	 * Each entry, each directory and a non-null rootStatus must reference this exact instance,
	 * which validate checks with ==.
	 */
	private final FileTreeRoot root;

	private final RootStatus rootStatus;

	private final Generation wtStatus;

	private final Generation indexStatus;

	// Map of RepoPath -> SubmoduleStatus
	private final Map submodules;

	private final boolean hasConflicts;
	private final boolean detailed;

	private final IndexSnapshot options;
	/**
	 * When true, validate lets two entries share a VCS path if their WT paths are equal after
	 * copyLowerCase.
	 */
	private final boolean nestedRepo;

	private final OperationFailedException parent;

	@NotNull
	private final ModelTree progress;

	/**
	 * The commits selected in the log that the working tree view of the model follows; EMPTY for
	 * none. Unlike the scanned state it is set from the UI after the model was built.
	 */
	@NotNull
	private volatile LogCommitSelection pathFilter = LogCommitSelection.EMPTY;

	/**
	 * Factory for initial, empty models.
	 */
	public static WorkingTreeModel create(@NotNull WorkingTreeLocation repoInfo, @Nullable OperationFailedException parent)
	{
		// Empty model: no repository, no root status, no entries, directories or submodules, all
		// counts zero and both generations ZERO. validate passes because its loops have nothing to
		// check and a null rootStatus is allowed.
		return new WorkingTreeModel(null, repoInfo, new FileTreeRoot(
				FileNode.create(repoInfo.getPath(), FileFilters.DEFAULT)
		), null, Collections.emptyMap(), Collections.emptyList(),
		0, 0, 0,
		Generation.ZERO, Collections.emptyMap(),
		false, false, Generation.ZERO, null, false, parent, ModelTree.create());
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public static boolean hasModifications(@NotNull WorkingTreeModel model)
	{
		// Conflicts alone do not count: a model with hasConflicts true and all three counters at
		// zero returns false.
		return model.wtModifications > 0 || model.indexModifications > 0 || model.submoduleModifications > 0;
	}

	public static String summarize(@NotNull WorkingTreeModel model)
	{
		// Example output: "3 files, 2 directories, 0 submodules, 1 WT modifications, 0 Index
		// modifications, 0 In-Submodule modifications, has conflicts".
		StringBuilder s = new StringBuilder();
		s.append(model.getEntries().size());
		s.append(" files, ");
		s.append(model.getDirectories().size());
		s.append(" directories, ");
		s.append(model.submodules.keySet().size());
		s.append(" submodules, ");
		s.append(model.wtModifications);
		s.append(" WT modifications, ");
		s.append(model.indexModifications);
		s.append(" Index modifications, ");
		s.append(model.submoduleModifications);
		s.append(" In-Submodule modifications");
		// The conflict suffix only flags conflicts; the model holds no conflict count.
		if (model.hasConflicts())
		{
			s.append(", ");
			s.append("has conflicts");
		}

		return s.toString();
	}

	@NotNull
	public static String describe(@Nullable WorkingTreeModel model)
	{
		if (model == null)
			return "<null>";

		// Example: "(wmod=2,imod=0,det=false)" followed by the text from Environment.identityOf; a
		// null model gives "<null>" instead.
		String s = "(" +
				"wmod=" + model.wtModifications +
				",imod=" + model.indexModifications +
				",det=" + model.detailed +
				")" +
				Environment.identityOf(model);

		return s;
	}

	WorkingTreeModel(@Nullable WorkingTreeCacheMode repository,
					 @NotNull WorkingTreeLocation repoInfo,
					 @NotNull FileTreeRoot root,
					 @Nullable RootStatus rootStatus,
					 @NotNull Map directories,
					 @NotNull Collection entries,
					 int wtModifications, int indexModifications, int submoduleModifications,
					 @NotNull Generation wtStatus,
					 @NotNull Map submodules,
					 boolean hasConflicts,
					 boolean detailed,
					 @NotNull Generation indexStatus,
					 @Nullable IndexSnapshot options,
					 boolean nestedRepo,
					 @Nullable OperationFailedException parent,
					 @NotNull ModelTree progress)
	{
		{
			// Checks through ClientConfig.matches that the location's config matches the root
			// node, before any field is assigned.
			Assertions.assertTrue(ClientConfig.matches(repoInfo.getConfig(), root.getRoot()));
		}

		this.repository = repository;
		this.repoInfo = repoInfo;
		this.root = root;
		this.wtStatus = wtStatus;
		this.rootStatus = rootStatus;

		this.directories = directories;
		this.entries = entries;
		this.wtModifications = wtModifications;
		this.indexModifications = indexModifications;
		this.submoduleModifications = submoduleModifications;

		this.submodules = submodules;
		this.hasConflicts = hasConflicts;
		this.detailed = detailed;
		this.indexStatus = indexStatus;

		this.options = options;
		this.nestedRepo = nestedRepo;

		this.parent = parent;

		this.progress = progress;

		// Runs after every field is assigned because describe and summarize read the counters,
		// entries, directories and submodules.
		LOG.debug(
				() -> "WT Model " + repoInfo.getPath() +
						" created " + describe(this) + "[" + summarize(this) + "]" +
						" [" + Environment.describe(rootStatus) + "]" +
						" [" + Environment.getContext() + "]");

		// Last step, so validate sees the complete state; a failed assertion stops construction.
		validate();
	}

	@NotNull
	public WorkingTreeLocation getRepoInfo()
	{
		return repoInfo;
	}

	@Nullable
	public WorkingTreeCacheMode getRepository()
	{
		return repository;
	}

	@Nullable
	public RootStatus getRootStatus()
	{
		return rootStatus;
	}

	public int getWtModifications()
	{
		return wtModifications;
	}

	public int getIndexModifications()
	{
		return indexModifications;
	}

	public int getSubmoduleModifications()
	{
		return submoduleModifications;
	}

	public boolean hasConflicts()
	{
		return hasConflicts;
	}

	public boolean isDetailed()
	{
		return detailed;
	}

	@NotNull
	public LogCommitSelection getPathFilter()
	{
		return pathFilter;
	}

	/**
	 * Unlike every other field, this one can change after construction; because it is volatile, a
	 * value set on one thread is visible to later reads on another.
	 */
	public void setPathFilter(@NotNull LogCommitSelection pathFilter)
	{
		this.pathFilter = pathFilter;
	}

	public Map getDirectories()
	{
		// Read-only view over the stored map, so changes made later through the original map
		// reference still show through.
		return Collections.unmodifiableMap(directories);
	}

	public Collection getEntries()
	{
		return Collections.unmodifiableCollection(entries);
	}

	/**
	 * Linear search over all entries.
	 */
	@Nullable
	public WorkingTreeEntry findEntry(@NotNull RepoPath repoPath)
	{
		// Compares getRepoPath, not the WT or VCS path, and returns the first match; returns null
		// when nothing matches or entries is empty.
		for (WorkingTreeEntry entry : (Collection<WorkingTreeEntry>)entries)
		{
			if (entry.getRepoPath().equals(repoPath))
				return entry;
		}
		return null;
	}

	@NotNull
	public Generation getWtStatus()
	{
		return wtStatus;
	}

	public Set getSubmodulePaths()
	{
		return Collections.unmodifiableSet(submodules.keySet());
	}

	@Nullable
	public SubmoduleStatus getSubmodule(RepoPath repoPath)
	{
		// Returns null both for an unknown path and for a path stored with a null status, which
		// the builder's putSubmodule allows.
		return (SubmoduleStatus)submodules.get(repoPath);
	}

	@NotNull
	public Generation getIndexStatus()
	{
		return indexStatus;
	}

	/**
	 * The working tree as an item of a log window's selection: the primary item, at the
	 * repository root.
	 */
	@NotNull
	public LogItem getEntry()
	{
		// Makes a new anonymous LogItem on each call, so two calls never return the same instance.
		return new LogItem()
		{
			@NotNull
			@Override
			public ItemType getType()
			{
				return ItemType.PRIMARY;
			}

			@NotNull
			@Override
			public RepoPath getRepoPath()
			{
				return RepoPath.ROOT;
			}
		};
	}

	@NotNull
	public FileNode getRootNode()
	{
		return root.getRoot();
	}

	@NotNull
	public Path getRootPath()
	{
		return root.getRoot().getPath();
	}

	@Nullable
	public OperationFailedException getParent()
	{
		return parent;
	}

	Map getSubmodules()
	{
		return Collections.unmodifiableMap(submodules);
	}

	IndexSnapshot getOptions()
	{
		return options;
	}

	@NotNull
	FileTreeRoot getRoot()
	{
		return root;
	}

	boolean isNestedRepo()
	{
		return nestedRepo;
	}

	@NotNull
	ModelTree getProgress()
	{
		return progress;
	}

	/**
	 * Validate data consistency.
	 */
	private void validate()
	{
		// wtIds detects duplicate WT paths; vcsIds maps each VCS path to the WT path of the entry
		// that first claimed it.
		Set wtIds = new HashSet<>();
		Map vcsIds = new HashMap<>();
		Set missingEntries = new HashSet<>();

		for (WorkingTreeEntry entry : (Collection<WorkingTreeEntry>)entries)
		{
			final RepoPath wtFilePath = entry.getWtPath();
			final RepoPath vcsFilePath = entry.getVcsPath();
			final RepoPath wtFileParent = wtFilePath.requireParent();
			final FileTreeRoot wtFileRoot = entry.getFileTree();

			if (entry.getStatusType() == IndexStatusType.MISSING)
				missingEntries.add(vcsFilePath);

			Assertions.assertValid(wtIds.add(wtFilePath), "wtFilePath", wtFilePath);
			RepoPath alreadyAdded = (RepoPath)vcsIds.put(vcsFilePath, wtFilePath);
			// A repeated VCS path fails unless the repo is nested and the earlier WT path equals
			// this one after lower-casing, for example Foo/a.txt and foo/A.txt.
			Assertions.assertValid(alreadyAdded == null || nestedRepo && alreadyAdded.copyLowerCase().equals(wtFilePath.copyLowerCase()),
					"vcsFilePath.3", vcsFilePath);
			Assertions.assertValid(directories.containsKey(wtFileParent), "wtFileParent", wtFileParent);

			Assertions.assertValid(wtFileRoot == root, "wtFileRootEquals", root);
		}

		for (Object o : directories.keySet())
		{
			final RepoPath wtDir = (RepoPath)o;

			final DirectoryEntry directoryEntry = (DirectoryEntry)directories.get(wtDir);
			final FileTreeRoot directoryRoot = directoryEntry.getFileTree();

			// Directories must form a closed tree: every non-root directory's parent must also be
			// present, so a/b requires a.
			Assertions.assertValid(wtDir.isRoot() || directories.containsKey(wtDir.requireParent()), "wtDirIsRoot", wtDir);
			Assertions.assertValid(directoryRoot == root, "wtDirRootEquals", directoryRoot);
		}

		for (Object o : submodules.keySet())
		{
			final RepoPath submodulePath = (RepoPath)o;
			// Each submodule path must also be the VCS path of some entry, so a submodule stored
			// without a matching entry fails here.
			Assertions.assertValid(vcsIds.containsKey(submodulePath), "submoduleProcessed", submodulePath);
		}

		// rootStatus may be null, as in create, but when present it must use the same tree.
		Assertions.assertValid(rootStatus == null || rootStatus.getFileTree() == root, "rootDirRootEquals", rootStatus);
	}
}
