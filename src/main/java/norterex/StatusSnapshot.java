/*
 * Builds an immutable view of submodule paths and their edit states from two optional sources.
 * Gitlink entries come from a FileStatusChecker and are judged against the on-disk directory and
 * the submodule config. Paths come from a SubmoduleScanner and are judged by its head state.
 * statusMap maps each path to itself for listing and ignoredMap maps it to a CachedEditState. The
 * caseInsensitive flag selects how both maps and child listings compare paths.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds a snapshot of typical 'status' data at a certain point of time,
 * such as edit-status, submodule-paths, etc.
 */
class StatusSnapshot {

	private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.status");


	public static StatusSnapshot compute(@NotNull SubmoduleContext context, @Nullable FileStatusChecker fileStatusChecker, @Nullable SubmoduleScanner submoduleScanner, boolean caseInsensitive) throws OperationFailedException {
		ClientConfig pathResolver = new ClientConfig(context.getDirectory());

		final PathMap statusMap = new PathMap(caseInsensitive);
		final PathMap ignoredMap = new PathMap(caseInsensitive);

		if (fileStatusChecker != null) {
			// With case-insensitive paths the sets compare through ParentPathMapper; otherwise
			// paths are used as given.
			PathMapper mapper = caseInsensitive
					? new ParentPathMapper()
					: PathMapper.IDENTITY;

			PathSet ignored = new PathSet(mapper);
			PathSet unchanged = new PathSet(mapper);

			SubmoduleConfig config;
			try {
				// A config that fails to load is logged and treated as empty, so every gitlink
				// then counts as neither initialized nor active.
				config = SubmoduleConfig.load(context, null);
			}
			catch (OperationFailedException e) {
				LOG.error(e);
				config = SubmoduleConfig.empty();
			}

			Map ignores = new HashMap();
			// Initialized submodules go into ignored and active ones into unchanged; computeStatus
			// reads these two sets to tell UNINITIALIZED, INACTIVE and EMPTY apart.
			for (SubmoduleInfo info : (List<SubmoduleInfo>)config.getEntries()) {
				ignores.put(info.getPath(), info.getIgnore());
				if (info.isInitialized()) {
					ignored.add(info.getPath());
				}
				if (info.isActive()) {
					unchanged.add(info.getPath());
				}
			}

			for (PathHolder gitlink : (List<PathHolder>)listGitlinks(fileStatusChecker)) {
				RepoPath path = gitlink.getPath();

				statusMap.put(path, path);

				// The per-path ignore setting is null for gitlinks missing from the config.
				CachedEditState status = computeStatus(path, fileStatusChecker, pathResolver, ignored, unchanged, (String)ignores.get(path));
				ignoredMap.put(path, status);
			}
		}

		if (submoduleScanner != null) {
			// Scanner paths are put after the checker's gitlinks.
			for (RepoPath path : (Set<RepoPath>)submoduleScanner.getSubmodulePaths()) {
				statusMap.put(path, path);

				CachedEditState status = computeSubmoduleStatus(path, submoduleScanner);
				ignoredMap.put(path, status);
			}
		}

		// The caseInsensitive flag is stored as recursive; hasSubmodules counts only scanner
		// paths, not checker gitlinks.
		return new StatusSnapshot(statusMap, ignoredMap, caseInsensitive, submoduleScanner != null && submoduleScanner.getSubmodulePaths().size() > 0);
	}


	/**
	 * Each submodule path mapped to itself, keeping the path as first stored for listChildren and
	 * keys.
	 */
	private final PathMap statusMap;
	/**
	 * Each submodule path mapped to its CachedEditState.
	 */
	private final PathMap ignoredMap;
	/**
	 * Holds the caseInsensitive flag from compute; listChildren lowercases both sides when it is
	 * set.
	 */
	private final boolean recursive;
	private final boolean hasSubmodules;

	private StatusSnapshot(PathMap statusMap, PathMap ignoredMap, boolean recursive, boolean hasSubmodules) {
		this.statusMap = statusMap;
		this.ignoredMap = ignoredMap;
		this.recursive = recursive;
		this.hasSubmodules = hasSubmodules;
	}


	public Set keys() {
		// Returns the stored paths, copied so changes to the set do not touch the snapshot.
		return new HashSet(statusMap.values());
	}

	/**
	 * Whether the snapshot has a status for the given path.
	 * Use {@link #getStatus(RepoPath)} to obtain a detailed status for the file or folder.
	 */
	public boolean isIgnored(@NotNull RepoPath path) {
		return ignoredMap.contains(path);
	}

	@Nullable
	public CachedEditState getStatus(@NotNull RepoPath path) {
		return (CachedEditState)ignoredMap.get(path);
	}

	@NotNull
	public Set listChildren(@NotNull RepoPath path) {
		if (ignoredMap.isEmpty()) {
			return Collections.emptySet();
		}

		// Lowercasing both needle and candidate matches paths case-insensitively, while the
		// child's name is cut from the stored path so it keeps its case.
		RepoPath needle = recursive
				? path.copyLowerCase()
				: path;

		Set paths = new HashSet();
		for (RepoPath candidate : statusMap.keys()) {
			RepoPath normalized = recursive
					? candidate.copyLowerCase()
					: candidate;

			RepoPath rel = normalized.relativize(needle);
			// Candidates outside path, and path itself, are skipped.
			if (rel == null || rel.isRoot()) {
				continue;
			}

			// For path a and stored a/b/c, cutting the needle's length leaves /b/c, whose
			// top-level name b gives the child a/b; entries sharing b collapse in the set.
			paths.add(RepoPath.child(path, Assertions.notNull(RepoPath.fromAbsolute(((RepoPath)Assertions.notNull(statusMap.get(candidate))).getPath().substring(needle.getPath().length())).getTopLevel()).getName()));
		}

		return paths;
	}

	public boolean hasSubmodules() {
		return hasSubmodules;
	}

	@NotNull
	private static CachedEditState computeStatus(@NotNull RepoPath path, @NotNull FileStatusChecker fileStatusChecker, @NotNull ClientConfig pathResolver, @NotNull PathSet ignored, PathSet unchanged, @Nullable String ignore) throws OperationFailedException {
		Path fullPath = pathResolver.toPath(path);
		FileEntry statusEntry = FileEntry.of(fullPath, path);

		IndexEntry indexEntry = fileStatusChecker.getIndexEntry(path, false);

		// With ignore set to all, the index status is forced to TRACKED and modification checks
		// are skipped.
		final boolean ignoreAll = "all".equals(ignore);  // NON-NLS

		final IndexStatus indexStatus;
		if (indexEntry != null) {
			if (!ignoreAll) {
				indexStatus = FileStatusChecker.getIndexStatus(indexEntry);
			}
			else {
				indexStatus = IndexStatus.TRACKED;
			}
		}
		else {
			indexStatus = null;
		}

		WorkingTreeStatusType workingTreeStatus;
		// Anything that is not a directory on disk counts as MISSING, whatever the index says.
		if (statusEntry.getType() != FileType.DIR) {
			workingTreeStatus = WorkingTreeStatusType.MISSING;
		}
		else {
			// Without an admin dir the checkout is not populated: not in the initialized set gives
			// UNINITIALIZED, initialized but not active gives INACTIVE, both gives EMPTY.
			if (LocalGitRepository.findAdminDir(fullPath) == null) {
				if (!ignored.contains(path)) {
					workingTreeStatus = WorkingTreeStatusType.UNINITIALIZED;
				}
				else if (!unchanged.contains(path)) {
					workingTreeStatus = WorkingTreeStatusType.INACTIVE;
				}
				else {
					workingTreeStatus = WorkingTreeStatusType.EMPTY;
				}
			}
			else {
				// Modification is checked only with an index entry and ignore not all, so
				// otherwise a populated submodule reads UNCHANGED.
				Modification modification = indexEntry != null && !ignoreAll
						? fileStatusChecker.getModification(indexEntry, new StatusEntryAdapter(statusEntry), ProgressReporter.NEVER_CANCELLED)
						: null;
				if (modification != null) {
					workingTreeStatus = WorkingTreeStatusType.MODIFIED;
				}
				else {
					workingTreeStatus = WorkingTreeStatusType.UNCHANGED;
				}
			}
		}

		return new CachedEditState(indexStatus, workingTreeStatus);
	}

	@NotNull
	private static CachedEditState computeSubmoduleStatus(@NotNull RepoPath path, SubmoduleScanner submoduleScanner) {
		IndexStatus indexStatus;
		WorkingTreeStatusType workingTreeStatus;

		// Every scanner path must have head info. Index status is null only for URL_MISMATCH and
		// UNKNOWN, and a state outside the listed six throws WrappedException.
		SubmoduleHeadInfo submoduleHeadInfo = Assertions.notNull(submoduleScanner.getHeadInfo(path));
		SubmoduleState state = submoduleHeadInfo.getState();
		if (state == SubmoduleState.OK) {
			indexStatus = IndexStatus.TRACKED;
			workingTreeStatus = WorkingTreeStatusType.UNCHANGED;
		}
		else if (state == SubmoduleState.URL_MISMATCH) {
			indexStatus = null;
			workingTreeStatus = WorkingTreeStatusType.URL_MISMATCH;
		}
		else if (state == SubmoduleState.SWITCHED) {
			indexStatus = IndexStatus.TRACKED;
			workingTreeStatus = WorkingTreeStatusType.MODIFIED;
		}
		else if (state == SubmoduleState.NOT_INITIALIZED) {
			indexStatus = IndexStatus.TRACKED;
			workingTreeStatus = WorkingTreeStatusType.UNINITIALIZED;
		}
		else if (state == SubmoduleState.NO_HEAD) {
			indexStatus = IndexStatus.TRACKED;
			workingTreeStatus = WorkingTreeStatusType.EMPTY;
		}
		else if (state == SubmoduleState.UNKNOWN) {
			indexStatus = null;
			workingTreeStatus = WorkingTreeStatusType.UNKNOWN;
		}
		else {
			throw new WrappedException();
		}
		return new CachedEditState(indexStatus, workingTreeStatus);
	}

	private static List listGitlinks(FileStatusChecker checker) {
		ArrayList<PathHolder> list = new ArrayList<>();
		// The listener keeps entries whose HEAD file mode or index file mode is GITLINK, checked
		// only when that side has an id; each match is added once.
		checker.addListener(entry -> {
			CommitId headBlobId = entry.getHeadId();
			CommitId indexBlobId = entry.getIndexId();
			RepoPath path = entry.getPath();

			if (headBlobId != null && entry.getHeadFileMode() == GitFileMode.GITLINK) {
				list.add(new PathHolder(path));
			}
			else if (indexBlobId != null && entry.getFileMode() == GitFileMode.GITLINK) {
				list.add(new PathHolder(path));
			}
		});
		return list;
	}
}
