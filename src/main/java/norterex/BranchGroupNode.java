/*
 * A branch category that also holds a group key; fromDate gives it date sort order, otherwise no
 * sort order.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class BranchGroupNode extends BranchCategory {
	private final String key;

	public BranchGroupNode(String name, int id, boolean fromDate, @NotNull String key) {
		super(name, id, fromDate ? SortOrder.BY_DATE : null);
		this.key = key;
	}

	public @NotNull String getGroupKey() {
		return key;
	}
}
