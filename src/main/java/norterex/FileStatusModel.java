/*
 * Holds a commit id, an optional ref, a branch status and a visibility flag, all set once by the
 * constructor; the annotations mark which values may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileStatusModel {
	private final CommitId entry;
	private final GitRef revision;
	private final BranchStatus filter;
	private final boolean visible;
	
	public FileStatusModel(@NotNull CommitId entry, @Nullable GitRef revision, @NotNull BranchStatus filter, boolean visible) {
		this.entry = entry;
		this.revision = revision;
		this.filter = filter;
		this.visible = visible;
	}
	
	public @NotNull CommitId getEntry() {
		return entry;
	}
	
	public @Nullable GitRef getRevision() {
		return revision;
	}
	
	public @NotNull BranchStatus getFilter() {
		return filter;
	}
	
	public boolean isVisible() {
		return visible;
	}
}
