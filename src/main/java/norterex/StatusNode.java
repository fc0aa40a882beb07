/*
 * Read-only view of one path in a status tree: its depth, type, tree and index ids and modes,
 * merge stages, modification status, timestamps and child nodes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StatusNode {

	int getDepth();
	@Nullable
	NodeType getType();
	@Nullable
	GitFileMode getTreeMode();
	@Nullable
	GitFileMode getIndexMode();
	@Nullable
	CommitId getIndexId();
	@Nullable
	CommitId getTreeId();
	int getFlags();
	@Nullable
	ResolvedEntry getStage(@Nullable MergeStage mergeStage);
	@NotNull
	RepoPath getPath();
	@NotNull
	IndexEntryStatus getModification();
	int getChildCount();
	@NotNull
	StatusNode[] getChildren();
	boolean isAssumeValid();
	boolean isTreeMatching();
	boolean hasChildrenChanged();
	long getLastModified();
	long getLastModifiedNanos();
	long getLastModifiedMillis();
	int getExtraFlags();
}
