/*
 * Records which repository paths a scan covers. Directories map to a change kind giving how deep
 * they were scanned, single files sit in a set, and every ancestor of either is kept as a parent.
 * isScanned and isExcluded answer from a path's own entry or from its parent's depth. markRoots
 * uses them to add uncovered roots, and toModel turns the directory map back into a PathSpec.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScanState {
	private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.model.scanner");
	/**
	 * A null model makes this a no-op. Each non-null, unscanned root that is neither excluded by
	 * the state nor matched by an excluded pattern is set to NONE, and a non-root one is also
	 * added as a file.
	 */
	public static void markRoots (@Nullable ScanState model, @NotNull PathSpec scan, @NotNull Set<String> excluded) {
		if (model == null) {
			return;
		}

		for (RepoPath root : scan.getPaths()) {
			// paranoia
			if (root == null || model.isScanned(root)) {
				continue;
			}

			if (!model.isExcluded(root) && !CollectionUtils.matchesAny(PathFormatter.toPathString(root), excluded)) {
				model.setState(root, ChangeKind.NONE);
				if (root.isRoot()) {
					// There should be no unscanned root path entry
					LOG.error("Unscanned root path encountered.");
				}
				else {
					model.addFile(root);
				}
			}
		}
	}
	private final Map<RepoPath, ChangeKind> directoryToDepth = new HashMap<>();
	private final Set<RepoPath> files = new HashSet<>();
	private final Set<RepoPath> parents = new HashSet<>();

	public ScanState() {
	}

	@Override
	public String toString() {
		return "directoryToDepth=" + directoryToDepth + ";files=" + files + ";parents=" + parents;
	}

	/**
	 * Sets the scan state of a directory path and records its parents.
	 * {@code RECURSIVE} is stored as {@code CHILDREN}.
	 *
	 * @param directory the directory path
	 * @param kind      the new state, ignored if null
	 */
	public void setState (@NotNull RepoPath directory, @Nullable ChangeKind kind) {
		if (kind == null) {
			return;
		}

		this.directoryToDepth.put(directory, (kind != ChangeKind.RECURSIVE) ? kind : ChangeKind.CHILDREN);

		final RepoPath parent = directory.getParent();

		if (parent != null) {
			this.addParents(parent);
		}
	}

	public void addFile (RepoPath file) {
		files.add(file);
		addParents(file.requireParent());
	}

	/*
	 * Convert to native model representation.
	 */
	public PathSpec toModel () {
		PathSpec ret = new PathSpec();
		for (RepoPath path : this.directoryToDepth.keySet()) {
			ret.put(path, this.directoryToDepth
				.get(path));
		}

		return ret;
	}

	public Set<RepoPath> getFiles () {
		return new HashSet<>(files);
	}

	public boolean isEmpty () {
		return this.directoryToDepth.isEmpty() && this.files.isEmpty();
	}

	/**
	 * A path counts as scanned when its parent's depth is at least CHILDREN, or when it has any
	 * depth entry of its own. A path without a parent falls through to the second check.
	 */
	public boolean isScanned (RepoPath file) {
		RepoPath parent = file.getParent();
		ChangeKind depth = (parent != null) ? this.directoryToDepth.get(parent) : null;

		if (depth != null && ChangeKind.isAtLeast(depth, ChangeKind.CHILDREN)) {
			return true;
		}

		depth = this.directoryToDepth.get(file);

		return depth != null;
	}

	public boolean isExcluded (RepoPath file) {
		final ChangeKind parentDepth = this.directoryToDepth.get(file.getParent());

		if (parentDepth != null && ChangeKind.isAtLeast(parentDepth, ChangeKind.FILES)) {
			return true;
		}

		return files.contains(file);
	}

	/**
	 * Stops at the first ancestor already present, so each chain is walked only as far as new
	 * entries go.
	 */
	private void addParents (RepoPath child) {
		if (!parents.add(child)) {
			return;
		}

		RepoPath parent = child.getParent();
		if (parent != null) {
			addParents(parent);
		}
	}
}
